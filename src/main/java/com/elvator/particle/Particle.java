/*
 * Holds the base state and lifecycle helpers for the poolable particles. Subclasses call setLife
 * in their setup, then sortLife (and optionally move and drag) in update, and use ratio to fade or
 * pick frames in render.
 */
package com.elvator.particle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Pool;

public abstract class Particle implements Pool.Poolable {
    protected float positionX;
    protected float positionY;
    protected float vectorX;
    protected float vectorY;
    protected float alpha;

    Color col;
    protected float size;

    protected float life;
    protected float ratio;
    protected float startLife;
    public boolean dead;

    public abstract void update(float delta);

    protected void setLife(float f) {
        startLife = f;
        life = startLife;
        ratio = 1;
    }

    protected void sortLife(float delta) {
        life -= delta;
        // ratio falls from 1 to 0; a startLife of 0.5 with a life of 0.2 gives 0.4, and a negative
        // value is clamped to 0.001.
        ratio = life / startLife;
        if (ratio < 0) ratio = 0.001f;
        dead = life <= 0;
    }

    protected void move(float delta) {
        positionX += vectorX * delta;
        positionY += vectorY * delta;
    }

    protected void drag(float delta, float drag) {
        // Raising drag to the power delta makes the decay per second: drag 0.1 over a delta of 0.5
        // multiplies velocity by about 0.316.
        delta = (float) Math.pow(drag, delta);
        vectorX *= delta;
        vectorY *= delta;
    }

    public abstract void render(Batch batch, float x, float y);

    @Override
    public void reset() {
        // Only dead is cleared; every other field is set again by the subclass setup.
        dead = false;
    }
}

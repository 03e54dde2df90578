/*
 * A rectangle whose alpha pulses on a sine wave as act advances. It is drawn through an extra draw
 * overload that takes a position from the caller, so the inherited stage draw does not render it.
 * The caller must pass in the x and y.
 */
package com.elvator.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.elvator.utilities.Draw;

public class Glow extends Actor {

    /**
     * Static, so changing it alters the pulse speed of every Glow.
     */
    static float frequency = 5;
    float ticks = 0;
    Color col;

    public Glow(Color col, float width, float height) {
        this.col = col;
        setColor(col);
        setSize(width, height);
    }

    /**
     * At ticks = 0 the sine is 0, so the alpha restarts at the midpoint, 2/4 = 0.5.
     */
    public void reset() {
        ticks = 0;
    }

    @Override
    public void act(float delta) {
        ticks += delta;
        // alpha pulses between 0.25 and 0.75
        float newAlpha = (float) (2 + Math.sin(ticks * frequency)) / 4;
        getColor().a = newAlpha;
    }

    public void draw(Batch batch, float parentAlpha, float x, float y) {
        batch.setColor(getColor());
        Draw.drawScaled(batch,Draw.getSq(),x,y,getWidth(),getHeight());
    }
}

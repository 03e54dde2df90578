/*
 * Plays the circle explosion animation once at a fixed point over 0.32 seconds, advancing frames
 * by elapsed life.
 */
package com.elvator.particle;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.utilities.Draw;

public class CircleExplosion extends Particle {
    static Array<TextureAtlas.AtlasRegion> EXPLOSION = Spaceheist.atlas.findRegions("effect/circle_explosion");


    private CircleExplosion() {}

    public void setup(float x, float y) {
        this.positionX = x;
        this.positionY = y;
        setLife(0.32f);
    }

    @Override
    public void update(float delta) {
        sortLife(delta);
    }

    @Override
    public void render(Batch batch, float x, float y) {
        // The frame index is size * (1 - ratio), which is 0 at full life; with 8 frames at ratio
        // 0.5 it is frame 4. The position is used as stored, without SCALE or offset.
        Draw.drawCenteredScaled(batch, EXPLOSION.get((int) (EXPLOSION.size * (1-ratio))) , positionX, positionY);
    }
}

/*
 * Plays the rough explosion animation once at a fixed point over 0.3 seconds, choosing frames from
 * the remaining life.
 */
package com.elvator.particle;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.utilities.Draw;

public class RoughExplosion extends Particle {
    static Array<TextureAtlas.AtlasRegion> EXPLOSION = Spaceheist.atlas.findRegions("effect/rough_explosion");


    private RoughExplosion() {}

    public void setup(float x, float y) {
        this.positionX = x;
        this.positionY = y;
        setLife(0.3f);
    }

    @Override
    public void update(float delta) {
        sortLife(delta);
    }

    @Override
    public void render(Batch batch, float x, float y) {
        // As ratio falls from 1 toward 0, size * (1 - ratio) steps from frame 0 to the last frame;
        // 6 frames at ratio 0.5 gives frame 3. The position is drawn as stored, without offset.
        Draw.drawCenteredScaled(batch, EXPLOSION.get((int) (EXPLOSION.size * (1-ratio))) , positionX, positionY);
    }
}

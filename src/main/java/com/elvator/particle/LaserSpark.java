/*
 * Produces a short white spark that bursts from a point and quickly slows down, lasting 0.27 s for
 * shotgun hits and 0.18 s otherwise. setup sets its direction and speed, and update ages, moves
 * and damps it each frame.
 */
package com.elvator.particle;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.Pair;

public class LaserSpark extends Particle {

    static float drag = 0.00001f;

    private LaserSpark() {

    }

    public void setup(float x, float y, boolean shotgun) {
        col = Colours.light;
        size = 1;
        setLife(shotgun ? 0.27f : 0.17999999f);
        positionX = x;
        positionY = y;
        if (shotgun) {
            Pair p = Pair.randomUnitVector();
            vectorX = p.x;
            vectorY = p.y;
        } else {
            float variance = 1.1f;
            // Non-shotgun sparks take the angle of (x, y) from the origin plus a uniform jitter in
            // [-1.1, 1.1) radians.
            float radians = (float) (Math.atan2(y, x)+ Math.random() * variance * 2 - variance);
            Pair p = Pair.getUnitVector(radians);
            vectorX = p.x;
            vectorY = p.y;
        }

        // The factor is negative, which reverses the chosen direction. Its size is 200 to 280,
        // times 0.4 for shotgun or 0.8 otherwise, so a random 0.5 gives -240 * 0.8 = -192.
        float factor = (float) (-Math.random() * 80 - 200) * (shotgun ? 0.4f: 0.8f);
        vectorX *= factor;
        vectorY *= factor;
    }

    @Override
    public void update(float delta) {
        sortLife(delta);
        move(delta);
        // The 0.85 multiplier is applied once per call regardless of delta.
        float factor = 0.85f;
        vectorX *= factor;
        vectorY *= factor;
    }

    @Override
    public void render(Batch batch, float x, float y) {
        if(!dead) {
            Colours.setBatchColour(batch, col, 1);
            TextureAtlas.AtlasRegion sq = Draw.getSq();
            Draw.drawCenteredScaled(batch, sq, positionX + x, positionY + y, size * Spaceheist.SCALE, size*Spaceheist.SCALE);
        }
    }
}

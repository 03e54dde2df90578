/*
 * Draws the railgun beam flash as a bright line from the origin along the shot angle, which
 * narrows and fades out over 0.4 seconds.
 */
package com.elvator.particle;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;

import static com.elvator.spaceheist.Spaceheist.SCALE;

public class RailgunFlash extends Particle {
    public static final float BEAM_WIDTH = 5;
    float angle;

    /**
     * Unlike the particles with a setup method, this one is built directly with its angle and
     * life.
     */
    public RailgunFlash(float angle){
        this.setLife(0.4f);
        this.angle = angle;
    }


    @Override
    public void update(float delta) {
        this.sortLife(delta);
    }

    @Override
    public void render(Batch batch, float offsetX, float offsetY) {
        Colours.setBatchColour(batch, Colours.light, ratio);
        // Width is ratio * BEAM_WIDTH * SCALE, shrinking from 5 scaled units toward zero.
        Draw.drawAngledLine(batch, 0, 0, angle, SCALE * 600, ratio * BEAM_WIDTH * SCALE);
    }
}

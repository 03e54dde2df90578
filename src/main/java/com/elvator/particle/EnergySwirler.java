/*
 * Emits a shrinking energy blob that starts at a random height within the Floater image's scaled
 * height around a target point. It travels right with a random vertical component and fades out
 * over 0.7 seconds.
 */
package com.elvator.particle;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.threat.external.Floater;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;

import java.util.Random;

public class EnergySwirler extends Particle{
    private static final float INITIAL_SPEED = Spaceheist.SCALE * 5;
    private static final float MAX_SIZE = Spaceheist.SCALE * 5;
    static Random random = new Random();

    private EnergySwirler(){}

    public void setup(float targetX, float targetY){
        vectorX = Spaceheist.SCALE * 5;
        // Vertical speed is uniform in [-INITIAL_SPEED, INITIAL_SPEED), while horizontal speed is
        // always SCALE * 5.
        vectorY = (random.nextFloat() - 0.5f) * 2 * INITIAL_SPEED;
        positionX = targetX;
        // Spreads the start evenly across one scaled Floater image height centred on targetY.
        positionY = targetY - Floater.IMAGE.getRegionHeight() * Spaceheist.SCALE / 2f + random.nextFloat() * Floater.IMAGE.getRegionHeight() * Spaceheist.SCALE ;
        setLife(0.7f);
        col = Math.random() > 0.5? Colours.energy_2 : Colours.energy_3;
    }

    @Override
    public void update(float delta) {
        positionX += vectorX * delta;
        positionY += vectorY * delta;

        // Damping is applied per call, not per second, so its strength depends on the frame rate.
        vectorX *= 0.99f;
        vectorY *= 0.99f;
        sortLife(delta);
    }

    @Override
    public void render(Batch batch, float x, float y) {
        Draw.setBatchColour(batch, col, ratio);
        // Diameter and alpha both scale with ratio, so the blob shrinks from MAX_SIZE while it
        // fades; the x and y offsets are not applied.
        Draw.fillEllipse(batch, positionX, positionY, ratio * MAX_SIZE, ratio * MAX_SIZE);
    }
}

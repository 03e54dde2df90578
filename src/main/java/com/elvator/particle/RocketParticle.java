/*
 * Creates a light speck near a given point that flies in a random direction, slows under drag and
 * fades over one second. Explosion specks move faster than the others.
 */
package com.elvator.particle;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.Pair;

public class RocketParticle extends Particle {

    private RocketParticle(){}

    int size = 1;

    public void setup(float x, float y, boolean explode){
        // Clears dead so that a reused instance is live again.
        super.reset();
        positionX = x;
        positionY = y;
        positionX += (Math.random() -.5f) * 5;
        positionY += (Math.random() - .5f) * 5;
        Pair p = Pair.randomUnitVector();
        // Speed is a random fraction of 200 for explosions or of 20 otherwise.
        vectorX = (float) ((explode? 200:20) * p.x * Math.random());
        vectorY = (float) (p.y * (explode ? 200 : 20) * Math.random());
        setLife(1);
        if (explode) {
            size = 1;
        }
    }

    @Override
    public void update(float delta) {
        sortLife(delta);
        move(delta);
        // Drag 0.1 per second leaves 10 percent of the velocity after one second.
        drag(delta, 0.1f);
    }

    @Override
    public void render(Batch batch, float x, float y) {
        if(!dead) {
            Colours.setBatchColour(batch, Colours.light, ratio);
            Draw.drawScaled(batch, Draw.getSq(), positionX + x, positionY + y, size, size);
        }
    }
}

/*
 * Spawns a small ember around a given point that drifts slowly and fades out over 1.5 to 2.5
 * seconds, drawn as an orange square. setup chooses its colour, offset, velocity and life, and
 * update ages it and moves it at a constant velocity.
 */
package com.elvator.particle;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.Pair;

public class BurningAsteroidParticle extends Particle {
    static Color[] cols = new Color[]{Colours.orange_0, Colours.orange_1, Colours.orange_2};

    private BurningAsteroidParticle(){}

    public void setup(float x, float y) {
        // Picks one of the three orange shades with equal chance.
        col = cols[(int)(Math.random() * cols.length)];
        Pair random = Pair.randomAnyVector().multiply(10);
        positionX = random.x + x;
        positionY = random.y + y;
        // Drift velocity is the Pair.randomUnitVector result scaled by 8, and no drag is applied
        // to it later.
        random = Pair.randomUnitVector().multiply(8);
        vectorX = random.x;
        vectorY = random.y;
        setLife((float) (1.5 + Math.random()));
    }

    @Override
    public void update(float delta) {
        sortLife(delta);
        move(delta);
    }

    @Override
    public void render(Batch batch, float x, float y) {
        // Alpha follows the remaining life ratio, so the square fades as it ages.
        Colours.setBatchColour(batch, col, ratio);
        Draw.drawCenteredScaled(batch, Draw.getSq(), positionX * Spaceheist.SCALE + x , positionY * Spaceheist.SCALE + y, Spaceheist.SCALE * 2, Spaceheist.SCALE * 2);
    }
}

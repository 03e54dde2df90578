package com.elvator.particle.disenchant;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.elvator.particle.Particle;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;

/**
 * Emits a small dot that bursts diagonally with a speed of 60–160 on each axis and a random sign.
 * Each update moves it and ages it, then applies drag and a random wiggle. It is drawn shrinking
 * with its life ratio.
 */
public class Spark extends Particle
{
    /**
     * Applied once per update, whatever the frame delta.
     */
    static final float drag = .96f;
    static final float speed = 60;
    static final float speedVariance = 100;
    static final float wiggleFactor = 70;

    private Spark() {}

    public void setup(float x, float y)
    {
        // Life falls between 0.3 and 0.8 seconds.
        this.setLife((float) (.3f + Math.random() * .5f));
        this.positionX = x;
        this.positionY = y;
        this.vectorX = (float) (Math.random() * speedVariance + speed);
        this.vectorY = (float) (Math.random() * speedVariance + speed);
        if (Math.random() > .5) vectorX *= -1;
        if (Math.random() > .5) vectorY *= -1;
        this.size = 5;
    }

    @Override
    public void update(float delta)
    {
        move(delta);
        sortLife(delta);
        vectorX *= drag;
        vectorY *= drag;
        vectorX += (Math.random() - .5) * wiggleFactor;
        vectorY += (Math.random() - .5) * wiggleFactor;
    }

    @Override
    public void render(Batch batch, float offsetX, float offsetY)
    {
        batch.setColor(Colours.light);
        Draw.fillEllipse(batch, positionX, positionY, size * ratio, size * ratio);
    }
}

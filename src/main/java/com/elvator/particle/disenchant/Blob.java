/*
 * Moves a trail particle from a start point to a target over a life of 0.8 seconds. The path is a
 * straight line plus a noise offset that is strongest halfway. Each fixed 0.01-second step saves a
 * point, keeping up to 30 of them in a trail whose vectors come from a per-instance pool. The
 * first step spawns ten sparks through the origin module. Near the end the progress bar flashes,
 * and once life runs out the trail shrinks away.
 */
package com.elvator.particle.disenchant;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.elvator.particle.Particle;
import com.elvator.spaceheist.module.Module;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.Noise;

public class Blob extends Particle
{
    /**
     * Trail length cap, and also the number of vectors the constructor preallocates.
     */
    static final int maxPositions = 30;
    static final float secondsPerSave = 0.01f;

    static float FREQ = 3;
    static float AMP = 40;

    /**
     * Spare vectors; they are swapped with positions so that steps after warm-up allocate nothing.
     */
    Array<Vector2> vectorPool = new Array<>();
    Array<Vector2> positions = new Array<>();

    Module origin;

    float accumulator = 0;
    float startX;
    float startY;
    float targetX;
    float targetY;
    float bonusSize = 0;
    float noiseSeed;
    boolean flashed;

    private Blob()
    {
        for (int i = 0; i < maxPositions; i++) {
            vectorPool.add(new Vector2());
        }
    }

    public void setup(Module origin, float x, float y, float toX, float toY)
    {
        // Returns the previous run's trail vectors to the pool, so a reused instance starts with
        // an empty trail.
        vectorPool.addAll(positions);
        positions.clear();

        bonusSize = 0;
        accumulator = 0;
        this.size = 8;
        this.setLife(.8f);
        this.noiseSeed = (float) (Math.random() * 50000);
        this.origin = origin;
        this.positionX = x;
        this.positionY = y;
        startX = x;
        startY = y;
        targetX = toX;
        targetY = toY;
        flashed = false;

    }

    Vector2 getVector()
    {
        // Takes a spare vector, or recycles the oldest trail point when no spare is left.
        return vectorPool.size > 0 ? vectorPool.removeIndex(0) : positions.removeIndex(0);
    }

    @Override
    public void update(float delta)
    {
        if (dead) return;

        accumulator += delta;

        // Runs whole 0.01-second steps so trail density does not depend on frame rate. For
        // example, a delta of 0.035 gives 3 steps and carries 0.005 over.
        while (accumulator > secondsPerSave) {
            accumulator -= secondsPerSave;

            this.life -= secondsPerSave;
            ratio = life/startLife;

            if (ratio <= .1f && !flashed) {
                GameScreen.self.progressBar.flash();
                flashed = true;
            }

            // After life ends, each step shrinks the trail by 0.5, so a size of 8 disappears after
            // 16 steps. The return drops the rest of this frame's steps.
            if (ratio <= 0) {
                bonusSize -= .5f;
                if (size + bonusSize <= 0) dead = true;
                return;
            }

            // Triangle weight that is 0 at both ends and 1 at ratio 0.5. At ratio 0.25 it is 0.5,
            // so the path begins and ends without offset.
            float noiseFactor = (float) ((-Math.abs(ratio - 0.5)) * 2 + 1);
            float xNoiseAdd = (float) (Noise.noise(ratio * FREQ + noiseSeed) * AMP * noiseFactor);
            float yNoiseAdd = (float) (Noise.noise(ratio * FREQ + 1000 + noiseSeed) * AMP * noiseFactor);

            // Ratio runs from 1 to 0, so the point slides from start to target.
            this.positionX = startX + (targetX - startX) * (1 - ratio) + xNoiseAdd;
            this.positionY = startY + (targetY - startY) * (1 - ratio) + yNoiseAdd;

            Vector2 v = getVector();
            v.set(positionX, positionY);
            positions.add(v);

            // Fires the ten-spark burst on the step where life equals startLife less one step.
            if (life == startLife - secondsPerSave) {
                for (int i = 0; i < 10; i++) {
                    Spark s = Pools.obtain(Spark.class);
                    s.setup(positionX, positionY);
                    origin.addParticle(s);
                }
            }

            if (positions.size > maxPositions) positions.removeIndex(0);
        }
    }

    @Override
    public void render(Batch batch, float offsetX, float offsetY)
    {
        // draw individual positions
        batch.setColor(Colours.green_2);
        float calcPosition;
        float calcSize;
        float lineOverdrawRatio;
        float x0, x1, y0, y1;

        for (int i = 1; i < positions.size; i++) {
            // Rank counted from the tail end. With 10 points, the newest (i=9) gets 29, giving a
            // size of 8·29/30 ≈ 7.7.
            calcPosition = maxPositions - positions.size + i;
            calcSize = size * (calcPosition / maxPositions) + bonusSize;
            if (calcSize <= 0) continue;
            Draw.fillEllipse(batch, positions.get(i).x, positions.get(i).y, calcSize, calcSize);
            x0 = positions.get(i).x;
            x1 = positions.get(i - 1).x;
            y0 = positions.get(i).y;
            y1 = positions.get(i - 1).y;
            lineOverdrawRatio = .3f;
            // Joins each point to the previous one, with the line extended 30% past both ends.
            Draw.drawLine(batch, x0 - (x1 - x0) * lineOverdrawRatio, y0 - (y1 - y0) * lineOverdrawRatio, x1 + (x1 - x0) * lineOverdrawRatio, y1 + (y1 - y0) * lineOverdrawRatio, calcSize);
        }
    }
}

/*
 * Moves a trail particle that first kicks away from its target and is then steered back toward it.
 * The trail is recorded in fixed 0.01-second steps into at most 30 pooled vectors, with a
 * ten-spark burst on the first point. Once the particle is within about 31.6 units of the target,
 * it stops moving. The trail then shrinks until it is dead, and the progress bar flashes.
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

public class SlingshotBlob extends Particle
{
    private Array<Vector2> vectorPool = new Array<>();
    private Array<Vector2> positions = new Array<>();

    Module origin;
    private float dx;
    private float dy;
    private float targetX;
    private float targetY;

    private float accumulator = 0;
    private float bonusSize = 0;
    private boolean almostDead = false;


    private static final int maxPositions = 30;
    private static final float secondsPerSave = 0.01f;

    private SlingshotBlob()
    {
        for (int i = 0; i < maxPositions; i++) {
            vectorPool.add(new Vector2());
        }
    }

    public void setup(Module origin, float x, float y, float toX, float toY)
    {
        // The initial velocity is 1/75 of (start − target) plus jitter, applied with -=. With
        // x=100 and toX=400, dx is about 4, so the first step moves x to 96, away from the target.
        dx = -(x - toX + (float) (Math.random() * 40) - 20) / 75;
        dy = -(y - toY + (float) (Math.random() * 40) - 20) / 75;
        accumulator = 0;
        bonusSize = 0;
        vectorPool.addAll(positions);
        positions.clear();
        this.size = 8;
        this.positionX = x;
        this.positionY = y;
        this.targetX = toX;
        this.targetY = toY;
        this.almostDead = false;
        this.origin = origin;
    }

    /**
     * Reuses a spare vector, or the oldest trail point when the pool is empty.
     */
    private Vector2 getVector()
    {
        return vectorPool.size > 0 ? vectorPool.removeIndex(0) : positions.removeIndex(0);
    }

    @Override
    public void update(float delta)
    {
        if (dead) return;

        accumulator += delta;

        while (accumulator > secondsPerSave) {
            accumulator -= secondsPerSave;

            float xdist = positionX - targetX;
            float ydist = positionY - targetY;
            // The squared distance is compared with 1000, which is a radius of about 31.6 units.
            if (xdist * xdist + ydist * ydist < 1000) {
              almostDead = true;
            }

            // Each step from here on only shrinks the trail by 0.5 and records nothing. From a
            // size of 8 it is dead after 16 steps.
            if (almostDead) {
                bonusSize -= .5f;
                if (size + bonusSize <= 0) {
                    dead = true;
                    GameScreen.self.progressBar.flash();
                }
                continue;
            }

            // Eases the velocity toward the current offset from the target, by a fraction of frame
            // delta / 30 per step. This turns the outward kick into a pull back toward the target.
            dx += (positionX - targetX - dx) * delta / maxPositions;
            dy += (positionY - targetY - dy) * delta / maxPositions;

            this.positionX -= dx;
            this.positionY -= dy;

            Vector2 v = getVector();
            v.set(positionX, positionY);
            positions.add(v);

            // The first point of the trail sets off the spark burst.
            if (positions.size == 1) {
                for (int i = 0; i < 10; i++) {
                    Spark s = Pools.obtain(Spark.class);
                    s.setup(positionX, positionY);
                    origin.addParticle(s);
                }
            }

            // Keeps at most 30 points by dropping the oldest.
            if (positions.size > maxPositions) positions.removeIndex(0);
        }
    }

    @Override
    public void render(Batch batch, float offsetX, float offsetY)
    {
        // draw individual positions
        batch.setColor(Colours.green_2);
        float calcPosition, calcSize, x0, x1, y0, y1, lineOverdrawRatio;

        for (int i = 1; i < positions.size; i++) {
            // Older points get a smaller rank and so a smaller ellipse, which gives the trail its
            // taper.
            calcPosition = maxPositions - positions.size + i;
            calcSize = size * (calcPosition / maxPositions) + bonusSize;
            if (calcSize <= 0) continue;
            Draw.fillEllipse(batch, positions.get(i).x, positions.get(i).y, calcSize, calcSize);
            x0 = positions.get(i).x;
            x1 = positions.get(i - 1).x;
            y0 = positions.get(i).y;
            y1 = positions.get(i - 1).y;
            lineOverdrawRatio = .3f;
            Draw.drawLine(batch, x0 - (x1 - x0) * lineOverdrawRatio, y0 - (y1 - y0) * lineOverdrawRatio, x1 + (x1 - x0) * lineOverdrawRatio, y1 + (y1 - y0) * lineOverdrawRatio, calcSize);
        }
    }
}

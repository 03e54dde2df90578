/*
 * Draws a fading laser beam from a fixed start near the origin to a target point for half a
 * second.
 */
package com.elvator.particle;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.elvator.spaceheist.module.weapon.laser.Turret;

public class LaserDeathrattleEffect extends Particle {

    float startX, startY;


    private LaserDeathrattleEffect(){}

    public void setup(float targetX, float targetY) {
        positionX = targetX;
        positionY = targetY;
        setLife(0.5f);
        startX = -10;
        // The beam starts 10 units left and, with equal chance, either 11 above or 11 below.
        startY = Math.random() > 0.5 ? -11 : 11;
    }

    @Override
    public void update(float delta) {
        sortLife(delta);
    }

    @Override
    public void render(Batch batch, float x, float y) {
        batch.setColor(1,1,1,ratio);
        // Only the start point is shifted by the offset; the target end stays at its stored
        // position.
        Turret.drawCrazyTilingLaser(batch, startX + x, startY + y, positionX, positionY, false);
    }
}

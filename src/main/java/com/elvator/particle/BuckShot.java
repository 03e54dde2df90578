/*
 * Simulates one railgun pellet that leaves the origin at a randomised speed, slows under
 * exponential drag, and damages the first live enemy it touches. setup must run before each use.
 * After that, update ages the pellet, moves it and checks enemies every frame. render picks an
 * animation frame from the remaining life ratio, using the larger pellet art for energy shots.
 */
package com.elvator.particle;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.DelayedRemovalArray;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.module.Module;
import com.elvator.spaceheist.module.weapon.railgun.Railgun;
import com.elvator.spaceheist.spacescape.Spacescape;
import com.elvator.spaceheist.threat.external.Enemy;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;

public class BuckShot  extends Particle{
    static final int SIZE = 5;
    static final float DRAG = 0.004f;
    /**
     * Speed is scaled by a factor in [0.7, 1.3), because (random - 0.5) * 0.6 lies in [-0.3, 0.3).
     */
    static final float VARIANCE = 0.6f;
    static final float MIN_SPD = 500;

    static Array<TextureAtlas.AtlasRegion> animation = Spaceheist.atlas.findRegions("module/railgun/sharder_pellet_small");
    static Array<TextureAtlas.AtlasRegion> special_animation = Spaceheist.atlas.findRegions("module/railgun/sharder_pellet_mega");

    private BuckShot() {
    }

    boolean energy;

    float speed;

    public void setup(float angle, float speed, boolean energy) {
        this.energy = energy;
        speed = (float) (speed * (1 + (Math.random() - 0.5) * VARIANCE));
        // Each pellet starts at the origin, so its coordinates are relative to that point.
        positionX = 0;
        positionY = 0;
        vectorX = (float) (Math.cos(angle) * speed);
        vectorY = (float) (Math.sin(angle) * speed);
        // Life is 0.35 s plus squared speed over 20,000,000 plus up to 0.35 s at random, so faster
        // pellets last longer; at speed 1000 the middle term adds 0.05 s.
        setLife(0.35f +  (float) ((vectorX * vectorX + vectorY * vectorY)/20000000)+ (float) Math.random() * 0.35f);
    }

    @Override
    public void update(float delta) {
        sortLife(delta);
        // Stops before moving or hit-testing once life has run out.
        if(dead) return;
        positionX += vectorX * delta;
        positionY += vectorY * delta;

        // Velocity is multiplied by 0.004^delta, which makes the decay frame-rate independent: one
        // full second leaves 0.4 percent of the speed, and a 1/60 s frame keeps about 91 percent.
        vectorX *= Math.pow(DRAG, delta);
        vectorY *= Math.pow(DRAG, delta);

        // Stores the squared velocity magnitude, not the speed itself.
        speed = vectorX * vectorX + vectorY * vectorY;

        DelayedRemovalArray<Enemy> enemies = Spacescape.self.getEnemies();
        // begin and end bracket the loop, so any removals that the damage call triggers on the
        // DelayedRemovalArray are deferred until the iteration finishes.
        enemies.begin();
        for(Enemy e : enemies) {
            if (e.affectedBy(Module.WeaponType.Laser) && e.getHP() > 0) {
                float xDiff = e.getX() - positionX , yDiff = e.getY() - positionY;
                float distance = (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
                // A hit means the pellet's centre is within half the enemy size plus 2 units;
                // breaking after it means one pellet damages at most one enemy.
                if (distance < e.getSize() / 2f + 2) {
                    e.damage(energy ? Railgun.SPECIAL_DAMAGE : Railgun.DAMAGE, Enemy.Deathrattle.Crash, false);
                    dead = true;
                    break;
                }
            }
        }
        enemies.end();
    }

    @Override
    public void render(Batch batch, float offsetX, float offsetY) {
        Colours.setBatchColour(batch, Colours.orange_2, 1);
        // The frame index runs from 0 at full life toward the last frame; with 4 frames and ratio
        // 0.6, 4 - 2.4 = 1.6 selects frame 1.
        if(energy)
            Draw.drawCenteredScaled(batch, special_animation.get((int) (special_animation.size - ratio * special_animation.size)), positionX * Spaceheist.SCALE, positionY * Spaceheist.SCALE);
        else Draw.drawCenteredScaled(batch, animation.get((int) (animation.size - ratio * animation.size)), positionX * Spaceheist.SCALE, positionY * Spaceheist.SCALE);
    }
}

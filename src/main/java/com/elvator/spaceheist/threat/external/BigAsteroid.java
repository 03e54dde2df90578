/*
 * A large, slow asteroid that closes in on the centre like the small ones but hits harder and
 * survives longer. Its start can be supplied in advance or generated, and while the tutorial is
 * active it halts partway and never collides.
 */
package com.elvator.spaceheist.threat.external;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.mission.tutorial.Tutorial;
import com.elvator.spaceheist.module.Module.WeaponType;
import com.elvator.spaceheist.module.weapon.laser.Laser;
import com.elvator.spaceheist.net.Instruction;
import com.elvator.spaceheist.screens.game_screen.damage_stuff.DamageFlasher;
import com.elvator.spaceheist.spacescape.Spacescape;
import com.elvator.spaceheist.threat.external.movement.Movement;
import com.elvator.utilities.Pair;
import com.elvator.utilities.sound.Sounds;

public class BigAsteroid extends Enemy {
    public static TextureRegion texture = Spaceheist.atlas.findRegion("enemy/big_asteroid");

    static final int prop_startX = 0;
    static final int prop_startY = 1;
    static final int prop_speed = 2;

    static final int BASE_HP = 70;
    static final int DAMAGE = 10;

    static final float asteroidSpeedBase = 10;
    static final float asteroidSpeedVariance = 0;

    float totalTravelTime;
    float warpMultiplier;

    static final float warpFactor = 7;

    private BigAsteroid() {
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void createProperties() {
        // A non-zero start X means the position was given in advance. It is kept
        // and only a slow speed of 3 is set. A preset X of exactly 0 counts as unset.
        if(properties[prop_startX] == 0) {
            Pair startPos = Movement.getStartingPosition();
            // The spread grows more slowly than for small asteroids: swarm 25 gives 1.5 times the
            // base distance.
            properties[prop_startX] = startPos.x * (((float)swarmNumber/50)+1);
            properties[prop_startY] = startPos.y * (((float)swarmNumber/50)+1);
            // The variance is 0, so generated rocks always move at speed 10.
            properties[prop_speed] = (float) Math.random() * asteroidSpeedVariance + asteroidSpeedBase;
        } else properties[prop_speed] = 3;
    }

    @Override
    public void initialise() {
        // Same derivation as the small asteroid: travel time is distance over speed, and
        // warpMultiplier is 1 minus the reciprocal of the largest half-view ratio, so a start
        // three half-heights out gives about 0.67.
        totalTravelTime = Pair.get(properties[prop_startX], properties[prop_startY]).getDistance() / properties[prop_speed];
        float xMultiplier = Math.abs(properties[prop_startX] / (Spacescape.smallestWidth/2));
        float yMultiplier = Math.abs(properties[prop_startY] / (Spacescape.smallestHeight/2));

        if(xMultiplier > yMultiplier) warpMultiplier = xMultiplier;
        else warpMultiplier = yMultiplier;
        warpMultiplier = 1f/warpMultiplier;
        warpMultiplier = 1 - warpMultiplier;

        setPosition(properties[prop_startX], properties[prop_startY]);
        setHP(BASE_HP);
    }

    @Override
    public float getSize() {
        return texture.getRegionWidth();
    }

    @Override
    public void tick(float delta) {
        super.tick(delta);
        float ratio = totalTime / totalTravelTime;
        if(Tutorial.active) {
            // Capping at 0.65 holds the rock at a fixed point along its path, and this branch
            // never checks for a collision.
            ratio = Math.min(0.65f, ratio);
            Movement.beelineRatio(this, properties[prop_startX], properties[prop_startY], ratio);
        } else {
            // Early on the ratio grows sevenfold; once it passes warpMultiplier/7 the boost stays
            // fixed at 6·warpMultiplier/7.
            ratio += Math.min(ratio, warpMultiplier / warpFactor) * 6f;
            Movement.beelineRatio(this, properties[prop_startX], properties[prop_startY], ratio);
            if(checkShipCollision()) {
                // Sound plays only while the Spacescape view has a parent; the damage of 10
                // applies either way.
                if(Spacescape.self.hasParent())Sounds.playSound(Sounds.COMET_IMPACT);
                hitShip(DAMAGE);

                if(Tutorial.active) {
                    Instruction.changeEnergy(Laser.class.getName(), 1, true);
                    Instruction.requestSpawnEnemy(BigAsteroid.class, 1).send();
                }
            }
        }
    }

    /**
     * Unlike the small asteroid, shields are not listed here, so they have no effect on it.
     */
    @Override
    public boolean affectedBy(WeaponType type) {
        switch(type) {
            case Laser:
            case Rocket:
            case Missile:
                return true;
            default:
                return false;
        }
    }

    @Override
    public TextureRegion getTexture() {
        return texture;
    }

    @Override
    public void render(Batch batch) {
        basicDraw(batch);
        drawHP(batch);
    }

    @Override
    protected void onDestroy(Deathrattle destroyedBy) {
        // Every cause of death ends in the same circular explosion.
        explode(ExplosionType.Circle);
    }
    @Override
    public DamageFlasher.DamageCause getCause() {
        return DamageFlasher.DamageCause.Big_Asteroid;
    }

    @Override
    protected void dieSound() {
        Sounds.playSound(Sounds.METEOR_DESTROYED);
    }
}

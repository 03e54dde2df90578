/*
 * Small asteroids that fly in from outside the view towards the centre and damage the ship on
 * contact. createProperties picks a start point and speed, initialise turns them into a travel
 * time and a speed-up term, and tick moves the rock along that line each step. The sprite comes
 * from a per-direction rotation table, so rocks from one side vary in look.
 */
package com.elvator.spaceheist.threat.external;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.module.Module.WeaponType;
import com.elvator.spaceheist.screens.game_screen.damage_stuff.DamageFlasher;
import com.elvator.spaceheist.spacescape.Spacescape;
import com.elvator.spaceheist.threat.external.movement.Movement;
import com.elvator.utilities.Pair;
import com.elvator.utilities.sound.Sounds;

public class Asteroid extends Enemy {
    public static Array<TextureAtlas.AtlasRegion> asteroids = Spaceheist.atlas.findRegions("enemy/asteroid");
    /**
     * One entry per 45° sector around the origin, each holding the image index the next rock from
     * that sector will use; filled with random indices when the class loads.
     */
    private static IntArray asteroidTypePerSector = new IntArray(8);

    static {
        for(int i = 0; i < 8; i++) {
            asteroidTypePerSector.add( (int) (Math.random()*asteroids.size) );
        }
    }

    /**
     * Returns the sector's current index, then moves the stored index forward by a random 0 to
     * size-2 steps, wrapping; with 3 images and stored 2, the next rock there gets 2 or 0.
     */
    private static int pickAsteroidType(Asteroid e) {
        double angle = Math.atan2(e.getY(), e.getX());
        int sector = getSector(angle);
        int type = asteroidTypePerSector.get(sector);
        int advanceby = (int) (Math.random()*(asteroids.size-1));
        int newtype = (type + advanceby) % asteroids.size;
        asteroidTypePerSector.set(sector, newtype);
        return type;
    }

    /**
     * atan2 gives (-π, π]; negative angles are shifted by 2π so d lies in [0, 2π), then divided by
     * the 2π/8 sector width, so -π/2 becomes 3π/2 and maps to sector 6.
     */
    private static int getSector(double angle) {
        double d;
        if(angle < 0) {
            d = angle + 2*Math.PI;
        } else d = angle;

        float radPerChunk = (float) (2*Math.PI) / asteroidTypePerSector.size;
        return (int) (d / radPerChunk);
    }

    static final int prop_startX = 0;
    static final int prop_startY = 1;
    static final int prop_speed = 2;

    static final int BASE_HP = 7;
    static final int DAMAGE = 1;

    static float asteroidSpeedBase = 17;
    static float asteroidSpeedVariance = 10;

    int asteroidType;

    Pair astPos;
    float totalTravelTime;
    float warpMultiplier;

    static final float warpFactor = 7;

    private Asteroid() {
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void createProperties() {
        Pair startPos = Movement.getStartingPosition();
        // Larger swarm numbers push the start further out: swarm 10 gives 1.5 times the base
        // distance.
        properties[prop_startX] = startPos.x * (((float)swarmNumber/20)+1);
        properties[prop_startY] = startPos.y * (((float)swarmNumber/20)+1);
        properties[prop_speed] = (float) Math.random() * asteroidSpeedVariance + asteroidSpeedBase;
    }

    @Override
    public void initialise() {
        // Travel time is the start's distance from the origin divided by speed.
        totalTravelTime = Pair.get(properties[prop_startX], properties[prop_startY]).getDistance() / properties[prop_speed];
        // The larger of these says how many half-views away the start lies; warpMultiplier becomes
        // 1 minus its reciprocal, so a start two half-widths out gives 0.5.
        float xMultiplier = Math.abs(properties[prop_startX] / (Spacescape.smallestWidth/2));
        float yMultiplier = Math.abs(properties[prop_startY] / (Spacescape.smallestHeight/2));

        if(xMultiplier > yMultiplier) warpMultiplier = xMultiplier;
        else warpMultiplier = yMultiplier;
        warpMultiplier = 1f/warpMultiplier;
        warpMultiplier = 1 - warpMultiplier;

        setPosition(properties[prop_startX], properties[prop_startY]);
        setHP(BASE_HP);

        // Must run after setPosition, since the sector is read from the current position.
        asteroidType = pickAsteroidType(this);
    }

    @Override
    public boolean affectedBy(WeaponType type) {
        switch(type) {
            case Laser:
            case Rocket:
            case Missile:
            case Shield:
                return true;
            default:
                return false;
        }
    }

    @Override
    public float getSize() {
        return asteroids.get(0).getRegionHeight();
    }

    @Override
    public void render(Batch batch) {
        basicDraw(batch);
        drawHP(batch);
    }

    @Override
    public void tick(float delta) {
        super.tick(delta);
        float ratio = totalTime / totalTravelTime;
        // Until ratio reaches warpMultiplier/7 it is multiplied by 7; past that a fixed
        // 6·warpMultiplier/7 is added. With warpMultiplier 0.5, ratio 0.02 becomes 0.14 and 0.3
        // becomes about 0.73.
        ratio += Math.min(ratio, warpMultiplier / warpFactor) * 6f;
        Movement.beelineRatio(this, properties[prop_startX], properties[prop_startY], ratio);
        if(checkShipCollision()) {
            // The impact sound plays only while the Spacescape view has a parent; damage applies
            // either way.
            if(Spacescape.self.hasParent())Sounds.playSound(Sounds.METEOR_IMPACT);
            hitShip(DAMAGE);
        }
    }

    @Override
    public TextureRegion getTexture() {
        return asteroids.get(asteroidType);
    }

    @Override
    protected void onDestroy(Deathrattle destroyedBy) {
        switch(destroyedBy) {
            case Lasered:
                explode(ExplosionType.Rough);
                break;
            case Rocketed:
                explode(ExplosionType.Rough);
                break;
            case Missile:
                explode(ExplosionType.Rough);
                break;
            case Crash:
                explode(ExplosionType.Rough);
                break;
        }
    }

    @Override
    public DamageFlasher.DamageCause getCause() {
        return DamageFlasher.DamageCause.Asteroid;
    }

    @Override
    protected void dieSound() {
        Sounds.playSound(Sounds.METEOR_DESTROYED);
    }
}

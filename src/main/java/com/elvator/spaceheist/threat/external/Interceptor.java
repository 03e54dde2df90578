/*
 * Drives a swarm enemy that eases vertically from the largest half height to 25 units inside the
 * smallest half height on one side of the ship, wandering sideways on noise and firing
 * periodically. createProperties picks the side and noise seed and stores the swarm number, which
 * initialise then reads to stagger firing, so properties must be filled first. Each tick rebuilds
 * the position from totalTime and builds up fire charge; a full charge plays a sound locally and,
 * on the host, requests a LaserShot at the current position.
 */
package com.elvator.spaceheist.threat.external;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.module.Module;
import com.elvator.spaceheist.net.Instruction;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.spaceheist.screens.game_screen.damage_stuff.DamageFlasher;
import com.elvator.spaceheist.spacescape.Spacescape;
import com.elvator.spaceheist.spacescape.ship.Trail;
import com.elvator.spaceheist.threat.external.projectile.LaserShot;
import com.elvator.utilities.Draw;
import com.elvator.utilities.Noise;
import com.elvator.utilities.Pair;
import com.elvator.utilities.sound.Sounds;

public class Interceptor extends Enemy{
    private static final int BASE_HP = 8;
    private static final float xAmplitude = 130;
    private static final float duration = 1.5f;
    private static final float xFrequency = .1f;
    /**
     * Slots in the inherited properties array; prop_above holds 0 for the negative-Y side and 1
     * for the positive.
     */
    static final int prop_above = 0;
    static final int prop_seed = 1;
    static final int prop_swarmNum = 2;
    /**
     * One shot about every 3.33 seconds once charge reaches 1.
     */
    private static final float shotsPerSecond = .3f;
    private static final float yAmplitude = 10f;
    private static final float yFrequency = .3f;
    /**
     * One trail shared by every interceptor, moved to each ship just before it is drawn.
     */
    static Trail trail = new Trail(Trail.TrailType.small);
    public static TextureRegion t_interceptor = Spaceheist.atlas.findRegion("enemy/interceptor");
    private float fireCharge;

    private Interceptor() {
        reset();
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void createProperties() {
        properties[prop_above] = Math.random()>.5?0:1;
        // Seed in 0..999 offsets the noise so swarm members wander apart.
        properties[prop_seed] = (int)(Math.random()*1000);
        properties[prop_swarmNum] = swarmNumber;
    }

    @Override
    public void initialise() {
        // Later swarm members wait longer: swarm number 4 gives -2, needing 3 units of charge or
        // 10 seconds before the first shot instead of about 3.3.
        fireCharge = - properties[prop_swarmNum]/2;
        setHP(BASE_HP);
    }

    @Override
    public float getSize() {
        return t_interceptor.getRegionHeight();
    }

    @Override
    public void render(Batch batch) {
        batch.setColor(getColor());
        Draw.drawCenteredScaled(batch, t_interceptor, getX() * Spaceheist.SCALE, getY() * Spaceheist.SCALE);
        // Offset 56 units left of the interceptor and scaled to the screen like the sprite.
        trail.setPosition((getX() - 56) * Spaceheist.SCALE, (getY() + getHeight()/2 - trail.getHeight()/2) * Spaceheist.SCALE);
        trail.draw(batch, 1f);
        drawHP(batch);
    }

    @Override
    public void tick(float delta) {
        super.tick(delta);
        boolean above = properties[prop_above] == 0;
        float seed = properties[prop_seed];
        // startY and targetY both take the sign of the chosen side.
        float startY = (above?-1:1) * Spacescape.largestHeight/2f;
        float targetY = (above?-1:1) * (Spacescape.smallestHeight-50)/2f;
        if(getY() == 0){
            setY(targetY);
        }
        float ratio = totalTime/duration;
        float newY;
        if(ratio>=1){
            newY = targetY;
        } else {
            // Quadratic ease-out: with startY -300 and targetY -200, ratio .5 gives 100*.75-300 =
            // -225, three quarters of the way.
            newY = - (targetY-startY) * ratio * (ratio-2) + startY;
        }
        // X is pure noise times xAmplitude around 0, so any starting X is overwritten on the first
        // tick. yAmplitude and yFrequency drive the small vertical wobble added to newY.
        setPosition((float)Noise.noise(seed, totalTime * xFrequency) * xAmplitude,
                (float)Noise.noise(100 + seed, totalTime * yFrequency) * yAmplitude + newY);
        // Charge stops building once the mission is lost.
        if(!Spacescape.self.missionLost()) {
            fireCharge += delta * shotsPerSecond;
        }
        // Resetting to 0 rather than subtracting drops any surplus from a long frame.
        if(fireCharge >=1) {
            fireCharge = 0;
            if(Spacescape.self.hasParent()) {
                Sounds.playSound(Sounds.SHIP_SHOOT_SMALL);
            }
            // Only the host sends the spawn request, with the position truncated to whole units.
            if(GameScreen.self.isHost()) {
                Instruction.requestSpawnEnemyWithLocation(LaserShot.class, (int) getX(), (int) getY()).send();
            }
        }
    }

    @Override
    public boolean affectedBy(Module.WeaponType weaponType) {
        return weaponType == Module.WeaponType.Laser || weaponType == Module.WeaponType.Rocket || weaponType == Module.WeaponType.Missile;
    }

    public static Pair getStartingPosition() {
        // tick replaces both coordinates on its first call.
        return Pair.get((float)Math.random() * Gdx.graphics.getWidth(), 0f);
    }

    @Override
    public TextureRegion getTexture() {
        return t_interceptor;
    }

    @Override
    protected void onDestroy(Deathrattle destroyedBy) {
        explode(ExplosionType.Rough);
    }

    @Override
    public DamageFlasher.DamageCause getCause() {
        return DamageFlasher.DamageCause.Comet;
    }

    @Override
    protected void dieSound() {
        Sounds.playSound(Sounds.SHIP_DIE_SMALL);
    }
}

/*
 * An enemy ship that sweeps in from the left edge, settles near a fixed x and drifts on noise
 * while firing at intervals. tick drives both the motion and a fire charge; only the host turns a
 * full charge into a network request for a Shot, while every peer plays the sound. Seeding from
 * the enemy id keeps each chaser's wobble and first-shot timing the same for a given id.
 */
package com.elvator.spaceheist.threat.external;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.module.Module.WeaponType;
import com.elvator.spaceheist.net.Instruction;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.spaceheist.screens.game_screen.damage_stuff.DamageFlasher;
import com.elvator.spaceheist.spacescape.Spacescape;
import com.elvator.spaceheist.spacescape.ship.Trail;
import com.elvator.spaceheist.threat.external.projectile.Shot;
import com.elvator.utilities.Draw;
import com.elvator.utilities.Noise;
import com.elvator.utilities.Pair;
import com.elvator.utilities.sound.Sounds;

import java.util.Random;

public class Chaser extends Enemy {
    protected static final int BASE_HP = 30;

    private static final float amplitude = 130f;
    private static final float xAmplitude = 10;
    private static final float frequency = 0.1f;
    private static final float xFrequency = 0.3f;
    private static final float fireRate = 0.3f;
    private static final float animationSpeed = 15f;

    static float duration = 1.5f;
    static float targetX = -195;
    static float startX = -Spacescape.largestWidth/2;

    /**
     * One trail object is shared by all chasers; render moves it to each chaser just before
     * drawing it.
     */
    static Trail trail = new Trail(Trail.TrailType.large);

    public static Array<TextureAtlas.AtlasRegion> chaser = Spaceheist.atlas.findRegions("enemy/enemy_police");

    float ticker = 0;
    float fireCharge;
    float seed;

    protected Chaser() {
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void createProperties() {}

    @Override
    public void initialise() {
        setHP(BASE_HP);
        // fireCharge starts in [-0.25, 0.25), so at 0.3 per second the first shot comes after
        // roughly 2.5 to 4.2 seconds.
        Random r = new Random(id*10000);
        seed = r.nextFloat();
        fireCharge = (r.nextFloat() - 0.5f)*0.5f;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    @Override
    public void tick(float delta) {
        super.tick(delta);

        float ratio = totalTime/duration;
        float newX;
        if(ratio >= 1) newX = targetX;
        else newX = -(targetX - startX) * (ratio * (ratio -2)) + startX;
        // Noise scaled by 10 adds sideways jitter and noise scaled by 130 sets y around 0; the
        // seed offsets keep the two noise tracks apart.
        setPosition(
            (float) (Noise.noise(seed * 100 + 100, totalTime * xFrequency)) * xAmplitude + newX,
            (float) (Noise.noise(seed * 100, totalTime * frequency)) * amplitude
        );

        // Charging stops once the mission is lost, though a charge already at 1 still fires.
        if(!Spacescape.self.missionLost()) {
            fireCharge += delta*fireRate;
        }
        if(fireCharge >= 1) {
            fireCharge = 0;
            if(Spacescape.self.hasParent())Sounds.playSound(Sounds.SHIP_SHOOT_BIG);
            if(GameScreen.self.isHost()) {
                // Shots spawn at the chaser's position, truncated to whole units.
                Instruction.requestSpawnEnemyWithLocation(Shot.class, (int) getX(), (int) getY()).send();
            }
        }
    }

    @Override
    public float getSize() {
        return chaser.get(0).getRegionHeight();
    }

    @Override
    public void render(Batch batch) {
        batch.setColor(1, 1, 1, 1);
        // The frame index advances 15 per unit of Spaceheist.self.ticks and wraps at the frame
        // count; positions are scaled to the screen by Spaceheist.SCALE.
        Draw.drawCenteredScaled(batch, chaser.get((int)(((Spaceheist.self.ticks * animationSpeed) % chaser.size))), getX() * Spaceheist.SCALE, getY() * Spaceheist.SCALE);

        drawHP(batch);
        trail.setPosition((getX() - 65) * Spaceheist.SCALE, (getY()+getHeight()/2 - trail.getHeight()/2)*Spaceheist.SCALE);
        trail.draw(batch, 1);
    }

    @Override
    public boolean affectedBy(WeaponType type) {
        switch(type) {
            case Laser:
            case Rocket:
            case Missile:
                return true;
            case Shield:
            default:
                return false;
        }
    }

    public static Pair getStartingPosition() {
        // x is the far-left edge and y is random between 0 and the screen height.
        return Pair.get(-Spacescape.largestWidth/2f, (float)Math.random() * Gdx.graphics.getHeight());
    }

    @Override
    public TextureRegion getTexture() {
        return chaser.get(0);
    }

    @Override
    protected void onDestroy(Deathrattle destroyedBy) {
        explode(ExplosionType.Circle);
    }

    @Override
    public DamageFlasher.DamageCause getCause() {
        return DamageFlasher.DamageCause.Comet;
    }

    @Override
    protected void dieSound() {
        Sounds.playSound(Sounds.SHIP_DIE_BIG);
    }
}

/*
 * A weapon module that fires spreads of BuckShot particles into the Spacescape. A touch not
 * consumed by Spacescape starts a hold if at least one charge is stored. The hold time grows until
 * release, and shoot then spends the charge: a longer hold means a tighter spread and faster
 * shots. Charges regenerate in gameLogic, which runs from both act and serverTick. The value is
 * mirrored into the ChargeBar and serialised as a float string. doEnergy toggles a boost mode in
 * which the next touch fires a larger special volley without spending a charge.
 */
package com.elvator.spaceheist.module.weapon.railgun;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Pools;
import com.elvator.particle.BuckShot;
import com.elvator.particle.RailGunFader;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.module.EnergySpender;
import com.elvator.spaceheist.module.Module;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.spaceheist.spacescape.Spacescape;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.sound.Sounds;

public class Railgun extends Module implements EnergySpender {

    /**
     * Holds the most recently constructed instance. ChargeBar reads pickingBoost through it.
     */
    public static Railgun self;
    public static final int DAMAGE = 2;
    public static final int SPECIAL_DAMAGE = 4;
    static final float BASE_SPEED = 500;
    static final float BONUS_SPEED = 1600;
    static final float SPECIAL_BASE_SPEED = 1300;
    static final float SPECIAL_BONUS_SPEED = 600;
    /**
     * Spread widths are in radians. A full hold narrows the spread down to this floor.
     */
    static final float MIN_ANGLE_DIFF = MathUtils.PI / 40;
    public static final float MAX_ANGLE_DIFF = MathUtils.HALF_PI;
    static final float SPECIAL_ANGLE_DIFF = MathUtils.PI / 5;
    static final int NUM_SHOTS = 13;
    static final int NUM_SHOTS_SPECIAL = 30;

    float angle;
    boolean holding;
    float currentHoldTime = 0;
    /**
     * Caps the hold, so getHoldRatio stays within 0 to 1.
     */
    static final float MAX_HOLD_TIME = 1.35f;

    ChargeBar bar;

    long soundChargeID;

    /**
     * Seconds to regain one charge, so refilling from empty to 3 charges takes 6.9 seconds.
     */
    static final float CHARGE_TIME = 2.3f;
    static final int MAXIMUM_CHARGES = 3;
    boolean pickingBoost;

    /**
     * Starts full. It is a float so that partial regeneration accumulates, and a normal shot needs
     * at least 1.
     */
    float chargesAvailable = MAXIMUM_CHARGES;

    public Railgun() {
        super("railgun");
        self = this;
        this.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                boolean handled = false;
                // Spacescape.fire gets the event first; the railgun reacts only when fire returns
                // false.
                if (!Spacescape.self.fire(event)) {
                    // Boost shot: fires the special volley at the pointer, leaves boost mode and
                    // spends energy. No charge is used, and handled stays false.
                    if (pickingBoost) {
                        updateTargeting();
                        shoot(true);
                        pickingBoost = false;
                        showEnergyDescription(false);
                        spendEnergy();
                    } else if (chargesAvailable < 1) {
                        // not enough charge to start a shot
                    } else {
                        holding = true;
                        updateTargeting();
                        currentHoldTime = 0;

                        if (isCurrentModule()) {
                            soundChargeID = Sounds.playSound(Sounds.RAILGUN_CHARGE);
                        }
                        // Only the hold branch returns true. In scene2d, this listener then
                        // receives the matching touchUp, which releases the shot.
                        handled = true;
                    }
                }
                return handled;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (holding) {
                    holding = false;
                    shoot(false);
                }
            }
        });

        bar = new ChargeBar();
        bar.setPosition(this.getWidth() - 80 * Spaceheist.SCALE - bar.getWidth(), (this.getHeight() - bar.getHeight()) / 2f);
        addActor(bar);

    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Regeneration runs locally when this module has a player assigned or the local player id
        // is positive. The server runs it separately in serverTick.
        if (getPlayer() >= 0 || GameScreen.self.getPlayerId() > 0) {
            gameLogic(delta);
        }
        if (holding) {
            // While holding, the aim follows the pointer every frame.
            updateTargeting();
            currentHoldTime += delta;
            currentHoldTime = Math.min(MAX_HOLD_TIME, currentHoldTime);
        }
    }

    @Override
    public void serverTick(float delta) {
        super.serverTick(delta);
        gameLogic(delta);
    }

    void gameLogic(float delta) {
        // For example, a 0.023 s frame adds 0.01 charge; the result is then clamped to 3.
        this.chargesAvailable += delta / CHARGE_TIME;
        this.chargesAvailable = Math.min(MAXIMUM_CHARGES, chargesAvailable);
        bar.setCharge(chargesAvailable);
    }

    private float getHoldRatio() {
        // For example, a 0.675 s hold gives a ratio of 0.5.
        return currentHoldTime / MAX_HOLD_TIME;
    }

    private void shoot(boolean special) {
        if (isCurrentModule()) {
            Sounds.stopSound(Sounds.RAILGUN_CHARGE, soundChargeID);
            Sounds.playSound(Sounds.RAILGUN_SHOT);
        }

        if (!special) {
            // Only normal shots use a charge. The fader trail takes the aim and the hold ratio.
            chargesAvailable--;
            RailGunFader fader = Pools.obtain(RailGunFader.class);
            fader.setup(angle, getHoldRatio());
            addParticle(fader);
        }

        holding = false;

        int shots;
        if (special) {
            shots = NUM_SHOTS_SPECIAL;
        } else {
            shots = NUM_SHOTS;
        }

        for (int i = 0; i < shots; i++) {

            float shotAngle, speed;

            if (special) {
                // Special shots spread ±PI/10 around the aim, with speeds of 1300±300.
                shotAngle = (float) (angle + (Math.random() - 0.5) * SPECIAL_ANGLE_DIFF);
                speed = (float) (SPECIAL_BASE_SPEED + (Math.random() - 0.5) * SPECIAL_BONUS_SPEED);
            } else {
                // Spread width is max(PI/40, (1 − ratio)·PI/2). At ratio 0.5 each shot lands
                // within ±PI/8 of the aim at speed 500 + 0.5·1600 = 1300. A full hold gives ±PI/80
                // at speed 2100.
                shotAngle = (float) (angle + (Math.random() - 0.5) * Math.max(MIN_ANGLE_DIFF, (1 - getHoldRatio()) * MAX_ANGLE_DIFF));
                speed = (BASE_SPEED + getHoldRatio() * BONUS_SPEED);
            }

            BuckShot shot = Pools.obtain(BuckShot.class);
            shot.setup(shotAngle, speed, special);
            Spacescape.self.addParticle(shot, true, false);
        }
    }

    public void updateTargeting() {
        Vector3 actualLoc = Spacescape.self.unproject(Gdx.input.getX(), Gdx.input.getY());
        // Angle in radians from the Spacescape's coordinate origin to the pointer's unprojected
        // position.
        angle = (float) Math.atan2(actualLoc.y, actualLoc.x);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (holding) {
            batch.setColor(Colours.blue_2);
            int dist = Gdx.graphics.getWidth() + Gdx.graphics.getHeight();
            float halfWidth = getWidth() / 2f;
            float halfHeight = getHeight() / 2f;
            // Two guide lines from the module centre at the aim ± half of (1 −
            // ratio)·MAX_ANGLE_DIFF, so they close in as the hold grows. Their length is the
            // screen width plus height, so they run past the screen edge.
            Draw.drawAngledLine(batch, halfWidth, halfHeight, angle + (1 - getHoldRatio()) * MAX_ANGLE_DIFF / 2, dist, Spaceheist.SCALE);
            Draw.drawAngledLine(batch, getWidth() / 2f, getHeight() / 2f, angle - (1 - getHoldRatio()) * MAX_ANGLE_DIFF / 2, dist, Spaceheist.SCALE);
        }
        drawParticles(batch);
    }

    @Override
    public void activate() {
        GameScreen.self.showSpacescape(true);
        GameScreen.self.showEnergyCrystals(true);
    }

    @Override
    public void deactivate() {
        GameScreen.self.showSpacescape(false);
        GameScreen.self.showEnergyCrystals(false);
    }

    @Override
    public void init() {
    }

    @Override
    protected CharSequence serialise() {
        // Charge is sent as a decimal string, which deserialise parses back.
        return chargesAvailable + "";
    }

    @Override
    protected void deserialise(CharSequence s) {
        chargesAvailable = Float.parseFloat(s.toString());
    }

    @Override
    public boolean doEnergy() {
        // Each call toggles boost mode, playing the select or back sound to match.
        pickingBoost = !pickingBoost;
        showEnergyDescription(pickingBoost);

        if (pickingBoost) {
            Sounds.playSound(Sounds.SELECT);
        } else {
            Sounds.playSound(Sounds.BACK);
        }

        return false;
    }

    @Override
    protected void malfunctionEffect(boolean activate) {

    }

    @Override
    public boolean stuffToDo() {
        // Reports work to do while any enemy is present.
        return Spacescape.self.getNumberOfEnemies() > 0;
    }
}

/*
 * Weapon module that owns two laser turrets and turns touches on the module into turret aiming. It
 * also spends energy to boost every turret at once and saves or restores turret state as one text
 * string. Each act frame hides the energy description when the boost runs out and retunes the
 * laser sound when the number of turrets hitting enemies changes. It also ticks the turrets. The
 * server ticks them through serverTick instead. Kills reported by turrets are counted here and
 * forwarded to the tutorial.
 */
package com.elvator.spaceheist.module.weapon.laser;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Array;
import com.elvator.spaceheist.mission.tutorial.Tutorial;
import com.elvator.spaceheist.module.EnergySpender;
import com.elvator.spaceheist.module.Module;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.spaceheist.spacescape.Spacescape;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.sound.Sounds;

public class Laser extends Module implements EnergySpender {
	/**
	 * Unordered array with initial capacity 2; filled only by init, so the methods that call
	 * turrets.get(0) need init to have run first.
	 */
	final private Array<Turret> turrets = new Array<>(false, 2);
	/**
	 * One buffer is reused by every serialise call, so the returned sequence is overwritten by the
	 * next call and must be consumed before then.
	 */
	private com.badlogic.gdx.utils.StringBuilder result = new com.badlogic.gdx.utils.StringBuilder();
	int kills;
	/**
	 * -1 matches no real count, so the first act after activate always pushes a laser sound.
	 */
	int onTargetLasers = -1;
	public static Laser self;

	public Laser() {
		super("Laser");
		self = this;

		addListener(inputListener);
	}

	@Override
	public void init() {
		// y takes -1 then 1, placing the first turret at (-10, 11) and the second at (-10, -11),
		// mirrored about the module's horizontal axis.
		for (int y = -1; y <= 1; y+=2) {
			Turret t = new Turret(-10, -y * 11);
			t.updateAiming();
			turrets.add(t);
			addActor(t);
		}
	}

	@Override
	public CharSequence serialise() {
		result.setLength(0);

		if (turrets != null && turrets.get(0) != null) {
			for (int i = 0; i < turrets.size; i++) {
				Turret t = turrets.get(i);
				if (t != null) {
					result.append(t.serialise());
					if (i < turrets.size-1) {
						result.append("@");
					}
				}
			}
		}

		return result;
	}

	@Override
	public void deserialise(CharSequence cs) {
		// An empty string leaves every turret unchanged; otherwise the i-th "@" piece goes to the
		// i-th turret, so the piece order must match serialise.
		if (cs.length() != 0) {
			String[] turretRots = cs.toString().split("@");
			for (int i = 0; i < turretRots.length; i++) {
				turrets.get(i).deserialise(turretRots[i]);
			}
		}
	}

	@Override
	public boolean doEnergy() {
		// A boost already running refuses the spend and returns false. Otherwise every turret is
		// boosted together, so the first turret stands for all.
		boolean success = true;
		if (isBoosted()) {
			success = false;
		}
		else {
			showEnergyDescription(true);
			for (Turret t : turrets) {
				t.boost();
			}
		}

		return success;
	}

	public boolean isBoosted() {
		return turrets.get(0).isBoosted();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		Colours.setBatchColour(batch, Colours.energy_1, 0.15f);
		// The overlay height follows the remaining boost: 2.5 seconds left of 5 fills half the
		// module height.
		Draw.drawScaled(batch, Draw.getSq(), 0, 0, getWidth(), getHeight() * (getBoost() / Turret.boostDuration));

		drawParticles(batch);
	}

	float getBoost() {
		return turrets.get(0).boostLeft;
	}

	@Override
	public void activate() {
		onTargetLasers = -1;
		for (Turret t : turrets) {
			t.startUp();
		}
		GameScreen.self.showEnergyCrystals(true);
		GameScreen.self.showSpacescape(true);
	}

	@Override
	public void deactivate() {
		GameScreen.self.showEnergyCrystals(false);
		GameScreen.self.showSpacescape(false);
		Sounds.fadeOutCurrentMusic();
	}

	@Override
	public boolean canMalfunction() {
		return true;
	}

	public void logKill() {
		kills ++;
		if (Tutorial.active) {
			Tutorial.action(Tutorial.GameAction.EnemiesKilled, kills);
		}
	}

	public void resetKills() {
		kills = 0;
	}

	public void act(float delta) {
		super.act(delta);
		// The description shown by doEnergy is hidden again once the first turret's boost has
		// counted down to zero or below.
		if (getBoost() <= 0) {
			showEnergyDescription(false);
		}
		int oldOnTargetLasers = onTargetLasers;
		onTargetLasers = getOnTargetLasers();
		// The sound is only changed when the hitting count differs from the last frame, so a
		// steady beam doesn't restart its track every frame.
		if (oldOnTargetLasers != onTargetLasers) {
			updateLaserSound();
		}

		if (getPlayer() >= 0 || GameScreen.self.getPlayerId() > 0) {
			for (Turret t : turrets) {
				t.tick(delta);
			}
		}
	}

	private void updateLaserSound() {
		// The number of turrets currently hitting (0, 1 or 2) selects the laser-hit track.
		Sounds.playMusic(Sounds.LASER_HIT.get(onTargetLasers));
	}

	private int getOnTargetLasers() {
		int total = 0;
		for (Turret t : turrets) {
			if (t.isHittingEnemy) {
				total ++;
			}
		}
		return total;
	}
	
	@Override
	public void serverTick(float delta) {
		super.serverTick(delta);
		for (Turret t : turrets) {
			t.tick(delta);
		}
	}

	static String getDescription( ) {
		return "s";
	}

	@Override
	public boolean stuffToDo() {
		return Spacescape.self.getNumberOfEnemies() > 0;
	}

	private InputListener inputListener = new InputListener() {
		public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
			// The spacescape gets first claim on the touch; returning false leaves the event to
			// it.
			if (!Spacescape.self.fire(event)) {
				// Only take the touch event if it's not on the spacescape.

				// See if this is a continuation of an already-established event.
				for (Turret t : turrets) {
					// A pointer already bound to a turret keeps that turret, so a second touch can
					// never steal it.
					if (t.active && t.pointer==pointer) {
						return true;
					}
				}

				// If it's not a continuation, try find an angle that works.
				Turret target = null;
				float best = 999;
				// Touch coordinates are shifted so the module centre is the origin, matching the
				// turret positions.
				float localX = x - getWidth() / 2;
				float localY = y - getHeight() / 2;
				for (Turret t : turrets) {
					float diff = t.getAngleDifference(localX, localY);
					// Only free turrets compete. If both are busy, target stays null and best
					// stays 999, so the threshold check returns before target is used.
					if (diff < best && !t.active) {
						best = diff;
						target = t;
					}
				}
				// 0.3 radians is about 17 degrees; touches farther than that from every free
				// barrel's aim are swallowed without grabbing a turret.
				if (best > 0.3f) {
					return true; // the touch was too far away to warrant a grabbing of the hardpoint.
				}
				else {
					target.pointer = pointer;
					target.active = true;
					return true;
				}
			}
			else {
				return false; // The spacescape used this touch event instead.
			}
		}

		public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
			for (Turret t : turrets) {
				// Releasing a pointer frees the turret it held; the barrel keeps its last angle
				// because aiming only follows an active turret.
				if (t.active && t.pointer == pointer) {
					t.active = false;
				}
			}
		}

	};
}

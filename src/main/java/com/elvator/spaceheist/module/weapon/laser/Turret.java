/*
 * One laser hardpoint that aims along an angle in radians, finds enemies on its beam, damages
 * them, spawns impact sparks and draws the barrel and a tiled beam. Each tick counts the boost
 * down and runs the fade-in. An active turret then follows its touch pointer before the hit
 * enemies are collected. Unboosted, only the closest enemy on the beam is hurt, and only after the
 * beam stays on it. Boosted, every enemy on the beam is hurt at a faster rate. State crosses the
 * network as "radians~boostLeft", and the boost flash is driven by scene2d colour actions.
 */
package com.elvator.spaceheist.module.weapon.laser;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.elvator.particle.LaserSpark;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.mission.tutorial.Tutorial;
import com.elvator.spaceheist.module.Module;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.spaceheist.spacescape.Spacescape;
import com.elvator.spaceheist.threat.external.Enemy;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.Pair;

public class Turret extends Actor {
	static float boostAnimationSpeed = 10f, impactAnimationSpeed = 10;
	static TextureRegion[] impact = null; /** Applied at the point on the enemy */
	static TextureRegion[] boostAnimation;
	static float laserAnimationSpeed = 8;
	static TextureRegion[] laserAnimation = new TextureRegion[8];
	static {
		// Frame images are loaded once per class from the Laser module's images: 8 normal beam
		// frames, 3 impact frames and 10 boosted beam frames.
		for (int i = 0; i < laserAnimation.length; i++) {
			laserAnimation[i] = Module.loadImage(Laser.class, "normal"+i);
		}
		impact = new TextureRegion[3];
		for (int i = 0; i < impact.length; i++) {
			impact[i] = Module.loadImage(Laser.class, "impact"+i);
		}

		boostAnimation = new TextureRegion[10];
		for (int i = 0; i < boostAnimation.length; i++) {
			boostAnimation[i] = Module.loadImage(Laser.class, "extra"+i);
		}

		// Eleven colour steps of this length in boost add up to 5.0 seconds, matching
		// boostDuration.
		colorDuration = 0.45454547f;
	}

	private static final float boostBonus = 3;
	public static final float boostDuration = 5f;
	private static final float secondsPerDamage = 0.25f;
	private static final float ticksPerParticle = 0.006f;
	public static TextureAtlas.AtlasRegion turret = Spaceheist.atlas.findRegion("ship/turret");
	private static final float MAX_ANGLE_DIFF = 100.3f;
	private static final float MINIMUM_DIST = 15;
	static float colorDuration;
	public boolean active;
	public int pointer = -1;
	private float radians = 0;
	float bonusAlpha;
	float bonusTicks;
	boolean useFiringPoint;
	public float boostLeft;
	private boolean fadingIn;
	public boolean isHittingEnemy;
	boolean malfunctioning;
	float boostTicks;
	Pair target = Pair.newInstance();
	private boolean boosted;
	float particleTicker = 0;
	private Enemy currentEnemy;
	private float enemyTicks;
	Pair firingPoint = Pair.newInstance();

	static final float DISTANCE_OFFSET = 10;

	public Turret(int xOffset, int yOffset) {
		bonusTicks = (float) (Math.random() * 10);
		setPosition(xOffset, yOffset);
		// The start target lies along the turret's own offset vector, so the initial direction
		// points straight outward from the module centre, e.g. (-10, 11) gives a unit vector of
		// about (-0.67, 0.74).
		target.set(getX(), getY()).multiply(500f);
		Pair direction = Pair.get(target);
		direction.x -= getX();
		direction.y -= getY();
		direction.normalise();
		directionX = direction.x;
		directionY = direction.y;
		setColor(Colours.red_0);
	}

	public void aimAt(float x, float y) {

		// Screen coordinates become spacescape coordinates. The turret offset is scaled to the
		// same units before subtracting, so the angle is measured from the barrel.
		Vector3 touchLoc = Spacescape.self.unproject(x, y);
		touchLoc.x -= getX() * Spaceheist.SCALE;
		touchLoc.y -= getY() * Spaceheist.SCALE;

		radians = (float) Math.atan2(touchLoc.y, touchLoc.x);

		updateAiming();
	}

	float directionX, directionY;
	private final Array<Enemy> enemyList = new Array<>();

	public void updateAiming() {
		// Multiplying by 500 then normalising leaves a unit vector at radians; getHitEnemies uses
		// it as the beam direction.
		target.set(Pair.getUnitVector(radians).multiply(500f)).normalise();
		directionX = target.x;
		directionY = target.y;
	}

	public void setRadians(float radians) {
		this.radians = radians;
		updateAiming();
	}

	public float getRadians() {
		return radians;
	}

	public float getAngleDifference(float x, float y) {
		float angle = (float) Math.atan2(y - getY() * Spaceheist.SCALE, x - getX() * Spaceheist.SCALE);
		// Gives the absolute angle gap wrapped into [0, PI]. E.g. an angle of 3.0 against radians
		// -3.0 gives PI - |6.0 - PI| ≈ 0.28, not 6.0.
		return (float) (Math.PI - Math.abs(Math.abs(angle - radians) - Math.PI));
	}

	public void startUp() {
		setColor(1, 1, 1, 0);
		fadingIn = true;
		bonusAlpha = -0.5f;
	}

	public void tick(float delta) {
		// The boost ends only on the tick where boostLeft crosses zero, so deBoost runs once per
		// boost.
		if (boostLeft > 0) {
			boostLeft -= delta;
			if (boostLeft <= 0) {
				deBoost();
			}
		}

		if (fadingIn) {
			// Starting from -0.5 set in startUp, alpha rises 2 per second, so the fade takes just
			// over 0.75 seconds to pass 1.
			bonusAlpha += 2f * delta;
			setColor(Colours.red_0.r, Colours.red_0.g, Colours.red_0.b, bonusAlpha);
			if (bonusAlpha > 1) {
				fadingIn = false;
				setColor(Colours.red_0);
			}
		}

		if (active) {
			aimAt(Gdx.input.getX(pointer), Gdx.input.getY(pointer));
		}

		// Check for whether it's touching any enemies.
		Array<Enemy> hitEnemies = getHitEnemies();
		isHittingEnemy = hitEnemies.size > 0;

		if (boosted) {
			particleTicker += delta;
			boostTicks += delta;
			// Boosted damage lands every 1/12 second on every enemy on the beam. Subtracting
			// instead of resetting keeps leftover time, so long frames don't lose hits.
			if (boostTicks >= 1/12f) {
				boostTicks -= 1/12f;
				
				for (int i = 0; i < hitEnemies.size; i++) {
					Enemy e = hitEnemies.get(i);
					if (e.damage(getDamage(), Enemy.Deathrattle.Lasered, false)) {
						Laser.self.logKill();
					}
				}
			}
		}

		if (!boosted) {
			Enemy closestEnemy = (hitEnemies.size == 0) ? null : hitEnemies.get(0);
			// Unboosted damage only builds while the same closest enemy stays on the beam. A new
			// or missing enemy resets the timer, so the first hit comes 0.25 seconds after locking
			// on.
			if (closestEnemy != null && closestEnemy == currentEnemy) {
				tickEnemy(currentEnemy, delta);
				particleTicker += delta;
			}
			else {
				currentEnemy = closestEnemy;
				enemyTicks = 0;
				useFiringPoint = false;
			}


		}

		// Boosting triples the spark rate. E.g. unboosted, a ticker of 0.016 gives 2 sparks at
		// step 0.006 and leaves 0.004 for the next tick.
		float step = ticksPerParticle / (boosted ? 3 : 1);
		int particlesToCreate = (int) (particleTicker / step);
		particleTicker -= particlesToCreate * step;
		for (int i = 0; i < hitEnemies.size; i++) {
			Enemy e = hitEnemies.get(i);

			// Get a point that's DISTANCE_OFFSET units away from the ship, along the vector between ship and enemy.
			float distance = e.getDistance(getX(), getY()) - DISTANCE_OFFSET;
			useFiringPoint = true; // For drawing the thing one big sec
			firingPoint.set(getX() + (float) (Math.cos(radians) * distance), getY() + (float) (Math.sin(radians) * distance));

			// Only the local-client spawns the laser sparks.
			if (Laser.self.playerId == Spaceheist.self.id) {
				for (int j = 0; j < particlesToCreate; j++) {
					LaserSpark ls = Pools.obtain(LaserSpark.class);
					ls.setup(firingPoint.x * Spaceheist.SCALE, firingPoint.y * Spaceheist.SCALE, boosted);
					Spacescape.self.addParticle(ls, true, false);
				}
			}
		}

		// A boosted beam is drawn at full length, so the impact point set during the loop is
		// dropped again.
		if (boosted) {
			useFiringPoint = false;
		}
	}

	public int getDamage() {
		// While the tutorial forbids normal laser damage, only a boosted beam hurts, for 2.
		// Otherwise every hit does 1, boosted or not.
		if (!Tutorial.allowAction(Tutorial.GameAction.NormalLaserDamage)) {
			return boosted ? 2 : 0;
		}
		else {
			return 1;
		}
	}

	private Array<Enemy> getHitEnemies() {
		// The same list object is cleared and returned on each call, so a caller must not keep it
		// across ticks.
		enemyList.clear();
		double closestDist = 99999;
		Enemy closestEnemy = null;

		loop: for (Enemy e : GameScreen.self.spacescape.getEnemies()) {
			if (e.isDead()) {
				continue loop;
			}

			float dist = Pair.get(e.getX(), e.getY()).distanceToLine(getX(), getY(), directionX, directionY);
			float angleTo = e.getAngle(getX(), getY()) - radians;
			if (Math.abs(angleTo) > MAX_ANGLE_DIFF) {
				continue loop;
			}
			if (e.getDistance() < MINIMUM_DIST) {
				continue loop;
			}

			// An enemy counts as hit when the perpendicular distance from its centre to the beam
			// line is under half its size.
			if (dist < e.getSize() / 2) {
				e.targetedBy(Enemy.Deathrattle.Lasered);
				if (e.affectedBy(Module.WeaponType.Laser)) {
					if (isBoosted()) {
						enemyList.add(e);
					}
					else {
						// If it's not boosted, we only add the closest enemy.
						double distFromShip = Math.sqrt(e.getX() * e.getX() + e.getY() * e.getY());
						if (distFromShip < closestDist) {
							closestDist = distFromShip;
							closestEnemy = e;
						}
					}
				}
			}
		}

		if (!isBoosted() && closestEnemy != null) {
			enemyList.add(closestEnemy);
		}

		return enemyList;
	}

	private void tickEnemy(Enemy e, float delta) {
		enemyTicks += delta;
		if (enemyTicks > 1/4f) {
			enemyTicks -= 1/4f;
			if (e.damage(getDamage(), Enemy.Deathrattle.Lasered, false)) {
				Laser.self.logKill();
			}
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {

		// The batch is flushed before and after shifting its transform to the module centre, so
		// turret offsets draw relative to the centre. The shift is undone at the end so other
		// actors are unaffected.
		batch.end();
		batch.getTransformMatrix().translate(Module.MODULE_WIDTH/2, Module.MODULE_HEIGHT/2, 0);
		batch.begin();
		Draw.drawCenteredRotatedScaled(batch, turret, (int) getX() * Spaceheist.SCALE, (int) getY() * Spaceheist.SCALE, Spaceheist.SCALE, Spaceheist.SCALE, radians);
		batch.setColor(1, 1, 1, 1);

		float tX, tY;
		if (useFiringPoint) {
			tX = firingPoint.x;
			tY = firingPoint.y;
		}
		else {
			// With no impact point, the beam runs 0.8 screen widths along the aim, which reaches
			// off screen.
			tX = getX() + (float) (Math.cos(radians) * Gdx.graphics.getWidth() * 0.8f);
			tY = getY() + (float) (Math.sin(radians) * Gdx.graphics.getWidth() * 0.8f);
		}

		if (useFiringPoint) {
			Draw.drawCenteredRotatedScaled(batch, impact[(int) (Spaceheist.self.ticks * impactAnimationSpeed) % impact.length], tX * Spaceheist.SCALE, tY * Spaceheist.SCALE, Spaceheist.SCALE, Spaceheist.SCALE, radians);
		}

		drawCrazyTilingLaser(batch, getX(), getY(), tX, tY, false);

		if (boosted) {
			drawCrazyTilingLaser(batch, getX(), getY(), tX, tY, true);
		}

		batch.end();
		batch.getTransformMatrix().translate(-Module.MODULE_WIDTH/2, -Module.MODULE_HEIGHT/2, 0);
		batch.begin();
	}

	public static void drawCrazyTilingLaser(Batch batch, float fromX, float fromY, float toX, float toY, boolean boosted) {

		float xDist = toX - fromX;
		float yDist = toY - fromY;
		float distance = (float) Math.sqrt(xDist * xDist + yDist * yDist);
		float radians = (float) Math.atan2(yDist, xDist);

		TextureRegion[] laserTexture;
		if (boosted) {
			laserTexture = boostAnimation;
		}
		else {
			laserTexture = laserAnimation;
		}

		// Tile in as few images as possible to get a long thingurino drawn.
		float totalPartsToDraw = distance / laserTexture[0].getRegionWidth();
		for (int dist=0; dist < totalPartsToDraw; dist++) {
			float remainder = 1f;

			if (totalPartsToDraw - dist < 1) {
				remainder = (totalPartsToDraw - dist);
			}

			batch.draw(laserTexture[(int) (GameScreen.ticks * laserAnimationSpeed) % laserTexture.length], (float) (Spaceheist.SCALE * fromX + dist * Math.cos(radians) * laserTexture[0].getRegionWidth() * Spaceheist.SCALE),
					(float) (Spaceheist.SCALE * fromY - laserTexture[0].getRegionHeight()/2f + dist * Math.sin(radians) * laserTexture[0].getRegionWidth() * Spaceheist.SCALE + 1), 0, laserTexture[0].getRegionHeight()/2, laserTexture[0].getRegionWidth(), laserTexture[0].getRegionHeight(), Spaceheist.SCALE * remainder, Spaceheist.SCALE, (float) (radians * 360f / (Math.PI * 2)));
		}
	}

	public boolean isBoosted() {
		return boosted;
	}

	public void boost() {
		boosted = true;
		SequenceAction sa = new SequenceAction();
		// Five light-then-red flashes plus a final light step flash the turret for the whole
		// boost.
		for (int i = 0; i < 5; i++) {
			sa.addAction(Actions.color(Colours.light, colorDuration));
			sa.addAction(Actions.color(Colours.red_0, colorDuration));
		}
		sa.addAction(Actions.color(Colours.light, colorDuration));
		addAction(sa);
		boostLeft = boostDuration;
	}

	public void deBoost() {
		boosted = false;
		// Clearing actions stops any flash still running before the colour fades back to red.
		clearActions();
		addAction(Actions.color(Colours.red_0, colorDuration));
		Tutorial.action(Tutorial.GameAction.TurretOutOfEnergy);
	}

	public void deserialise(CharSequence cs) {
		// Expects "radians~boostLeft". A string without "~" or with a non-number throws when
		// parsed. Boosted is taken from boostLeft alone, so a restored boost skips the flash that
		// boost() starts.
		String[] split = cs.toString().split("~");
		setRadians(Float.parseFloat(split[0]));
		boostLeft = Float.parseFloat(split[1]);
		boosted = boostLeft > 0;
	}

	public String serialise() {
		return new StringBuilder().append(radians).append("~").append(boostLeft).toString();
	}


}

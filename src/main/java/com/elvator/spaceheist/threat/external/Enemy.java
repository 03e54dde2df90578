/*
 * Base for pooled scene2d enemies around the ship, which sits at the origin of their coordinates.
 * Subclasses supply movement and visuals; Enemy keeps health, the elapsed time that drives
 * movement, ship collision and destruction. damage and hitShip both end in destroyAction, which
 * runs once per life, plays a cause-specific effect and then removes the actor and hands it to
 * Spacescape.destroyEnemy, with Instruction messages mirroring these events to other players.
 * reset clears per-life flags so an instance can be reused.
 */
package com.elvator.spaceheist.threat.external;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.elvator.particle.CircleExplosion;
import com.elvator.particle.LaserDeathrattleEffect;
import com.elvator.particle.Particle;
import com.elvator.particle.RocketParticle;
import com.elvator.particle.RoughExplosion;
import com.elvator.particle.ShieldDeathrattleEffect;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.module.Module;
import com.elvator.spaceheist.module.Module.WeaponType;
import com.elvator.spaceheist.module.weapon.laser.Laser;
import com.elvator.spaceheist.net.Instruction;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.spaceheist.screens.game_screen.damage_stuff.DamageFlasher;
import com.elvator.spaceheist.spacescape.Spacescape;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;

public abstract class Enemy extends Actor implements Pool.Poolable {
	/**
	 * Picks the effect in destroyAction, and lastTargetedBy reuses it as the current frame's
	 * targeting hint.
	 */
	public enum Deathrattle {ShieldBounced, Lasered, Crash, Rocketed, Missile, Nothing};
	public enum ExplosionType {Rough, Circle};

	public int id = -1;
	public float totalTime = 0;
	private int maxHP;
	protected int hp;
	protected boolean dead;
	public int directorHP;
	/**
	 * Three spawn parameters filled by createProperties or setupProperties; reset sets each to
	 * -999.
	 */
	public float[] properties = new float[3];
	public int colour = (int)(Math.random() * 4);
	
	private static int hpWidth = 50 * Spaceheist.SCALE;
	private static int hpHeight = 6 * Spaceheist.SCALE;
	private static int hpGap = 1 * Spaceheist.SCALE;
	private static int hpOffset = 25 * Spaceheist.SCALE;
	
	private boolean displayHP;
	/**
	 * Set by informCrashed so checkShipCollision reports a hit even before this instance's own
	 * position reaches the ship.
	 */
	boolean crashedIntoShip = false;
	protected int swarmNumber;
	
	Deathrattle lastTargetedBy;
	
	public float oldX;
	public float oldY;
	
	private boolean bounced;

	public Enemy() {
		setTouchable(Touchable.disabled);
	}

	public void tick(float delta) {
		// After a shield bounce time runs back at half rate: a 0.1 s frame takes 0.05 from
		// totalTime, so movement derived from it slowly retraces its path.
		totalTime += bounced ? -delta / 2f: delta;
		// Subclasses call super.tick before moving, so oldX and oldY keep the position from the
		// previous tick.
		storeOldPos();
	}
	
	public void setHP(int hp) {
		this.hp = hp;
		this.maxHP = hp;
		directorHP = hp;
	}
	
	public int getHP() {
		return hp;
	}
	
	public void displayHP() {
		this.displayHP = true;
	}
	
	public final void storeOldPos() {
		oldX = getX();
		oldY = getY();
	}
	
	public final boolean checkShipCollision() {
		boolean collided = false;
		if(!Spacescape.self.missionLost()) {
			if(crashedIntoShip) collided = true;
			// Within one unit of the origin counts as hitting the ship; this measures from x,y,
			// not the centre.
			if((float)Math.sqrt(getX() * getX() + getY() * getY()) <= 1) collided = true;
		}
		return collided;
	}
	
	public void hitShip(int damage) {
		// Destruction happens locally everywhere, but only the host sends the destroy and
		// module-damage messages.
		if(GameScreen.self.inGame) {
			destroyAction(Deathrattle.Crash);
			if(GameScreen.self.isHost()) {
				Instruction.destroyEnemy(id, Deathrattle.Crash).send();
				Instruction.damageModule(damage, getCause()).send();
			}
			remove();
		}
	}
	
	public boolean damage(int amount, Deathrattle deathrattle, boolean fromInstruction) {
		// The bar appears on the first hit taken at full health, and never for enemies with 2 or
		// fewer max HP.
		if(hp == maxHP && maxHP > 2) displayHP();
		hp -= amount;
		if(!fromInstruction) {
			Instruction.damageEnemy(id, amount, deathrattle).send();
		}
		if(hp <= 0) {
			if(Spacescape.self.getParent() != null) dieSound();
			destroyAction(deathrattle);
			return true;
		} else return false;
	}
	
	public final void destroyAction(Deathrattle rattleEffect) {
		// The dead flag makes this run once per life, however many hits or crash reports arrive.
		if(!dead) {
			dead = true;
			onDestroy(rattleEffect);
			switch(rattleEffect) {
			case ShieldBounced: 
				// bounced makes tick run totalTime backwards while the one-second fade plays;
				// killSelfRunnable then removes it.
				bounced = true;
				ShieldDeathrattleEffect sde = Pools.obtain(ShieldDeathrattleEffect.class);
				sde.setup(getX(), getY());
				Spacescape.self.addParticle(sde, true, false);
				this.addAction(Actions.sequence(
						Actions.alpha(0, 1),
						Actions.run(killSelfRunnable)
						));
			break;
			case Lasered: 
				if(!(GameScreen.self.currentModule instanceof Laser)) {
					LaserDeathrattleEffect lde = Pools.obtain(LaserDeathrattleEffect.class);
					lde.setup(getX(), getY());
					Spacescape.self.addParticle(lde, true, false);
				}
				killSelf();
			break;
			case Crash: killSelf(); break;
			case Missile: killSelf(); break;
			case Rocketed: 
				// Rocket deaths spray 100 particles, given coordinates already multiplied by
				// SCALE, unlike the shield and laser effects.
				for(int i = 0; i < 100; i++) {
					RocketParticle rp = Pools.obtain(RocketParticle.class);
					rp.setup(getX() * Spaceheist.SCALE, getY() * Spaceheist.SCALE, true);
					Spacescape.self.addParticle(rp, true, false);
				}
				killSelf(); break;
			case Nothing: killSelf(); break;
			default: break;
			}
		}
	}
	
	private final Runnable killSelfRunnable = new Runnable() {
		@Override public void run() {
			killSelf();
		}
	};
	
	private void killSelf() {
		remove();
		Spacescape.self.destroyEnemy(this);
	}
	
	public final float getAngle() {
		return getAngle(0, 0);
	}
	
	/**
	 * Angle in radians of the actor's centre seen from (xOff, yOff); an enemy of zero size at (0,
	 * 10) gives pi/2.
	 */
	public final float getAngle(float xOff, float yOff) {
		float thisX, thisY;
		thisX = getX() + getWidth() / 2;
		thisY = getY() + getHeight() / 2;
		return (float)Math.atan2(thisY - yOff, thisX - xOff);
	}
	
	public final float getDistance() {
		return (float)Math.sqrt(getX() * getX() + getY() * getY());
	}
	
	public final float getDistance(float xOff, float yOff) {
		float xDiff = getX() - xOff;
		float yDiff = getY() - yOff;
		return (float)Math.sqrt(xDiff * xDiff + yDiff * yDiff);
	}
	
	public final boolean isDead() {
		return dead;
	}
	
	public abstract TextureRegion getTexture();
	public abstract float getSize();
	public abstract void createProperties();
	public abstract void initialise();
	protected abstract void onDestroy(Deathrattle cause);
	public abstract boolean affectedBy(WeaponType type);
	protected abstract void dieSound();
	public abstract void render(Batch batch);
	public abstract DamageFlasher.DamageCause getCause();
	
	/**
	 * Clears per-life flags for pool reuse; hp, id, colour and lastTargetedBy are left alone, so
	 * hp comes back only when setHP runs again.
	 */
	public void reset() {
		for(int i = 0; i < properties.length; i ++) properties[i] = -999;
		crashedIntoShip = false;
		displayHP = false;
		dead = false;
		totalTime = 0;
		bounced = false;
	}
	
	public void basicDraw(Batch batch) {
		batch.setColor(getColor());
		Draw.drawScaled(batch, getTexture(), (int)(getX() * Spaceheist.SCALE) - getTexture().getRegionWidth() / 2 * Spaceheist.SCALE, (int)(getY() * Spaceheist.SCALE) - getTexture().getRegionHeight() / 2 * Spaceheist.SCALE, Spaceheist.SCALE, Spaceheist.SCALE);
	}
	public void draw(Batch batch, float parentAlpha) {
		// render runs first and then the targeting hint is cleared, so it lasts only until the
		// next draw.
		render(batch);
		lastTargetedBy = null;
	}
	
	public void drawHP(Batch batch) {
		if(displayHP && !dead && hp > 0) {
			batch.setColor(Colours.teal_0);
			Draw.fillRectangle(batch, getX() * Spaceheist.SCALE - hpWidth / 2, (int)(getY() * Spaceheist.SCALE) - hpOffset, hpWidth, hpHeight);
			batch.setColor(Colours.red_1);
			// The inner bar spans 48 scaled units at full health inside a one-unit border; at 15
			// of 30 HP it is 24 * SCALE wide.
			Draw.fillRectangle(batch, (int)(getX() * Spaceheist.SCALE - hpWidth / 2 + hpGap), (int)(getY() * Spaceheist.SCALE) - hpOffset + hpGap, (float)((hpWidth - hpGap * 2) * hp) / (float)maxHP, hpHeight - hpGap * 2);
		}
	}
	public void setupProperties(float[] properties, int swarmNumber) {
		// Copies as many values as the given array holds, so it may hold at most three.
		for(int i = 0; i < properties.length; i ++) {
			this.properties[i] = properties[i];
		}
		this.swarmNumber = swarmNumber;
	}
	public void informCrashed() {
		crashedIntoShip = true;
	}
	
	public float getScreenX() {
		return getX() * Spaceheist.SCALE + Module.MODULE_WIDTH / 2;
	}
	public float getScreenY() {
		return getY() * Spaceheist.SCALE + Module.MODULE_HEIGHT / 2;
	}
	
	public void explode(ExplosionType type) {
		Particle p = null;
		switch(type) {
		case Rough: 
			RoughExplosion re = Pools.obtain(RoughExplosion.class);
			re.setup(getX() * Spaceheist.SCALE, getY() * Spaceheist.SCALE);
			p = re;
		break;
		case Circle: 
			CircleExplosion ce = Pools.obtain(CircleExplosion.class);
			ce.setup(getX() * Spaceheist.SCALE, getY() * Spaceheist.SCALE);
			p = ce;
		break;
		}
		Spacescape.self.addParticle(p, true, false);
	}
	public final void targetedBy(Deathrattle type) {
		lastTargetedBy = type;
	}
}

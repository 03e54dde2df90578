/*
 * Shield-only enemy that flies from a random start point toward the ship. createProperties saves
 * the start in properties, and each tick hands Movement.beeline that point and a distance of
 * totalTime * speed, so when a shield bounce makes Enemy.tick run totalTime backwards the distance
 * shrinks. Reaching the ship deals DAMAGE and destroys it; act trails burning particles, and
 * render cycles the frames and shows a shield hint on frames where it was lasered.
 */
package com.elvator.spaceheist.threat.external;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.elvator.particle.BurningAsteroidParticle;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.module.Module.WeaponType;
import com.elvator.spaceheist.module.shield.draw_shield.DrawShield;
import com.elvator.spaceheist.screens.game_screen.damage_stuff.DamageFlasher;
import com.elvator.spaceheist.spacescape.Spacescape;
import com.elvator.spaceheist.threat.external.movement.Movement;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.Pair;
import com.elvator.utilities.sound.Sounds;

public class Comet extends Enemy {
	/**
	 * World units per second of totalTime: two seconds in gives a beeline distance of 100.
	 */
	static final float speed = 50f;
	public static Array<TextureAtlas.AtlasRegion> textures;
	public static TextureAtlas.AtlasRegion circle;
	static {
		textures = Spaceheist.atlas.findRegions("enemy/enemy_solar_flare");
		circle = Spaceheist.atlas.findRegion("effect/circle");
	}
	
	static final int BASE_HP = 30;
	static final float ANIMATION_SPEED = 7f;
	static final int DAMAGE = 5;
	/**
	 * At 40 per second a 0.05 s frame adds 2.0 to particleTicker; the loop in act runs only while
	 * it exceeds 1, so one particle comes now and 1.0 carries over.
	 */
	static float particlesPerSecond = 40f;
	float particleTicker;
	
	static final int prop_startX = 0;
	static final int prop_startY = 1;

	private Comet() {
	}

	@Override
	public void reset() {
		super.reset();
	}
	
	@Override protected void dieSound() {
	}

	@Override
	public DamageFlasher.DamageCause getCause() {
		return DamageFlasher.DamageCause.Comet;
	}

	@Override
	public void createProperties() {
		Pair startPos = Movement.getStartingPosition();
		properties[prop_startX] = startPos.x;
		properties[prop_startY] = startPos.y;
	}

	public void initialise() {
		setHP(BASE_HP);
	}
	
	@Override
	public void tick(float delta) {
		super.tick(delta);
		Movement.beeline(this, properties[prop_startX], properties[prop_startY], totalTime * speed);
		
		if(checkShipCollision()) {
			// The impact sound needs Spacescape to have a parent; the damage applies either way.
			if(Spacescape.self.hasParent()) Sounds.playSound(Sounds.COMET_IMPACT);
			hitShip(DAMAGE);
		}
	}
	
	public void act(float delta) {
		super.act(delta);
		particleTicker += particlesPerSecond * delta;
		while(particleTicker > 1) {
			particleTicker --;
			BurningAsteroidParticle bap = Pools.obtain(BurningAsteroidParticle.class);
			bap.setup(getX(), getY());
			Spacescape.self.addParticle(bap, true, false);
		}
	}
	
	@Override
	public float getSize() {
		return textures.get(0).getRegionWidth();
	}
	
	@Override
	public TextureRegion getTexture() {
		return textures.get(0);
	}

	@Override
	protected void onDestroy(Deathrattle cause) {
	}

	@Override
	public boolean affectedBy(WeaponType type) {
		// Only Shield affects a comet; every other type returns false.
		boolean affected = false;
		switch(type) {
		case Shield: affected = true;
		break;
		case Laser: break;
		case Missile: break;
		default: break;
		
		}
		return affected;
	}

	@Override
	public void render(Batch batch) {
		batch.setColor(1, 1, 1, getColor().a);
		// Seven frames per unit of ticks, wrapped by the frame count: with four frames, ticks of
		// 1.0 picks 7 % 4 = frame 3.
		int shineFrame = (int) (Spaceheist.self.ticks * ANIMATION_SPEED % textures.size);
		
		Draw.drawCenteredScaled(batch, textures.get(shineFrame), getX() * Spaceheist.SCALE, getY() * Spaceheist.SCALE);
		
		float beamLength = 20;
		// Enemy.draw clears lastTargetedBy right after render, so this hint shows only when
		// targetedBy(Lasered) ran since the last draw.
		if(lastTargetedBy == Deathrattle.Lasered) {
			Draw.drawCenteredScaled(batch, DrawShield.self.getIcon(), (getX() + circle.getRegionWidth() / 2 + beamLength + DrawShield.self.getIcon().getRegionWidth() / 2) * Spaceheist.SCALE, getY() * Spaceheist.SCALE);
			batch.setColor(Colours.blue_1);
			Draw.drawCenteredScaled(batch, circle, getX() * Spaceheist.SCALE, getY() * Spaceheist.SCALE);
			Draw.drawLine(batch, (getX() + circle.getRegionWidth() / 2) * Spaceheist.SCALE, getY() * Spaceheist.SCALE, (getX() + circle.getRegionWidth() / 2 + beamLength) * Spaceheist.SCALE, getY() * Spaceheist.SCALE, Spaceheist.SCALE);
		}
	}
}

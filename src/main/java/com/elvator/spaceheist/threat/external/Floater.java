/*
 * Tappable energy pickup that drifts across the screen instead of attacking. It spawns at the
 * right edge on one of four lanes, moves left while bobbing on a sine wave and trails particles. A
 * tap takes the next module from a shared shuffled list of module class names, flies the floater
 * to that module's sidebar button and, after an energy animation, destroys it; zoomToModule is
 * public and runs the same flight for a module chosen elsewhere, and internalTapped stops either
 * path running twice.
 */
package com.elvator.spaceheist.threat.external;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.elvator.particle.EnergySwirler;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.module.Module;
import com.elvator.spaceheist.module.Module.WeaponType;
import com.elvator.spaceheist.net.Instruction;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.spaceheist.screens.game_screen.boring_ui_stuff.EnergyButton;
import com.elvator.spaceheist.screens.game_screen.boring_ui_stuff.ModuleSelectorGameScreen;
import com.elvator.spaceheist.screens.game_screen.damage_stuff.DamageFlasher;
import com.elvator.spaceheist.spacescape.Spacescape;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.sound.Sounds;

public class Floater extends Enemy {
	
	public static final TextureRegion IMAGE = EnergyButton.t_iconActive;
	static final float freq = 5f;
	/**
	 * Floater positions are in scaled screen units, so these rates already include SCALE.
	 */
	static final float amp = 20f * Spaceheist.SCALE;
	static final int prop_startY = 0;
	static final float SPEED = 90f * Spaceheist.SCALE; 
	static final float SECONDS_PER_PARTICLE = 0.03f;
	
	private static final int bonusSize = 10;
	/**
	 * Shared shuffle bag: randomModule reads the first name, zoomToModule removes the chosen one,
	 * and an empty bag is refilled; resetList empties it so the next pick rebuilds it from the
	 * current modules.
	 */
	private static Array<String> module = new Array<String>();
	
	private Module targetModule;
	int direction;
	public boolean tapped;
	private boolean internalTapped;
	
	/**
	 * Random phase so floaters spawned together bob out of step.
	 */
	float offset = (float)(Math.random() * 500);
	
	float originalY;
	
	float particleTicker;
	
	public Floater() {
		this.setSize(IMAGE.getRegionWidth() * Spaceheist.SCALE + bonusSize * 2, IMAGE.getRegionHeight() * Spaceheist.SCALE + bonusSize * 2);
		setTouchable(Touchable.enabled);
	}
	
	@Override public float getSize() {
		return 0;
	}

	@Override protected void onDestroy(Deathrattle cause) {
		
	}
	
	@Override
	public DamageFlasher.DamageCause getCause() {
		return null;
	}

	@Override public boolean affectedBy(WeaponType type) {
		return false;
	}
	
	@Override public TextureRegion getTexture() {
		return IMAGE;
	}
	
	@Override public void createProperties() {
		// a + 3b + 1 with a and b each 0 or 1 gives 1, 2, 4 or 5 sixths, so the lane sits at -1/3,
		// -1/6, +1/6 or +1/3 of smallestHeight, never the centre.
		properties[prop_startY] = - Spacescape.smallestHeight / 2 + Spacescape.smallestHeight / 6f * (((int)(Math.random() * 2)) + ((int)(Math.random() * 2)) * 3 + 1);
	}
	
	@Override protected void dieSound() {}
	
	public void initialise() {
		tapped = false;
		internalTapped = false;
		direction = -1;
		// direction -1 moves left, so the start x is the right edge, half of largestWidth scaled.
		setX(-direction * Spacescape.largestWidth / 2 * Spaceheist.SCALE);
		setY(properties[prop_startY] * Spaceheist.SCALE - getHeight() / 2);
		originalY = getY();
	}
	
	public void tick(float delta) {
		super.tick(delta);
		// Once tapped, the zoom action owns the position, so drift and bobbing stop.
		if(!internalTapped) {
			setPosition(getX() + direction * SPEED * delta, originalY + (float)(Math.sin(Spaceheist.self.ticks * freq + offset) * amp));
		}
	}
	
	public void act(float delta) {
		super.act(delta);
		particleTicker += delta;
		// At most one particle per act call; the remainder carries over, so a long frame does not
		// burst.
		if(particleTicker > SECONDS_PER_PARTICLE) {
			particleTicker -= SECONDS_PER_PARTICLE;
			EnergySwirler es = Pools.obtain(EnergySwirler.class);
			es.setup(getX() + getWidth() / 2, getY() + getHeight() / 2);
			Spacescape.self.addParticle(es, false, false);
		}
	}

	public void render(Batch batch) {
		batch.setColor(Colours._white);
		Draw.drawScaled(batch, IMAGE, getX() + bonusSize, getY() + bonusSize);
	}
	
	public void tap() {
		if(!tapped && !internalTapped) {
			Sounds.playSound(Sounds.ENERGY_GAIN);
			Module m = randomModule();
			zoomToModule(m);
			Instruction.tapFloater(m, id).send();
			// Tell the server
		}
	}
	
	public void zoomToModule(Module module) {
		if(!internalTapped) {
			internalTapped = true;
			targetModule = module;
			ModuleSelectorGameScreen selector = GameScreen.self.sideBar.getByClass(module.getClass());
			// Aims the floater's centre at the selector's centre, shifted by half the Spacescape
			// size; the flight lasts 0.3 seconds and then runs zoomToModuleRunnable.
			addAction(Actions.sequence(
					Actions.moveTo(
							selector.getX() + selector.getWidth() / 2 - getWidth() / 2 - Spacescape.self.getWidth() / 2, 
							selector.getY() + selector.getHeight() / 2 - getHeight() / 2 - Spacescape.self.getHeight() / 2,
										.3f, Interpolation.pow2Out), 
										Actions.run(zoomToModuleRunnable)));
			removeModule(module);
		}
	}
	
	private Runnable zoomToModuleRunnable = new Runnable(){
		@Override public void run() {
			if(targetModule != null) {
				GameScreen.self.sideBar.getByClass(targetModule.getClass()).gainEnergyAnimation();
				if(GameScreen.self.currentModule == targetModule) {
					GameScreen.self.energyButton.gainEnergyAnimation();
				}
			}
			destroyAction(Deathrattle.Nothing);
		}};
	
	public static void resetList() {
		module.clear();
	}
	
	private static void removeModule(Module m) {
		checkSize();
		// checkSize runs first so the list is not empty; removeValue compares with equals, drops
		// one matching name and does nothing if that name is already gone.
		module.removeValue(m.getClassname(), false);
	}
	
	private static void checkSize() {
		// Refilled only when empty, so local taps go through every module once before the list
		// refills.
		if(module.size == 0) {
			for(Module m : GameScreen.self.modules)
				module.add(m.getClassname());
			module.shuffle();
		}
	}
	
	private static Module randomModule() {
		checkSize();
		String className = module.get(0);
		return GameScreen.self.modulesByName.get(className);
	}
}

/*
 * Runs the helm module: it owns a Map grid that the ship crosses and a border-only UIFrame fitted
 * over that grid. The constructor only builds the frame and background; init must run next to
 * build the map and size the frame to it, and singleInit then fills the map with seeded hazards.
 * Activation and deactivation toggle the energy crystals and recompute the route, with only
 * deactivation reporting it to the server. State is serialised entirely through the map, and the
 * static self reference lets Map and MapShip reach the most recently constructed helm.
 */
package com.elvator.spaceheist.module.objective.helm;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.module.EnergySpender;
import com.elvator.spaceheist.module.Module;
import com.elvator.spaceheist.module.ModuleBackground;
import com.elvator.spaceheist.module.UIFrame;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.utilities.Colours;

public class Helm extends Module implements EnergySpender {
	
	public static Helm self; 
	
	public static final Color helmBorderThick = Colours.make(12, 177, 139), 
					   helmBorderThin = Colours.make(22, 33, 58);
	
	public Map map;
	boolean activated;
	
	static final TextureRegion t_smallAsteroid_small = Spaceheist.atlas.findRegion("hazard/asteroid0_small"), 
			t_bigAsteroid_small = Spaceheist.atlas.findRegion("hazard/asteroid2_small");
	float gridX, gridY, gridWidth, gridHeight;
	private Actor frame;
	
	public boolean safe;
	boolean mapSetup;
	
	public Helm() {
		super("Helm");
		// Only the latest instance is reachable through self.
		self = this;
		
		// Its bounds stay unset until init, because they copy the map's bounds.
		frame = new UIFrame(null);
		
		addActor(new ModuleBackground(7));
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		
		drawParticles(batch);
	}

	@Override
	public boolean doEnergy() {
		return map.spendEnergy();
	}

	@Override
	public void init() {
		map = new Map();
		map.setup();
		
		gridX = map.getX();
		gridY = map.getY();
		gridWidth = map.getWidth();
		gridHeight = map.getHeight();
		
		// The map is added before the frame, so the frame draws over the grid's edges.
		addActor(map);
		
		frame.setBounds(gridX, gridY, gridWidth, gridHeight);
		addActor(frame);
	}

	@Override
	public void singleInit() {
		// Requires init to have run, since the map's tile array must exist before hazards are
		// placed.
		map.setupRandomisedTiles();
		mapSetup = true;
	}

	@Override
	public void activate() {
		GameScreen.self.showEnergyCrystals(true);
		// Recomputes the route locally without sending an instruction; deactivate sends it.
		map.updatePath(false);
	}

	@Override
	public void deactivate() {
		GameScreen.self.showEnergyCrystals(false);
		map.updatePath(true);
	}

	@Override
	public CharSequence serialise() {
		return map.serialise();
	}

	@Override
	public void deserialise(CharSequence s) {
		map.deserialise(s.toString());
	}
	
	@Override
	public boolean canMalfunction() {
		return true;
	}
	
	@Override
	public void serverTick(float delta) {
		super.serverTick(delta);
		
		// Advancing the map here moves the ship on its timer as part of the server tick.
		map.act(delta);
	}
	
	@Override
	protected void malfunctionEffect(boolean activate) {
		
	}
	
	@Override
	public void act(float delta) {	
		// The module's children only advance when getPlayer() is zero or more or the screen's
		// player id is positive.
		if (self.getPlayer() >= 0 || GameScreen.self.getPlayerId() > 0) {
			super.act(delta);
		}
	}

	@Override
	public boolean stuffToDo() {
		// The safe flag is written by Map.updatePath, so work remains until the charted route has
		// no hazard in view.
		return !safe;
	}
}

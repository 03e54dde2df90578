/*
 * Runs one mission on this client. setup builds the HUD, instantiates every module class the ship
 * lists, pairs modules with player ids and makes this client's module current. Each frame, act
 * drains network instructions first, then, unless paused, advances the director, actors,
 * spacescape and progress bar and decays screen shake. Switching modules is a small state machine:
 * startSwitch closes the doors and asks the server, and the door-closed and server-reply callbacks
 * may arrive in either order. endGame tears play down and shows the result overlay after a delay.
 */
package com.elvator.spaceheist.screens.game_screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.mission.Mission;
import com.elvator.spaceheist.mission.ShipJSON;
import com.elvator.spaceheist.mission.tutorial.Tutorial;
import com.elvator.spaceheist.module.EnergySpender;
import com.elvator.spaceheist.module.Module;
import com.elvator.spaceheist.module.objective.hyper_drive.HyperDrive;
import com.elvator.spaceheist.module.repair.carpentry.Carpentry;
import com.elvator.spaceheist.module.repair.word_repair.WordRepair;
import com.elvator.spaceheist.net.Controller;
import com.elvator.spaceheist.net.Director;
import com.elvator.spaceheist.net.Instruction;
import com.elvator.spaceheist.screens.Screen;
import com.elvator.spaceheist.screens.game_screen.boring_ui_stuff.Doors;
import com.elvator.spaceheist.screens.game_screen.boring_ui_stuff.EnergyButton;
import com.elvator.spaceheist.screens.game_screen.boring_ui_stuff.GameEndOverlay;
import com.elvator.spaceheist.screens.game_screen.boring_ui_stuff.HelpButton;
import com.elvator.spaceheist.screens.game_screen.boring_ui_stuff.OptionsButton;
import com.elvator.spaceheist.screens.game_screen.boring_ui_stuff.ProgressBar;
import com.elvator.spaceheist.screens.game_screen.boring_ui_stuff.SideBar;
import com.elvator.spaceheist.screens.game_screen.damage_stuff.Crack;
import com.elvator.spaceheist.screens.game_screen.damage_stuff.DamageFlasher;
import com.elvator.spaceheist.screens.lobby_screen.LobbyScreen;
import com.elvator.spaceheist.screens.overlays.Overlays;
import com.elvator.spaceheist.screens.overlays.PauseOverlay;
import com.elvator.spaceheist.spacescape.Spacescape;
import com.elvator.spaceheist.spacescape.ship.ShipActor;
import com.elvator.spaceheist.threat.Warning;
import com.elvator.spaceheist.threat.external.Enemy;
import com.elvator.spaceheist.threat.external.Floater;
import com.elvator.spaceheist.threat.internal.debuff.Hazard;
import com.elvator.spaceheist.userdata.UserProfile;
import com.elvator.utilities.Strings;
import com.elvator.utilities.sound.Sounds;

import java.lang.reflect.Constructor;

public class GameScreen extends Screen {
	//Constants
	public static final int progressHeight = 14*Spaceheist.SCALE;
	public static final int leftMargin = SideBar.WIDTH + SideBar.PADDING;
	public static final int rightMargin = OptionsButton.WIDTH + OptionsButton.PADDING;
	public static final int DAMAGE_FLASHER_X = SideBar.WIDTH + 40*Spaceheist.SCALE;
	/**
	 * Evaluated once at class initialisation from the window height, so it centres in the area
	 * below the progress bar as it was at startup and does not follow later resizes.
	 */
	public static final int DAMAGE_FLASHER_Y = (Gdx.graphics.getHeight() - progressHeight)/2;
	/**
	 * Per-second decay factor for shake: act multiplies shakeAmount by 0.02^delta, so after one
	 * second 2% remains, e.g. 10 becomes 0.2.
	 */
	static final float shakeDrag = 0.02f;
	
	//Enums
	public enum EndState{Victory, Defeat, Quit}
	public enum GamePart{Energy, ModuleSwitcher, Help}
	public enum ModuleType{Repair}
	
	//Easy static access
	public static GameScreen self;
	
	//Objects in game
	public Spacescape spacescape;
	public Module currentModule;
	public GamePlayer[] players;
	public ProgressBar progressBar;
	public EnergyButton energyButton;
	public SideBar sideBar;
	/**
	 * shuffledModules is a lazily made copy of modules, reset to null by setup so a new game
	 * copies the new list.
	 */
	public Array<Module> modules, shuffledModules;
	/**
	 * Keyed by the fully qualified class name from Class.getName.
	 */
	public ObjectMap<String,Module> modulesByName;
	/**
	 * Group shown in place of a module by setCurrentModule(Group); removed when a real module is
	 * set or the game ends.
	 */
	Group placeholder;
	/**
	 * Hidden while a placeholder is shown and shown again when a module is set; cleared by setup.
	 */
	private Array<Actor> decorations = new Array<>(false, 4);
	public Mission mission;
	public Controller controller;
	public HelpButton helpButton;
	
	//Game State
	public boolean inGame, wantToEnd;
	public float startTime;
	/**
	 * act divides this by mission.gameLength to get the progress bar fraction; volatile makes a
	 * write from another thread visible when act reads it.
	 */
	public volatile float gameProgress = 0;
	/**
	 * act adds delta each frame and sets it back to 0 once it passes 5 seconds with more than one
	 * player.
	 */
	public float pingTimeout = 0;
	public int latency =-1;
	private Notifications notifications;
	private Actor pauseOverlay;
	private boolean paused;
	/**
	 * pending is static, shared by all instances, and holds the server's chosen module when the
	 * reply arrives before the doors finish closing.
	 */
	public enum SwitchState{
		NONE, ANIMATING_DOORS, WAITING_FOR_SERVER, WAITING_FOR_DOORS;
		static Module pending = null;
	}
	public SwitchState switchState = SwitchState.NONE;
	private Doors doors;
	public Director director;
	/**
	 * Reset by setup and advanced by act only while not paused.
	 */
	public static float ticks;
	ShipJSON currentShip;
	
	//Fun effect stuff
	float shakeAmount = 0;
	float staticOffset;
	private Array<Crack> cracks;
	public Group crackGroup;
	public Group damageFlasherGroup;
	
	/**
	 * The doors, crack group and flasher group are made once here and survive setup's
	 * clearChildren because setup re-adds them.
	 */
	public GameScreen(){
		self = this;
		crackGroup = new Group();
		cracks = new Array<Crack>();
		doors = Doors.get(true);
		damageFlasherGroup = new Group();
	}
	
	/**
	 * pauseOverlay is created in setup, so calling this before setup fails. While paused, act
	 * still processes network instructions but skips the simulation.
	 */
	public void setPause(boolean pause){
		Spaceheist.self.log("Pause state: " + pause);
		paused = pause;
		pauseOverlay.setVisible(pause);
		pauseOverlay.setTouchable(pause ? Touchable.enabled : Touchable.disabled);
		Sounds.pauseCurrentMusic(pause);
	}
	
	public boolean isPaused(){
		return paused;
	}
	
	/**
	 * mission must be set before this runs, since Tutorial.activate reads it. ship.name,
	 * lowercased, must equal a ShipType constant, or valueOf throws. playerIds needs at least one
	 * entry per module.
	 */
	public void setup(ShipJSON ship, int[] playerIds){
		Spaceheist.self.log("===== NEW GAME =====");
		Floater.resetList();
		ticks = 0;
		currentShip = ship;
		clearChildren();
		Spacescape.self.setShip(ShipActor.ShipType.valueOf(ship.name.toLowerCase()));
		inGame = true;
		switchState = SwitchState.NONE;
		gameProgress = 0;
		latency =-1;
		shakeAmount = 0;
		paused = false;
		
		Spacescape.self.reset();
		spacescape = Spacescape.self;
		progressBar = new ProgressBar(getWidth(), progressHeight);
		decorations.clear();
		
		notifications = new Notifications();
		notifications.setPosition((Gdx.graphics.getWidth() - notifications.getWidth()) / 2f, getHeight()-progressHeight);
		
		// Unordered array sized to the ship's module count.
		modules = new Array<Module>(false, ship.modules.length);
		shuffledModules = null;
		modulesByName = new ObjectMap<String,Module>();
		// Each module class needs a public no-argument constructor; any failure prints the stack
		// trace and exits the process.
		for(Class<? extends Module> c:ship.modules){
			try{
				Constructor<? extends Module> cons = c.getConstructor();
				Module m = cons.newInstance();
				modules.add(m);
				modulesByName.put(c.getName(), m);
			}catch(Exception e){
				e.printStackTrace();
				System.exit(1);
			}
		}
		
		energyButton = new EnergyButton();
		energyButton.setPosition(getWidth() - energyButton.getWidth(), getHeight()/3f*2);
		addActor(energyButton);
		
		sideBar = new SideBar();
		addActor(sideBar);
		
		OptionsButton optionsButton = new OptionsButton();
		optionsButton.setPosition(getWidth() - optionsButton.getWidth(), 4 * Spaceheist.SCALE);
		
		helpButton = new HelpButton();
		helpButton.setPosition(getWidth() - helpButton.getWidth() - 3*Spaceheist.SCALE, -4 * Spaceheist.SCALE + optionsButton.getHeight());
		helpButton.addListener(new InputListener(){
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
				Sounds.playSound(Sounds.SELECT);
				// Assumes a current module exists; returning false leaves the touch unclaimed.
				Overlays.get().showHelp(currentShip, currentModule.getClass());
				return false;
			}
		});
		
		pauseOverlay = new PauseOverlay();
		setPause(false);
		
		Tutorial.activate(mission.tutorial);
		
		// modules.get(i) is paired with playerIds[i]; e.g. ids {0,-1,1} on client 1 make the third
		// module current, and only that one gets singleInit here.
		for(int i=0; i<modules.size; ++i){
			Module m = modules.get(i);
			m.init();
			m.setPlayer(playerIds[i]);
			if(m.getPlayer() == Spaceheist.self.id){
				setCurrentModule(m);
				m.singleInit();
			}
		}
		sideBar.refreshModuleOccupancy();
		sideBar.updateAllSlidiness();

		// the host also initialises the modules nobody is on
		if(Spaceheist.self.id == 0){
			for(int i=0; i<modules.size; ++i){
				Module m = modules.get(i);
				if(m.getPlayer() == -1) m.singleInit();
			}
		}
		
		// Add order sets drawing order: each later actor is drawn over the earlier ones, while
		// modules are sent toBack beneath them all.
		addActor(damageFlasherGroup);
		addActor(crackGroup);
		addActor(notifications);
		addActor(progressBar);
		addActor(pauseOverlay);
		addActor(optionsButton);
		addActor(helpButton);
		layoutProgressBar();
		// Refreshed again after all actors are in place.
		sideBar.refreshModuleOccupancy();
	}
	
	/**
	 * Ignored unless idle, so repeated taps during a switch do nothing. The request carries the
	 * current module's full serialised state, or an empty sequence when there is none.
	 */
	public void startSwitch(Module m){
		if(switchState == SwitchState.NONE){
			addActor(doors);
			doors.close();
			switchState = SwitchState.ANIMATING_DOORS;
			CharSequence state = "";
			if(self.currentModule!=null) state = self.currentModule.fullSerialise();
			Instruction.requestSwitch(m.getClassname(), state).send();
			
		}
	}
	
	/**
	 * If the server already answered (WAITING_FOR_DOORS) the pending module is applied now; if
	 * not, the state moves to WAITING_FOR_SERVER and endSwitch applies it later.
	 */
	public void onDoorsClose(){
		sideBar.refreshModuleOccupancy();
		if(switchState == SwitchState.WAITING_FOR_DOORS){
			self.setCurrentModule(SwitchState.pending);
			SwitchState.pending = null;
			doors.open(true);
		}else if (switchState == SwitchState.ANIMATING_DOORS){
			switchState = SwitchState.WAITING_FOR_SERVER;
		}
	}
	
	public int getPlayerId(){
		return Spaceheist.self.id;
	}
	
	/**
	 * A null module means no switch: the doors reopen with false and the state returns to NONE.
	 * setCurrentModule itself resets the state to NONE.
	 */
	public void endSwitch(Module m){
		if(m != null){
			if(switchState == SwitchState.WAITING_FOR_SERVER){
				self.setCurrentModule(m);
				doors.open(true);
			}else if (switchState == SwitchState.ANIMATING_DOORS){
				SwitchState.pending = m;
				switchState = SwitchState.WAITING_FOR_DOORS;
			}else{
				Spaceheist.self.log(switchState + " this should never happen!");
			}
		}else{
			doors.open(false);
			switchState = SwitchState.NONE;
		}
	}
	
	/**
	 * Returns the first module in shuffled order whose exact class differs from exceptModule; null
	 * if every module has that class.
	 */
	public Module getRandomModule(Class<? extends Module> exceptModule){
		for(Module m : getShuffledModules()){
			if(m.getClass() != exceptModule) return m;
		}
		return null;
	}
	
	/**
	 * Repair excludes modules whose exact class is WordRepair or Carpentry; the first remaining
	 * shuffled module wins, or null.
	 */
	public Module getRandomModule(ModuleType except){
		for(Module m : getShuffledModules()){
			switch(except){
				case Repair:
					if(m.getClass() == WordRepair.class || m.getClass() == Carpentry.class) continue;
			}
			return m;
		}
		return null;
	}
	
	/**
	 * Applies both the Repair exclusion and the hazard exclusion before returning a module.
	 */
	public Module getRandomModule(ModuleType except, Hazard.HazardType exceptHazard){
		for(Module m : getShuffledModules()){
			switch(except){
				case Repair:
					if(m.getClass() == WordRepair.class || m.getClass() == Carpentry.class) continue;
			}
			if(m.hasHazard(exceptHazard)) continue;
			return m;
		}
		return null;
	}
	
	public Module getRandomModule(Hazard.HazardType exceptHazard){
		for(Module m : getShuffledModules()){
			if(m.hasHazard(exceptHazard)) continue;
			return m;
		}
		return null;
	}
	/**
	 * maxDamage is inclusive: a module with damage equal to it still qualifies.
	 */
	public Module getRandomModule(Hazard.HazardType exceptHazard, int maxDamage){
		for(Module m : getShuffledModules()){
			if(m.hasHazard(exceptHazard)) continue;
			if(m.getDamage() > maxDamage) continue;
			return m;
		}
		return null;
	}
	
	/**
	 * Assumes at least one module, since get(0) on an empty array throws.
	 */
	public Module getRandomModule(){
		return getShuffledModules().get(0);
	}
	
	/**
	 * Picks a module that can malfunction and is not already malfunctioning.
	 */
	public Module getRandomMalfunctionModule(){
		for(Module m : getShuffledModules()){
			if(m.canMalfunction() && !m.getMalfunction()){
				return m;
			}
		}
		return null;
	}
	
	/**
	 * Each call reshuffles the same array in place, so an order held from an earlier call changes.
	 */
	public Array<Module> getShuffledModules(){
		if(shuffledModules == null) shuffledModules = new Array<Module>(modules);
		shuffledModules.shuffle();
		return shuffledModules;
	}

	/**
	 * First module whose exact class matches; subclasses don't count.
	 */
	public Module getModuleByType(Class<? extends Module> moduleClass){
		for(Module m : modules){
			if(m.getClass() == moduleClass) return m;
		}
		return null;
	}
	
	public void layout(){
	}
	
	/**
	 * Stretches the bar across the screen and pins it to the top edge.
	 */
	public void layoutProgressBar(){
		progressBar.setWidth(getWidth());
		progressBar.setY(getHeight() - progressBar.getHeight());
	}
	
	/**
	 * Uses the application-wide tick count, not this class's static ticks.
	 */
	public float getGameTime(){
		return Spaceheist.self.ticks - startTime;
	}
	
	/**
	 * Closing the top overlay, unpausing and recording a victory happen on every call; the
	 * teardown block runs only while inGame, so a repeat call skips it.
	 */
	public void endGame(EndState state, Instruction.DefeatReason reason){
		Spaceheist.self.log("===== END GAME =====");
		Overlays.get().pop();
		setPause(false);
		if(state == EndState.Victory) UserProfile.get().setMissionCompleted(currentShip, mission.index, true);
		if(inGame){
			Spacescape.self.ship.endGame(state);
			self.setTouchable(Touchable.disabled);
			inGame = false;
			if(placeholder != null) placeholder.remove(); //in the middle of a switch?
			showEnergyCrystals(false);
			setCurrentModule(null);
			showSpacescape(true);
			
			// Quit goes straight to the menu; otherwise HostLeft or PlayerLeft show an alert and
			// send the lobby to its landing mode, any other reason returns to the lobby, and the
			// result overlay follows one second later.
			if(state == EndState.Quit){
				Spaceheist.self.setScreen(Spaceheist.self.menuScreen, Spaceheist.TransitionType.George);
			}else{
				boolean backToTheLanding = true;
				if(reason == Instruction.DefeatReason.HostLeft){
					Overlays.get().showAlert(Strings.get("game.error.HostLeft"));
				}else if(reason == Instruction.DefeatReason.PlayerLeft){
					Overlays.get().showAlert(Strings.get("game.error.PlayerLeft"));
				}else{
					backToTheLanding = false;
				}
				if(backToTheLanding){
					Spaceheist.self.lobbyScreen.stopAllActions(true);
					Spaceheist.self.lobbyScreen.setMode(LobbyScreen.MODE_LANDING, true);
				}else{
					Spaceheist.self.lobbyScreen.returnToLobby(isHost());
					Spaceheist.self.lobbyScreen.disableToggle();
				}
				addAction(Actions.delay(1f, Actions.run(state == EndState.Victory ? gameEndVictoryRunnable : gameEndDefeatRunnable)));
			}
			// Only the host held a director, so only the host drops it.
			if(isHost()){
				self.director = null;
			}
		}
	}
	
	/**
	 * Shows the victory overlay, restores touch input disabled by endGame and destroys every
	 * remaining enemy with the Rocketed death.
	 */
	private final Runnable gameEndVictoryRunnable = new Runnable(){
		public void run(){
			GameEndOverlay geo = new GameEndOverlay();
			geo.reset();
			geo.setVictory(true);
			addActor(geo);
			self.setTouchable(Touchable.enabled);
			Spacescape.self.getEnemies().begin();
			for(Enemy e : Spacescape.self.getEnemies()){
				e.destroyAction(Enemy.Deathrattle.Rocketed);
			}
			Spacescape.self.getEnemies().end();
		}};
	private final Runnable gameEndDefeatRunnable = new Runnable(){
		public void run(){
			GameEndOverlay geo = new GameEndOverlay();
			geo.reset();
			geo.setVictory(false);
			addActor(geo);
			self.setTouchable(Touchable.enabled);
		}};

	/**
	 * Network instructions and director messages are handled before the pause check so they keep
	 * flowing while paused; the director, actors, spacescape and progress bar advance only when
	 * not paused.
	 */
	public void act(float delta){
		controller.flushInstructions();
		controller.runInstructions();
		if(director != null) director.processMessages();
		if(paused) return;
		if(director != null) director.act(delta);
		super.act(delta);
		ticks += delta;
		Spacescape.self.tick(delta);
		progressBar.setProgress(gameProgress / mission.gameLength, currentModule == HyperDrive.self);

		pingTimeout += delta;
		if(pingTimeout > 5 && players.length > 1){
			pingTimeout = 0;
		}
		if(shakeAmount > 0){
			shakeAmount *= Math.pow(shakeDrag, delta);
			// Clamped so the amount never goes negative.
			shakeAmount = Math.max(0, shakeAmount);
		}
		// Offset is uniform in [-shake/2, shake/2) per axis, truncated to int; e.g. shake 8 gives
		// -4 to 3. Skipped while transitioning so the transition keeps control of position.
		if(!transitioning) setPosition((int)((Math.random() * shakeAmount) - (shakeAmount/2)), (int)((Math.random() * shakeAmount) - (shakeAmount/2)));
	}
	
	/**
	 * Shakes add together and are suppressed during the tutorial.
	 */
	public void shake(float amount){
		if(!Tutorial.active){
			shakeAmount += amount;
			Spaceheist.self.utility.vibrate();
		}
	}
	
	public void popup(Warning.WarningType type){
		notifications.addNotification(type);
		Sounds.playSound(Sounds.WARNING);
	}
	
	/**
	 * Adds or removes the spacescape only when its parent differs, so repeat calls are harmless;
	 * toBack keeps it behind modules.
	 */
	public void showSpacescape(boolean yesno){
		if(yesno && spacescape.getParent() != this){
			addActor(spacescape);
			spacescape.toBack();
		}else if(!yesno && spacescape.getParent() == this){
			spacescape.remove();
		}
	}
	
	/**
	 * currentModule is read only when yesno is true, so passing false is fine with no module.
	 */
	public void showEnergyCrystals(boolean yesno){
		if(energyButton != null) energyButton.setBright(yesno && currentModule.getEnergy() > 0);
	}
	
	/**
	 * Clears the current module first, then hides decorations and shows m at the back.
	 */
	public void setCurrentModule(Group m){
		// shows a placeholder group in place of a module
		setCurrentModule(null);
		for(Actor actor : decorations){
			actor.setVisible(false);
		}
		placeholder = m;
		addActor(m);
		m.toBack();
	}
	
	/**
	 * The Switch_Module count rises outside the tutorial even when m is null or already current.
	 * The placeholder is removed before the early return, so re-setting the same module still
	 * clears it.
	 */
	public void setCurrentModule(Module m){
		// sets the current module straight away, without the door animation
		switchState = SwitchState.NONE;
		if(!Tutorial.active) UserProfile.get().incrementSaveableAction(UserProfile.SaveableAction.Switch_Module);
		
		if(placeholder != null) placeholder.remove();
		if(currentModule == m){
			return; 
		}
		if(currentModule != null){
			currentModule.moveAway();
		}
		currentModule = m;
		if(m!=null){
			for(Actor actor : decorations){
				actor.setVisible(true);
			}
			addActor(m);
			m.toBack();
			m.moveIn();
			// Crystals are dimmed for modules that don't spend energy.
			if(!(m instanceof EnergySpender)) showEnergyCrystals(false);
		}
	}
	
	public boolean isHost(){
		return Spaceheist.self.id == 0;
	}
	
	/**
	 * HyperDrive particles are drawn after the children so they sit on top.
	 */
	public void draw(Batch batch, float parentAlpha){
		super.draw(batch, parentAlpha);
		if(currentModule != null && currentModule == HyperDrive.self) currentModule.drawParticles(batch);
	}

	public static Mission getMission() {
		return self.mission;
	}
	
	/**
	 * Sums every module's damage.
	 */
	public int getTotalDamage(){
		int totalDamage = 0;
		for(Module m:self.modules){
			totalDamage += m.getDamage();
		}
		return totalDamage;
	}
	
	public void playerStatus(Instruction.PlayerMessageType messageType){
	}

	public void keyPressed(int keycode) {
	}

	/**
	 * Shows or hides one HUD part.
	 */
	public void showPart(GamePart gp, boolean yesno) {
		switch(gp){
			case Energy:
				energyButton.setVisible(yesno);
				break;
			case Help:
				helpButton.setVisible(yesno);
				break;
			case ModuleSwitcher:
				sideBar.setVisible(yesno);
				break;
		}
	}
	
	/**
	 * Cracks are tracked here so removeAllCracks can take them all off.
	 */
	public void showCrack(Crack c){
		cracks.add(c);
		crackGroup.addActor(c);
	}
	
	public void removeAllCracks(){
		for(Crack c:cracks){
			c.remove();
		}
		cracks.clear();
	}
	
	/**
	 * The sidebar entry takes the damage every time, with Ignore passed as true; only other causes
	 * also get a pooled flasher centred at the fixed flasher point.
	 */
	public void addDamageFlasher(Module mod, DamageFlasher.DamageCause cause, int amount){
		sideBar.getByClass(mod.getClass()).damage(amount, cause == DamageFlasher.DamageCause.Ignore);
		if(cause != DamageFlasher.DamageCause.Ignore){
			DamageFlasher df = Pools.obtain(DamageFlasher.class);
			df.setup(cause);
			damageFlasherGroup.addActor(df);
			df.setPosition(DAMAGE_FLASHER_X, DAMAGE_FLASHER_Y, Align.center);
		}
	}

	@Override
	public void back() {
		Overlays.get().showOptions();
	}
}

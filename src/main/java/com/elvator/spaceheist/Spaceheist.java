/*
 * Runs a libGDX application whose create() sets the scale, loads the texture atlas and builds the
 * stage, while render() draws a loading screen for two frames, runs finishSettingUp() on the
 * second, and then ticks and draws the stage on every later frame. The menu, game and lobby
 * screens hang under one root group, and setScreen() swaps them either behind closing doors or by
 * animating the old screen away and attaching the new one after a delay. The static self reference
 * and static scale fields let other code reach this instance and the display settings. Key presses
 * reach the current screen through stage listeners, and back or space first tries to pop an
 * overlay.
 */
package com.elvator.spaceheist;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.elvator.net.Bluetooth;
import com.elvator.net.Wifi;
import com.elvator.spaceheist.mission.Mission;
import com.elvator.spaceheist.mission.ShipJSON;
import com.elvator.spaceheist.net.OnlineController;
import com.elvator.spaceheist.screens.Screen;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.spaceheist.screens.game_screen.boring_ui_stuff.Doors;
import com.elvator.spaceheist.screens.lobby_screen.LobbyScreen;
import com.elvator.spaceheist.screens.menu_screen.MenuScreen;
import com.elvator.spaceheist.screens.overlays.Overlays;
import com.elvator.spaceheist.spacescape.starscape.Starscape;
import com.elvator.spaceheist.userdata.UserProfile;
import com.elvator.ui.Flash;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.PurchaseManager;
import com.elvator.utilities.Shaders;
import com.elvator.utilities.Strings;
import com.elvator.utilities.TannFont;
import com.elvator.utilities.TextBox;
import com.elvator.utilities.Textures;
import com.elvator.utilities.sound.Sounds;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public final class Spaceheist extends ApplicationAdapter
{
	public static final float TAP_DISTANCE = 50;
	public static final long TAP_TIME = 200;
	public static final float ANIMATION_DURATION = 0.2f;
	
	public static final String version = "1.03";

	/**
	 * Divisor for windows whose shorter side is above 1536 pixels: for example, 1800 / 300 gives a
	 * SCALE of 6.
	 */
	private final static int BASE_SCALE = 300;
	/**
	 * Set by setupScale from the shorter window side, and recomputed on every resize.
	 */
	public static int SCALE;
	private static int OLD_SCALE;
	/**
	 * How many "_" glyphs of the default font fit across the stage width, rounded down.
	 */
	static int MAX_CHAR_WIDTH;
	
	public static boolean showAdvice = false;
	
	public static boolean showFPS = false;
	static ShaderProgram sp;

	public static TextureAtlas atlas;
	/**
	 * Assigned in the constructor so static code can reach this instance; a later construction
	 * would replace it.
	 */
	public static Spaceheist self;

	public final PurchaseManager purchaseManager;
	public final Bluetooth bluetooth;
	public final BaseUtility utility;
	public Wifi wifi;
	
	public MenuScreen menuScreen;
	public GameScreen gameScreen;
	public LobbyScreen lobbyScreen;
	public Stage stage;
	/**
	 * Filled in finishSettingUp in the order menu, game, lobby; resize walks this array only once
	 * started is true.
	 */
	Screen[] screens;
	public Screen currentScreen;
	/**
	 * The screen being replaced; newScreenRunnable detaches it when the new screen is attached.
	 */
	private Screen oldScreen;
	private Group root;

	public int id;

	static com.badlogic.gdx.utils.StringBuilder fpsBuilder = new com.badlogic.gdx.utils.StringBuilder();
	public com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder();
	Array<String> logs = new Array<String>();

	float clearLogTimer;
	/**
	 * Sum of the deltas passed to update; it falls while the alt key makes the delta negative.
	 */
	public float ticks = 0;
	
	/**
	 * Set on the first frame after loading, which ticks with a zero delta.
	 */
	boolean started;
	
	public Spaceheist(Wifi wifi, BaseUtility utility, Bluetooth bluetooth, PurchaseManager purchaseManager)
	{
		self = this;
		this.wifi = wifi;
		this.utility = utility;
		this.bluetooth = bluetooth;
		this.purchaseManager = purchaseManager;

		// A malformed address leaves pockethop null.
		try
		{
			this.pockethop = new URL("http://crash-reports.example/dev/accept_crash.php?code=CRASH_REPORT_CODE");
		}
		catch (MalformedURLException e)
		{
			this.pockethop = null;
		}
	}
	
	double[] lastFPS = new double[100];
	
	@Override
	public void create()
	{
		ticks = 0;
		
		// Makes the Android back key arrive as a key event instead of closing the app, so the BACK
		// listener below can handle it.
		Gdx.input.setCatchBackKey(true);
		
		for (int i = 0; i < lastFPS.length; i++)
		{
			lastFPS[i] = 60;
		}
		
		setupScale();
		// Starting equal means the first resize compares against the scale used here.
		OLD_SCALE = SCALE;

		FileHandle atlasHandle = null;
		// In developer mode the atlas is tried at two absolute locations in turn, each dropped if
		// missing; if both are missing, or outside developer mode, the bundled internal asset is
		// used.
		if (developer)
		{
			atlasHandle = Gdx.files.absolute("/Users/developer/projects/Spaceheist/android/assets/atlas_image.atlas");
			if (!atlasHandle.exists())
				atlasHandle = null;
			if (atlasHandle == null)
			{
				atlasHandle = Gdx.files.absolute("D:\\Code\\Eclipse\\Spaceheist\\android\\assets\\atlas_image.atlas");
				if (!atlasHandle.exists())
					atlasHandle = null;
			}
		}
		
		if (atlasHandle == null)
			atlasHandle = Gdx.files.internal("atlas_image.atlas");
		
		atlas = new TextureAtlas(atlasHandle);
		
		stage = new Stage(new ScreenViewport());
		
		flash = new Flash(stage.getWidth(), stage.getHeight());
	}
	
	/** Called once the loading screen has been drawn, to set up the rest of the game **/
	private void finishSettingUp()
	{
		// Returns false so the event is not marked handled and the back-key listener added below
		// still acts on it.
		stage.addListener(new InputListener()
		{
			@Override
			public boolean keyDown(InputEvent event, int keycode)
			{
				if (currentScreen != null)
				{
					currentScreen.keyPressed(keycode);
				}
				return false;
			}
		});
		
		purchaseManager.initialise();

		Textures.get();
		// Needs the atlas loaded in create, which always runs before this.
		Draw.circle150 = atlas.findRegion("effect/circle150");
		Strings.initialiseStrings();
		Shaders.init();

		Sounds.init();

		
		gameScreen = new GameScreen();
		menuScreen = new MenuScreen();
		lobbyScreen = new LobbyScreen();
		
		screens = new Screen[] {menuScreen, gameScreen, lobbyScreen};
		
		self.log("Model: " + utility.getDeviceModel());
		self.log("Height: " + Gdx.graphics.getHeight());
		self.log("Width: " + Gdx.graphics.getWidth());
		self.log("Scale: " + Spaceheist.SCALE);

		Mission.setupMissions();
		ShipJSON.setupShips();
		ShipJSON.setupMissionCompletedness();
		
		purchaseManager.restorePurchasesFromPrefs();
		
		Gdx.gl.glClearColor(Colours.dark.r, Colours.dark.g, Colours.dark.b, 1f);
		
		Gdx.input.setInputProcessor(stage);
		
		stage.addListener(new InputListener()
		{
			@Override
			public boolean keyDown(InputEvent event, int keycode)
			{
				switch (keycode)
				{
					case Keys.BACK:
					case Keys.SPACE:
					{
						backPressed();
						break;
					}					
				}
				return false;
			}
		});
		
		TextBox.setupTextures();
		// For example, a 1080-wide stage and a 9-pixel "_" gives 120.
		MAX_CHAR_WIDTH = (int) Math.floor(stage.getWidth()/TannFont.font.getWidth("_"));
		Starscape starscape = new Starscape(); 
		// The starscape is added before root and the overlays after it, so it draws behind the
		// screens and the overlays draw above them.
		starscape.setPosition((int) (stage.getWidth()/2), (int) (stage.getHeight()/2));
		root = new Group();
		// The menu is attached directly, with no transition.
		currentScreen = menuScreen;
		root.addActor(menuScreen);
		stage.addActor(starscape);
		stage.addActor(root);
		stage.addActor(Overlays.get());
		sp = new ShaderProgram(Gdx.files.internal("jeremies/fallthrough.vsh"),
				Gdx.files.internal("jeremies/grey.fsh"));
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		
		log("Unique ID : " + UserProfile.get().uniqueID);
		// From here on, setting a uniform that a shader lacks does not throw.
		ShaderProgram.pedantic = false;
		
		// Developer mode switches on when the profile's unique ID equals either of these two fixed
		// IDs.
		if (UserProfile.get().uniqueID.equals("00000000-0000-4000-8000-000000000001") || UserProfile.get().uniqueID.equals("00000000-0000-4000-8000-000000000002"))
			developer = true;

	}
	
	/**
	 * The topmost overlay closes first; the screen's back() runs only when no overlay was popped.
	 */
	private void backPressed()
	{
		boolean popped = Overlays.get().pop();
		if (!popped && currentScreen != null)
		{
			currentScreen.back();
		}
	}	

	/** The URL to submit the crash report to */
	private URL pockethop;

	/**
	 * Sends the crash text as the request body using the platform's default charset and closes the
	 * output stream even if writing fails. It then opens and closes the response, which makes the
	 * request complete. IOExceptions reach the caller.
	 */
	private void submitCrash(String crash) throws IOException
	{
		URLConnection connection = pockethop.openConnection();
		connection.setDoOutput(true);
		OutputStream output = null;
		try
		{
			output = connection.getOutputStream();
			output.write(crash.getBytes());
		}
		finally
		{
			if (output != null)
				output.close();
		}

		InputStream response = connection.getInputStream();
		response.close();
	}

	public TextureRegion getUnpackedTexture(String name)
	{
		return getUnpackedTexture(name, true);
	}
	
	/**
	 * Each call loads a new Texture from unpacked/<name>.png that the caller must dispose, as
	 * render does with the loading backdrop. Nearest filtering keeps pixels sharp when scaled,
	 * linear smooths them, and the one-argument overload picks nearest.
	 */
	public TextureRegion getUnpackedTexture(String name, boolean nearest)
	{
		FileHandle handle = Gdx.files.internal("unpacked/" + name + ".png");
		Texture texture = new Texture(handle);
		if (nearest)
			texture.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
		else
			texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		return new TextureRegion(texture);
	}

	/*** Dev mode ***/
	public boolean isDeveloperMode()
	{
		return developer;
	}
	
	private boolean developer;
	
	public FileHandle crashReport;
	
	/**
	 * Only going inactive during a game has an effect: it opens the options overlay and, for
	 * online play, flushes pending instructions.
	 */
	public void setAppActive(boolean active)
	{
		if (!active)
		{
			if (gameScreen != null && gameScreen.inGame)
			{
				Overlays.get().showOptions();
				if (gameScreen.controller instanceof OnlineController)
				{
					((OnlineController) gameScreen.controller).flushInstructions();
				}
			}
		}
	}
	
	/**
	 * The tiers are by the shorter window side: above 1536 uses integer division by 300 (1600
	 * gives 5), 1080 to 1536 gives 3, 601 to 1079 gives 2, and anything smaller gives 1.
	 */
	private final void setupScale()
	{
		int height = Math.min(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		if (height > 1536)
		{
			SCALE = (int) height / BASE_SCALE;
		}
		else if (height >= 1080)
		{
			SCALE = 3;
		}
		else if (height > 600)
		{
			SCALE = 2;
		}
		else
		{
			SCALE = 1;
		}
	}
	
	/**
	 * Reads oldScreen and currentScreen when it runs, not when it is scheduled. A Simple
	 * transition has already made currentScreen the new screen, so this attaches it, animates it
	 * in and lets it take touch.
	 */
	private final Runnable newScreenRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (oldScreen != null)
			{
				oldScreen.remove();
			}
			root.addActor(currentScreen);
			currentScreen.animateIn(false);
			currentScreen.setTouchable(Touchable.enabled);
		}
	};
	
	public enum TransitionType
	{
		Simple, George
	};
	
	public void setScreen(final Screen newScreen, TransitionType type)
	{
		// A screen still waiting to be detached by an earlier change is detached now, as its
		// runnable will detach a later one.
		if (oldScreen != null && oldScreen != currentScreen) oldScreen.remove();
		oldScreen = currentScreen;
		
		// The doors close over the scene while the old screen stops taking touch. Actions.after
		// waits for the right door's existing actions, its closing, before the swap runs.
		if (type == TransitionType.George)
		{
			final Doors doors = Doors.get(false);
			stage.addActor(doors);
			doors.close();
			
			currentScreen.transitioning = true;
			newScreen.animateIn(true);
			
			currentScreen.setTouchable(Touchable.disabled);
			
			doors.rightDoor.addAction(Actions.after(Actions.run(new Runnable()
			{
				@Override
				public void run()
				{
					doors.open(true);
					if (currentScreen != null)
					{
						currentScreen.remove();
						currentScreen.transitioning = false;
					}
					// On this path currentScreen changes only once the doors have closed, so a
					// setScreen call before then still sees the old screen.
					currentScreen = newScreen;
					root.addActor(newScreen);
					newScreen.setTouchable(Touchable.enabled);
					newScreen.setPosition(0, 0);
					// Moves the doors above anything added to the stage since, so they open over
					// the new screen.
					doors.toFront();
				}
			})));
		}
		else if (type == TransitionType.Simple)
		{
			// The new screen attaches after 0.1 s plus the old screen's away time, so an away time
			// of 0.2 s gives 0.3 s. A null newScreen only sends the old screen away.
			float duration = 0f;
			if (currentScreen != null)
			{
				duration = currentScreen.animateAway();
				currentScreen.setTouchable(Touchable.disabled);
			}
			
			if (newScreen != null)
			{
				currentScreen = newScreen;
				Action action = Actions.sequence(
						Actions.delay(0.1f + duration),
						Actions.run(newScreenRunnable)); 
				root.addAction(action);
			}
		}
	}
	
	/**
	 * Logs one line for the exception and one for each stack frame.
	 */
	public void log(Exception e)
	{
		log(e.toString());
		for (StackTraceElement el : e.getStackTrace())
		{
			log(el.toString());
		}
	}
	
	public void log(String s)
	{
		System.out.println(s);
	}
	
	@Override
	public void dispose()
	{
		stage.dispose();
	}
	
	/**
	 * Counts loading frames. The first call draws and becomes 1, the second draws, runs
	 * finishSettingUp and becomes 2, and the third starts normal ticking. This way the loading
	 * screen is on screen before the slow setup runs.
	 */
	int loadingFrames = 0;
	/** The loading screen's backdrop, loaded once for its frames and released when they end. */
	private TextureRegion loadingBackdrop;
	@Override
	public void resize(int width, int height)
	{
		setupScale();
		if (OLD_SCALE != SCALE)
		{
			OLD_SCALE = SCALE;
		}
		
		MAX_CHAR_WIDTH = (int) Math.floor(stage.getWidth()/TannFont.font.getWidth("_"));
		stage.getViewport().update(width, height, true);
		flash.setSize(width, height);
		// Screens exist only after setup, so they are not resized before the first normal frame.
		if (started)
		{
			for (Screen s : screens) {
				s.setSize(width, height);
				s.layout();
			}
		}	
	}

	@Override
	public void render()
	{
		if (loadingFrames < 2)
		{
			Batch batch = stage.getBatch();
			batch.begin();
			batch.setColor(Colours.dark);
			Draw.fillRectangle(batch, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());


			batch.setColor(Colours._white);
			if (loadingBackdrop == null) loadingBackdrop = self.getUnpackedTexture("backdrop", false);
			// Takes the larger of the width and height ratios so the backdrop covers the window: a
			// 1920x1080 window over a 480x320 image gives 4 against 3.375, so 4.
			float theScale = (float) Gdx.graphics.getWidth() / loadingBackdrop.getRegionWidth();
			theScale = Math.max((float) Gdx.graphics.getHeight() / loadingBackdrop.getRegionHeight(), theScale);
			Draw.drawScaled(batch, loadingBackdrop, 0, 0, theScale, theScale);
			

			batch.setColor(Colours.light);
			TannFont.VISITOR3X.draw(batch, "LOADING", Gdx.graphics.getWidth()/2, Gdx.graphics.getHeight()/2, Align.center);
			
			batch.end();
		}
		
		if (loadingFrames == 1)
		{
			finishSettingUp();
			loadingBackdrop.getTexture().dispose();
			loadingBackdrop = null;
		}
		
		if (loadingFrames < 2)
		{
			loadingFrames++;
			return;
		}
		
		if (!started)
		{
			started = true;
			update(0);
		}
		else
		{
			update(Gdx.graphics.getDeltaTime());
		}
		Gdx.gl.glClearColor(Colours.dark.r, Colours.dark.g, Colours.dark.b, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// The thrown exception carries only a fixed message, so the cause and stack are logged
		// here first.
		try
		{
			stage.draw();
		}
		catch (Exception e)
		{
			
			log("render() crash");
			log(e);
			throw new RuntimeException("Render crash.");
		}
		// Drawn in its own batch pass after the stage, so it appears above everything.
		if (showFPS)
		{
			stage.getBatch().begin();
			drawFPS(stage.getBatch());
			stage.getBatch().end();
		}
	}
	
	/**
	 * Tick all of the things.
	 * @param delta the seconds since the last tick 
	 */
	public void update(float delta)
	{
		// Slo mo by holding shift
		if (Gdx.input.isKeyPressed(Keys.SHIFT_LEFT))
		{
			delta /= 10;
		}
		
		// Fast mo by holding ctrl
		if (Gdx.input.isKeyPressed(Keys.CONTROL_LEFT))
		{
			delta *= 10f;
		}
		
		// Right control multiplies again, so holding both controls gives 100 times speed.
		if (Gdx.input.isKeyPressed(Keys.CONTROL_RIGHT))
		{
			delta *= 10f;
		}
		
		// Reverse mo by holding alt
		if (Gdx.input.isKeyPressed(Keys.ALT_LEFT))
		{
			// Applied last, so it reverses whatever scaling came before: 0.02 with shift becomes
			// 0.002, then -0.0004.
			delta = -delta/5f;
		}
		// Sounds tick with the same adjusted delta as the actors.
		Sounds.tickSounds(delta);
		
		try
		{
			stage.act(delta);
		}
		catch (Exception e)
		{
			log("act() crash");
			
			log(e);
			throw new RuntimeException("Act crash.");
		}
		ticks += delta;
	}

	Actor flash;

	/**
	 * Does nothing while a flash is already on the stage, and in that case this call's onFinish
	 * never runs. setColor replaces the colour, including the alpha that the last fade left at
	 * zero. The actor fades over one second, then runs onFinish before removing itself.
	 */
	public void flash(Color colour, final Runnable onFinish)
	{
		if (flash.getParent() == null)
		{
			flash.setColor(colour);
			flash.addAction(Actions.sequence(
					Actions.fadeOut(1f),
					Actions.run(new Runnable()
					{
						@Override
						public void run()
						{
							if (onFinish != null)
								onFinish.run();
							flash.remove();
						}
					})
			));
			stage.addActor(flash);
			flash.toFront();
		}
	}

	public void toggleDevMode()
	{
		developer = !developer;
	}

	public void drawFPS(Batch batch)
	{

		fpsBuilder.setLength(0);
		fpsBuilder.append(Gdx.graphics.getFramesPerSecond());
		// Drawn top-left, lowered by the progress bar height while the game screen is current.
		TannFont.font.draw(batch, fpsBuilder.toString(), 0, Gdx.graphics.getHeight() - TannFont.font.getHeight() - (currentScreen instanceof GameScreen ? GameScreen.progressHeight : 0));
	}
}

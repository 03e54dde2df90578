/*
 * Drives a real game window for tests. start makes one Spaceheist on a daemon thread, waits for it
 * to run, and records the window's position and an AWT Robot. Every later helper goes through
 * call, which posts a step to the render thread and waits for its result. The input helpers move
 * the real mouse pointer and then feed the stage matching touch events; the game helpers start,
 * wait for and end games, and find actors and private fields for assertions.
 */
package com.elvator.spaceheist;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Graphics;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.elvator.spaceheist.desktop.DesktopLauncher;
import com.elvator.spaceheist.desktop.DesktopUtility;
import com.elvator.spaceheist.desktop.DesktopWifi;
import com.elvator.spaceheist.desktop.LoopbackBluetooth;
import com.elvator.spaceheist.desktop.UnpaidPurchaseManager;
import com.elvator.spaceheist.mission.ShipJSON;
import com.elvator.spaceheist.module.Module;
import com.elvator.spaceheist.net.Director;
import com.elvator.spaceheist.net.Instruction;
import com.elvator.spaceheist.net.LocalController;
import com.elvator.spaceheist.screens.game_screen.GamePlayer;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.spaceheist.screens.game_screen.boring_ui_stuff.Doors;
import com.elvator.spaceheist.screens.game_screen.boring_ui_stuff.GameEndOverlay;
import com.elvator.spaceheist.screens.overlays.Alert;
import com.elvator.spaceheist.screens.overlays.Overlays;
import com.elvator.utilities.Strings;
import com.elvator.ui.Button;

import java.awt.Robot;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Starts the game as DesktopLauncher does, in a window on its own thread, and runs test steps on
 * its render thread. One game a JVM: each test class starts it once.
 */
public class GameRunner
{
	/**
	 * Null until start has seen the game running; start returns this same game on every later
	 * call.
	 */
	public static Spaceheist game;
	/**
	 * The thread that runs the application loop; it ends when the application exits.
	 */
	private static Thread thread;
	/** The window's place on the display, and the mouse the game reads its pointer from. */
	private static Vector2 window;
	private static Robot robot;
	
	public static Spaceheist start() throws Exception
	{
		return start(new UnpaidPurchaseManager());
	}
	
	/**
	 * Synchronized so that concurrent callers make only one game; the store counts only on the
	 * first call, as later calls return the game already made.
	 */
	public static synchronized Spaceheist start(UnpaidPurchaseManager store) throws Exception
	{
		if (game != null)
			return game;
		// Set before any game object exists, so code that reads the home directory afterwards sees
		// a fresh temporary directory for this run.
		System.setProperty("user.home", Files.createTempDirectory("spaceheist-home").toString());
		final Spaceheist created = new Spaceheist(new DesktopWifi(), new DesktopUtility(), new LoopbackBluetooth(), store);
		thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				new Lwjgl3Application(created, DesktopLauncher.createConfiguration(created));
			}
		}, "game");
		// A daemon thread does not keep the JVM alive, so the test run can end with the window
		// still open.
		thread.setDaemon(true);
		thread.start();
		long end = System.currentTimeMillis() + 60000;
		// Polled every 50 ms for up to 60 s; a dead thread means the application failed or exited
		// during start, and the start fails at once.
		while (!created.started || Gdx.app == null)
		{
			if (System.currentTimeMillis() > end || !thread.isAlive())
				throw new AssertionError("The game did not start");
			Thread.sleep(50);
		}
		game = created;
		frames(3);
		window = call(new Callable<Vector2>()
		{
			@Override
			public Vector2 call()
			{
				Lwjgl3Window w = ((Lwjgl3Graphics) Gdx.graphics).getWindow();
				return new Vector2(w.getPositionX(), w.getPositionY());
			}
		});
		robot = new Robot();
		return game;
	}
	
	/** True once the application has ended its loop. */
	public static boolean exited(float seconds) throws InterruptedException
	{
		// Waits up to the given seconds; a thread still running after that gives false.
		thread.join((long) (seconds * 1000));
		return !thread.isAlive();
	}
	
	public static <T> T call(Callable<T> step) throws Exception
	{
		// The FutureTask runs at the render loop's next pass; an exception thrown by the step
		// comes back from get as an ExecutionException, and a step not done within 30 s throws
		// TimeoutException.
		FutureTask<T> task = new FutureTask<T>(step);
		Gdx.app.postRunnable(task);
		return task.get(30, TimeUnit.SECONDS);
	}
	
	public static void run(final Runnable step) throws Exception
	{
		call(new Callable<Object>()
		{
			@Override
			public Object call()
			{
				step.run();
				return null;
			}
		});
	}
	
	/** Lets n frames pass, and at least as long as they take at 60 frames a second. */
	public static void frames(int n) throws Exception
	{
		// For n = 3 this is at least 50 ms. Each empty step is posted only after the last one has
		// run, so each waits for a later pass of the loop.
		long end = System.currentTimeMillis() + n * 1000L / 60;
		for (int i = 0; i < n || System.currentTimeMillis() < end; i++)
			run(new Runnable()
			{
				@Override
				public void run()
				{
				}
			});
	}
	
	/** Polls the condition once a frame until it holds, or fails after the given seconds. */
	public static void waitFor(String what, float seconds, Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		// The condition is checked before the deadline, so even a zero timeout checks it once;
		// like every step, it runs on the render thread.
		while (!call(condition))
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("Timed out waiting for " + what);
			Thread.sleep(20);
		}
	}
	
	public static void sleep(float seconds) throws InterruptedException
	{
		Thread.sleep((long) (seconds * 1000));
	}
	
	/** The screen point of a point in the actor's own coordinates. */
	public static Vector2 screenPoint(Actor actor, float x, float y)
	{
		// Call this on the render thread, since it reads the actor tree and the stage viewport;
		// the screen point has y down.
		Stage stage = game.stage;
		Vector2 v = actor.localToStageCoordinates(new Vector2(x, y));
		return stage.stageToScreenCoordinates(v);
	}
	
	/** Presses and releases at the centre of the actor, as a finger would. */
	public static void tap(final Actor actor) throws Exception
	{
		Vector2 p = call(new Callable<Vector2>()
		{
			@Override
			public Vector2 call()
			{
				return screenPoint(actor, actor.getWidth() / 2, actor.getHeight() / 2);
			}
		});
		tapScreen(p.x, p.y);
	}
	
	public static void tapScreen(final float x, final float y) throws Exception
	{
		touch(x, y, true);
		touch(x, y, false);
	}
	
	/** Moves the real mouse pointer, which the game reads for aiming, to a screen point. */
	public static void point(float x, float y) throws Exception
	{
		// Screen points are relative to the window, so the window's position is added for the
		// desktop-wide Robot; the two frames let the game see the moved pointer.
		robot.mouseMove((int) (window.x + x), (int) (window.y + y));
		frames(2);
	}
	
	public static void touch(final float x, final float y, final boolean down) throws Exception
	{
		// The real pointer moves first, so the mouse position the game reads and the stage event
		// agree on where the touch is.
		point(x, y);
		run(new Runnable()
		{
			@Override
			public void run()
			{
				if (down)
					game.stage.touchDown((int) x, (int) y, 0, Buttons.LEFT);
				else
					game.stage.touchUp((int) x, (int) y, 0, Buttons.LEFT);
			}
		});
	}
	
	/** Drags from one screen point to another in steps, one a frame. */
	public static void drag(float x1, float y1, float x2, float y2, int steps) throws Exception
	{
		touch(x1, y1, true);
		for (int i = 1; i <= steps; i++)
		{
			// Linear steps: 4 steps from (0, 0) to (100, 0) visit 25, 50, 75 and 100, each with
			// its own drag event.
			final float x = x1 + (x2 - x1) * i / steps, y = y1 + (y2 - y1) * i / steps;
			point(x, y);
			run(new Runnable()
			{
				@Override
				public void run()
				{
					game.stage.touchDragged((int) x, (int) y, 0);
				}
			});
		}
		touch(x2, y2, false);
	}
	
	public static void key(final int keycode) throws Exception
	{
		run(new Runnable()
		{
			@Override
			public void run()
			{
				game.stage.keyDown(keycode);
				game.stage.keyUp(keycode);
			}
		});
	}
	
	/**
	 * Starts a game on one device, as the tutorial button does: a director, a local controller,
	 * and the local player at the given station.
	 */
	public static GameScreen playAlone(final String shipName, final int mission, final Class<? extends Module> seat) throws Exception
	{
		run(new Runnable()
		{
			@Override
			public void run()
			{
				GameScreen screen = game.gameScreen;
				screen.director = new Director();
				screen.controller = new LocalController(screen.director);
				screen.director.addPlayer(screen.controller);
				ShipJSON ship = ShipJSON.getShip(shipName);
				int[] seats = new int[ship.modules.length];
				for (int i = 0; i < seats.length; i++)
					seats[i] = ship.modules[i] == seat ? 0 : -1;
				// Setup and begin run in one render-thread step, so no frame runs between them.
				game.lobbyScreen.startGame(0, ship, seats, new GamePlayer[] {new GamePlayer()}, ship.getMissionAt(mission));
				screen.director.begin();
			}
		});
		waitFor("the game", 5, new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				// Ready once the game screen shows, has finished its transition and has a module
				// to show.
				return game.currentScreen == game.gameScreen && !game.gameScreen.transitioning && game.gameScreen.currentModule != null;
			}
		});
		doorsOpen();
		return game.gameScreen;
	}
	
	/** Waits for a game started from elsewhere, a host's start or the lobby's. */
	public static void gameStarted() throws Exception
	{
		waitFor("the game", 5, new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return game.currentScreen == game.gameScreen && game.gameScreen.inGame;
			}
		});
		doorsOpen();
	}
	
	/** Waits until the game has ended and shows its result. */
	public static void gameEnded() throws Exception
	{
		waitFor("the game to end", 5, new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				// Both must hold: out of the game, with a visible GameEndOverlay under the game
				// screen.
				return !game.gameScreen.inGame && find(game.gameScreen, GameEndOverlay.class, null) != null;
			}
		});
	}
	
	/** Waits for the result of the game, then taps its Back button. */
	public static void backAfterTheGame() throws Exception
	{
		gameEnded();
		frames(60);
		tap(button(game.gameScreen, Strings.get("game.Back")));
	}
	
	/** Waits until the game has ended with an alert, and checks the alert's text. */
	public static void endedWithAlert(String key) throws Exception
	{
		waitFor("the alert " + key, 5, new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return !game.gameScreen.inGame && find(Overlays.get(), Alert.class, null) != null;
			}
		});
		// The Alert's private message field, read by reflection and turned into a string, must
		// equal the localised text for the key.
		assertEquals(Strings.get(key), field(find(Overlays.get(), Alert.class, null), "message").toString());
	}
	
	/** The station of the class on the ship being played. */
	public static Module module(final Class<? extends Module> type) throws Exception
	{
		return call(new Callable<Module>()
		{
			@Override
			public Module call()
			{
				return game.gameScreen.getModuleByType(type);
			}
		});
	}
	
	/** Waits until no doors stand in front of the screen, so touches reach it. */
	public static void doorsOpen() throws Exception
	{
		frames(5);
		waitFor("the doors to open", 5, new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return find(game.stage.getRoot(), Doors.class, null) == null;
			}
		});
		frames(5);
	}
	
	/** Ends the game as Quit does, or leaves the screen after a game, back to the menu. */
	public static void quit() throws Exception
	{
		run(new Runnable()
		{
			@Override
			public void run()
			{
				// During a game this ends it with Quit; after a game it goes straight to the menu;
				// already at the menu it asks nothing.
				if (game.gameScreen.inGame)
					game.gameScreen.endGame(GameScreen.EndState.Quit, null);
				else if (game.currentScreen != game.menuScreen)
					game.setScreen(game.menuScreen, Spaceheist.TransitionType.Simple);
			}
		});
		waitFor("the menu", 5, new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return game.currentScreen == game.menuScreen && !game.menuScreen.transitioning;
			}
		});
		frames(30);
	}
	
	/** Sends an instruction as a player's device does, and lets the director act on it. */
	public static void send(final Instruction instruction) throws Exception
	{
		run(new Runnable()
		{
			@Override
			public void run()
			{
				instruction.send();
			}
		});
		frames(3);
	}
	
	/** Reads a field, private or not, as a player reads it off the screen. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception
	{
		// Walks from the object's class up to Object; the first class that declares the name wins,
		// so a subclass field hides one of the same name higher up.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass())
		{
			try
			{
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				// Field.get boxes primitives, so an int field comes back as an Integer; a wrong T
				// fails with ClassCastException at the caller.
				return (T) f.get(owner);
			}
			catch (NoSuchFieldException e)
			{
				// Declared further up.
			}
		}
		throw new NoSuchFieldException(name);
	}
	
	/** The first visible button under the group whose text is the given one. */
	public static Button button(final Group group, final String text) throws Exception
	{
		Button b = call(new Callable<Button>()
		{
			@Override
			public Button call()
			{
				return find(group, Button.class, text);
			}
		});
		// The search runs on the render thread; no match fails the test with the text in the
		// message.
		if (b == null)
			throw new AssertionError("No button " + text);
		return b;
	}
	
	/** The first visible actor of the class under the group, with the given button text if not null. */
	@SuppressWarnings("unchecked")
	public static <T extends Actor> T find(Group group, Class<T> type, String text)
	{
		for (Actor a : group.getChildren())
		{
			if (!a.isVisible())
				continue;
			// The text test casts to Button, so a non-null text is only for Button types; a
			// matching actor is returned before its children are searched, and invisible actors
			// are skipped with all their children.
			if (type.isInstance(a) && (text == null || text.equals(((Button) a).text)))
				return (T) a;
			if (a instanceof Group)
			{
				// Depth first: the first match in child order anywhere below an actor wins over
				// that actor's later siblings.
				T found = find((Group) a, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}

/*
 * Exercises the parts of a match apart from station play, each in a fresh solo game started by
 * playAlone: spending and gaining energy, the director's energy limits, switching stations under
 * locks, the manual, options and pausing, winning and losing, and the tutorial. Instructions go in
 * through send as if they came from the director, and game state is read through GameRunner.call
 * callbacks. After each test, backToTheMenu closes open overlays and quits. This keeps the tests
 * independent of their order, while the single game started in startGame is shared by all of them.
 */
package com.elvator.spaceheist.screens.game_screen;

import static com.elvator.spaceheist.GameRunner.button;
import static com.elvator.spaceheist.GameRunner.call;
import static com.elvator.spaceheist.GameRunner.module;
import static com.elvator.spaceheist.GameRunner.field;
import static com.elvator.spaceheist.GameRunner.find;
import static com.elvator.spaceheist.GameRunner.frames;
import static com.elvator.spaceheist.GameRunner.playAlone;
import static com.elvator.spaceheist.GameRunner.quit;
import static com.elvator.spaceheist.GameRunner.screenPoint;
import static com.elvator.spaceheist.GameRunner.send;
import static com.elvator.spaceheist.GameRunner.tap;
import static com.elvator.spaceheist.GameRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.elvator.spaceheist.GameRunner;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.mission.ShipJSON;
import com.elvator.spaceheist.mission.tutorial.Advice;
import com.elvator.spaceheist.mission.tutorial.Tutorial;
import com.elvator.spaceheist.module.Module;
import com.elvator.spaceheist.module.objective.helm.Helm;
import com.elvator.spaceheist.module.repair.word_repair.WordRepair;
import com.elvator.spaceheist.module.weapon.laser.Laser;
import com.elvator.spaceheist.net.Instruction;
import com.elvator.spaceheist.screens.game_screen.boring_ui_stuff.OptionsButton;
import com.elvator.spaceheist.screens.game_screen.damage_stuff.DamageFlasher;
import com.elvator.spaceheist.screens.manual.Manual;
import com.elvator.spaceheist.screens.options.Options;
import com.elvator.spaceheist.screens.overlays.Overlays;
import com.elvator.spaceheist.spacescape.Spacescape;
import com.elvator.spaceheist.threat.Warning;
import com.elvator.spaceheist.threat.external.Asteroid;
import com.elvator.spaceheist.threat.external.Enemy;
import com.elvator.spaceheist.threat.external.Floater;
import com.elvator.spaceheist.threat.internal.annoyance.Explosive;
import com.elvator.spaceheist.userdata.UserProfile;
import com.elvator.utilities.Strings;

import com.badlogic.gdx.Input.Keys;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.concurrent.Callable;

/** The jobs of a game beside the stations themselves, each in a game of its own. */
public class GameFlowTest
{
	static Spaceheist game;
	
	@BeforeClass
	public static void startGame() throws Exception
	{
		game = GameRunner.start();
	}
	
	@After
	public void backToTheMenu() throws Exception
	{
		// Presses BACK, with ten frames each time so a window can finish closing, until Overlays
		// holds at most one child. Without this, a manual or options window left open by a failing
		// test would carry over into the next game.
		while (Overlays.get().getChildren().size > 1)
		{
			GameRunner.key(Keys.BACK);
			frames(10);
		}
		quit();
	}
	
	/**
	 * Adds up getEnergy over every station of the current GameScreen, read inside call.
	 */
	static int totalEnergy() throws Exception
	{
		return call(new Callable<Integer>()
		{
			@Override
			public Integer call()
			{
				int total = 0;
				for (Module m : GameScreen.self.modules)
					total += m.getEnergy();
				return total;
			}
		});
	}
	
	@Test
	public void energySpendingLowersItATappedFloaterRaisesItAndATappedExplosiveIsDefused() throws Exception
	{
		GameScreen screen = playAlone("kingfisher", 0, Laser.class);
		final Module laser = module(Laser.class);
		final int start = laser.getEnergy();
		tap(screen.energyButton);
		// Spending on the energy button must lower the laser's energy by exactly one within a
		// second.
		waitFor("the energy to be spent", 1, new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return laser.getEnergy() == start - 1;
			}
		});
		
		// The total is taken after the spend, so the floater's gain is measured on its own.
		int before = totalEnergy();
		send(Instruction.requestSpawnEnemy(Floater.class, 1));
		final Enemy floater = call(new Callable<Enemy>()
		{
			@Override
			public Enemy call()
			{
				for (Enemy e : Spacescape.self.getEnemies())
					if (e instanceof Floater)
						return e;
				return null;
			}
		});
		// Floater positions are taken relative to the middle of the Spacescape, so within a third
		// of its width and height means near the centre and on screen.
		waitFor("the floater to drift into sight", 20, new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return Math.abs(floater.getX()) < Spacescape.self.getWidth() / 3 && Math.abs(floater.getY()) < Spacescape.self.getHeight() / 3;
			}
		});
		// Moves the floater's position from centre-based to the Spacescape's own coordinates, then
		// adds half the floater's size to aim at its middle. Example: a 20 by 20 floater at (-30,
		// 10) on a 600 by 400 Spacescape gives (280, 220).
		Vector2 p = call(new Callable<Vector2>()
		{
			@Override
			public Vector2 call()
			{
				Spacescape s = Spacescape.self;
				return screenPoint(s, floater.getX() + s.getWidth() / 2 + floater.getWidth() / 2,
						floater.getY() + s.getHeight() / 2 + floater.getHeight() / 2);
			}
		});
		GameRunner.tapScreen(p.x, p.y);
		frames(5);
		assertEquals(before + 1, totalEnergy());
		
		send(Instruction.addExplosives());
		final Explosive bomb = call(new Callable<Explosive>()
		{
			@Override
			public Explosive call()
			{
				return find(GameScreen.self.currentModule, Explosive.class, null);
			}
		});
		assertNotNull(bomb);
		tap(bomb);
		// Expects a defuse count of exactly 1, which relies on the saved profile starting with
		// none.
		assertEquals(1, UserProfile.get().getSaveableAction("saveable.defuse"));
		assertTrue((Boolean) field(bomb, "dead"));
	}
	
	@Test
	public void theDirectorKeepsEnergyBetweenNoneAndSix() throws Exception
	{
		playAlone("kingfisher", 0, Laser.class);
		Module laser = module(Laser.class);
		// A change of +10 is cut off at 6 and a change of -10 at 0.
		send(Instruction.changeEnergy(laser.getClassname(), 10, true));
		assertEquals(6, laser.getEnergy());
		send(Instruction.changeEnergy(laser.getClassname(), -10, true));
		assertEquals(0, laser.getEnergy());
		// A change for a station the ship lacks is passed over, and the rest of its batch holds.
		send(Instruction.multiple(Instruction.changeEnergy("NoSuchStation", 1, true), Instruction.changeEnergy(laser.getClassname(), 1, true)));
		frames(3);
		assertEquals(1, laser.getEnergy());
	}
	
	/**
	 * The switch is over once switchState is back to NONE.
	 */
	static Callable<Boolean> switchDone()
	{
		return new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return GameScreen.self.switchState == GameScreen.SwitchState.NONE;
			}
		};
	}
	
	static void tapStation(final Class<? extends Module> type) throws Exception
	{
		tap(call(new Callable<Actor>()
		{
			@Override
			public Actor call()
			{
				return GameScreen.self.sideBar.getByClass(type);
			}
		}));
		GameRunner.doorsOpen();
		waitFor("the switch to end", 3, switchDone());
	}
	
	@Test
	public void switchingMovesThePlayerAndALockRefusesIt() throws Exception
	{
		GameScreen screen = playAlone("eagle", 0, Laser.class);
		tapStation(Helm.class);
		assertSame(module(Helm.class), screen.currentModule);
		// The moving player's number 0 goes to Helm, and the station left behind shows -1.
		assertEquals(0, module(Helm.class).getPlayer());
		assertEquals(-1, module(Laser.class).getPlayer());
		
		// A locked station cannot be left...
		send(Instruction.activateHazard(Warning.WarningType.Lock, Helm.class));
		tapStation(Laser.class);
		assertSame(module(Helm.class), screen.currentModule);
		send(Instruction.removeHazard(Warning.WarningType.Lock, Helm.class));
		
		// ...and the director refuses a move onto one.
		send(Instruction.activateHazard(Warning.WarningType.Lock, WordRepair.class));
		tapStation(WordRepair.class);
		assertSame(module(Helm.class), screen.currentModule);
		assertEquals(-1, module(WordRepair.class).getPlayer());
	}
	
	@Test
	public void theManualOpensOnTheCurrentStation() throws Exception
	{
		GameScreen screen = playAlone("eagle", 0, Helm.class);
		tap(screen.helpButton);
		Manual manual = call(new Callable<Manual>()
		{
			@Override
			public Manual call()
			{
				return find(Overlays.get(), Manual.class, null);
			}
		});
		assertSame(Overlays.get(), manual.getParent());
		// The manual's active icon must point at the station the player is on.
		assertSame(Helm.class, field(field(manual, "activeIcon"), "moduleClass"));
		GameRunner.key(Keys.BACK);
	}
	
	@Test
	public void optionsPauseTheGameClosingResumesAndLeavingTheAppOpensThem() throws Exception
	{
		final GameScreen screen = playAlone("eagle", 0, Laser.class);
		tap(call(new Callable<OptionsButton>()
		{
			@Override
			public OptionsButton call()
			{
				return find(screen, OptionsButton.class, null);
			}
		}));
		frames(3);
		assertSame(Overlays.get(), Options.get().getParent());
		assertTrue(screen.isPaused());
		GameRunner.key(Keys.BACK);
		frames(3);
		assertFalse(screen.isPaused());
		
		GameRunner.run(new Runnable()
		{
			@Override
			public void run()
			{
				// Marks the app as no longer active, as when the player leaves it, on the game's
				// side through GameRunner.run.
				game.setAppActive(false);
			}
		});
		frames(3);
		assertSame(Overlays.get(), Options.get().getParent());
		assertTrue(screen.isPaused());
	}
	
	/** One damage to a random station, made on the render thread as the threats make it. */
	static Instruction oneDamage() throws Exception
	{
		return call(new Callable<Instruction>()
		{
			@Override
			public Instruction call()
			{
				return Instruction.damageModule(1, DamageFlasher.DamageCause.Ignore);
			}
		});
	}
	
	@Test
	public void reachingTheMissionLengthWinsAndSavesItEnoughDamageLoses() throws Exception
	{
		GameScreen screen = playAlone("kingfisher", 2, Laser.class);
		// A progress just short of the mission's gameLength keeps the game going, while reaching
		// it ends the game and saves the mission as won in the user preferences.
		float length = screen.mission.gameLength;
		send(Instruction.setProgress(length - 1));
		assertTrue(screen.inGame);
		send(Instruction.setProgress(length));
		GameRunner.gameEnded();
		assertTrue(Gdx.app.getPreferences("user prefs").getBoolean("mission.kingfisher_2"));
		GameRunner.backAfterTheGame();
		frames(30);
		
		playAlone("kingfisher", 0, Laser.class);
		// The test takes three damage per station as the total that ends the game. One less must
		// leave the game running, and the last damage must end it without saving the mission.
		int lethal = screen.modules.size * 3;
		for (int i = 0; i < lethal - 1; i++)
			send(oneDamage());
		assertEquals(lethal - 1, screen.getTotalDamage());
		assertTrue(screen.inGame);
		send(oneDamage());
		GameRunner.gameEnded();
		assertFalse(Gdx.app.getPreferences("user prefs").getBoolean("mission.kingfisher_0"));
	}
	
	@Test
	public void theTutorialSeatsThePlayerAtTheLaserAndAdvancesOnTapping() throws Exception
	{
		// Starting the tutorial must seat the player at the laser in its first state. Four taps on
		// the advice, thirty frames apart, must advance it to the first asteroids, and an asteroid
		// must then appear within two seconds.
		tap(button(game.menuScreen, Strings.get("game.Tutorial")));
		waitFor("the tutorial", 5, new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return game.currentScreen == game.gameScreen && !game.gameScreen.transitioning;
			}
		});
		frames(40);
		assertTrue(Tutorial.active);
		assertSame(module(Laser.class), game.gameScreen.currentModule);
		assertEquals(Tutorial.TutorialState.a0InitialText, Tutorial.getState());
		for (int i = 0; i < 4; i++)
		{
			Advice advice = call(new Callable<Advice>()
			{
				@Override
				public Advice call()
				{
					return find(game.gameScreen, Advice.class, null);
				}
			});
			tap(advice);
			frames(30);
		}
		assertEquals(Tutorial.TutorialState.a1KillingFirstAsteroids, Tutorial.getState());
		waitFor("an asteroid", 2, new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				for (Enemy e : Spacescape.self.getEnemies())
					if (e instanceof Asteroid)
						return true;
				return false;
			}
		});
	}
}

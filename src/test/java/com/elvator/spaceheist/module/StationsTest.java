package com.elvator.spaceheist.module;

import static com.elvator.spaceheist.GameRunner.call;
import static com.elvator.spaceheist.GameRunner.module;
import static com.elvator.spaceheist.GameRunner.frames;
import static com.elvator.spaceheist.GameRunner.playAlone;
import static com.elvator.spaceheist.GameRunner.point;
import static com.elvator.spaceheist.GameRunner.quit;
import static com.elvator.spaceheist.GameRunner.send;
import static com.elvator.spaceheist.GameRunner.touch;
import static com.elvator.spaceheist.GameRunner.waitFor;
import static com.elvator.spaceheist.GameRunner.field;
import static com.elvator.spaceheist.GameRunner.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.elvator.spaceheist.GameRunner;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.elvator.spaceheist.module.objective.helm.Helm;
import com.elvator.spaceheist.module.objective.hyper_drive.Atom;
import com.elvator.spaceheist.module.objective.hyper_drive.AtomBox;
import com.elvator.spaceheist.module.objective.hyper_drive.HyperDrive;
import com.elvator.spaceheist.module.objective.helm.MapShip;
import com.elvator.spaceheist.module.repair.word_repair.Word;
import com.elvator.spaceheist.module.repair.word_repair.WordRepair;
import com.elvator.spaceheist.module.shield.draw_shield.DrawShield;
import com.elvator.spaceheist.module.weapon.laser.Laser;
import com.elvator.spaceheist.module.weapon.railgun.Railgun;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.spaceheist.screens.game_screen.damage_stuff.DamageFlasher;
import com.elvator.spaceheist.threat.Warning;
import com.elvator.spaceheist.net.Instruction;
import com.elvator.spaceheist.spacescape.Spacescape;
import com.elvator.spaceheist.threat.external.Asteroid;
import com.elvator.spaceheist.threat.external.Enemy;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.concurrent.Callable;

/** One job a station, each played alone at that station. */
public class StationsTest
{
	@BeforeClass
	public static void startGame() throws Exception
	{
		GameRunner.start();
	}
	
	@After
	public void backToTheMenu() throws Exception
	{
		quit();
	}
	
	/** The first enemy of the class on the scape, or null. */
	static <T extends Enemy> T enemy(final Class<T> type) throws Exception
	{
		return call(new Callable<T>()
		{
			@Override
			public T call()
			{
				for (Enemy e : Spacescape.self.getEnemies())
					if (type.isInstance(e) && !e.isDead())
						return type.cast(e);
				return null;
			}
		});
	}
	
	/** Where the enemy is on the screen, y down as a pointer reports it. */
	static Vector2 onScreen(final Enemy e) throws Exception
	{
		return call(new Callable<Vector2>()
		{
			@Override
			public Vector2 call()
			{
				return new Vector2(e.getScreenX(), Gdx.graphics.getHeight() - e.getScreenY());
			}
		});
	}
	
	static Callable<Boolean> dead(final Enemy e)
	{
		return new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return e.isDead() || !Spacescape.self.getEnemies().contains(e, true);
			}
		};
	}
	
	@Test
	public void laserAnAimedTurretDestroysAnAsteroid() throws Exception
	{
		playAlone("kingfisher", 0, Laser.class);
		final Asteroid asteroid = incoming(250);
		float w = Gdx.graphics.getWidth(), h = Gdx.graphics.getHeight();
		// A turret points right at the start: a touch on its line takes hold of it.
		touch(w * 0.9f, h / 2 + 10, true);
		long end = System.currentTimeMillis() + 10000;
		while (!call(dead(asteroid)) && System.currentTimeMillis() < end)
		{
			Vector2 p = onScreen(asteroid);
			point(p.x, p.y);
		}
		touch(w * 0.9f, h / 2, false);
		assertTrue("the asteroid is destroyed", call(dead(asteroid)));
		assertEquals(1, (int) (Integer) field(Laser.self, "kills"));
	}
	
	static int damage() throws Exception
	{
		return call(new Callable<Integer>()
		{
			@Override
			public Integer call()
			{
				return GameScreen.self.getTotalDamage();
			}
		});
	}
	
	/** Spawns an asteroid and waits until it is within the distance of the ship. */
	static Asteroid incoming(final float distance) throws Exception
	{
		send(Instruction.requestSpawnEnemy(Asteroid.class, 1));
		final Asteroid asteroid = enemy(Asteroid.class);
		waitFor("the asteroid to come in sight", 20, new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return asteroid.getDistance() < distance;
			}
		});
		return asteroid;
	}
	
	/** The screen point a fraction of the way from the ship to the enemy. */
	static Vector2 towards(Enemy e, float fraction) throws Exception
	{
		Vector2 p = onScreen(e);
		Vector2 ship = new Vector2(Gdx.graphics.getWidth() / 2f, (Gdx.graphics.getHeight() + GameScreen.progressHeight) / 2f);
		return ship.add(p.sub(ship).scl(fraction));
	}
	
	@Test
	public void railgunAChargedReleaseFiresAndDestroysAnAsteroid() throws Exception
	{
		playAlone("red", 0, Railgun.class);
		Asteroid asteroid = incoming(200);
		Vector2 p = towards(asteroid, 0.5f);
		touch(p.x, p.y, true);
		GameRunner.sleep(1.5f);
		p = onScreen(asteroid);
		touch(p.x, p.y, false);
		waitFor("the asteroid to break", 5, dead(asteroid));
		assertEquals(0, damage());
	}
	
	@Test
	public void shieldAPlacedShieldDestroysTheThreatThatCrossesIt() throws Exception
	{
		playAlone("kingfisher", 0, DrawShield.class);
		Asteroid asteroid = incoming(250);
		// The shield lies on the ring around the ship, towards the touch.
		Vector2 p = towards(asteroid, 0.5f);
		touch(p.x, p.y, true);
		touch(p.x, p.y, false);
		waitFor("the asteroid to hit the shield", 20, dead(asteroid));
		assertEquals(0, damage());
	}
	
	@Test
	public void helmTappingATileSetsThePathAndArrivingAdvancesProgress() throws Exception
	{
		GameScreen screen = playAlone("eagle", 0, Helm.class);
		final Object map = field(Helm.self, "map");
		final MapShip ship = field(map, "shippy");
		waitFor("the ship to set off", 5, new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return ship.isMoving();
			}
		});
		waitFor("the ship to stand still", 5, new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return !ship.isMoving();
			}
		});
		Object current = field(ship, "currentTile");
		int x = (Integer) field(current, "gridX"), y = (Integer) field(current, "gridY");
		Object[][] tiles = field(map, "tiles");
		int row = y + 1 < tiles[x].length ? y + 1 : y - 1;
		tap((Actor) tiles[x + 1][row]);
		assertEquals(row - y + 1, (int) (Integer) field(tiles[x][row], "arrowType"));
		final int next = x + 1;
		waitFor("the ship to arrive", 8, new Callable<Boolean>()
		{
			@Override
			public Boolean call() throws Exception
			{
				return (Integer) field(field(ship, "currentTile"), "gridX") == next && !ship.isMoving();
			}
		});
		assertEquals(row, (int) (Integer) field(field(ship, "currentTile"), "gridY"));
		assertTrue(screen.gameProgress > 0);
	}
	
	/** Taps the repair station's selector for the module, then the given word positions. */
	static void repairWords(Class<? extends Module> module, int... order) throws Exception
	{
		tap(WordRepair.self.getModuleSelectorByClass(module));
		frames(30);
		tapWords(order);
	}
	
	static void tapWords(int... order) throws Exception
	{
		Array<Word> words = field(WordRepair.self, "words");
		for (int position : order)
			for (Word word : words)
				if ((Integer) field(word, "position") == position)
				{
					tap(word);
					frames(15);
					break;
				}
	}
	
	@Test
	public void wordRepairTappingTheWordsInOrderRepairsOneDamageAndAWrongTapDoesNot() throws Exception
	{
		playAlone("eagle", 0, WordRepair.class);
		final Module laser = module(Laser.class);
		send(Instruction.damageModule(2, DamageFlasher.DamageCause.Ignore, laser.getClassname()));
		assertEquals(2, laser.getDamage());
		repairWords(Laser.class, 1);
		assertEquals(2, laser.getDamage());
		frames(60);
		tapWords(0, 1, 2, 3);
		frames(5);
		assertEquals(1, laser.getDamage());
	}
	
	@Test
	public void aRepairedStationStopsMalfunctioning() throws Exception
	{
		playAlone("eagle", 0, WordRepair.class);
		Module helm = module(Helm.class);
		send(Instruction.activateHazard(Warning.WarningType.Malfunction, Helm.class));
		assertTrue((Boolean) field(helm, "malfunction"));
		repairWords(Helm.class, 0, 1, 2, 3);
		frames(5);
		assertEquals(0, helm.getHazards().size);
		assertFalse((Boolean) field(helm, "malfunction"));
	}
	
	@Test
	public void hyperDriveBondingTheTargetMoleculeAdvancesProgress() throws Exception
	{
		final GameScreen screen = playAlone("red", 0, HyperDrive.class);
		// The first target is two hydrogens: bond one to another.
		final Atom[] pair = call(new Callable<Atom[]>()
		{
			@Override
			public Atom[] call() throws Exception
			{
				Atom first = null;
				for (Atom a : AtomBox.self.activeAtoms)
					if (field(a, "type") == Atom.AtomType.h)
					{
						if (first == null)
							first = a;
						else
							return new Atom[] {first, a};
					}
				return null;
			}
		});
		Vector2 from = middle(pair[0]);
		touch(from.x, from.y, true);
		Vector2 to = middle(pair[1]);
		for (int i = 0; i < 5; i++)
		{
			to = middle(pair[1]);
			point(to.x, to.y);
		}
		touch(to.x, to.y, false);
		waitFor("progress", 2, new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return screen.gameProgress > 0;
			}
		});
	}
	
	static Vector2 middle(final Actor a) throws Exception
	{
		return call(new Callable<Vector2>()
		{
			@Override
			public Vector2 call()
			{
				return GameRunner.screenPoint(a, a.getWidth() / 2, a.getHeight() / 2);
			}
		});
	}
}

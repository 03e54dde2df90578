/*
 * End-to-end tests of each station on a live game through GameRunner. Each test starts a ship
 * alone at one station, drives it with real pointer moves and stage touches, and checks the result
 * through public state or through private fields read by reflection. The game starts once for the
 * class, and every test returns to the menu afterwards. The hyper drive helpers plan and make
 * bonds and cuts step by step until the mission is won.
 */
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
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.elvator.spaceheist.GameRunner;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.elvator.spaceheist.module.objective.helm.Helm;
import com.elvator.spaceheist.module.objective.hyper_drive.Atom;
import com.elvator.spaceheist.module.objective.hyper_drive.AtomBox;
import com.elvator.spaceheist.module.objective.hyper_drive.HyperDrive;
import com.elvator.spaceheist.module.objective.hyper_drive.Objective;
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
		// Runs on the render thread and returns the first living match in the scape's enemy order.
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
				// getScreenY is taken as y up, and subtracting it from the screen height flips it:
				// height 720 and screen y 600 give 120.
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
				// Counts as gone when the enemy is dead or no longer in the enemy list, compared
				// by identity.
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
		// Each pass moves the real pointer onto the asteroid's current place while the touch is
		// held, until it is dead or 10 s pass.
		while (!call(dead(asteroid)) && System.currentTimeMillis() < end)
		{
			Vector2 p = onScreen(asteroid);
			point(p.x, p.y);
		}
		// The release is 10 pixels from the press point; touch moves the pointer there first.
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
		// send lets three frames pass before the asteroid is looked up; the wait then runs for up
		// to 20 s.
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
		// Taken as the ship's place: midway across, and midway between progressHeight and the
		// screen height in y-down terms, so height 720 and progressHeight 40 give y 380.
		Vector2 ship = new Vector2(Gdx.graphics.getWidth() / 2f, (Gdx.graphics.getHeight() + GameScreen.progressHeight) / 2f);
		// sub and scl change p itself, a fresh vector from onScreen; fraction 0.5 lands halfway
		// from the ship to the enemy.
		return ship.add(p.sub(ship).scl(fraction));
	}
	
	@Test
	public void railgunAChargedReleaseFiresAndDestroysAnAsteroid() throws Exception
	{
		playAlone("red", 0, Railgun.class);
		Asteroid asteroid = incoming(200);
		// Pressed halfway to the asteroid and held for 1.5 s, then released on the asteroid's
		// current place.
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
		// The ship first makes its own move; the tap comes only after it has started and then
		// stopped.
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
		// The row below the current one when it exists, else the one above; tiles are indexed
		// [x][y], and column x + 1 must exist.
		int row = y + 1 < tiles[x].length ? y + 1 : y - 1;
		tap((Actor) tiles[x + 1][row]);
		// Expected arrowType: row y + 1 gives 2, and row y - 1 gives 0.
		assertEquals(row - y + 1, (int) (Integer) field(tiles[x][row], "arrowType"));
		final int next = x + 1;
		waitFor("the ship to arrive", 8, new Callable<Boolean>()
		{
			@Override
			public Boolean call() throws Exception
			{
				// Arrived when the current tile is in the next column and the ship has stopped.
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
		// For each position the first word holding it is tapped, with 15 frames after; a position
		// that no word holds is skipped.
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
		// Position 1 first is out of order, so the damage stays at 2; after 60 frames the full
		// order 0 to 3 takes off one point.
		repairWords(Laser.class, 1);
		assertEquals(2, laser.getDamage());
		frames(60);
		tapWords(0, 1, 2, 3);
		frames(5);
		assertEquals(1, laser.getDamage());
		// A wrong tap and then back to the selectors: no new words come after the delay.
		frames(30);
		tapWords(1);
		tap(WordRepair.self.getModuleSelectorByClass(Laser.class));
		frames(60);
		assertEquals(0, GameRunner.<Array<Word>> field(WordRepair.self, "words").size);
	}
	
	@Test
	public void aRepairedStationStopsMalfunctioning() throws Exception
	{
		playAlone("eagle", 0, WordRepair.class);
		Module helm = module(Helm.class);
		send(Instruction.activateHazard(Warning.WarningType.Malfunction, Helm.class));
		// The hazard has set the helm's private malfunction flag within send's three frames.
		assertTrue((Boolean) field(helm, "malfunction"));
		repairWords(Helm.class, 0, 1, 2, 3);
		frames(5);
		assertEquals(0, helm.getHazards().size);
		assertFalse((Boolean) field(helm, "malfunction"));
	}
	
	@Test
	public void hyperDriveBondingTheTargetMoleculesWinsARedMission() throws Exception
	{
		final GameScreen screen = playAlone("red", 0, HyperDrive.class);
		// Up to 240 s of steps, stopping as soon as the game ends; each step is planned on the
		// render thread and then carried out with real input.
		long end = System.currentTimeMillis() + 240000;
		while (screen.inGame && System.currentTimeMillis() < end)
		{
			Atom[] step = call(new Callable<Atom[]>()
			{
				@Override
				public Atom[] call() throws Exception
				{
					return nextStep();
				}
			});
			if (step == null)
			{
				// Too few free atoms: the energy starts a flow of them, while it lasts.
				tap(screen.energyButton);
				frames(30);
			}
			else if (links(step[0]).contains(step[1], true))
				cut(step[0], step[1]);
			else
				bond(step[0], step[1]);
			frames(5);
		}
		assertTrue(screen.gameProgress >= screen.mission.gameLength);
		// The won mission is recorded in the user prefs under mission.red_0.
		assertTrue(Gdx.app.getPreferences("user prefs").getBoolean("mission.red_0"));
		GameRunner.backAfterTheGame();
	}
	
	static Array<Atom> links(Atom atom) throws Exception
	{
		return field(atom, "connections");
	}
	
	/**
	 * The next bond towards the target, built as its middle atom with the others bonded to it: a
	 * free atom and the middle one to bond, or two bonded atoms of no such part-built target, to
	 * cut. Null while too few atoms are free.
	 */
	static Atom[] nextStep() throws Exception
	{
		Array<Atom> target = ((Objective) field(HyperDrive.self, "objective")).currentMolecule.atoms;
		// The middle atom is the target atom with the most bonds, the first one on a tie; the
		// other atoms' types make up the outer list.
		Atom middle = target.first();
		for (Atom a : target)
			if (links(a).size > links(middle).size)
				middle = a;
		Array<Atom.AtomType> outer = new Array<Atom.AtomType>();
		for (Atom a : target)
			if (a != middle)
				outer.add(a.type);
		Atom built = null;
		Array<Atom> free = new Array<Atom>();
		for (Atom a : new Array<Atom>(AtomBox.self.activeAtoms))
		{
			if ((Boolean) field(a, "destroying"))
				continue;
			// Free atoms are collected; the first bonded atom that could be a middle becomes
			// built; any other bonded atom with more than one bond, or whose partner could not be
			// a middle, is cut from its first partner.
			if (links(a).size == 0)
				free.add(a);
			else if (built == null && partOf(a, middle.type, outer))
				built = a;
			else if (links(a).size > 1 || !partOf(links(a).first(), middle.type, outer))
				return new Atom[] {a, links(a).first()};
		}
		// Without a part-built middle, the first free atom of the middle type becomes one and
		// leaves the free list, so it is not offered as an outer atom.
		for (int i = 0; i < free.size; i++)
			if (built == null && free.get(i).type == middle.type)
				built = free.removeIndex(i);
		if (built == null)
			return null;
		// With outer B and C and a B already bonded to built, C is missing, and the first free C
		// is returned with built; nothing missing, or no free atom of a missing type, gives null.
		Array<Atom.AtomType> missing = new Array<Atom.AtomType>(outer);
		for (Atom a : links(built))
			missing.removeValue(a.type, true);
		for (Atom a : free)
			if (missing.contains(a.type, true))
				return new Atom[] {a, built};
		return null;
	}
	
	/**
	 * Whether the atom can be the target's middle one: of its type, with the atoms bonded to it
	 * each bonded to it alone and in the target.
	 */
	static boolean partOf(Atom middle, Atom.AtomType type, Array<Atom.AtomType> outer) throws Exception
	{
		// Each bonded atom must have this atom as its only bond and match a type still left in
		// outer, which is used up so duplicates count: outer B, B allows two B atoms but not
		// three. An atom with no bonds passes.
		if (middle.type != type)
			return false;
		Array<Atom.AtomType> left = new Array<Atom.AtomType>(outer);
		for (Atom a : links(middle))
			if (links(a).size > 1 || !left.removeValue(a.type, true))
				return false;
		return true;
	}
	
	/** Drags one atom beside another, to a side where no third atom is near enough to take the bond. */
	static void bond(final Atom from, final Atom to) throws Exception
	{
		final Vector2 offset = new Vector2();
		Vector2 p = middle(from);
		point(p.x, p.y);
		// The room check, the hit test and the press happen in one render-thread step, so they see
		// the same layout; with no room, or another actor on top, nothing is done and a later step
		// tries again.
		boolean held = call(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				Vector2 p = GameRunner.screenPoint(from, from.getWidth() / 2, from.getHeight() / 2);
				if (!roomBeside(from, to, offset) || actorAt(p) != from)
					return false;
				GameRunner.game.stage.touchDown((int) p.x, (int) p.y, 0, Buttons.LEFT);
				return true;
			}
		});
		if (!held)
			return;
		// The target point is read again four times as to may move, and only the real pointer
		// moves, with no drag events sent to the stage; the release comes at the last point.
		for (int i = 0; i < 4; i++)
		{
			p = call(new Callable<Vector2>()
			{
				@Override
				public Vector2 call()
				{
					return GameRunner.screenPoint(to, to.getWidth() / 2 + offset.x, to.getHeight() / 2 + offset.y);
				}
			});
			point(p.x, p.y);
		}
		touch(p.x, p.y, false);
	}
	
	/** Sets the offset from the atom to a side of it clear of every atom but the two, if there is one. */
	static boolean roomBeside(Atom from, Atom to, Vector2 offset)
	{
		// 18 directions 20 degrees apart, at 0.6 of to's width from its corner, which is 30 for
		// width 50; another atom within 1.5 of its own width of that point blocks the direction.
		// With none clear, offset is left at 340 degrees.
		for (int angle = 0; angle < 360; angle += 20)
		{
			offset.set(MathUtils.cosDeg(angle), MathUtils.sinDeg(angle)).scl(to.getWidth() * 0.6f);
			boolean clear = true;
			for (Atom a : AtomBox.self.activeAtoms)
				if (a != from && a != to && offset.dst(a.getX() - to.getX(), a.getY() - to.getY()) < a.getWidth() * 1.5f)
					clear = false;
			if (clear)
				return true;
		}
		return false;
	}
	
	/** The actor a touch at the screen point would reach. */
	static Actor actorAt(Vector2 screen)
	{
		// screenToStageCoordinates changes the vector it is given, hence the copy; hit respects
		// touchability.
		Vector2 s = GameRunner.game.stage.screenToStageCoordinates(screen.cpy());
		return GameRunner.game.stage.hit(s.x, s.y, true);
	}
	
	/** Swipes across the bond between two atoms, from a point of the box clear of atoms. */
	static void cut(final Atom a, final Atom b) throws Exception
	{
		Vector2[] swipe = call(new Callable<Vector2[]>()
		{
			@Override
			public Vector2[] call()
			{
				// The midpoint of the two centres, using a's size for both; across is the unit
				// perpendicular, so a at (0, 0) and b at (100, 0) give (0, -1).
				Vector2 middle = new Vector2(a.getX() + b.getX() + a.getWidth(), a.getY() + b.getY() + a.getHeight()).scl(0.5f);
				Vector2 across = new Vector2(b.getY() - a.getY(), a.getX() - b.getX()).nor();
				// Steps out from 20 to 390 along across until the point hits the box itself rather
				// than an atom, then swipes to the mirror point on the other side; if none is
				// found, the result is null and there is no swipe.
				for (float t = 20; t < 400; t += 10)
				{
					Vector2 start = GameRunner.screenPoint(AtomBox.self, middle.x + across.x * t, middle.y + across.y * t);
					if (actorAt(start) == AtomBox.self)
						return new Vector2[] {start, GameRunner.screenPoint(AtomBox.self, middle.x - across.x * t, middle.y - across.y * t)};
				}
				return null;
			}
		});
		if (swipe == null)
			return;
		// The swipe is a press followed by a release at the far point; touch moves the pointer
		// between them, with no drag events.
		touch(swipe[0].x, swipe[0].y, true);
		touch(swipe[1].x, swipe[1].y, false);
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

/*
 * Plays one full repair at the Carpentry station and checks that it takes exactly one damage off a
 * damaged station. The game starts once for the class. The test then damages the railgun twice and
 * selects it, so the puzzle appears. It searches for a solution on a copy of the outline's tile
 * grid: fit and fits look for open spots, cover marks cells as filled, empty checks that nothing
 * is left, and plan combines them. Finally place drags the two chosen pieces with simulated
 * touches, and the test checks the damage after each piece.
 */
package com.elvator.spaceheist.module.repair.carpentry;

import static com.elvator.spaceheist.GameRunner.call;
import static com.elvator.spaceheist.GameRunner.frames;
import static com.elvator.spaceheist.GameRunner.playAlone;
import static com.elvator.spaceheist.GameRunner.screenPoint;
import static com.elvator.spaceheist.GameRunner.send;
import static com.elvator.spaceheist.GameRunner.tap;
import static com.elvator.spaceheist.GameRunner.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.badlogic.gdx.math.Vector2;
import com.elvator.spaceheist.GameRunner;
import com.elvator.spaceheist.module.Module;
import com.elvator.spaceheist.module.repair.ModuleSelectorRepair;
import com.elvator.spaceheist.module.weapon.railgun.Railgun;
import com.elvator.spaceheist.net.Instruction;
import com.elvator.spaceheist.screens.game_screen.damage_stuff.DamageFlasher;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.concurrent.Callable;

public class CarpentryTest
{
	@BeforeClass
	public static void startGame() throws Exception
	{
		GameRunner.start();
	}
	
	/** Where shape s can lie on the open cells, or null. */
	static int[] fit(int[][] open, Shape s)
	{
		for (int x = 0; x < open.length; x++)
			for (int y = 0; y < open[0].length; y++)
				if (fits(open, s, x, y))
					return new int[] {x, y};
		return null;
	}
	
	/**
	 * A cell counts as open only when its value is above zero. Only the shape's filled cells are
	 * tested, so its empty cells may hang past the grid. Example: a 2-wide shape at x =
	 * open.length - 1 fails, because ix + x reaches open.length. Negative offsets are never
	 * tested, but fit and plan only pass values from zero up.
	 */
	static boolean fits(int[][] open, Shape s, int x, int y)
	{
		for (int ix = 0; ix < s.getShapeWidth(); ix++)
			for (int iy = 0; iy < s.getShapeHeight(); iy++)
				if (s.get(ix, iy) && (ix + x >= open.length || iy + y >= open[0].length || open[ix + x][iy + y] <= 0))
					return false;
		return true;
	}
	
	/**
	 * Returns a copy with the shape's filled cells set to zero and leaves open unchanged, so plan
	 * can try many placements from the same grid. The caller must have checked fits at (x, y)
	 * first; otherwise the write can go out of range.
	 */
	static int[][] cover(int[][] open, Shape s, int x, int y)
	{
		int[][] left = new int[open.length][];
		for (int i = 0; i < open.length; i++)
			left[i] = open[i].clone();
		for (int ix = 0; ix < s.getShapeWidth(); ix++)
			for (int iy = 0; iy < s.getShapeHeight(); iy++)
				if (s.get(ix, iy))
					left[ix + x][iy + y] = 0;
		return left;
	}
	
	/**
	 * True when no cell is above zero, which also holds for an empty grid.
	 */
	static boolean empty(int[][] open)
	{
		for (int[] column : open)
			for (int cell : column)
				if (cell > 0)
					return false;
		return true;
	}
	
	/** Two pieces and their places that cover the outline, as a player works it out. */
	static Object[] plan(Carpentry c)
	{
		// Tries every piece a at every spot where it fits. For each different piece b, it takes
		// only the first spot fit finds on what is left, and accepts the pair if that covers every
		// remaining cell. The result is {a, a's cell, b, b's cell}, or null when no pair works.
		Shape[] pieces = c.potentials.toArray(Shape.class);
		for (Shape a : pieces)
			for (int x = 0; x < c.target.tiles.length; x++)
				for (int y = 0; y < c.target.tiles[0].length; y++)
				{
					if (!fits(c.target.tiles, a, x, y))
						continue;
					int[][] left = cover(c.target.tiles, a, x, y);
					for (Shape b : pieces)
					{
						int[] at = b == a ? null : fit(left, b);
						if (at != null && empty(cover(left, b, at[0], at[1])))
							return new Object[] {a, new int[] {x, y}, b, at};
					}
				}
		return null;
	}
	
	/** Drags the piece by its middle until it lies at cell (x, y) of the outline. */
	static void place(final Carpentry c, final Shape s, final int[] at) throws Exception
	{
		// The start point is the piece's middle in its own coordinates. The end point is cell (x,
		// y) of the outline, scaled by its tileSize, plus half the piece's size. Example: at = {1,
		// 2}, tileSize 40 and a piece 80 by 40 give (40 + 40, 80 + 20) = (80, 100) on the outline.
		Vector2 from = call(new Callable<Vector2>()
		{
			@Override
			public Vector2 call()
			{
				return screenPoint(s, s.getWidth() / 2, s.getHeight() / 2);
			}
		});
		Vector2 to = call(new Callable<Vector2>()
		{
			@Override
			public Vector2 call() throws Exception
			{
				int size = GameRunner.field(c.target, "tileSize");
				return screenPoint(c.target, at[0] * size + s.getWidth() / 2, at[1] * size + s.getHeight() / 2);
			}
		});
		// Press, move, wait, release, then wait again: the frames between the steps let the drag
		// register and let the drop be handled before the next check reads the damage.
		touch(from.x, from.y, true);
		GameRunner.point(to.x, to.y);
		frames(3);
		touch(to.x, to.y, false);
		frames(3);
	}
	
	@Test
	public void coveringTheOutlineRepairsOneDamage() throws Exception
	{
		playAlone("red", 0, Carpentry.class);
		final Carpentry c = Carpentry.self;
		// Takes whichever of the first two repair selectors holds a Railgun.
		final Module railgun = call(new Callable<Module>()
		{
			@Override
			public Module call()
			{
				return c.selectors.get(0).module.getClass() == Railgun.class ? c.selectors.get(0).module : c.selectors.get(1).module;
			}
		});
		// Two damage is used so that one finished repair leaves a measurable 1.
		send(Instruction.damageModule(2, DamageFlasher.DamageCause.Ignore, railgun.getClassname()));
		for (ModuleSelectorRepair msr : c.selectors)
			if (msr.module == railgun)
				tap(msr);
		frames(30);
		Object[] plan = call(new Callable<Object[]>()
		{
			@Override
			public Object[] call()
			{
				return plan(c);
			}
		});
		assertNotNull("the pieces cover the outline", plan);
		place(c, (Shape) plan[0], (int[]) plan[1]);
		// After only one piece the damage is unchanged; the repair counts only once the whole
		// outline is covered.
		assertEquals(2, railgun.getDamage());
		place(c, (Shape) plan[2], (int[]) plan[3]);
		frames(5);
		assertEquals(1, railgun.getDamage());
	}
}

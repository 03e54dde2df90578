/*
 * Holds a segment as two Pair ends, each marked complete once it is set, and tests whether two
 * segments cross using orientation checks. Reset clears only the flags, so the old coordinates
 * stay but the line counts as incomplete until both ends are set again. Intersects and toString
 * both refuse incomplete lines.
 */
package com.elvator.utilities;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.elvator.spaceheist.Spaceheist;

/**
 * Line is a pair of pairs. If both components of the line have been set, it's considered to be complete.
 * Intersecting incomplete lines returns false, and outputs an error to the console.
 * 
 *
 */
public class Line
{

	// two pairs which define the line
	public Pair[] pairs = new Pair[2];
	boolean[] complete = new boolean[2];
	
	/**
	 * Creates a new line
	 */
	public Line()
	{
		// instantiate the pair array
		for (int i=0;i<pairs.length;i++) {
			pairs[i] = Pair.newInstance();
		}
	}
	
	/**
	 * Sets one end of the line
	 * 
	 * @param x
	 * @param y
	 * @param index
	 */
	public void setPair(float x, float y, int index) {
		// Index must be 0 or 1; any other value throws from the array access.
		pairs[index].x=x;
		pairs[index].y=y;
		complete[index]=true;
	}
	
	/**
	 * Resets the line to incomplete
	 */
	public void reset() {
		for (int i=0;i<pairs.length;i++) {
			complete[i]=false;
		}
	}
	
	/**
	 * Returns true if both ends of the line have been set
	 * 
	 * @return
	 */
	public boolean isComplete() {
		// check if both ends have been set
		for (boolean p : complete)
		{
			if (p==false) { return false; }
		}
		return true;
	}
	
	/**
	 * Returns true if a given line intersects with this one.
	 * 
	 * @param other
	 * @return
	 */
	public boolean intersects(Line other)
	{
		boolean result=true;

		// if either line is incomplete, return false
		if (!isComplete() || !other.isComplete()) {
			Spaceheist.self.log("error: intersecting incomplete lines");
			result=false;
		}
		else
		{ // the lines intersect only if each one's ends lie on opposite sides of the other
			// Example: for (0,0)-(2,2) against (0,2)-(2,0), the first line's ends give ccw false
			// and true against the second line. The reverse check also differs, so the result
			// stays true.
			if (ccw(pairs[0],other.pairs[0],other.pairs[1]) == ccw(pairs[1],other.pairs[0],other.pairs[1])
					|| ccw(pairs[0],pairs[1],other.pairs[0]) == ccw(pairs[0],pairs[1],other.pairs[1])) {
				result=false;
			}
		}
		return result;
	}
	
	private static boolean ccw(Pair a, Pair b, Pair c) {
		// True when a, b, c turn counter-clockwise; collinear points give false because the
		// comparison is strict.
		return (c.y-a.y)*(b.x-a.x) > (b.y-a.y)*(c.x-a.x);
	}
	
	@Override
	public String toString()
	{
		if (!isComplete())
		{
			return "incomplete line";
		}
		return pairs[0].x+"/"+pairs[0].y+":"+pairs[1].x+":"+pairs[1].y;
	}
	
	public void draw(Batch batch, float x, float y) {
		
		// The ends are treated as offsets, shifted by x and y and drawn two units thick.
		Draw.drawLine(batch, x+pairs[0].x, y+pairs[0].y, x+pairs[1].x, y+pairs[1].y, 2f);
		
	}

}

/*
 * Gives the straight-line distance from an actor's x, y position to a point.
 */
package com.elvator.utilities;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class SceneStuff
{

	public static float getDistance(Actor a, float x, float y)
	{
		float xDiff=a.getX()-x;
		float yDiff=a.getY()-y;
		return (float) Math.sqrt(xDiff*xDiff+yDiff*yDiff);
	}
	
}

/*
 * Tests whether a point lies inside an actor's unrotated, unscaled bounds by building its four
 * corners as a polygon. The point must use the same coordinate space as the actor's x and y.
 */
package com.elvator.ui;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

public class MouseStuff {

    public static boolean pointToActor(float pointX, float pointY, Actor test) {

        // Corners run counter-clockwise from the bottom-left, using position plus width and height
        // only.
        Array<Vector2> rect = new Array<>();
        rect.add(new Vector2(test.getX(), test.getY()));
        rect.add(new Vector2(test.getX() + test.getWidth(), test.getY()));
        rect.add(new Vector2(test.getX() + test.getWidth(), test.getY() + test.getHeight()));
        rect.add(new Vector2(test.getX(), test.getY() + test.getHeight()));

        return Intersector.isPointInPolygon(rect, new Vector2(pointX, pointY));
    }

}

/*
 * Static helpers that place enemies on the boundary of the largest area and move them in straight
 * lines toward the ship at the origin.
 */
package com.elvator.spaceheist.threat.external.movement;

import com.elvator.spaceheist.spacescape.Spacescape;
import com.elvator.spaceheist.threat.external.Enemy;
import com.elvator.utilities.Pair;

public class Movement {
    public static Pair getStartingPosition() {
        boolean changeX = true;
        int multiply = 1;
        // Start at one corner; half the time switch to the opposite corner and slide in the
        // negative direction, keeping the point on an edge.
        int x = -Spacescape.largestWidth/2;
        int y = -Spacescape.largestHeight/2;
        if(Math.random() > .5) {
            x += Spacescape.largestWidth;
            y += Spacescape.largestHeight;
            multiply = -1;
        }
        if(Math.random() > .5) {
            changeX = false;
        }
        if(changeX) {
            x = (int)(x + Math.random()*multiply*(Spacescape.largestWidth));
        } else {
            y = (int)(y + Math.random()*multiply*Spacescape.largestHeight);
        }
        return Pair.get(x, y);
    }

    //Goes till startPos hits ship at origin.
    public static void beeline(Enemy e, float startX, float startY, float amountMoved) {
        float distance = (float) Math.sqrt(startX * startX + startY * startY);
        // Fraction of the path left: start (300, 400) is 500 away, so after 250 ratio is .5,
        // giving (150, 200).
        float ratio = 1 - amountMoved/distance;
        // Position is still set after a crash, so a negative ratio lands past the origin.
        if(ratio <=0 ) {
            e.informCrashed();
        }
        e.setPosition(startX * ratio, startY * ratio);
    }
    //Moves towards the origin by a given ratio, 0<=timeTaken<=1.0
    public static void beelineRatio(Enemy e, float startX, float startY, float timeTaken) {
        e.setPosition((1 - timeTaken) * startX, (1 - timeTaken) * startY);
    }
}

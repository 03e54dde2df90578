/*
 * A layer-3 element with one fixed satellite picture, sized at the game scale.
 */
package com.elvator.spaceheist.spacescape.starscape.layer3;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.spacescape.starscape.ScapeElement;

public class Satellite extends ScapeElement {

    /**
     * Shared by all instances and loaded from the atlas when the class is first used.
     */
    static final TextureRegion pic = loadImage("satellite");

    public Satellite() {
        image = pic;
        setSize(image.getRegionWidth() * Spaceheist.SCALE, image.getRegionHeight() * Spaceheist.SCALE);
        setLayer(3);
    }
}

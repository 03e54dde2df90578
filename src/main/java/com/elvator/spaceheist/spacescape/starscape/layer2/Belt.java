/*
 * A layer-2 element showing one of two belt pictures, picked at random for each instance and sized
 * at the game scale.
 */
package com.elvator.spaceheist.spacescape.starscape.layer2;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.spacescape.starscape.ScapeElement;

public class Belt extends ScapeElement {

    /**
     * Shared by all instances and loaded from the atlas when the class is first used.
     */
    static final TextureRegion[] pic = {loadImage("belt0"), loadImage("belt1")};

    public Belt() {
        image = pic[(int) (Math.random() * pic.length)];
        setSize(image.getRegionWidth() * Spaceheist.SCALE, image.getRegionHeight() * Spaceheist.SCALE);
        setLayer(2);
    }

}

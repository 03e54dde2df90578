/*
 * A layer-2 asteroid element showing one of two pictures, picked at random for each instance and
 * sized at the game scale.
 */
package com.elvator.spaceheist.spacescape.starscape.layer2;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.spacescape.starscape.ScapeElement;

public class ScapeSteroid extends ScapeElement {

    /**
     * Shared by all instances and loaded from the atlas when the class is first used.
     */
    static final TextureRegion[] pic = {loadImage("asteroid0"), loadImage("asteroid1")};

    public ScapeSteroid() {
        image = pic[(int) (Math.random() * pic.length)];
        setSize(image.getRegionWidth() * Spaceheist.SCALE, image.getRegionHeight() * Spaceheist.SCALE);
        setLayer(2);
    }

}

/*
 * A layer-4 dust mote that, besides the moves Starscape gives its layer, moves an extra pixel left
 * every extraMoveDelay seconds in act. Each mote gets its own random rate.
 */
package com.elvator.spaceheist.spacescape.starscape.layer4;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.spacescape.starscape.ScapeElement;

public class Dust extends ScapeElement {

    static final TextureRegion pic = loadImage("dust");
    /**
     * Seconds per extra pixel, between 1/101 and 1.
     */
    float extraMoveDelay;
    float accumulator = 0;

    public Dust() {
        image = pic;
        setSize(image.getRegionWidth() * Spaceheist.SCALE, image.getRegionHeight() * Spaceheist.SCALE);
        setLayer(4);
        // The y set here is replaced when Starscape.addElement calls setupPosition.
        reset();
    }

    @Override
    public void act(float delta) {
        accumulator += delta;
        // The loop makes several moves on a long frame. With a delay of 0.02 and a delta of 0.05,
        // it makes two moves and carries 0.01 over.
        while (accumulator > extraMoveDelay) {
            accumulator -= extraMoveDelay;
            moveAcross();
        }
        super.act(delta);
    }

    @Override
    public void reset() {
        super.reset();
        // A delay of 1/(1..101) seconds; e.g. random 0.49 gives 1/50 = 0.02 s per extra pixel.
        extraMoveDelay = (float) (1f + Math.random() * 100);
        extraMoveDelay = 1f / extraMoveDelay;
        setY((float)(Math.random() * Gdx.graphics.getHeight()));
    }
}

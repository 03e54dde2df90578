package com.elvator.spaceheist.spacescape;

import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * The current GameScreen module draws through this after the actors and before the over-particles.
 */
public interface SpaceItems {

    /**
     * Draws the items into the Spacescape. Called from Spacescape's draw, while the batch
     * is translated so that (0,0) is the Spacescape's centre.
     */
    public void drawSpaceItems(Batch batch);
}

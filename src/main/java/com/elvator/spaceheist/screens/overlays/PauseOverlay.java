/*
 * Draws the pause screen: an 80% black layer over the whole screen with two half-transparent white
 * bars in the middle.
 */
package com.elvator.spaceheist.screens.overlays;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.utilities.Draw;

public class PauseOverlay extends Actor {
    private static final int PAUSE_RECT_WIDTH = 35 * Spaceheist.SCALE;
    private static final int PAUSE_RECT_HEIGHT = 95 * Spaceheist.SCALE;
    private static final int PAUSE_GAP = Spaceheist.SCALE * 15;

    public PauseOverlay() {
        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(0, 0, 0, 0.8f);
        Draw.fillRectangle(batch, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        batch.setColor(1, 1, 1, 0.5f);

        // Each bar sits PAUSE_GAP from the centre line, with the left bar ending there and the
        // right bar starting there, so the bars are 2*PAUSE_GAP apart; with SCALE 2 that leaves 60
        // pixels between two 70-pixel-wide bars.
        Draw.fillRectangle(batch, Gdx.graphics.getWidth() / 2 - PAUSE_GAP - PAUSE_RECT_WIDTH, (Gdx.graphics.getHeight() - PAUSE_RECT_HEIGHT) / 2, PAUSE_RECT_WIDTH, PAUSE_RECT_HEIGHT);
        Draw.fillRectangle(batch, Gdx.graphics.getWidth() / 2 + PAUSE_GAP, (Gdx.graphics.getHeight() - PAUSE_RECT_HEIGHT) / 2, PAUSE_RECT_WIDTH, PAUSE_RECT_HEIGHT);
    }
}

/*
 * Shows a crown that is centred horizontally and bobs up and down on a sine of the game's tick
 * count, and raises one of two alerts when touched. setMega picks both which texture is drawn,
 * PARTIAL or FULL, and which alert a touch shows.
 */
package com.elvator.spaceheist.screens.lobby_screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.screens.overlays.Overlays;
import com.elvator.utilities.Draw;
import com.elvator.utilities.Strings;

/**
 * A floating crown which shows an alert when touched; the full crown is shown once all missions are completed.
 */
public class Crown extends Actor {
    static final float FREQ = 1.7f;
    public static final TextureRegion PARTIAL = Spaceheist.atlas.findRegion("ship/crown");
    public static final TextureRegion FULL = Spaceheist.atlas.findRegion("ship/crown_all");
    static final float MAG = Spaceheist.SCALE * 5;
    private boolean mega = false;
    /**
     * These are the resting corner, set once in the constructor from the screen size; act offsets
     * only the y.
     */
    float startX, startY;

    public Crown() {
        this.setSize(50 * Spaceheist.SCALE, 50 * Spaceheist.SCALE);
        startX = Gdx.graphics.getWidth() / 2 - this.getWidth() / 2;
        startY = Gdx.graphics.getHeight() / 2 - this.getHeight() / 2;
        this.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (!mega)
                    Overlays.get().showAlert(Strings.get("game.Crown1"));
                else
                    Overlays.get().showAlert(Strings.get("game.Crown2"));
                // Returning false leaves the touch unclaimed, so this listener gets no later
                // events of the same touch.
                return false;
            }
        });
    }

    void setMega(boolean haveCompletedAll) {
        this.mega = haveCompletedAll;
    }

    @Override
    public void act(final float delta) {
        super.act(delta);
        // The sine swings the crown by MAG either side of a point 50 scaled pixels above startY.
        // With SCALE 2 that is between 90 and 110 above it.
        this.setPosition(startX, startY + (float) Math.sin(1000 + Spaceheist.self.ticks * FREQ) * MAG + 50 * Spaceheist.SCALE);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        Draw.drawCenteredScaled(batch, mega ? FULL : PARTIAL, getX() + getWidth() / 2, getY() + getHeight() / 2);
    }

}

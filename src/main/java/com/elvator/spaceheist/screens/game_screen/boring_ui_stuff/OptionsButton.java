/*
 * Shows the options button on the right-hand panel: a holder, a background and a centred icon.
 * Pressing it opens the options overlay and plays the select sound.
 */
package com.elvator.spaceheist.screens.game_screen.boring_ui_stuff;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.screens.overlays.Overlays;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.sound.Sounds;

public class OptionsButton extends Actor {

    private static final TextureRegion bg_t = Spaceheist.atlas.findRegion("gameui/right/option_bg");
    private static final TextureRegion holder_t = Spaceheist.atlas.findRegion("gameui/right/option_holder");
    private static final TextureRegion options_t = Spaceheist.atlas.findRegion("gameui/right/option_icon");
    public static final int WIDTH = Spaceheist.SCALE * 62;
    public static final int PADDING = Spaceheist.SCALE * 15;


    public OptionsButton() {
        setSize(WIDTH, Spaceheist.SCALE * 77);
        // Stopping the event keeps actors under or behind the button from also handling the press.
        this.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Overlays.get().showOptions();
                event.stop();
                Sounds.playSound(Sounds.SELECT);
                // Returning false means this listener gets no later drag or touchUp for the press.
                return false;
            }
        });

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Resets any tint left on the batch by earlier drawing.
        batch.setColor(Colours._white);

        int s = Spaceheist.SCALE;
        Draw.drawScaled(batch, holder_t, getX(), getY());
        // The background sits 7 scaled units above the holder's base.
        Draw.drawScaled(batch, bg_t, getX(), getY() + 7 * s);
        // Half the size difference in texels, scaled, centres the icon in the background.
        float x = ((bg_t.getRegionWidth()-options_t.getRegionWidth())*s)/2;
        float y = ((bg_t.getRegionHeight()-options_t.getRegionHeight())*s)/2;
        Draw.drawScaled(batch, options_t, getX() + x, getY() + 7 * s + y);


    }


}

/*
 * Draws a help button sized to its holder image, with a background inset by 4 scaled pixels and
 * the help icon centred in the holder.
 */
package com.elvator.spaceheist.screens.game_screen.boring_ui_stuff;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.utilities.Draw;

public class HelpButton extends Actor {
    private static TextureRegion holder_t = Spaceheist.atlas.findRegion("gameui/right/help_holder");
    private static TextureRegion bg_t = Spaceheist.atlas.findRegion("gameui/right/help_bg");
    private static TextureRegion help_t = Spaceheist.atlas.findRegion("gameui/right/help_icon");

    public HelpButton(){
        setSize(holder_t.getRegionWidth() * Spaceheist.SCALE, holder_t.getRegionHeight() * Spaceheist.SCALE);
    }


    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        int s = Spaceheist.SCALE;
        Draw.drawScaled(batch, holder_t, getX(), getY());
        Draw.drawScaled(batch, bg_t, getX() + s * 4,getY() + s * 4);
        // The centring offsets are worked out in scaled units from the difference in width and
        // height between the holder and icon regions.
        float x = (holder_t.getRegionWidth() - help_t.getRegionWidth()) * s/2;
        float y = (holder_t.getRegionHeight() - help_t.getRegionHeight()) * s /2;
        Draw.drawScaled(batch, help_t, getX() + x, getY() + y);

    }
}

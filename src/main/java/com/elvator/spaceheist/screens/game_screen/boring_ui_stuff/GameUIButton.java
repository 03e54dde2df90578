/*
 * Draws a right-side UI button: a holder, a background that switches to an active version when
 * active is set, and an optional outline. Any children are drawn on top.
 */
package com.elvator.spaceheist.screens.game_screen.boring_ui_stuff;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;

public class GameUIButton extends Group {
    private static TextureRegion t_holder = Spaceheist.atlas.findRegion("gameui/right_holder");
    protected static TextureRegion t_bg = Spaceheist.atlas.findRegion("gameui/right_bg_inactive");
    private static TextureRegion t_bg_active = Spaceheist.atlas.findRegion("gameui/right_bg_active");
    private static TextureRegion t_outline = Spaceheist.atlas.findRegion("gameui/right_outline");

    public boolean active = false;
    public boolean outline = false;

    public GameUIButton(){
        setSize(Spaceheist.SCALE * 62, Spaceheist.SCALE * 69);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // draw bg and holder


        int offset = Spaceheist.SCALE * 3;
        batch.setColor(Colours._white);
        // The holder is right-aligned to the button and pushed 3 scaled pixels past its right
        // edge.
        Draw.drawScaled(batch, t_holder, getX() + getWidth() - t_holder.getRegionWidth() * Spaceheist.SCALE + offset, getY());

        TextureRegion bg;
        if (active){
            bg = t_bg_active;
        }else {
            bg =t_bg;
        }
        // The background sits 7 scaled pixels above the bottom, leaving room for the holder below.
        Draw.drawScaled(batch, bg, getX(), getY() + Spaceheist.SCALE * 7);

        if (outline) {
            // The outline starts 2 scaled pixels left of and below the button so that it frames
            // the background.
            Draw.drawScaled(batch, t_outline, getX() - Spaceheist.SCALE * 2, getY() - Spaceheist.SCALE * 2);
        }


        super.draw(batch, parentAlpha);
    }
}

/*
 * Draws a button with a column of skull icons down each side, as many as setSkulls gives, spaced
 * evenly over the button's height.
 */
package com.elvator.spaceheist.screens.lobby_screen;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.ui.Button;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;

public class DifficultyButton extends Button {
    private static TextureRegion skull = Spaceheist.atlas.findRegion("icon/skull");
    private static final int skullOffset = 3 * Spaceheist.SCALE;

    private int skulls;

    public DifficultyButton(String str, int id) {
        super(str, id);
    }

    public void setSkulls(int i) {
        this.skulls = i;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        batch.setColor(Colours._white);
        // This gives equal gaps above, between and below the skulls. Height 40 with two skulls
        // drawn 10 high leaves (40-20)/3, about 6.7, so they sit at 6.7 and 23.3. With no skulls
        // the loop draws nothing.
        float skullGap = (getHeight() - skulls * skull.getRegionHeight() * Spaceheist.SCALE) / (skulls + 1);
        float skullY = skullGap;
        for (int i = 0; i < skulls; i++) {
            Draw.drawScaled(
                    batch, skull, getX() + skullOffset, getY() + skullY
            );
            Draw.drawScaled(
                    batch, skull, getX() + getWidth() - skull.getRegionWidth() * Spaceheist.SCALE - skullOffset, getY() + skullY
            );
            skullY += skull.getRegionHeight() * Spaceheist.SCALE + skullGap;
        }
    }
}

/*
 * A Flasher fixed as a square of size 40·SCALE at the origin. It replaces the base drawing with a
 * plus sign, an energy icon, or both, each tinted by the flasher's fading alpha. The caller must
 * position it and call flash to make it visible.
 */
package com.elvator.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.screens.game_screen.boring_ui_stuff.EnergyButton;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;

public class PlusFlasher extends Flasher {
    private static final int size = 40*Spaceheist.SCALE;
    /**
     * Bar thickness is a tenth of the side: 40·SCALE/10 = 4·SCALE.
     */
    private float lineWidth = size/10.0f;
    private boolean showPlus;
    private boolean showEnergon;
    public PlusFlasher(boolean showPlus, boolean showEnergon){
        // Uses the base defaults for colour, fill mode and fade time, though only the inherited
        // alpha matters for this draw.
        super(0,0,size,size);
        this.showPlus = showPlus;
        this.showEnergon = showEnergon;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        if(showPlus) {
            Draw.setBatchColour(batch, Colours.energy_3, getColor().a);

            // The vertical bar is centred horizontally; the next line adds the horizontal bar
            // centred vertically, which together make the plus.
            Draw.fillRectangle(batch, getX() + getWidth() / 2.0f - lineWidth / 2.0f, getY(), lineWidth, getHeight());
            Draw.fillRectangle(batch, getX(), getY() + getHeight() / 2.0f - lineWidth / 2.0f, getWidth(), lineWidth);
        }
        if(showEnergon) {
            Draw.setBatchColour(batch, Colours._white,getColor().a);
            // The icon is centred on the square, on top of the plus when both are shown.
            Draw.drawCenteredScaled(batch,EnergyButton.t_iconActive,getX()+getWidth()/2.0f,getY()+getHeight()/2.0f);
        }
    }
}

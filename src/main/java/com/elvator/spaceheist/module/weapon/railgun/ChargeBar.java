/*
 * Draws the railgun's vertical charge meter. It paints an underlay image, then three stacked
 * rectangles whose height is proportional to the stored charge, then an overlay image, then a tick
 * line for each whole charge reached. Railgun pushes the charge in through setCharge every game
 * tick. While Railgun.self.pickingBoost is set, the bar is filled completely in the energy colour
 * and the ticks are hidden.
 */
package com.elvator.spaceheist.module.weapon.railgun;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.module.Module;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;

public class ChargeBar extends Actor {
    static final int X_GAP = Spaceheist.SCALE * 4;
    static final int Y_GAP = Spaceheist.SCALE * 5;

    static final TextureRegion OVERLAY = Module.loadImage(Railgun.class, "progress_overlay");
    static final TextureRegion UNDERLAY = Module.loadImage(Railgun.class, "progress_underlay");

    float charge;

    public ChargeBar() {
        // The actor covers only the inner fill area: the scaled overlay size minus one gap on each
        // side. Both images are therefore drawn shifted outward by the gaps.
        this.setSize(OVERLAY.getRegionWidth() * Spaceheist.SCALE - X_GAP * 2, OVERLAY.getRegionHeight() * Spaceheist.SCALE - Y_GAP * 2);
    }

    void setCharge(float charges) {
        this.charge = charges;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(Colours._white);

        Draw.drawScaled(batch, UNDERLAY, getX() - X_GAP, getY() - Y_GAP);


        // Charge runs from 0 to MAXIMUM_CHARGES (3), so a charge of 1.5 fills half the height.
        float visualProgress = (getHeight() * charge / Railgun.MAXIMUM_CHARGES);
        if (Railgun.self.pickingBoost) {
            visualProgress = getHeight();
        }
        batch.setColor(Colours.orange_0);
        Draw.fillRectangle(batch, getX(), getY(), getWidth(), visualProgress);
        batch.setColor(Colours.orange_1);
        if (Railgun.self.pickingBoost) {
            batch.setColor(Colours.energy_2);
        }
        // Inset by one scaled pixel on every side and drawn over the outer fill, so the outer
        // colour shows as a border.
        Draw.fillRectangle(batch, getX() + Spaceheist.SCALE * 1, getY() + Spaceheist.SCALE * 1, getWidth() - Spaceheist.SCALE * 2, visualProgress - Spaceheist.SCALE * 2);
        batch.setColor(Colours.orange_2);
        // One-pixel line along the current fill level, marking the top edge.
        Draw.fillRectangle(batch, getX(), getY() + visualProgress - Spaceheist.SCALE * 1, getWidth(), Spaceheist.SCALE * 1);

        batch.setColor(Colours._white);
        Draw.drawScaled(batch, OVERLAY, getX() - X_GAP, getY() - Y_GAP);

        if (!Railgun.self.pickingBoost) {
            batch.setColor(Colours.orange_2);
            // Draws a line for charge levels 1 and 2 once reached. Each line extends Y_GAP past
            // both sides of the bar.
            for (int i = 1; i <= 2; i++) {
                if (charge >= i) {
                    Draw.fillRectangle(batch, getX() - Y_GAP, getY() + (i * 51 - 2) * Spaceheist.SCALE, getWidth() + Y_GAP * 2, Spaceheist.SCALE * 1);
                }
            }
        }
    }
}

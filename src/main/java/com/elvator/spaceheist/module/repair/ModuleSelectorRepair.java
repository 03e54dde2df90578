/*
 * Draws one module's selector tile: a plain or active background, then, when a module is set, its
 * icon, three damage pips, a pulsing stack of hazard icons and the child flasher.
 * setOriginalPosition lays the tile out in a row and records that spot in originalX/originalY.
 * move then animates the tile relative to that recorded spot, so setOriginalPosition must run
 * before move(Away) or move(Back) gives a sensible target.
 */
package com.elvator.spaceheist.module.repair;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.module.Module;
import com.elvator.spaceheist.module.repair.word_repair.WordRepair;
import com.elvator.spaceheist.threat.Warning;
import com.elvator.ui.Flasher;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;

public class ModuleSelectorRepair extends Group {

    public enum MoveTarget {
        Away,
        Back,
        Center
    }

    //how long it takes for the animation to move the selector back and forward.
    private static final float MOVE_ANIM_TIME = 0.31f;

    //How long it takes for the selector to fade
    private static final float ALPHA_ANIM_TIME = 0.2f;

    /**
     * Alpha the tile fades to when sent Away; Back and Center restore full alpha.
     */
    private static final float ALPHA_FADE_LEVEL = 0.5f;

    public static final TextureRegion BACKGROUND_IMAGE = Module.loadImage(WordRepair.class, "selector_background");
    public static final TextureRegion BACKGROUND_IMAGE_ACTIVE = Module.loadImage(WordRepair.class, "selector_background_active");

    public static TextureRegion DAMAGED = Module.loadImage(WordRepair.class, "damaged");
    public static TextureRegion UNDAMAGED = Module.loadImage(WordRepair.class, "undamaged");

    /**
     * Pixel size at selector scale 1; setup multiplies these by the selector's own scale.
     */
    public static final int BASE_WIDTH = BACKGROUND_IMAGE.getRegionWidth() * Spaceheist.SCALE;
    public static final int BASE_HEIGHT = BACKGROUND_IMAGE.getRegionHeight() * Spaceheist.SCALE;

    //Gap between the modules when in the large size
    public static final int GAP = (Spaceheist.SCALE * 64) + (Spaceheist.SCALE * 10);

    public static final int BIG_SCALE = 1;

    /**
     * Multiplies the group size and every draw scale; it is assigned before setup because setup
     * reads it.
     */
    int scale = 1;

    //Whether the selector is drawn with the active background
    boolean highlighted;

    public Module module;

    //Set by setOriginalPosition. We move to and from this position when moving the modules
    public float originalX;
    public float originalY;


    private final Flasher flasher;

    public ModuleSelectorRepair(Module m, int scale) {
        this.scale = scale;
        // Sizing must come before the flasher is created, because the flasher takes
        // getWidth/getHeight and would otherwise cover a zero-sized area.
        setup(m);
        flasher = new Flasher(0, 0, getWidth(), getHeight(), Colours.green_2);
        addActor(flasher);
    }

    public ModuleSelectorRepair(Module m) {
        this(m, BIG_SCALE);
    }


    /**
     * This just sets the position, but it also does a little thing to make the digaram look nice
     */
    public void setOriginalPosition(int index, int total, int y) {
        // Centres a row of total tiles, GAP apart, on MODULE_WIDTH/2: with total 3, index 0 sits
        // at W/2 - GAP, index 1 at W/2 and index 2 at W/2 + GAP.
        int x = Module.MODULE_WIDTH / 2 - ((GAP * (total - 1)) / 2);
        x += GAP * index;
        // x is the tile's centre, so half the width is subtracted to get its left edge.
        setPosition(x - (getWidth() / 2), y);

        originalX = getX();
        originalY = getY();
    }

    private void setup(Module m) {
        module = m;
        setSize(BASE_WIDTH * scale, BASE_HEIGHT * scale);
    }

    public void setModule(Module m) {
        this.module = m;
    }

    /**
     * Animates the selector to the given target, fading it to the matching alpha.
     */
    public void move(MoveTarget target) {
        // Cancels any running fade or move so the new target does not compete with earlier
        // actions.
        clearActions();

        float toX = 0;
        float toY = 0;
        float toAlpha = 0;

        switch (target) {
            case Away:
                toX = originalX;
                // Away keeps the column but moves above the module area, whatever the original
                // height.
                toY = Module.MODULE_HEIGHT + Spaceheist.SCALE * 100;
                toAlpha = ALPHA_FADE_LEVEL;
                break;
            case Back:
                toX = originalX;
                toY = originalY;
                toAlpha = 1f;
                break;
            case Center:
                toX = Module.MODULE_WIDTH / 2 - (getWidth() / 2);
                toY = originalY;
                toAlpha = 1f;
                break;
        }

        // The two actions run side by side, so the fade finishes at 0.2s while the swing move runs
        // on to 0.31s.
        addAction(Actions.alpha(toAlpha, ALPHA_ANIM_TIME));
        addAction(Actions.moveTo(toX, toY, MOVE_ANIM_TIME, Interpolation.swing));
    }


    /**
     * When set he selector highlights the module.
     */
    public void setHighlight(boolean on) {
        highlighted = on;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Resets the colour, at the selector's own alpha, because the hazard loop leaves the batch
        // at a pulsing alpha.
        batch.setColor(1, 1, 1, getColor().a * parentAlpha);

        Draw.drawScaled(batch, highlighted ? BACKGROUND_IMAGE_ACTIVE : BACKGROUND_IMAGE, getX(), getY(), Spaceheist.SCALE * scale, Spaceheist.SCALE * scale);

        // Without a module only the background is drawn, and the flasher child is skipped too,
        // since super.draw is inside this block.
        if (module != null) {
            batch.setColor(1, 1, 1, getColor().a * parentAlpha);
            // Centred horizontally using half the icon's region width times both scale factors,
            // and raised 20 scaled units from the bottom edge.
            Draw.drawScaled(batch, module.getIcon(),
                    (int) (getX() + (getWidth() / 2f) - ((module.getIcon().getRegionWidth() / 2) * Spaceheist.SCALE * scale)),
                    (int) (getY() + (scale * 20 * Spaceheist.SCALE)),
                    Spaceheist.SCALE * scale, Spaceheist.SCALE * scale);

            batch.setColor(1, 1, 1, getColor().a * parentAlpha);
            int damage = module.getDamage();

            int gap = (Spaceheist.SCALE * 2) * scale;
            // Splits the width inside the side gaps into three columns, rounded up: a width of 100
            // with a gap of 4 gives ceil(92/3) = 31.
            int dmgWidth = (int) Math.ceil(((getWidth() - gap * 2)) / 3f);

            for (int i = 0; i < 3; i++) {
                // Pip i shows damaged while damage > i, so damage 2 draws two damaged pips and one
                // undamaged pip, and any damage from 3 up fills all three.
                Draw.drawScaled(batch, damage > i ? DAMAGED : UNDAMAGED, (int) (getX() + gap + (dmgWidth * i)), getY() + gap, Spaceheist.SCALE * scale, Spaceheist.SCALE * scale);
            }

            //Draw the warnings
            for (int i = 0; i < module.getHazards().size; i++) {

                // (sin + 1) / 4 runs from 0 to 0.5, so the hazard alpha pulses between 0.5 and 1.0
                // of the tile's own alpha.
                batch.setColor(1, 1, 1, (0.5f + (float) ( (Math.sin(Spaceheist.self.ticks * 4) + 1) / 4)) * getColor().a * parentAlpha);

                TextureRegion hazardPic = null;

                switch (module.getHazards().get(i).getType()) {
                    case Fire:
                        hazardPic = Warning.WarningType.Fire.hazardPic;
                        break;
                    case Malfunction:
                        hazardPic = Warning.WarningType.Malfunction.hazardPic;
                        break;
                    case Lock:
                        hazardPic = Warning.WarningType.Lock.hazardPic;
                }

                // The first hazard sits at two thirds of the height, and each later one is drawn
                // 10 scaled units lower.
                Draw.drawCenteredScaled(batch, hazardPic,
                                        (int) (getX() + (getWidth() / 2f)),
                                        (int) (getY() + (getHeight() / 3f * 2f) - (Spaceheist.SCALE * i * 10 * scale)),
                                        Spaceheist.SCALE * scale, Spaceheist.SCALE * scale);
            }

            // Children are drawn last so the flasher overlays the tile.
            super.draw(batch, parentAlpha);
        }
    }

    public void flash(){
        flasher.flash();
    }

}

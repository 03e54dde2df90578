/*
 * Pulsing orange highlight for the tutorial, drawn either as a rectangle outline added as a child
 * of a group or as a rotated arrow placed beside a group. Each moveTo call reparents the actor and
 * sets box, which chooses the shape that draw renders.
 */
package com.elvator.spaceheist.mission.tutorial;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;

public class Glowey extends Actor {
    static final float freq = 4;
    static final int border = Advice.BORDER_GAP;
    public static final TextureRegion arrow = Spaceheist.atlas.findRegion("icon/arrow");

    float angle;
    boolean box;

    public void moveTo(Group parent) {
        box = true;

        // Passing null detaches the highlight entirely.
        if (parent == null) remove();
        else {
            // Advice leaves a BORDER_GAP ring around its dark fill, so the outline matches its
            // bounds. Other groups get the outline drawn one border width outside every edge.
            if (parent instanceof Advice) {
                setSize(parent.getWidth(), parent.getHeight());
                setPosition(0, 0);
            }
            else {
                setSize(parent.getWidth() + border * 2, parent.getHeight() + border * 2);
                setPosition(-border, -border);
            }

            // Disabled so the highlight does not take touches meant for the group it covers.
            setTouchable(Touchable.disabled);
            parent.addActor(this);
        }
    }

    public void moveTo(Group parent, int align) {
        int dx = 0, dy = 0;
        // Only right and bottom set a direction. Other aligns leave (0,0), for which atan2 gives 0
        // and the arrow sits at the group's centre.
        switch (align) {
            case Align.right:
                dx = 1;
                break;

            case Align.bottom:
                dy = -1;
                break;
        }

        // Right gives 0 rad and bottom gives −π/2.
        angle = (float)Math.atan2(dy, dx);

        float gap = arrow.getRegionWidth() * Spaceheist.SCALE;
        // Added as a sibling of the target, so the target's own x and y are in the arrow's
        // coordinate space.
        parent.getParent().addActor(this);
        // Moves the arrow centre along the direction by half the target's size plus one arrow
        // width.
        setPosition(parent.getX(Align.center) + dx * (parent.getWidth() / 2 + gap),
                parent.getY(Align.center) + dy * (parent.getHeight() / 2 + gap));

        box = false;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Alpha pulses between 0.33 and 1 at freq radians per tick unit.
        Colours.setBatchColour(batch, Colours.orange_0,
                0.33f + (float)((Math.sin(Spaceheist.self.ticks * freq) + 1) / 3));

        if (box) Draw.drawRectangle(batch, getX(), getY(), getWidth(), getHeight(), border);
        else Draw.drawCenteredRotatedScaled(batch, arrow, getX(), getY(),
                Spaceheist.SCALE, Spaceheist.SCALE, angle);
    }
}

/*
 * Draws a right-angled, three-segment connector between anchor points on the edges of two actors.
 * refresh reads both actors' current bounds and stores integer anchor points, and draw uses only
 * those cached points. If either actor moves, refresh must be called again or the line stays where
 * it was. A line is drawn only when both sides are vertical edges (Top/Bot) or both are horizontal
 * edges (Left/Right); a mixed pair draws nothing. setActive switches between a light and a dark
 * turquoise.
 */
package com.elvator.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.screens.game_screen.boring_ui_stuff.ProgressBar;
import com.elvator.utilities.Draw;

public class EricLine extends Actor {

    /**
     * Anchor points cached by refresh, in the same coordinate space as the two actors' positions.
     */
    int fromX, toX, fromY, toY;
    Actor from, to;
    Side fromSide, toSide;
    /**
     * Each offset slides its anchor along the edge: sideways for Top/Bot, up or down for
     * Left/Right.
     */
    int fromOffset, toOffset;

    boolean active;

    public EricLine(Actor from, Side fromConnection, Actor to, Side toConnection) {
        setup(from, fromConnection, 0, to, toConnection, 0);
    }

    public EricLine(Actor from, Side fromConnection, int fromOffset, Actor to, Side toConnection, int toOffset) {
        setup(from, fromConnection, fromOffset, to, toConnection, toOffset);
    }

    /**
     * refresh runs here, so the anchors match the actors' positions at construction time. The line
     * ignores touches and starts in the dark, inactive colour.
     */
    void setup(Actor from, Side fromConnection, int fromOffset, Actor to, Side toConnection, int toOffset) {
        this.from = from;
        fromSide = fromConnection;
        this.fromOffset = fromOffset;
        this.to = to;
        toSide = toConnection;
        this.toOffset = toOffset;
        refresh();
        setTouchable(Touchable.disabled);
        setActive(false);
    }

    /**
     * Example: from is at x=100 with width 50, fromSide is Top and fromOffset is 10, so fromX =
     * 125 + 10 = 135 and fromY is the actor's top edge. The float-to-int casts truncate fractional
     * positions.
     */
    public void refresh() {
        fromX = (int) getActorConnectionX(from, fromSide);
        fromY = (int) getActorConnectionY(from, fromSide);
        toX = (int) getActorConnectionX(to, toSide);
        toY = (int) getActorConnectionY(to, toSide);

        switch (fromSide) {
            case Bot:
            case Top:
                fromX += fromOffset;
                break;
            case Right:
            case Left:
                fromY += fromOffset;
                break;
        }

        switch (toSide) {
            case Bot:
            case Top:
                toX += toOffset;
                break;
            case Right:
            case Left:
                toY += toOffset;
                break;
        }
    }

    /**
     * Left and Right give the matching vertical edge; Top and Bot give the horizontal centre. Top
     * and Bot share the default branch.
     */
    static float getActorConnectionX(Actor a, Side s) {
        float result;
        switch (s) {
            case Right:
                result = a.getX() + a.getWidth();
                break;
            case Left:
                result = a.getX();
                break;
            default:
            case Top:
            case Bot:
                result = a.getX(Align.center);
                break;
        }
        return result;
    }

    /**
     * Left and Right give the vertical centre; Top gives the top edge and Bot (the default) the
     * bottom edge.
     */
    static float getActorConnectionY(Actor a, Side s) {
        float result;
        switch (s) {
            case Right:
            case Left:
                result = a.getY(Align.center);
                break;
            case Top:
                result = a.getY() + a.getHeight();
                break;
            default:
            case Bot:
                result = a.getY();
                break;
        }
        return result;
    }

    /**
     * An active line is brought to the front, so its light colour is drawn over dark sibling
     * lines.
     */
    public void setActive(boolean active) {
        if (active) {
            setColor(ProgressBar.turquoiseLight);
            toFront();
        } else
            setColor(ProgressBar.turquoiseDark);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        batch.setColor(getColor());
        // Runs vertically to the halfway height, across, then vertically into the target. With
        // fromY=0 and toY=101, integer division gives midY=50.
        if ((fromSide == Side.Bot || fromSide == Side.Top) && (toSide == Side.Bot || toSide == Side.Top)) {
            int midY = fromY + (toY - fromY) / 2;
            Draw.drawLine(batch, fromX, fromY, fromX, midY, Spaceheist.SCALE);
            Draw.drawLine(batch, fromX, midY, toX, midY, Spaceheist.SCALE);
            Draw.drawLine(batch, toX, midY, toX, toY, Spaceheist.SCALE);
        }
        // Horizontal counterpart: runs across to the halfway x, vertically, then across into the
        // target.
        if ((fromSide == Side.Left || fromSide == Side.Right) && (toSide == Side.Left || toSide == Side.Right)) {
            int midX = fromX + (toX - fromX) / 2;
            Draw.drawLine(batch, fromX, fromY, midX, fromY, Spaceheist.SCALE);
            Draw.drawLine(batch, midX, fromY, midX, toY, Spaceheist.SCALE);
            Draw.drawLine(batch, midX, toY, toX, toY, Spaceheist.SCALE);
        }
    }

    public enum Side
    {
        Left, Right, Top, Bot
    }

}

/*
 * Shows a rectangle that is invisible until flash is called, then fades its alpha from a start
 * value to zero over time with pow2 easing. The drawn colour is kept in col, separate from the
 * actor colour, and only the actor colour's alpha is used. A positive lineWidth draws an outline;
 * otherwise the rectangle is filled with the square texture. The overloads default to
 * Colours.light, fill mode and defaultTime.
 */
package com.elvator.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;

public class Flasher extends Actor {

    public static final float defaultTime = 0.8f;

    private Color col;
    private boolean box;
    private float time;
    private int lineWidth;

    public Flasher(float x, float y, float width, float height) {
        this(x, y, width, height, Colours.light);
    }

    public Flasher(float x, float y, float width, float height, Color col) {
        this(x, y, width, height, col, -1, defaultTime);
    }

    public Flasher(float x, float y, float width, float height, Color col, float time) {
        this(x,y,width,height,col,-1,time);
    }

    public Flasher(float x, float y, float width, float height, Color col, int lineWidth, float time) {
        // The default lineWidth of -1, or any value ≤ 0, selects the filled mode.
        this.box = lineWidth > 0;
        this.time = time;
        this.lineWidth = lineWidth;
        setTouchable(Touchable.disabled);
        setBounds(x, y, width, height);
        setFlasherColour(col);
        // Starts fully transparent, so nothing shows before the first flash.
        getColor().a = 0;
    }

    public void setFlasherColour(Color col) {
        this.col = col;
    }

    public void flash() {
        flash(1);
    }
    /**
     * clearActions stops any fade already running, so a repeated flash restarts from startAlpha
     * instead of running two fades at once.
     */
    public void flash(float startAlpha) {
        getColor().a = startAlpha;
        clearActions();
        addAction(Actions.fadeOut(time, Interpolation.pow2));
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // parentAlpha is not applied, so only the flasher's own alpha affects the result.
        Colours.setBatchColour(batch, col, getColor().a);
        if (box)
            Draw.drawRectangle(batch, getX(), getY(), getWidth(), getHeight(), lineWidth);
        else
            Draw.drawScaled(batch, Draw.getSq(), getX(), getY(), getWidth(), getHeight());
    }

}

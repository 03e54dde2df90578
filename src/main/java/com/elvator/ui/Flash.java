/*
 * Fills its bounds with the actor's own colour, alpha included, taken as it stands: parentAlpha is
 * not applied. Touches pass through it because it is not touchable.
 */
package com.elvator.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.elvator.utilities.Draw;

/**
 * A full-screen rectangle in its own colour and alpha. Whoever shows it adds it and fades it.
 */
public class Flash extends Actor {

    public Flash(float width, float height) {
        setSize(width, height);
        setTouchable(Touchable.disabled);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(getColor());
        Draw.fillRectangle(batch, getX(), getY(), getWidth(), getHeight());
    }
}

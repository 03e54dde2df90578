/*
 * Sized once at construction to the screen size at that moment; being touchable over those bounds,
 * stage hits land on it and not on actors drawn under it.
 */
package com.elvator.spaceheist.screens.overlays;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;

/**
 * Covers the whole screen behind an overlay and takes every touch, at any alpha. It dims what is
 * behind it by its colour's alpha.
 */
public class InputBlocker extends Actor {
    private static final float VEIL = 0.7f;

    public InputBlocker() {
        setBounds(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        setTouchable(Touchable.enabled);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // With a colour alpha of 1 and no parent fade, the black veil is drawn at 0.7 alpha.
        Colours.setBatchColour(batch, Colours._black, getColor().a * VEIL * parentAlpha);
        Draw.fillRectangle(batch, getX(), getY(), getWidth(), getHeight());
    }
}

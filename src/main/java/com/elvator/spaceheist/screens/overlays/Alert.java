/*
 * Shows a text message in a box centred on the screen as one overlay on the Overlays stack;
 * Overlays.showAlert sets the text and then pushes it.
 */
package com.elvator.spaceheist.screens.overlays;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.ui.EricBox;
import com.elvator.utilities.TannFont;

public class Alert extends Overlays.Overlay {
    private CharSequence message = "";

    Alert() {
        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // Taps pass through to the blocker beneath, and that blocker's listener closes the alert.
        setTouchable(Touchable.disabled);
    }

    void setMessage(CharSequence message) {
        this.message = message;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        TannFont f = TannFont.VISITOR;
        EricBox.draw(batch, f, message, (int)(getX()+getWidth()/2), (int)(getY()+getHeight()/2), getWidth()-100*Spaceheist.SCALE, getColor().a);
        super.draw(batch, parentAlpha);
    }
}

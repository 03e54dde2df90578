/*
 * A framed text box that opens the platform's text-input dialog when touched. setTextListener
 * attaches the touch handler and sets the initial text. The caller's TextInputListener receives
 * the result, and the caller must call reset(text) for the new value to show. reset resizes the
 * box to fit the text and centres it horizontally at two-thirds of the screen height. Nothing is
 * drawn while text is null.
 */
package com.elvator.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Align;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.TannFont;

public class InputField extends Actor{

    TannFont font = TannFont.font;

    String text;
    String defaultInput;
    String requestTitle;

    /**
     * Each call adds another touch listener. The title used is the parameter captured here, not
     * the requestTitle field.
     */
    public void setTextListener(Input.TextInputListener listener, String defaultText, String requestTitle) {

        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Passes the current text as the dialog's initial value and an empty hint. The
                // touch is consumed.
                Gdx.input.getTextInput(listener, requestTitle, text, "");
                return true;
            }
        });

        reset(defaultText);
    }

    public void reset(String text) {
        this.text = text;
        reset();
    }

    public void reset() {

        float gap = 8 * Spaceheist.SCALE;
        setSize(font.getWidth(text) + 2 * gap, font.getHeight() + 2 * gap);
        // The arithmetic is in ints: a height of 600 gives 600/6*4 = 400, and 605 also gives 400.
        setPosition(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 6 * 4, Align.center);
    }

    @Override
    public void draw (Batch batch, float parentAlpha) {
        if(text != null) {
            batch.setColor(Colours.light);
            Draw.drawRectangle(batch, getX(), getY(), getWidth(), getHeight(), Button.border);
            batch.setColor(Colours.light);
            font.draw(batch, text, (int) (getX() + (getWidth() / 2)), (int) (getY() + (getHeight() / 2)),
                Align.center);
        }
    }
}

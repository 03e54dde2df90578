/*
 * A label beside a coloured square that flips a checked flag on each touch-down and then runs the
 * given callback, which can read the new state through isChecked. The square is green when checked
 * and red otherwise.
 */
package com.elvator.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.TannFont;

public class Checkbox extends Actor {
    private static final float CHECKBOX_SIZE = 20;
    private static final float CHECKBOX_PAD = 2;
    private boolean checked;
    public String text;
    TannFont font;
    boolean large;

    public Checkbox(String text, boolean large, final Runnable onClick) {
        this.text = text;
        this.large = large;
        resize();
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The flag flips before onClick runs, so the callback sees the new value;
                // returning true claims the touch.
                checked = !checked;
                onClick.run();
                event.stop();
                return true;
            }
        });
    }

    public void resize() {
        this.font = large? TannFont.font : TannFont.font;
        // Width is the text width plus the square; height is the larger of the font height and the
        // square.
        setSize(font.getWidth(text) + CHECKBOX_SIZE, Math.max(font.getHeight(), CHECKBOX_SIZE));
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(Colours.light);
        // The text starts right of the square, offset vertically to centre it on the square's
        // height.
        font.draw(batch, text, (int) (getX() + CHECKBOX_SIZE), (int) (getY() + (CHECKBOX_SIZE - font.getHeight()) / 2));
        batch.setColor(isChecked() ? Colours.green_2 : Colours.red_2);
        // The square is inset by half the pad on each side, giving an 18 by 18 fill at offset 1
        // inside the 20-pixel cell.
        Draw.drawScaled(batch, Draw.getSq(), getX() + CHECKBOX_PAD / 2, getY() + CHECKBOX_PAD / 2, CHECKBOX_SIZE - CHECKBOX_PAD, CHECKBOX_SIZE - CHECKBOX_PAD);
    }
}

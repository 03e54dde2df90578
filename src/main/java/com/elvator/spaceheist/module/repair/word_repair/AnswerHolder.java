/*
 * Draws an EricBox over its bounds, sized to hold one row of Word actors, and reports the middle
 * line the words are placed on.
 */
package com.elvator.spaceheist.module.repair.word_repair;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.ui.EricBox;

/**
 * The striped box the chosen words line up in.
 */
public class AnswerHolder extends Actor {
    /**
     * Word.HEIGHT plus 10 * SCALE, leaving 5 * SCALE above and below a centred word.
     */
    static int HEIGHT = Word.HEIGHT + 10 * Spaceheist.SCALE;

    public AnswerHolder() {
        setHeight(HEIGHT);
    }

    /** The vertical centre line that the words sit on, in the parent's coordinates. */
    public int getWordY() {
        return (int) (getY() + getHeight() / 2);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        EricBox.draw(batch, getX(), getY(), getWidth(), getHeight(), parentAlpha);
    }
}

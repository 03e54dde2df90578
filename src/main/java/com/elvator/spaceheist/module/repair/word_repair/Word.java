/*
 * Holds one entry taken from a comma-separated sentence and draws it as a filled tile, showing
 * either the real text or a copy with two inner letters swapped, depending on the WordRepair
 * malfunction flag. setup must run before drawing, because it fills both text buffers and sizes
 * the actor to the text. The tile's alpha follows the actor's colour alpha, so actions such as
 * WordHolder's fade-in change the tile and the text together.
 */
package com.elvator.spaceheist.module.repair.word_repair;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.StringBuilder;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.TannFont;

public class Word extends Group {

    static final float outerPadding = 0;
    static final float innerPadding = 5 * Spaceheist.SCALE;
    /**
     * Font height plus inner padding above and below, so every tile has the same height whatever
     * its text.
     */
    public static final int HEIGHT = (int) (TannFont.font.getHeight() + innerPadding * 2);

    StringBuilder word = new StringBuilder();
    StringBuilder malfunctionWord = new StringBuilder();
    int position;
    float ox, oy;
    boolean selected;
    public boolean ready = false;
    /**
     * Reset to true by each setup; WordHolder passes touches on only while this is true.
     */
    boolean isUp = true;

    private Word() {
    }

    /**
     * Position is zero-based and counts commas. For "ab,cd,ef" with position 1, the first comma
     * sets start to 3 and the second sets end to 5, giving "cd". For position 0, start stays 0 and
     * the first comma ends the entry.
     */
    void setup(CharSequence sentence, int position) {
        clearListeners();
        this.position = position;
        int space = 0;
        int start = 0;
        int end = sentence.length();

        // pick the comma-separated entry at the given position
        for (int i = 0; i < sentence.length(); i++) {
            if (sentence.charAt(i) == ',') {
                space++;
                if (space == position) {
                    start = i + 1;
                } else if (space == position + 1) {
                    end = i;
                    break;
                }
            }
        }

        word.setLength(0);
        word.append(sentence.subSequence(start, end));
        malfunctionWord.setLength(0);
        malfunctionWord.append(sentence.subSequence(start, end));
        // swap two inner letters to produce the garbled version
        if (malfunctionWord.length > 3) {
            // Both indices fall in 1..length-2, so the first and last letters never move. For
            // length 5 that is 1..3. If a equals b, the garbled word matches the real one.
            int a = (int) (Math.random() * (malfunctionWord.length - 2)) + 1;
            int b = (int) (Math.random() * (malfunctionWord.length - 2)) + 1;
            char temp = malfunctionWord.charAt(a);
            malfunctionWord.setCharAt(a, malfunctionWord.charAt(b));
            malfunctionWord.setCharAt(b, temp);
        }

        // Width is the text width plus inner padding on both sides.
        this.setSize(outerPadding + TannFont.font.getWidth(word) + innerPadding * 2, HEIGHT);

        isUp = true;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Colours.setBatchColour(batch, Colours.green_2, getColor().a);
        Draw.fillRectangle(batch, getX(), getY(), getWidth(), getHeight());
        Draw.drawScaled(batch, Draw.getSq(), getX() + outerPadding, getY() + outerPadding, getWidth() - outerPadding, getHeight() - outerPadding);

        batch.setColor(Colours.dark.r, Colours.dark.g, Colours.dark.b, getColor().a);
        // Coordinates are cast to int so the text lands on whole pixels, centred vertically in the
        // tile.
        TannFont.font.draw(batch, WordRepair.self.getMalfunction() ? malfunctionWord : word, (int) (getX() + outerPadding + innerPadding), (int) (getY() + getHeight() / 2 - TannFont.font.getHeight() / 2));
    }
}

/*
 * Provides a fixed screen slot that frames and positions one Word and draws a line linking it to
 * the central module. setupOriginalPosition must run first: it places the holder and creates the
 * line, and setWord later reads that position and refreshes the line. Touches on the holder are
 * passed to the held word only while WordRepair still has words and the word is up. The holder
 * draws its frame from tiled and mirrored textures plus border rectangles, then draws its children
 * on top.
 */
package com.elvator.spaceheist.module.repair.word_repair;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.module.Module;
import com.elvator.ui.EricLine;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;

public class WordHolder extends Group {

    private final static TextureRegion TOP_LEFT = Module.loadImage(WordRepair.class, "wordscreen_topleft");
    private final static TextureRegion BOTTOM_LEFT = Module.loadImage(WordRepair.class, "wordscreen_bottomleft");
    private final static TextureRegion MIDDLE = Module.loadImage(WordRepair.class, "wordscreen_middle");

    private final static int TOP_BORDER_WIDTH = 5 * Spaceheist.SCALE;
    private final static int BORDER_WIDTH = 1 * Spaceheist.SCALE;
    static final int WIDTH = 170 * Spaceheist.SCALE;
    static final int HEIGHT = 40 * Spaceheist.SCALE;
    private Word word;
    public EricLine ericLine;
    int originalX, originalY;

    public WordHolder() {
        this.setSize(WIDTH, HEIGHT);
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The event is stopped whether or not it is forwarded. Returning false means this
                // listener gets no drag or touch-up events for the same touch.
                if (WordRepair.self.words.size > 0 && word != null && word.isUp) {
                    word.fire(event);
                }
                event.stop();
                return false;
            }
        });
    }

    /**
     * x and y are the holder's centre. A holder in the right half of the screen attaches its line
     * on its left side and the module's right side; a holder in the left half does the opposite.
     */
    void setupOriginalPosition(int x, int y) {
        originalX = x;
        originalY = y;

        EricLine.Side from;
        if (x > Gdx.graphics.getWidth() / 2) {
            from = EricLine.Side.Left;
        } else {
            from = EricLine.Side.Right;
        }

        EricLine.Side side = from == EricLine.Side.Left ? EricLine.Side.Right : EricLine.Side.Left;

        setPosition(originalX - getWidth() / 2, originalY - getHeight() / 2);
        ericLine = new EricLine(this, from, WordRepair.self.centralModule, side);
    }

    public void failure() {
        WordRepair.self.failureFlash();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(1, 1, 1, 1f);
        // Tiles the middle texture upward in steps of its scaled height. Horizontally it is
        // stretched by width over region width, so it fills the full width.
        for (int y = 0; y < getHeight(); y += MIDDLE.getRegionHeight() * Spaceheist.SCALE) {
            Draw.drawScaled(batch, MIDDLE, getX(), getY() + y, getWidth() / MIDDLE.getRegionWidth(), Spaceheist.SCALE);
        }

        batch.setColor(Colours.teal_2);
        // Bottom, left and right borders are BORDER_WIDTH thick; the top border is
        // TOP_BORDER_WIDTH, five times as thick.
        Draw.fillRectangle(batch, getX(), getY(), getWidth(), BORDER_WIDTH);
        Draw.fillRectangle(batch, getX(), getY(), BORDER_WIDTH, getHeight());
        Draw.fillRectangle(batch, getX() + getWidth() - BORDER_WIDTH, getY(), BORDER_WIDTH, getHeight());
        Draw.fillRectangle(batch, getX(), getY() + getHeight() - TOP_BORDER_WIDTH, getWidth(), TOP_BORDER_WIDTH);

        batch.setColor(1, 1, 1, 1f);
        Draw.drawScaled(batch, BOTTOM_LEFT, getX(), getY());
        // A negative x scale drawn from the right edge mirrors the left corner texture onto the
        // right corner.
        Draw.drawScaled(batch, BOTTOM_LEFT, getX() + getWidth(), getY(), -1 * Spaceheist.SCALE, Spaceheist.SCALE);

        Draw.drawScaled(batch, TOP_LEFT, getX(), getY() + getHeight() - TOP_LEFT.getRegionHeight() * Spaceheist.SCALE);
        Draw.drawScaled(batch, TOP_LEFT, getX() + getWidth(), getY() + getHeight() - TOP_LEFT.getRegionHeight() * Spaceheist.SCALE, -1 * Spaceheist.SCALE, Spaceheist.SCALE);

        super.draw(batch, parentAlpha);
    }

    public void setWord(Word word) {
        this.word = word;
        // Centred horizontally. Vertically, the word is centred in the height minus 4*SCALE, which
        // puts it 2*SCALE below the true centre and away from the thicker top border.
        word.setPosition(getX() + getWidth() / 2 - word.getWidth() / 2, getY() + ((getHeight() - 4 * Spaceheist.SCALE) / 2) - word.getHeight() / 2);
        // Alpha starts at 0 and rises to 1 over 0.2 s. Word.draw reads this alpha, so the whole
        // tile fades in.
        word.setColor(1, 1, 1, 0);
        word.addAction(Actions.alpha(1, 0.2f));
        word.ready = true;
        // ox and oy keep the word's resting position inside this holder.
        word.ox = word.getX();
        word.oy = word.getY();
        ericLine.refresh();
    }
}

/*
 * Static helpers that paint a framed panel: horizontal stripes one SCALE tall alternating between
 * two blue tones, a green border one SCALE wide, and a corner image mirrored into all four
 * corners. The text overload sizes such a panel around wrapped text, centres it on a point and
 * draws the text over it.
 */
package com.elvator.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.module.Module;
import com.elvator.spaceheist.module.repair.word_repair.WordRepair;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.TannFont;

/** Draws a box with a striped background and a border, on which text can be rendered. */
public class EricBox {
    static final TextureRegion BOTTOM_LEFT = Module.loadImage(WordRepair.class, "wordscreen_bottomleft");
    static final TextureRegion MIDDLE = Module.loadImage(WordRepair.class, "wordscreen_middle");
    static final int BORDER_WIDTH = 1 * Spaceheist.SCALE;
    static final int GAP = 5 * Spaceheist.SCALE;

    static final Color EVEN_ROW = Colours.make(28, 57, 73);
    static final Color ODD_ROW = Colours.make(22, 34, 59);

    /** Draws a box, with the X Y at bottom left, of a certain width and height. Including borders in the width and height */
    public static void draw(Batch batch, float x, float y, float width, float height, float alpha) {
        batch.setColor(1,1,1, alpha);
        // One stripe per SCALE pixels, rounding up; a height of 10 with SCALE 3 gives 4 stripes,
        // and the last one overruns the top by 2.
        for (int stripe = 0; stripe < height / Spaceheist.SCALE; stripe++) {
            Colours.setBatchColour(batch, stripe % 2 == 0 ? EVEN_ROW : ODD_ROW, alpha);
            Draw.fillRectangle(batch, x, y + Spaceheist.SCALE * stripe, width, Spaceheist.SCALE);
        }

        Colours.setBatchColour(batch, Colours.green_1, alpha);
        Draw.fillRectangle(batch, x, y, width, BORDER_WIDTH);
        Draw.fillRectangle(batch, x, y, BORDER_WIDTH, height);
        Draw.fillRectangle(batch, x + width - BORDER_WIDTH, y, BORDER_WIDTH, height);
        Draw.fillRectangle(batch, x, y + height - BORDER_WIDTH, width, BORDER_WIDTH);

        // Reset to white so the corner images keep their own colours.
        batch.setColor(1,1,1, alpha);
        Draw.drawScaled(batch, BOTTOM_LEFT, x, y);
        // Negative scales mirror the corner image: flipped horizontally at the right edge,
        // vertically at the top, and both ways for the top-right corner.
        Draw.drawScaled(batch, BOTTOM_LEFT, x + width, y, -1 * Spaceheist.SCALE, Spaceheist.SCALE);
        Draw.drawScaled(batch, BOTTOM_LEFT, x, y + height, Spaceheist.SCALE, -1 * Spaceheist.SCALE);
        Draw.drawScaled(batch, BOTTOM_LEFT, x + width, y + height, -1 * Spaceheist.SCALE, -1 * Spaceheist.SCALE);
    }

    /** Draws a box, with text in the middle*/
    public static void draw(Batch batch, TannFont font, CharSequence text, float midX, float midY, float maxWidth, float alpha) {
        // Lines are counted at the inner width, which is maxWidth minus the gap on both sides.
        int lines = font.getNumLines(text, maxWidth - GAP * 2);
        // Box width is the single-line text width plus gaps, capped at maxWidth; text 300 wide
        // with GAP 15 and maxWidth 250 gives 330, capped to 250.
        float w = font.getWidth(text) + 2 * GAP;
        if (w > maxWidth) {
            w = maxWidth;
        }
        // Height is one line height per wrapped line plus the top and bottom gaps.
        float h = font.getLineHeight() * lines + (2 * GAP);
        draw(batch, midX - w / 2, midY - h / 2, w, h, alpha);

        Colours.setBatchColour(batch, Colours.light, alpha);
        // Text is centred on the given midpoint and wraps at the inner width, the same width used
        // to count the lines.
        font.drawWrapped(batch, text, (int) midX, (int) midY, maxWidth - GAP * 2, Align.center);
    }

}

package com.elvator.spaceheist.screens.lobby_screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;

/**
 * Full-height column panel with a layered border and top and bottom caps.
 */
public class Column extends Group {

    private static TextureRegion t_top = Spaceheist.atlas.findRegion("gameui/pregame/missionselect/new/top");
    private static TextureRegion t_bottom = Spaceheist.atlas.findRegion("gameui/pregame/missionselect/new/bottom");

    private final Color c1 = new Color(0.29411766f, 0.5294118f, 0.57254905f, 1f);
    private final Color c2 = new Color(0.3882353f, 0.89411765f, 0.9490196f, 1f);
    private final Color c3 = new Color(0.15686275f, 0.1254902f, 0.2901961f, 1f);
    private final Color c4 = new Color(0.4f, 0.9372549f, 0.12156863f, 1f);
    private final Color c5 = new Color(0.08235294f, 0.050980393f, 0.039215688f, 1f);

    Column() {
        // Width comes from the top cap so both caps span the column exactly. Height is the screen
        // height when the column is built and does not follow later resizes.
        this.setSize(t_top.getRegionWidth() * Spaceheist.SCALE, Gdx.graphics.getHeight());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        final int scale = Spaceheist.SCALE;

        // Five fills, each inset one more scale unit per side and painted over the last, leave
        // 1-scale bands of c1 to c4 around a c5 centre. With scale 2 and width 100, the c5 fill
        // starts at x+8 and is 84 wide. Draw order must stay outer to inner.
        batch.setColor(c1);
        Draw.fillRectangle(batch, (int) (getX()), (int) (getY()), getWidth(), getHeight());
        batch.setColor(c2);
        Draw.fillRectangle(batch, (int) (getX() + scale * 1), (int) (getY() + scale * 1), getWidth() - scale * 2,
                getHeight() - scale * 2);
        batch.setColor(c3);
        Draw.fillRectangle(batch, (int) (getX() + scale * 2), (int) (getY() + scale * 2), getWidth() - scale * 4,
                getHeight() - scale * 4);
        batch.setColor(c4);
        Draw.fillRectangle(batch, (int) (getX() + scale * 3), (int) (getY() + scale * 3), getWidth() - scale * 6,
                getHeight() - scale * 6);
        batch.setColor(c5);
        Draw.fillRectangle(batch, (int) (getX() + scale * 4), (int) (getY() + scale * 4), getWidth() - scale * 8,
                getHeight() - scale * 8);

        // Reset the tint so the caps and the children from super.draw are not tinted with c5.
        batch.setColor(Colours._white);
        // Top cap sits with its upper edge on the column's top edge.
        Draw.drawScaled(batch, t_top, getX(), getY() + getHeight() - t_top.getRegionHeight() * Spaceheist.SCALE);
        Draw.drawScaled(batch, t_bottom, getX(), getY());
        super.draw(batch, parentAlpha);
    }

    /**
     * The margin above and below the stack of bands that the ship and mission columns draw.
     */
    private static int bandMargin() {
        return 7 * Spaceheist.SCALE;
    }

    /**
     * Bands are whole pixels high and counted from the top, so band 0 is the top one. With height
     * 300 and SCALE 2, 3 bands are (300-28)/3 = 90 high.
     */
    private float bandHeight(int count) {
        return (int) ((getHeight() - bandMargin() * 2) / count);
    }

    float bandBottom(int index, int count) {
        return bandMargin() + bandHeight(count) * (count - index - 1);
    }

    /**
     * The top band also takes the remainder of the truncation: with 301 usable over 3 bands the
     * others are 100 high and the top one 101.
     */
    float bandDrawnHeight(int index, int count) {
        return index == 0 ? getHeight() - bandMargin() - bandBottom(index, count) : bandHeight(count);
    }

    /**
     * The band a touch at y falls in, with the margins going to the top and bottom bands. The
     * comparisons are strict, so a touch exactly on an edge between bands finds none (-1), and so
     * does any touch when there are no bands.
     */
    int bandAt(float y, int count) {
        for (int i = 0; i < count; i++) {
            float bottom = bandBottom(i, count);
            if ((y > bottom || i == count - 1) && (y < bottom + bandHeight(count) || i == 0)) {
                return i;
            }
        }
        return -1;
    }

}

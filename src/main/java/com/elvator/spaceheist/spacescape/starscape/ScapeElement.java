/*
 * An abstract scene2d actor for one background picture that drifts left one pixel per moveAcross
 * call. setupPosition must run after the subclass has set its size, because the position ranges
 * use getWidth and getHeight. When a non-scrolling element has passed fully off the left side,
 * setupPosition places it again at the right and picks a new y. A scrolling element stays put once
 * it has passed and draws copies of its image side by side instead.
 */
package com.elvator.spaceheist.spacescape.starscape;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.utilities.Draw;

public abstract class ScapeElement extends Actor {

    float speed;
    protected TextureRegion image;
    public int layer;
    int cycleLength = 1;
    boolean centered;

    boolean scrolling = false;

    public void setupPosition(Starscape.ScapeElementPosition pos, int cycleLength, boolean centered) {
        this.cycleLength = cycleLength;
        this.centered = centered;

        switch (pos) {
            case Right:
                // With screen width 800 and cycleLength 5 this gives 400 + 4 * 800 = 3600, so the
                // element waits up to five screen widths before it shows again.
                setX(Gdx.graphics.getWidth() / 2 + (cycleLength - 1) * Gdx.graphics.getWidth());
                break;
            // Falls through to Left after setting the flag, so a scrolling element starts at the
            // left edge.
            case Scrolling:
                scrolling = true;
            case Left:
                setX(-Gdx.graphics.getWidth() / 2);
                break;
            case Random:
                // x lands in [-width - W/2, W * cycleLength - W/2), from just off the left edge to
                // the end of the cycle.
                setX((float) Math.random() * (Gdx.graphics.getWidth() * cycleLength + getWidth()) - getWidth() - Gdx.graphics.getWidth() / 2);
                break;
        }

        if (centered) {
            setY(-getHeight() / 2);
        } else {
            // y lands in [-height - H/2, H/2), from just below to the top of the centred frame.
            setY((float) Math.random() * (Gdx.graphics.getHeight() + getHeight()) - getHeight() - Gdx.graphics.getHeight() / 2);
        }

        // Truncates both coordinates so sprites sit on whole pixels.
        setPosition((int) getX(), (int) getY());
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if (scrolling) {
            float cx = getX();
            // The do-while draws at least one copy, then steps right by the element width until x
            // reaches the screen width.
            do {
                Draw.drawScaled(batch, image, (int) cx, (int) getY(), Spaceheist.SCALE, Spaceheist.SCALE);
                cx += getWidth();
            } while (cx < Gdx.graphics.getWidth());
        } else {
            Draw.drawScaled(batch, image, (int) getX(), (int) getY(), Spaceheist.SCALE, Spaceheist.SCALE);
        }
    }

    /**
     * Looks regions up under the "background/" prefix of the shared atlas.
     */
    public static TextureRegion loadImage(String name) {
        return Spaceheist.atlas.findRegion("background/" + name);
    }

    public void moveAcross() {
        setX(getX() - 1);
        // The right edge has passed -W/2 only when x < -W/2 - width.
        if (getX() < -Gdx.graphics.getWidth() / 2 - getWidth() && !scrolling) {
            setupPosition(Starscape.ScapeElementPosition.Right, cycleLength, centered);
        }
    }
    public void reset(){

    }
}

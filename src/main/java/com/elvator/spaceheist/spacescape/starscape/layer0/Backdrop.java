/*
 * A scrolling layer-0 picture scaled to cover the whole screen and tiled sideways. It draws its
 * own copies at theScale after super.draw has drawn at Spaceheist.SCALE.
 */
package com.elvator.spaceheist.spacescape.starscape.layer0;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.spacescape.starscape.ScapeElement;
import com.elvator.utilities.Draw;

public class Backdrop extends ScapeElement {

    private final TextureRegion pic = Spaceheist.self.getUnpackedTexture("backdrop", false);
    float theScale = 1;

    public Backdrop() {
        image = pic;
        theScale = Gdx.graphics.getWidth() / (float) pic.getRegionWidth();
        // Takes the larger of the two ratios so the picture covers both dimensions. For an 800x600
        // screen and a 400x400 picture, the ratios are 2 and 1.5, giving 2.
        theScale = Math.max(Gdx.graphics.getHeight() / (float) pic.getRegionHeight(), theScale);

        // The width is one source pixel narrower than the drawn picture, so neighbouring copies
        // overlap by one scaled pixel.
        setSize((pic.getRegionWidth() - 1) * theScale, pic.getRegionHeight() * theScale);
        setLayer(0);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        float cx = getX();
        do {
            Draw.drawScaled(batch, image, (int)cx, (int)getY(), theScale, theScale);
            cx += getWidth();
        } while (cx < Gdx.graphics.getWidth());
    }
}

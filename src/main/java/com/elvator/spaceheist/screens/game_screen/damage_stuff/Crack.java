/*
 * A non-touchable decorative crack, drawn in the light colour from one of the atlas "effect/crack"
 * regions at one of four right-angle rotations. getAllCracks builds one crack per region, each at
 * a random spot on screen, and setStartingPosition then moves a crack to a jittered spot around a
 * given point.
 */
package com.elvator.spaceheist.screens.game_screen.damage_stuff;

import static com.elvator.spaceheist.Spaceheist.SCALE;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;

public class Crack extends Actor {


    /**
     * Resolved when the class loads, so the atlas must be loaded before Crack is first used.
     */
    static final Array<TextureAtlas.AtlasRegion> IMAGES = Spaceheist.atlas.findRegions("effect/crack");
    TextureRegion image;
    public Vector2 startingPosition;
    int position;
    float radians;

    public static Array<Crack> getAllCracks() {
        Array<Crack> allCracks = new Array<Crack>();
        for (int i = 0; i < IMAGES.size; i++) {
            allCracks.add(new Crack(i));
        }
        return allCracks;
    }

    public Crack(int index) {


        int x;
        int y;
        image = IMAGES.get(index);
        setSize(image.getRegionWidth() * SCALE, image.getRegionHeight() * SCALE);

        setTouchable(Touchable.disabled);

        // x is random in [width, screenWidth - width), which keeps a full actor width from each
        // side of the screen; y works the same way with the height.
        x = (int) (Math.random() * (Gdx.graphics.getWidth() - getWidth() * 2) + getWidth());
        y = (int) (Math.random() * (Gdx.graphics.getHeight() - getHeight() * 2) + getHeight());
        this.setPosition(x,y);

        position = (int) (Math.random() * 4);

        // One of 0, π/2, π or 3π/2.
        radians = (float) ((int) (Math.random() * 4) * (Math.PI / 2));

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        batch.setColor(Colours.light);



        Draw.drawCenteredRotatedScaled(batch, image, getX(), getY(), SCALE, SCALE, radians);


    }

    public void setStartingPosition(Vector2 startingPosition) {
        this.startingPosition = startingPosition;
        // Each axis gets an offset in [-30*SCALE, 30*SCALE), which replaces the random position
        // set by the constructor; with SCALE 2 that is up to 60 pixels either way.
        float variance = SCALE * 60;
        this.setPosition(startingPosition.x + (float) ((Math.random() - 0.5) * variance),
                startingPosition.y + (float) ((Math.random() - 0.5) * variance));
    }
}

/*
 * A bordered icon button that, when pressed, opens a profile page whose handle is picked from the
 * credit text passed to the constructor.
 */
package com.elvator.spaceheist.screens.menu_screen.credits;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;

public class TwitterIcon extends Actor
{
    private static TextureRegion TWITTER = Spaceheist.atlas.findRegion("gameui/twitter");

    private static final int BORDER = Spaceheist.SCALE * 4;

    /**
     * The actor's bounds are the scaled icon plus BORDER on each side; e.g. SCALE 2 with a
     * 10-pixel region gives 20 + 16 = 36.
     */
    public static final int HEIGHT = TWITTER.getRegionHeight() * Spaceheist.SCALE + (BORDER * 2);
    public static final int WIDTH  = TWITTER.getRegionWidth()  * Spaceheist.SCALE + (BORDER * 2);

    public TwitterIcon(String credit)
    {
        setSize(WIDTH, HEIGHT);

        String username;

        // These are case-sensitive substring checks tried in this order, and the first match wins.
        // A credit that matches none gets the fallback handle.
        if      (credit.contains("smith"))  username = "alex_smith";
        else if (credit.contains("Sam"))    username = "SamJonesSound";
        else if (credit.contains("Pocket")) username = "ExampleStudio";
        else if (credit.contains("robin"))  username = "robin_dev";
        else if (credit.contains("chris"))  username = "chris_dev";
        else                                username = "error";

        // Copied into a final local so the anonymous listener can capture it.
        final String user = username;

        this.addListener(new InputListener() {

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                Gdx.net.openURI("http://twitter.com/" + user);
                // Returning false leaves the touch unclaimed, so no drag or release events follow
                // for this listener.
                return false;
            }

        });

    }

    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        super.draw(batch, parentAlpha);

        batch.setColor(Colours._white);
        // The icon is inset by BORDER; the outline drawn next runs along the actor's full bounds
        // with a thickness of SCALE.
        Draw.drawScaled(batch, TWITTER, getX() + BORDER, getY() + BORDER);

        batch.setColor(Colours.blue_1);
        Draw.drawRectangle(batch, getX(), getY(), getWidth(), getHeight(), Spaceheist.SCALE);
    }
}

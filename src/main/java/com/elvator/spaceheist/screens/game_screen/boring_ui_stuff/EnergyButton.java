/*
 * Draws the energy slot of the game UI and handles taps on it. draw() reads the current module's
 * energy each frame: it shows an icon when energy is above 0 and an "x" count when it is above 1.
 * A touch spends energy through the current module when some is available. Otherwise the touch is
 * handed on to the module, so it can react to the event itself. A plus flasher child is placed
 * over the slot background and plays when gainEnergyAnimation is called.
 */
package com.elvator.spaceheist.screens.game_screen.boring_ui_stuff;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Align;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.ui.Flasher;
import com.elvator.ui.PlusFlasher;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.TannFont;

public class EnergyButton extends Group {
    public static final TextureRegion t_holderActive = Spaceheist.atlas.findRegion("gameui/energy/holder_active");
    public static final TextureRegion t_bgActive = Spaceheist.atlas.findRegion("gameui/energy/bg_active");
    public static final TextureRegion t_iconActive = Spaceheist.atlas.findRegion("gameui/energy/icon_active");

    public boolean active = false;

    private final com.badlogic.gdx.utils.StringBuilder stringBuilder;
    private final Flasher plusFlasher;

    public EnergyButton(){

        setSize(Spaceheist.SCALE * 61, Spaceheist.SCALE * 105);
        stringBuilder = new com.badlogic.gdx.utils.StringBuilder();
        // The 'x' prefix stays for good; draw trims back to it and appends the number, reusing one
        // builder each frame.
        stringBuilder.append('x');
        addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){

                // attempt to start energy
                boolean consumed = false;
                // With no current module, the touch is ignored and not consumed.
                if (GameScreen.self.currentModule != null) {

                    int total = GameScreen.self.currentModule.getEnergy();
                    if (total > 0) {
                        GameScreen.self.currentModule.attemptDoEnergy();
                        // Stopping the event keeps listeners further up from also reacting to a
                        // successful energy use.
                        event.stop();
                        consumed = true;
                    } else {
                        // if there is not enough energy, allow the input to pass through
                        GameScreen.self.currentModule.fire(event);
                    }
                }

                // Returning false when energy is 0 means this button does not claim the touch, so
                // later touchDragged or touchUp events are not routed here.
                return consumed;
            }
        });
        plusFlasher = new PlusFlasher(false, true);
        float s = Spaceheist.SCALE;
        TextureRegion bg = t_bgActive;
        // Uses the same offsets as the background in draw, so the flasher is centred on that
        // background in the group's local space.
        float bx = getX() + getWidth() - (bg.getRegionWidth() + 13 - 6) * s;
        float by = getY() + 25 * s;
        float x = bx + (bg.getRegionWidth() * s - plusFlasher.getWidth()) / 2;
        float y = by + (bg.getRegionHeight() * s - plusFlasher.getHeight()) / 2;
        plusFlasher.setPosition(x, y);
        addActor(plusFlasher);
    }


    @Override
    public void draw(Batch batch, float parentAlpha) {

        float s = Spaceheist.SCALE;
        TextureRegion holder = t_holderActive;
        TextureRegion bg = t_bgActive;
        TextureRegion icon = t_iconActive;

        batch.setColor(Colours._white);
        Draw.drawScaled(batch, holder, getX() + getWidth() - (holder.getRegionWidth() - 6) * s, getY());

        float bx = getX() + getWidth() - (bg.getRegionWidth() + 13 - 6) * s;
        float by = getY() + 25 * s;
        Draw.drawScaled(batch, bg, bx, by);

        // draw number inside
        int energy;
        if (GameScreen.self.currentModule != null) {
            energy = GameScreen.self.currentModule.getEnergy();
        } else {

            energy = 0;
        }




        // Truncating to length 1 keeps the 'x' and drops the previous number before the new one is
        // appended.
        stringBuilder.setLength(1);
        stringBuilder.append(energy);



        float x = bx + (bg.getRegionWidth() - icon.getRegionWidth()) * s / 2;
        float y = by + (bg.getRegionHeight() - icon.getRegionHeight()) * s / 2;
        if (energy > 0) {
            Draw.drawScaled(batch, icon, x, y);
        }

        batch.setColor(Colours.light);

        // A single unit shows only the icon; the count appears from 2 upward.
        if (energy > 1) {
            TannFont.font.draw(batch, stringBuilder, (int) (x + (icon.getRegionWidth() * s) / 2), (int) (y + (icon.getRegionHeight() * s) / 100), Align.center);
        }

        // Children, including the flasher, are drawn after the slot so they appear on top.
        super.draw(batch, parentAlpha);

    }

    public void setBright (boolean b) {
    }


    public void gainEnergyAnimation () {
        // Brought to front so the flash draws above any other children added later.
        plusFlasher.toFront();
        plusFlasher.flash();
    }

}

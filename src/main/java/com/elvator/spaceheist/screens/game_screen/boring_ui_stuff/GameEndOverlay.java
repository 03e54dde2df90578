/*
 * Full-screen end-of-game overlay that dims the screen, shows a victory or defeat caption and
 * raises a back button. reset() parks the button just below the screen. setVictory then picks the
 * caption and colour, fades the overlay in and slides the button up. The back button goes to the
 * menu during the tutorial, and otherwise returns to the lobby and sends ready.
 */
package com.elvator.spaceheist.screens.game_screen.boring_ui_stuff;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.mission.tutorial.Tutorial;
import com.elvator.ui.Button;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.Strings;
import com.elvator.utilities.TannFont;
import com.elvator.utilities.sound.Sounds;

public class GameEndOverlay extends Group {

    private final static TextureRegion t_button = Spaceheist.atlas.findRegion("gameui/pregame/button");
    private final static TextureRegion t_button_selected = Spaceheist.atlas.findRegion("gameui/pregame/button_selected");
    String text;
    private final Button backButton;

    public GameEndOverlay () {

        this.setSize(Gdx.graphics.getWidth(),Gdx.graphics.getHeight());

        backButton = new Button(t_button, t_button_selected, Strings.get("game.Back"));
        backButton.setClickAction(new Runnable() {
            @Override
            public void run() {
                if (Tutorial.active){
                    Spaceheist.self.setScreen(Spaceheist.self.menuScreen, Spaceheist.TransitionType.George);
                }else{
                    Spaceheist.self.setScreen(Spaceheist.self.lobbyScreen, Spaceheist.TransitionType.George);
                    Spaceheist.self.lobbyScreen.sendReady();
                }

            }
        });
        backButton.setSound(Sounds.BACK);
        this.addActor(backButton);
    }

    public void reset(){
        // Places the button horizontally centred and fully below the bottom edge, ready for
        // setVictory to slide it in.
        backButton.setPosition((getWidth() - backButton.getWidth()) / 2,-backButton.getHeight());
    }

    public void setVictory(boolean win){
        if (win){
            text = Strings.get("game.Victory");
            setColor(Colours.green_2);
            // The colour action starts from the overlay's colour on its first act, which by then
            // has alpha 0. So the overlay fades to the full constant colour over 2 seconds.
            addAction(Actions.color(Colours.green_2,2));
        }else{
            text = Strings.get("game.Defeat");
            setColor(Colours.red_1);
            addAction(Actions.color(Colours.red_1,2));
        }
        // Alpha is zeroed after the action is queued but before it runs, so the fade starts from
        // invisible.
        getColor().a = 0;

        backButton.clearActions();
        // Slides from wherever reset left it up to the bottom edge in 0.2 s.
        backButton.addAction(Actions.moveTo(backButton.getX(), 0,.2f, Interpolation.pow2Out));

    }

    @Override
    public void draw(Batch batch, float parentAlpha) {

        // The backdrop is at most half-opaque black and follows the fade alpha.
        batch.setColor(0,0,0, getColor().a * .5f);

        Draw.fillRectangle(batch,getX(),getY(),getWidth(),getHeight());

        batch.setColor(getColor());

        // The caption is drawn in the overlay's current colour, centred horizontally and 50 scaled
        // pixels above the vertical centre.
        TannFont.font.draw(batch, text, (int) getWidth()/2, (int) (getHeight()/2) + 50 * Spaceheist.SCALE, Align.center);



        super.draw(batch, parentAlpha);
    }
}

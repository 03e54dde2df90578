/*
 * Provides two shared full-screen door overlays, one for the game screen and one for modules, each
 * made of a left and a right half. close() slides the halves in to meet at the screen centre.
 * open() slides them back out and then detaches the whole group. Both methods clear running
 * actions first, so either can interrupt the other. Only the game-screen instance reports a
 * finished close to GameScreen.
 */
package com.elvator.spaceheist.screens.game_screen.boring_ui_stuff;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.utilities.Draw;
import com.elvator.utilities.Textures;
import com.elvator.utilities.sound.Sounds;

public class Doors extends Group {

    /**
     * Runs after the right half finishes opening and takes the doors off the stage, so the caller
     * must add them again before the next close.
     */
    private final Runnable onFinishOpen = new Runnable() {
        @Override
        public void run() {
            remove();
        }
    };

    private final Runnable onFinishClose = new Runnable() {
        @Override
        public void run() {
            // Module doors finish closing silently; only the game-screen instance calls back.
            if (gameScreenDoor)
                GameScreen.self.onDoorsClose();
        }
    };

    private final static float SPEED = .5f;
    /**
     * Created lazily by get and reused afterwards, so state such as door positions carries over
     * between uses.
     */
    private static Doors inGameDoors;
    private static Doors moduleDoors;
    private final TextureRegion DOOR_WORD_LEFT = Textures.get().DoorLeft;
    private final TextureRegion DOOR_WORD_RIGHT = Textures.get().DoorRight;
    /**
     * Picks the larger of two fits so that one half covers half the screen width and the full
     * height. For example, a 1280x720 screen with a 160x180 region gives max(640/160, 720/180) =
     * 4. The right half is sized from the left region as well.
     */
    private final float scale = Math.max((float) (Gdx.graphics.getWidth() / 2 ) / (float) DOOR_WORD_LEFT.getRegionWidth(),(float) (Gdx.graphics.getHeight()) / (float) DOOR_WORD_LEFT.getRegionHeight());
    public boolean gameScreenDoor;
    private Actor leftDoor;
    public Actor rightDoor;


    public static Doors get (boolean module) {

        if (module) {

            if (moduleDoors == null)
                moduleDoors = new Doors(true);

            return moduleDoors;

        } else {

            if (inGameDoors == null)
                inGameDoors = new Doors(false);

            return inGameDoors;
        }

    }

    private Doors (boolean gameScreenDoor) {
        this.gameScreenDoor = gameScreenDoor;

        leftDoor = new Actor() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                super.draw(batch, parentAlpha);
                batch.setColor(1,1,1,1);
                Draw.drawScaled(batch,DOOR_WORD_LEFT,getX(),getY(),scale,scale);
            }
        };
        rightDoor = new Actor() {
            @Override
            public void draw(Batch batch, float parentAlpha) {
                super.draw(batch, parentAlpha);
                batch.setColor(1,1,1,1);
                Draw.drawScaled(batch,DOOR_WORD_RIGHT,getX(),getY(),scale,scale);
            }
        };

        leftDoor.setSize(DOOR_WORD_LEFT.getRegionWidth() * scale, DOOR_WORD_LEFT.getRegionHeight() * scale);
        rightDoor.setSize(DOOR_WORD_LEFT.getRegionWidth() * scale, DOOR_WORD_LEFT.getRegionHeight() * scale);

        // Both halves start just off screen, matching the positions open() returns them to.
        leftDoor.setX(-leftDoor.getWidth());
        rightDoor.setX(Gdx.graphics.getWidth());

        this.addActor(leftDoor);
        this.addActor(rightDoor);
    }


    public void close () {

        // Clearing first keeps a half-finished open from fighting the close moves or firing
        // onFinishOpen.
        leftDoor.clearActions();
        rightDoor.clearActions();

        // The close sound starts 50 ms after the slide begins.
        leftDoor.addAction(Actions.delay(.050f, Actions.run(new Runnable() { @Override public void run () { Sounds.playSound(Sounds.DOOR_CLOSE); } } )));
        leftDoor.addAction(Actions.moveTo(Gdx.graphics.getWidth() /2 - leftDoor.getWidth(), 0, SPEED, Interpolation.pow2Out));
        // Only the right half carries the callback; it fires 0.1 s after both halves meet, since
        // both moves share SPEED.
        rightDoor.addAction(Actions.sequence(Actions.moveTo(Gdx.graphics.getWidth() / 2, 0, SPEED, Interpolation.pow2Out), Actions.delay(.1f),Actions.run(onFinishClose)));
    }

    public void open (boolean enter) {

        // A true argument plays the open sound; false plays the error sound, but the doors open
        // either way.
        if (enter)
            Sounds.playSound(Sounds.DOOR_OPEN);
        else
            Sounds.playSound(Sounds.ERROR);

        leftDoor.clearActions();
        rightDoor.clearActions();

        leftDoor.addAction(Actions.moveTo(-leftDoor.getWidth(), 0, SPEED, Interpolation.pow2Out));
        // The group is removed only after the right half has fully left the screen.
        rightDoor.addAction(Actions.sequence(Actions.moveTo(Gdx.graphics.getWidth(), 0, SPEED, Interpolation.pow2Out),Actions.run(onFinishOpen)));
    }
}

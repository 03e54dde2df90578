/*
 * A group that builds the starting background elements, sorts them into five depth layers and
 * moves each layer at its own rate for parallax. act adds baseSpeed * delta to ticker, and each
 * whole step of the last multiplier counts one move step. On a step, layer i moves one pixel when
 * moveIndex is a multiple of layerMultipliers[i]. On multiples of 8, the i == 0 branch also moves
 * every element in every layer. At step 8 this moves layer 0 once, layer 1 once, and layers 2 to 4
 * twice.
 */
package com.elvator.spaceheist.spacescape.starscape;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.spaceheist.spacescape.starscape.layer0.Backdrop;
import com.elvator.spaceheist.spacescape.starscape.layer1.SmallBelt;
import com.elvator.spaceheist.spacescape.starscape.layer2.Belt;
import com.elvator.spaceheist.spacescape.starscape.layer2.ScapeSteroid;
import com.elvator.spaceheist.spacescape.starscape.layer3.Satellite;
import com.elvator.spaceheist.spacescape.starscape.layer4.Dust;

public class Starscape extends Group {


    public enum ScapeElementPosition {Right, Left, Random, Scrolling}

    /**
     * Steps between moves for layers 0 to 4, so a smaller value means a faster, nearer layer. act
     * steps by the last entry, so it must be the smallest.
     */
    public static final float[] layerMultipliers = new float[]{8, 6, 4, 2, 1};
    /**
     * With a last multiplier of 1, this gives 50 steps per second, so layer 4 moves about 50
     * pixels a second from its own check.
     */
    public static final float baseSpeed = 50;

    float ticker;
    int moveIndex;

    /**
     * Indexed by ScapeElement.layer, so each element's layer must be 0 to 4.
     */
    Array<ScapeElement>[] layers = new Array[5];


    public Starscape() {

        for (int i = 0; i < 5; i++) {
            layers[i] = new Array<ScapeElement>();
        }

        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        setupStartingElements();
    }

    void setupStartingElements() {
        addElement(new Backdrop(), ScapeElementPosition.Scrolling, 1, true);

        for (int i = 0; i < 3; i++) {
            addElement(new SmallBelt(), ScapeElementPosition.Random, 5, false);
        }

        for (int i = 0; i < 3; i++) {
            addElement(new Belt(), ScapeElementPosition.Random, 5, false);
        }

        for (int i = 0; i < 1; i++) {
            addElement(new Satellite(), ScapeElementPosition.Random, 3, false);
        }

        for (int i = 0; i < 4; i++) {
            addElement(new ScapeSteroid(), ScapeElementPosition.Random, 5, false);
        }

        for (int i = 0; i < 4; i++) {
            addElement(new Dust(), ScapeElementPosition.Random, 1, false);
        }
    }

    void addElement(ScapeElement e, ScapeElementPosition pos, int cycleLength, boolean centered) {
        e.setupPosition(pos, cycleLength, centered);
        addActor(e);
        // The constructor must already have called setLayer, since the layer is read here.
        layers[e.layer].add(e);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Resets the batch tint to opaque white before the children draw.
        batch.setColor(1, 1, 1, 1);
        super.draw(batch, parentAlpha);
    }

    @Override
    public void act(float delta) {
        // Movement stops only while a game is running and paused. The early return also skips the
        // children's act, including the extra moves Dust makes.
        if (GameScreen.self.inGame && GameScreen.self.isPaused()) {
            return;
        }

        ticker += baseSpeed * delta;

        // The while loop catches up after long frames. For example, delta 0.05 adds 2.5, giving
        // two steps with 0.5 left over. A ticker of exactly 1 waits because the test uses >.
        while (ticker > layerMultipliers[layerMultipliers.length - 1]) {

            ticker -= layerMultipliers[layerMultipliers.length - 1];

            moveIndex++;

            for (int i = 0; i < layerMultipliers.length; i++) {
                if (moveIndex % layerMultipliers[i] == 0) {
                    if (i == 0) {
                        for (Array<ScapeElement> array : layers) {
                            for (ScapeElement se : array) {
                                se.moveAcross();
                            }
                        }
                    } else {
                        for (ScapeElement se : layers[i]) {
                            se.moveAcross();
                        }
                    }
                }
            }

        }


        super.act(delta);
    }
}

/*
 * Shows two columns that slide in from the screen edges: ship choice from the left and difficulty
 * from the right. show either animates the columns with pow2Out easing or, for a zero duration,
 * places them at once. setShip only passes the ship to the difficulty column, and back does
 * nothing.
 */
package com.elvator.spaceheist.screens.lobby_screen;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.elvator.spaceheist.mission.ShipJSON;
import com.elvator.spaceheist.screens.Screen;

public class MissionSelectDialog extends Screen {

    private final LobbyScreen lobby;
    private final ShipColumn shipColumn;
    private final DifficultyColumn difficultyColumn;

    MissionSelectDialog(LobbyScreen inLobby) {
        this.lobby = inLobby;

        shipColumn = new ShipColumn(lobby);
        // Starts hidden just past the left edge.
        shipColumn.setPosition(-shipColumn.getWidth(), 0);
        addActor(shipColumn);

        difficultyColumn = new DifficultyColumn(lobby);
        // Starts hidden with its left side on the right edge.
        difficultyColumn.setPosition(getWidth(), 0);
        addActor(difficultyColumn);
    }

    void setShip(ShipJSON ship) {
        difficultyColumn.setShip(ship);
    }

    void show(boolean show, float duration) {
        float shipTargetX;
        if (show) shipTargetX = 0;
        else shipTargetX = -shipColumn.getWidth();
        // Shown, the column's right side meets the screen edge; for width 800 and a 200-wide
        // column, x is 600, and hidden it is 800.
        float diffTargetX = getWidth() - (show ? difficultyColumn.getWidth() : 0f);

        if (duration == 0f) {
            // An unfinished slide would otherwise carry on after the jump.
            shipColumn.clearActions();
            difficultyColumn.clearActions();
            shipColumn.setX(shipTargetX);
            difficultyColumn.setX(diffTargetX);
        } else {
            // Earlier slides are dropped, so a reversed move starts from the current position
            // rather than competing with the old one.
            shipColumn.clearActions();
            difficultyColumn.clearActions();
            shipColumn.addAction(Actions.moveTo(shipTargetX, 0, duration, Interpolation.pow2Out));
            difficultyColumn.addAction(Actions.moveTo(diffTargetX, 0, duration, Interpolation.pow2Out));
        }
    }

    @Override
    public void back() {

    }
}

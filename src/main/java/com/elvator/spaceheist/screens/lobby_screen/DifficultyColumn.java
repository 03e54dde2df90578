/*
 * Lists the current ship's missions as stacked bands over the Column background. Each band has a
 * difficulty skull, a tick once the mission is completed, and a highlight when it is the lobby's
 * selected mission. setShip supplies the missions; until then touches and drawing skip the bands.
 * Touches map to bands through bandAt and, for the host only, pass the choice to the lobby with
 * setMissionIndex. In newbie mode missions from index 2 up are drawn dimmed and warned about once
 * per ship.
 */
package com.elvator.spaceheist.screens.lobby_screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.mission.Mission;
import com.elvator.spaceheist.mission.ShipJSON;
import com.elvator.spaceheist.screens.overlays.Overlays;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.Strings;
import com.elvator.utilities.sound.Sounds;

/**
 * Contains a menu of missions you can click on.
 */
public class DifficultyColumn extends Column {
    public static final Color greenBgDone = Colours.make(17, 101, 102);
    public static final Color greenBgSelected = Colours.make(12, 177, 139);
    public static final Color greenBgInactive = Colours.make(22, 33, 58);
    public static final Color greenBorderDone = greenBgSelected;
    public static final Color greenBorderSelected = Colours.make(114, 239, 64);
    public static final Color greenBorderInactive = greenBgDone;
    static final TextureRegion TICK = Spaceheist.atlas.findRegion("gameui/pregame/tick");

    private static final TextureRegion[] t_skulls = {
            Spaceheist.atlas.findRegion("gameui/pregame/missionselect/skull/1"),
            Spaceheist.atlas.findRegion("gameui/pregame/missionselect/skull/2"),
            Spaceheist.atlas.findRegion("gameui/pregame/missionselect/skull/3"),
            Spaceheist.atlas.findRegion("gameui/pregame/missionselect/skull/4"),
            Spaceheist.atlas.findRegion("gameui/pregame/missionselect/skull/5"),
            Spaceheist.atlas.findRegion("gameui/pregame/missionselect/skull/6")
    };
    private Mission[] missions;
    /**
     * Set after the first not-recommended pick and cleared by setShip, so the warning shows once
     * per ship.
     */
    private boolean alreadyWarned = false;
    private final LobbyScreen lobby;

    DifficultyColumn(LobbyScreen inLobby) {
        this.lobby = inLobby;
        this.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The click plays on every touch, including touches from non-hosts and touches
                // between bands.
                Sounds.playSound(Sounds.CLICK);
                if (!lobby.isHosting()) {
                    Overlays.get().showAlert(Strings.get("game.OnlyHostCanChange"));
                } else if (missions != null) {
                    // Touch bands are the rows drawn, mission 0 at the top.
                    int i = bandAt(y, missions.length);
                    if (i >= 0) {
                        boolean recommended = !(lobby.newbieMode && i >= 2);
                        if (!recommended && !alreadyWarned) {
                            Overlays.get().showAlert(Strings.get("game.DifficultyNotRecommended"));
                            alreadyWarned = true;
                        }
                        // The selection happens whether or not the mission is recommended; the
                        // alert only comes first.
                        lobby.setMissionIndex(i);
                    }
                    // Returning true claims the touch even when it missed every band.
                    return true;
                } else {
                    return true;
                }
                return true;
            }
        });
    }

    void setShip(ShipJSON ship) {
        // The reference is kept, so the band count follows the length of ship.missions.
        this.missions = ship.missions;
        alreadyWarned = false;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        final int scale = Spaceheist.SCALE;
        final int xoffset = 5 * scale;

        int rwidth = (int) getWidth() - xoffset * 2;
        if (missions != null) {
            // Heights come from the full mission count, but the loop also stops at the six skull
            // regions, so at most six bands are drawn.
            for (int i = 0; i < missions.length && i < t_skulls.length; i++) {
                float height = bandDrawnHeight(i, missions.length);
                float y = bandBottom(i, missions.length);
                boolean selected = lobby.getMissionIndex() == i;
                // Completion is read from the lobby's ship rather than from the missions array
                // given to setShip.
                boolean completed = lobby.getShip().getMissionAt(i).isCompleted();

                batch.setColor(
                        selected ?
                                greenBgSelected :
                                greenBgInactive);
                // Each band is inset xoffset from the sides and one scaled pixel at top and
                // bottom, leaving a gap of two scaled pixels between neighbours. With SCALE 2, a
                // band 90 high is filled 86 high.
                Draw.fillRectangle(
                        batch,
                        getX() + xoffset,
                        getY() + y + scale * 1,
                        rwidth,
                        height - scale * 2
                );
                batch.setColor(
                        selected ?
                                greenBorderSelected :
                                greenBorderInactive);
                Draw.drawRectangle(
                        batch,
                        xoffset + getX(),
                        scale * 1 + (getY() + y),
                        rwidth,
                        height - scale * 2,
                        scale
                );

                // This is the same rule as in the touch listener, so the dimmed skulls are the
                // ones that trigger the warning.
                final boolean notRecommended = lobby.newbieMode && i >= 2;
                batch.setColor(notRecommended ? Colours._disabled : Colours._white);
                float width = (t_skulls[i].getRegionWidth() * scale);
                // The skull is centred in the band, with its x truncated to a whole pixel.
                Draw.drawScaled(batch,
                        t_skulls[i],
                        (int) (getX() + (getWidth() - width) / 2),
                        getY() + y + (height - t_skulls[i].getRegionHeight() * scale) / 2);
                if (completed) {
                    // The tick is centred on the band, over the skull.
                    Draw.drawCenteredScaled(
                            batch,
                            TICK,
                            getX() + getWidth() / 2,
                            getY() + y + height / 2);
                }
            }
        }
    }
}

/*
 * Handles network messages for the lobby, where fields are separated by "@". An "update" message
 * refreshes the ship, the mission index and the player count. A "start" message parses the game's
 * ids, players, ship and mission, then posts work to the render thread. That work installs an
 * OnlineController, starts the game and replays any messages that came in meanwhile. A closed
 * connection sends the lobby back to landing, and errors are ignored.
 */
package com.elvator.spaceheist.screens.lobby_screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.elvator.net.Client;
import com.elvator.net.Receiver;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.mission.Mission;
import com.elvator.spaceheist.mission.ShipJSON;
import com.elvator.spaceheist.net.OnlineController;
import com.elvator.spaceheist.screens.game_screen.GamePlayer;

class LobbyReceiver implements Receiver {

    private final LobbyScreen screen;
    /**
     * Read and written under its own lock, both by the network thread and by the render-thread
     * runnable.
     */
    final Array<String> queuedMessages;
    /**
     * Set when "start" arrives and cleared only after the queued messages are replayed.
     */
    private boolean gameWillStart;

    LobbyReceiver(LobbyScreen screen) {
        queuedMessages = new Array<String>();
        this.screen = screen;
    }

    @Override
    public void onError(final Client client, Error e) {
    }

    @Override
    public void onReceive(final Client client, CharSequence cmessage) {
        String message = cmessage.toString();
        // After "start", everything else is queued until the render thread has created the game
        // controller, then replayed to it in arrival order. The lock keeps a message from being
        // queued between the replay and the clear.
        synchronized (queuedMessages) {
            if (gameWillStart) {
                queuedMessages.add(message);
                return;
            }
        }
        String[] bits = message.split("@");
        // Layout is update@ship@missionIndex@playerCount, so "update@X@2@3" selects mission index
        // 2 and shows 3 players; a missing or non-numeric field throws out of onReceive.
        if ("update".equals(bits[0])) {
            ShipJSON ship = ShipJSON.getShip(bits[1]);
            screen.setShip(ship);
            screen.setMissionIndex(Integer.parseInt(bits[2]));
            screen.personTray.setCurrentPlayers(Integer.parseInt(bits[3]));
        } else if ("start".equals(bits[0])) {
            // START@Id@IDs@Players@ship@mission
            gameWillStart = true;
            Spaceheist.self.gameScreen.director = null;

            final int id = Integer.parseInt(bits[1]);

            // The id list is split on "&", so "1&4&7" becomes {1, 4, 7}.
            final int[] playerIds = new int[bits[2].split("&").length];
            int i = 0;
            for (String s : bits[2].split("&")) {
                playerIds[i++] = Integer.parseInt(s);
            }

            // Each entry in the players field becomes a GamePlayer with only its id set.
            final GamePlayer[] players = new GamePlayer[bits[3].split("&").length];
            i = 0;
            for (String s : bits[3].split("&")) {
                GamePlayer player = new GamePlayer();
                player.id = Integer.parseInt(s);
                players[i++] = player;
            }

            final ShipJSON ship = ShipJSON.getShip(bits[4]);
            final Mission mission = ship.getMissionAt(Integer.parseInt(bits[5]));

            // Runs the game setup on the render thread, and only the final ids, ship and mission
            // are captured for it.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    OnlineController oc = new OnlineController(client);
                    // The controller is installed before startGame and before the queued messages
                    // are fed to it.
                    Spaceheist.self.gameScreen.controller = oc;

                    screen.startGame(id, ship, playerIds, players, mission);

                    synchronized (queuedMessages) {
                        for (String m : queuedMessages) {
                            oc.onReceive(client, m);
                        }
                        queuedMessages.clear();
                        gameWillStart = false;
                    }
                }
            });
        }
    }

    @Override
    public void onClose(Client client) {
        Spaceheist.self.log("Client: " + client.getName() + " disconnected");
        // On disconnect the lobby drops its actions, returns to landing and forgets the client.
        screen.stopAllActions(true);
        screen.setMode(LobbyScreen.MODE_LANDING, false);
        screen.currentClient = null;
    }

    @Override
    public void onConnect(Client client) {
        Spaceheist.self.log("Client: " + client.getName() + " connected");
    }


}

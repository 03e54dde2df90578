/*
 * Passes network events from clients during a game to the game screen's director. Messages go to
 * receiveMessage with the remote player mapped to the sending client. A closed connection drops
 * that player and sends a PlayerLeft defeat.
 */
package com.elvator.spaceheist.screens.lobby_screen;

import com.elvator.net.Client;
import com.elvator.net.Receiver;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.net.Instructable;
import com.elvator.spaceheist.net.Instruction;
import com.elvator.spaceheist.screens.game_screen.GameScreen;

class GameClientReceiver implements Receiver {
    @Override
    public void onReceive(Client client, CharSequence message) {
        // Messages are ignored when client or message is null or the director has no remotePlayers
        // map.
        if (client != null && message != null && Spaceheist.self.gameScreen.director.remotePlayers != null) {

            final Instructable instructable = Spaceheist.self.gameScreen.director.remotePlayers.get(client);
            Spaceheist.self.gameScreen.director.receiveMessage(instructable, message);
        }
    }

    @Override
    public void onClose(Client client) {
        if (GameScreen.self.director != null) {
            GameScreen.self.director.remotePlayers.remove(client);
        }
        // The defeat is sent for any closing client, whether or not it was in remotePlayers.
        Instruction.defeat(Instruction.DefeatReason.PlayerLeft).send();
        Spaceheist.self.log("A player has quit mid-game");
    }

    @Override
    public void onError(final Client client, final Receiver.Error error) {

    }

    @Override
    public void onConnect(final Client client) {
        Spaceheist.self.log("A player has joined mid-game");
    }
}

/*
 * Sends queued instructions to a server through a Client and applies what arrives. Each flush
 * sends a single instruction as it is, or several bundled into one Multiple, and received text is
 * parsed and executed.
 */
package com.elvator.spaceheist.net;

import com.elvator.net.Client;
import com.elvator.net.Receiver;
import com.elvator.spaceheist.screens.game_screen.GameScreen;

public class OnlineController extends Controller implements Receiver {

    public Client client;

    public OnlineController(Client client) {
        this.client = client;
        this.client.setReceiver(this);
    }

    @Override
    public void flushInstructions() {
        if (pendingInstructions.size > 0) {
            if (pendingInstructions.size == 1) {
                client.send(pendingInstructions.get(0).toString());
            } else {
                client.send(Instruction.multiple(pendingInstructions).toString());
            }
            pendingInstructions.clear();
        }
    }

    @Override
    public void onReceive(Client client, CharSequence message) {
        doInstruction(Instruction.fromString(message));
    }

    @Override
    public void onClose(Client client) {
        // A closed connection during a game ends it locally with a HostLeft defeat, applied
        // directly rather than sent.
        if (GameScreen.self.inGame) {
            GameScreen.self.controller.doInstruction(Instruction.defeat(Instruction.DefeatReason.HostLeft));
        }
    }

    @Override
    public void onError(Client client, Error e) {

    }

    @Override
    public void onConnect(Client client) {

    }
}

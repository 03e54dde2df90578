/*
 * Stands for one connected player; instructions given to it are sent as text over its client.
 */
package com.elvator.spaceheist.net;

import com.elvator.net.Client;

public class Remote implements Instructable {
    public int playerId;
    Client client;

    public Remote (Client client) {
        playerId = -1;
        this.client = client;
    }

    @Override
    public void doInstruction(Instruction i) {
        client.send(i.toString());
    }
}

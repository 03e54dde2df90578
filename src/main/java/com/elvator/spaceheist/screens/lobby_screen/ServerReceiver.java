/*
 * Host-side handler that tracks joined clients and their ready reports and passes player counts
 * and readiness to the LobbyScreen. Messages are split on "@", and the first field is the command.
 * Methods that use the set and map share the object's lock.
 */
package com.elvator.spaceheist.screens.lobby_screen;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.elvator.net.Client;
import com.elvator.net.Receiver;
import com.elvator.spaceheist.Spaceheist;

class ServerReceiver implements Receiver {
	final ObjectSet<Client> joinedClients = new ObjectSet<>();
	final ObjectMap<Client, Boolean> readiness = new ObjectMap<>();
	private final LobbyScreen screen;

	ServerReceiver(LobbyScreen screen) {
		this.screen = screen;
	}

	@Override
	public synchronized void onReceive(Client client, CharSequence message) {
		// Only the first field is read here.
		String[] parts = message.toString().split("@");
		if ("join".equals(parts[0])) {
			// ObjectSet ignores a repeated join, but the update is still sent again.
			joinedClients.add(client);
			updatePlayers();
		} else if ("ready".equals(parts[0])) {
			readiness.put(client, true);
			// Ready unless some recorded entry is false.
			screen.setPlayersReady(!readiness.containsValue(false, false));
		}
	}

	@Override
	public synchronized void onClose(Client client) {
		Spaceheist.self.log("Host: " + client.getName() + " disconnected");
		joinedClients.remove(client);
		// A client that leaves no longer holds the others back.
		readiness.remove(client);
		screen.setPlayersReady(!readiness.containsValue(false, false));
		updatePlayers();
	}

	@Override
	public synchronized void onConnect(Client client) {
		Spaceheist.self.log("Host: " + client.getName() + " connected");
	}

	/** Sends the current ship, mission and player count to all joined clients */
	synchronized void updatePlayers() {
		String message = "update@" + screen.getShip().name + "@"
				+ screen.getMissionIndex() + "@"
				+ (joinedClients.size + 1);
		for (Client c : joinedClients)
			c.send(message);
		screen.personTray.setCurrentPlayers(joinedClients.size + 1);
		screen.setNumPlayers(joinedClients.size + 1);
	}

	@Override
	public void onError(Client client, Receiver.Error error) {
		// Only a failed creation is handled, by returning the lobby to landing and showing the
		// error; other errors are ignored.
		if (error == Receiver.Error.CREATE_FAIL) {
			screen.setMode(LobbyScreen.MODE_LANDING, false);
			screen.setError(LobbyScreen.ERROR_CREATE_FAIL);
		}
	}
}

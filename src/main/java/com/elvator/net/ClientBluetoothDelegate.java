/*
 * Provides shared Bluetooth callbacks for the joining side, leaving onPeerFound to subclasses.
 * Each connected peer gets a BluetoothClient stored in a map, and messages and disconnects are
 * routed through that map to the client's current Receiver. Any failure while the lobby screen is
 * showing sends the lobby back to landing mode with a Bluetooth connect error.
 */
package com.elvator.net;

import com.badlogic.gdx.utils.ObjectMap;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.screens.lobby_screen.LobbyScreen;

public abstract class ClientBluetoothDelegate implements Bluetooth.BluetoothDelegate {
	protected final ObjectMap<Bluetooth.Peer, Client> peerToClientMap = new ObjectMap<>();

	@Override
	public void onPeerMessage(String msg, Bluetooth.Peer from) {
		Spaceheist.self.log("Receiving: " + msg);
		// A message is dropped if its peer is not in the map or its client has no receiver yet.
		final Client client = peerToClientMap.get(from);
		if(client != null) {
			Receiver cr = client.getReceiver();
			if(cr != null) {
				cr.onReceive(client, msg);
			}
		}
	}

	@Override
	public boolean onPeerDisconnected(final Bluetooth.Peer peer) {
		final Client client = peerToClientMap.get(peer);
		if(client != null) {
			final Receiver r = client.getReceiver();
			if (r != null) {
				r.onClose(client);
			}
			// The entry is removed only after onClose, so the receiver still sees a mapped client.
			peerToClientMap.remove(peer);
		}
		return false;
	}

	@Override
	public boolean onPeerConnected(final Bluetooth.Peer peer) {
		// A new client starts with no receiver, so its messages are dropped until one is set.
		final Client client = BluetoothClient.createClient(peer);
		peerToClientMap.put(peer, client);
		return false;
	}

	@Override
	public void onFail(Bluetooth.BluetoothError reason) {
		// A failure on any other screen is ignored.
		if(Spaceheist.self.currentScreen == Spaceheist.self.lobbyScreen) {
			Spaceheist.self.lobbyScreen.stopAllActions(true);
			Spaceheist.self.lobbyScreen.setMode(LobbyScreen.MODE_LANDING, false);
			Spaceheist.self.lobbyScreen.setError(LobbyScreen.ERROR_BT_CONNECT);
		}
	}
}

/*
 * Handles Bluetooth callbacks for the hosting side and accepts every peer it finds. Each connected
 * peer is wrapped in a BluetoothClient that starts with the initial receiver, which then gets
 * onConnect. Messages go to whatever receiver the client holds at that moment, which that receiver
 * may have replaced. A disconnect notifies the current receiver and, if different, the initial
 * one, then forgets the peer.
 */
package com.elvator.net;

import com.badlogic.gdx.utils.ObjectMap;
import com.elvator.spaceheist.Spaceheist;

public class HostBluetoothDelegate implements Bluetooth.BluetoothDelegate {

	private final ObjectMap<Bluetooth.Peer, Client> peerToClientMap = new ObjectMap<>();
	/**
	 * This may be null; the connect and disconnect paths check for that.
	 */
	private final Receiver initialReceiver;

	public HostBluetoothDelegate(final Receiver initialReceiver) {
		this.initialReceiver = initialReceiver;
	}

	@Override
	public void onPeerMessage(String msg, Bluetooth.Peer from) {
		// A receiver handed on after connect gets the messages from then on.
		final Client client = peerToClientMap.get(from);
		if(client != null) {
			Receiver cr = client.getReceiver();
			if(cr != null) {
				cr.onReceive(client, msg);
			}
		}
	}

	@Override
	public boolean onPeerFound(final Bluetooth.Peer peer) {
		Spaceheist.self.log("Peer found: " + peer.getDisplayName());
		return true; //Yup, connect to them.
	}

	@Override
	public boolean onPeerDisconnected(final Bluetooth.Peer peer) {
		final Client client = peerToClientMap.get(peer);
		if(client != null) {
			final Receiver r = client.getReceiver();
			if (r != null) {
				r.onClose(client);
			}
			// The initial receiver also hears every disconnect after the client was handed on to
			// another receiver, and only once while it still is the client's receiver.
			if(initialReceiver != null && initialReceiver != r) {
				initialReceiver.onClose(client);
			}
			peerToClientMap.remove(peer);
		}
		return false;
	}

	@Override
	public boolean onPeerConnected(final Bluetooth.Peer peer) {
		Spaceheist.self.log("Peer connected: " + peer.getDisplayName());

		final Client client = BluetoothClient.createClient(peer);
		peerToClientMap.put(peer, client);

		// The receiver is set before onConnect, so a receiver that reassigns the client inside
		// onConnect is not overwritten afterwards.
		client.setReceiver(initialReceiver);
		if(initialReceiver != null) {
			initialReceiver.onConnect(client);
		}
		return false;
	}

	@Override
	public void onFail(Bluetooth.BluetoothError reason) {
		Spaceheist.self.log("Could not start bluetooth hosting.");
		// The client is null because the failure concerns hosting as a whole, not one peer.
		initialReceiver.onError(null, Receiver.Error.CREATE_FAIL);
	}
}

/*
 * Adapts a Bluetooth.Peer to the Client API, so code written against Client also works over
 * Bluetooth. Every call forwards to the peer, and send converts the CharSequence to a String
 * first.
 */
package com.elvator.net;

public class BluetoothClient extends Client {

	Bluetooth.Peer peer;

	public static Client createClient(final Bluetooth.Peer peer) {
		return new BluetoothClient(peer);
	}

	/**
	 * The receiver stays null until someone calls setReceiver.
	 */
	private BluetoothClient(final Bluetooth.Peer peer) {
		this.peer = peer;
	}

	@Override
	public String getName() {
		return peer.getDisplayName();
	}

	@Override
	public void send(CharSequence msg) {
		peer.sendMessage(msg.toString());
	}

	@Override
	public void close() {
		peer.close();
	}

	@Override
	public boolean connected() {
		return peer.isConnected();
	}
}

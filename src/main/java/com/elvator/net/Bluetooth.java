/*
 * Declares the platform-independent Bluetooth layer. An implementation discovers or advertises,
 * then reports events through a BluetoothDelegate. The delegate's callbacks hand over Peer
 * objects, which send text messages, close, and report whether they are still connected.
 */
package com.elvator.net;

public abstract class Bluetooth {
	public interface BluetoothDelegate {
		void onFail(BluetoothError reason);
		void onPeerMessage(String message, Peer from);
		boolean onPeerFound(Peer peer); //Should return true if we want to connect to it.
		boolean onPeerConnected(Peer peer);
		boolean onPeerDisconnected(Peer peer);
	}

	public interface Peer {
		void sendMessage(String message);
		void close();
		boolean isConnected();
		String getDisplayName();
	}

	/**
	 * Each value reaches the delegate through onFail.
	 */
	public enum BluetoothError {
		CouldNotConnect,
		CouldNotAdvertise,
		CouldNotBrowse,
		AlreadyDiscovering,
		AdvertisingTimeout,
		NoBluetooth
	}

	abstract public void startDiscovering(final BluetoothDelegate delegate);

	abstract public void stopDiscovering();

	abstract public void startAdvertising(final BluetoothDelegate delegate);

	abstract public void stopAdvertising();

	abstract public void closeAllPeers();

	abstract public boolean isEnabled();

	abstract public void requestEnable();
}

/*
 * Callbacks for client events. onError receives a null client for failures not tied to a single
 * connection.
 */
package com.elvator.net;

public interface Receiver {
	public enum Error {
		CREATE_FAIL,
		ACCEPT_FAIL
	}
	
	public void onReceive(Client c, CharSequence msg);
	public void onConnect(Client c);
	public void onClose(Client c);
	public void onError(Client c, Error err);
}

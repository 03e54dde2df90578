/*
 * Base for one connection to a remote side. Subclasses and delegates deliver messages and
 * connection events to its receiver field.
 */
package com.elvator.net;

public abstract class Client {
	protected Receiver receiver;
	
	public void setReceiver(Receiver receiver) {
		this.receiver = receiver;
	}
	
	public Receiver getReceiver() {
		return receiver;
	}
	
	public abstract String getName();

	public abstract void send(CharSequence msg);
	
	public abstract void close();
	
	public abstract boolean connected();
}

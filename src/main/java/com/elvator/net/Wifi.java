/*
 * Platform query for whether the device is acting as a hotspot and for its address, prefix length
 * and broadcast address.
 */
package com.elvator.net;

import java.net.InetAddress;

public interface Wifi {
	public static class Address {
		public String address;
		public short prefix;
		public InetAddress broadcast;
	}
	boolean isHotspot();
	Address getAddress();
}

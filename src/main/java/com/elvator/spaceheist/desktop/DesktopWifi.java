/*
 * Resolves one address at construction and hands the same Address object out on every getAddress
 * call; isHotspot is always false.
 */
package com.elvator.spaceheist.desktop;

import com.elvator.net.Wifi;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;

/**
 * The address to host and search from: the setting spaceheist.address, this machine by default.
 */
public class DesktopWifi implements Wifi
{
	public static final String ADDRESS_SETTING = "spaceheist.address";
	
	private final Address address = new Address();
	
	public DesktopWifi()
	{
		try
		{
			InetAddress inet = InetAddress.getByName(System.getProperty(ADDRESS_SETTING, "127.0.0.1"));
			address.address = inet.getHostAddress();
			address.broadcast = inet;
			// Prefix 8 and the address itself as broadcast stay unless an interface address equal
			// to the chosen one is found below.
			address.prefix = 8;
			NetworkInterface nif = NetworkInterface.getByInetAddress(inet);
			if (nif != null)
			{
				for (InterfaceAddress ia : nif.getInterfaceAddresses())
				{
					if (inet.equals(ia.getAddress()))
					{
						address.prefix = ia.getNetworkPrefixLength();
						// Loopback has no broadcast address: the host answers any datagram, so
						// the address itself serves.
						if (ia.getBroadcast() != null)
							address.broadcast = ia.getBroadcast();
					}
				}
			}
		}
		catch (IOException e)
		{
			// IOException covers both an unresolvable name and a failed interface lookup; either
			// one makes construction fail.
			throw new IllegalArgumentException("Bad " + ADDRESS_SETTING, e);
		}
	}
	
	@Override
	public boolean isHotspot()
	{
		return false;
	}
	
	@Override
	public Address getAddress()
	{
		return address;
	}
}

/*
 * Reports the device model from the JVM's os.name and os.arch properties, joined by one space.
 */
package com.elvator.spaceheist.desktop;

import com.elvator.spaceheist.BaseUtility;

/**
 * On the desktop the device model is the operating system and processor.
 */
public class DesktopUtility extends BaseUtility
{
	@Override
	public String getDeviceModel()
	{
		return System.getProperty("os.name") + " " + System.getProperty("os.arch");
	}
}

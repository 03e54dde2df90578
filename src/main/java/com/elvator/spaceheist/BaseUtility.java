/*
 * Platform hook: subclasses report the device model, and vibrate buzzes for 100 ms.
 */
package com.elvator.spaceheist;

import com.badlogic.gdx.Gdx;

public abstract class BaseUtility
{
    public abstract String getDeviceModel();

    public void vibrate()
    {
        Gdx.input.vibrate(100);
    }
}

/*
 * Holds one option value; setFloat clamps it to 0..1, but the constructor stores the default as
 * given.
 */
package com.elvator.utilities;

/**
 * Class representing a game option
 * 
 *
 */
public class Option
{
    private float amount=0.75f;

    public Option(float defaultValue)
    {
        this.amount=defaultValue;
    }
    
    public void setFloat(float value)
    {
        amount=Math.min(1f, Math.max(0f,value)); // ensure between 0 and 1
    }
    
    public float getFloat()
    {
        return amount;
    }
}

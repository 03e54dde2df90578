package com.elvator.spaceheist;

/**
 * Holds nothing; the private constructor prevents creating instances.
 */
public class Config
{
    private Config() {}
}

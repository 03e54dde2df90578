/*
 * Abstract scene2d actor for a module nuisance that subclasses set up, advance by a time delta,
 * and save to or restore from a string.
 */
package com.elvator.spaceheist.threat.internal.annoyance;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.elvator.spaceheist.module.Module;

public abstract class Annoyance extends Actor {

	public boolean dead = false;
	public Module mod;

	public abstract String serialise(); 

	public abstract void deserialise(String data);

	public abstract void init();

	public abstract void tick(float delta);

}

/*
 * Abstract scene2d actor that counts elapsed time against a duration and exposes the progress as
 * ratio, leaving drawing and string serialisation to subclasses.
 */
package com.elvator.spaceheist.module.weapon;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

public abstract class Projectile extends Actor {
	protected float ratio = 1f;
	protected float ticks;
	protected float duration;
	public boolean dead;

	public void setup() {
		ratio = 1;
		dead = false;
		ticks = 0;
	}

	public abstract void draw(Batch batch, float parentAlpha);

	public abstract String serialise();

	public abstract void deserialise(String string);

	/**
	 * Ratio grows past 1 once ticks exceed duration; a duration of 0 makes the division give
	 * Infinity.
	 */
	public void tick(float delta) {
		ticks += delta;
		ratio = ticks / duration;
	}
}

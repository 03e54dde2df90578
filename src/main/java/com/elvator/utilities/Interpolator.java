/*
 * Eases a value from a start to a target over a set duration. Start resets the elapsed time,
 * update adds frame time to it, and get maps elapsed over duration through the chosen
 * Interpolation. Get returns the target outright once the time has run out.
 */
package com.elvator.utilities;

import com.badlogic.gdx.math.Interpolation;

/**
 * Simple interpolation mechanism, that interpolates from a start number to an
 * end number at a given interpolation type (e.g. linear, quint eased in)
 * 
 *
 */
public class Interpolator
{
	float initial;
	float target;
	Interpolation terp=Interpolation.pow2Out;
	float delta=0f;
	float time=1f;
	
	public Interpolator()
	{
		clear();
	}
	
	public void clear()
	{
		start(0f,0f,0f,Interpolation.linear);
	}
	
	public void start(float initial, float target, float time, Interpolation type) {
		delta=0f;
		
		this.initial=initial;
		this.target=target;
		this.time=time;
		
		terp=type;
	}
	
	public void update(float delta) {
		this.delta+=delta;
	}
	
	public float get() {
		if (time==0f || delta>=time) {
			return target;
		}
		// Example: start(0, 100, 2, linear) followed by update(0.5) gives 25.
		return terp.apply(initial, target, Math.min(1f,delta/time));
	}

}

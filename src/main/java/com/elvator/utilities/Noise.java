/*
 * Both entry points floor the input to a grid cell, hash the cell's corners to gradients, weight
 * each gradient by the offset from its corner, and blend the results with fade and lerp.
 */
package com.elvator.utilities;

/**
 * Smooth, stateless gradient noise in about [-1, 1]. The same input always gives the same value,
 * so every device moving an enemy from the same seed and time agrees on where it is.
 */
public class Noise
{
	public static double noise(double x)
	{
		int x0 = (int) Math.floor(x);
		// floor keeps negative inputs right: -0.5 gives cell -1 and t 0.5. At a whole number t is
		// 0, so the result is 0.
		double t = x - x0;
		double a = gradient(hash(x0, 0)) * t;
		double b = gradient(hash(x0 + 1, 0)) * (t - 1);
		// Two gradients of at most 1 a unit apart reach at most 0.5 between them.
		return 2 * lerp(a, b, fade(t));
	}
	
	public static double noise(double x, double y)
	{
		int x0 = (int) Math.floor(x);
		int y0 = (int) Math.floor(y);
		double tx = x - x0;
		double ty = y - y0;
		double n00 = dot(hash(x0, y0), tx, ty);
		double n10 = dot(hash(x0 + 1, y0), tx - 1, ty);
		double n01 = dot(hash(x0, y0 + 1), tx, ty - 1);
		double n11 = dot(hash(x0 + 1, y0 + 1), tx - 1, ty - 1);
		double u = fade(tx);
		// Unit gradients reach at most sqrt(0.5) in two dimensions.
		return Math.sqrt(2) * lerp(lerp(n00, n10, u), lerp(n01, n11, u), fade(ty));
	}
	
	private static int hash(int x, int y)
	{
		int h = x * 374761393 + y * 668265263;
		h = (h ^ (h >>> 13)) * 1274126177;
		return h ^ (h >>> 16);
	}
	
	/** A slope in [-1, 1] from a hash. */
	private static double gradient(int h)
	{
		// The low 16 bits over 32767.5, minus 1: 0 gives -1 and 65535 gives 1.
		return (h & 0xffff) / 32767.5 - 1;
	}
	
	private static double dot(int h, double x, double y)
	{
		// The low 16 bits pick one of 65536 angles round the circle, giving a unit gradient.
		double angle = (h & 0xffff) * (Math.PI * 2 / 65536);
		return Math.cos(angle) * x + Math.sin(angle) * y;
	}
	
	private static double fade(double t)
	{
		// 6t^5 - 15t^4 + 10t^3 gives 0 at 0, 0.5 at 0.5 and 1 at 1, with flat slope and curvature
		// at both ends, so neighbouring cells join smoothly.
		return t * t * t * (t * (t * 6 - 15) + 10);
	}
	
	private static double lerp(double a, double b, double t)
	{
		return a + (b - a) * t;
	}
}

/*
 * Holds the palette as shared static Color objects built once in the static block; make turns
 * 0-255 components into the 0-1 floats Color uses, and setBatchColour tints a batch with a palette
 * colour at a chosen alpha.
 */
package com.elvator.utilities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * The game's palette. Every colour is opaque; callers pick the alpha when they draw.
 */
public class Colours
{
	/**
	 * These Color objects are mutable and shared by every caller, so callers copy their components
	 * into the batch and leave the objects unchanged.
	 */
	public static final Color light, dark, _white, _black, _disabled,
		green_0, green_1, green_2,
		red_0, red_1, red_2,
		orange_0, orange_1, orange_2,
		blue_1, blue_2,
		teal_0, teal_1, teal_2,
		energy_0, energy_1, energy_2, energy_3;
	
	static
	{
		light = make(220, 240, 230);
		dark = make(18, 25, 45);
		_white = make(255, 255, 255);
		_black = make(8, 10, 20);
		_disabled = make(110, 110, 120);
		green_0 = make(17, 101, 102);
		green_1 = make(12, 177, 139);
		green_2 = make(114, 239, 64);
		red_0 = make(68, 36, 52);
		red_1 = make(170, 40, 50);
		red_2 = make(255, 70, 70);
		orange_0 = make(100, 50, 20);
		orange_1 = make(200, 110, 30);
		orange_2 = make(255, 170, 50);
		blue_1 = make(40, 80, 160);
		blue_2 = make(90, 150, 255);
		teal_0 = make(19, 83, 83);
		teal_1 = make(27, 163, 118);
		teal_2 = make(113, 232, 245);
		energy_0 = make(60, 50, 10);
		energy_1 = make(130, 110, 20);
		energy_2 = make(200, 180, 40);
		energy_3 = make(255, 240, 100);
	}
	
	/** 0-255 components to an opaque colour. */
	public static Color make(int r, int g, int b)
	{
		// Each component is divided by 255, so 255 gives 1 and 128 gives about 0.502.
		return new Color(r / 255f, g / 255f, b / 255f, 1f);
	}
	
	/** The alpha replaces the colour's own. */
	public static void setBatchColour(Batch batch, Color c, float a)
	{
		batch.setColor(c.r, c.g, c.b, a);
	}
}

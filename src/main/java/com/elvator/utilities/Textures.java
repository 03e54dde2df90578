/*
 * Lazily builds one shared holder of the door textures on the first get() call, so Spaceheist.self
 * must exist by then.
 */
package com.elvator.utilities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.elvator.spaceheist.Spaceheist;

public class Textures {
	private static Textures instance;

	public final TextureRegion DoorLeft;
	public final TextureRegion DoorRight;
	
	private Textures() {
		DoorLeft = Spaceheist.self.getUnpackedTexture("door_word_left");
		DoorRight = Spaceheist.self.getUnpackedTexture("door_word_right");
	}
	
	public static Textures get() {
		if (instance == null) {
			instance = new Textures();
		}
		return instance;
	}
}

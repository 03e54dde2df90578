/*
 * Static helpers: an array shuffle, a median of three, and a filter that blanks out the separator
 * characters collected by reflection from Instruction.
 */
package com.elvator.utilities;

import com.badlogic.gdx.utils.Array;
import com.elvator.spaceheist.net.Instruction;

import java.lang.reflect.Field;

public class Utils {

	private static final Array<String> forbiddenChars = new Array<String>(10);
	static {
		// Collects the value of every field whose name starts with SEPARATOR_; f.get(null) reads
		// them as static fields.
		Field[] fields = Instruction.class.getDeclaredFields();
		for (Field f : fields) {
			if (f.getName().startsWith("SEPARATOR_")) {
				try {
					forbiddenChars.add((String) f.get(null));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static <T> void shuffleArray(T[] array) {
		for (int i = 0; i < array.length; i++) {
			// j is uniform over 0..i inclusive, e.g. i = 2 gives 0, 1 or 2.
			int j = (int) (Math.random() * (i + 1));
			T old = array[i];
			array[i] = array[j];
			array[j] = old;
		}
	}
	
	public static int mid(int x,int y,int z){
	    // Returns the median, e.g. mid(5, 1, 9) gives 5 because 1 ≤ 5 ≤ 9 makes both tests true.
	    return (x >= y) == (x <= z) ? x : (y >= x) == (y <= z) ? y : z;
	}

	public static String sanitise(String input) {
		String output = input;
		for (String s : forbiddenChars) {
			// Only the first character of each separator is replaced with a space.
			output = output.replace(s.charAt(0), ' ');
		}

		return output;
	}
}

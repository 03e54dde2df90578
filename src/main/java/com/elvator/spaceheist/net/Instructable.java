/*
 * Single callback through which the Director hands each player its instructions.
 */
package com.elvator.spaceheist.net;

public interface Instructable {
	public void doInstruction(Instruction i);
}

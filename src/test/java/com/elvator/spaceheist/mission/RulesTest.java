/*
 * Unit tests that need no window: Spawner timing is checked through a Counted instruction whose
 * send only counts, and the Instruction string form is checked by round trips and by splitting a
 * nested batch.
 */
package com.elvator.spaceheist.mission;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.utils.Array;
import com.elvator.spaceheist.net.Instruction;

import org.junit.Test;

/** The rules that need no window: spawner timing and the instruction wire format. */
public class RulesTest
{
	/** An instruction that only counts how often a spawner sends it. */
	static class Counted extends Instruction
	{
		int sent;
		
		@Override
		public void send()
		{
			sent++;
		}
	}
	
	@Test
	public void aSpawnerSendsOnceEachIntervalAndAccelerationShortensIt() throws Exception
	{
		Counted threat = new Counted();
		Spawner spawner = new Spawner(new Array<Instruction>(new Instruction[] {threat}), 2, 0);
		spawner.begin();
		// Interval 2: 1.9 s sends nothing, and the next 0.2 s brings the total to 2.1 s and sends
		// once.
		spawner.tick(1.9f);
		assertEquals(0, threat.sent);
		spawner.tick(0.2f);
		assertEquals(1, threat.sent);
		// A long tick sends once and starts a fresh interval: missed spawns are not made up.
		spawner.tick(4);
		assertEquals(2, threat.sent);
		// After the long tick the count restarts from zero, so 1.9 s is again short of the
		// interval.
		spawner.tick(1.9f);
		assertEquals(2, threat.sent);
		
		Counted faster = new Counted();
		Spawner accelerating = new Spawner(new Array<Instruction>(new Instruction[] {faster}), 10, 0);
		// Interval 10 with acceleration 0.5; the 60 s tick sends once.
		accelerating.setAcceleration(0.5);
		accelerating.begin();
		accelerating.tick(60);
		assertEquals(1, faster.sent);
		// A minute in, the interval has halved.
		accelerating.tick(4.9f);
		assertEquals(1, faster.sent);
		// 4.9 s is short of the halved interval of 5, and another 0.2 s passes it.
		accelerating.tick(0.2f);
		assertEquals(2, faster.sent);
	}
	
	@Test
	public void anInstructionSurvivesTheWire()
	{
		Instruction progress = Instruction.setProgress(12.5f);
		Instruction back = Instruction.fromString(progress.toString());
		assertEquals(progress.target, back.target);
		assertEquals(progress.command, back.command);
		assertEquals(progress.message, back.message);
	}
	
	@Test
	public void aNestedBatchKeepsEveryInstructionApart()
	{
		Instruction batch = Instruction.multiple(
				Instruction.multiple(Instruction.setProgress(1), Instruction.setProgress(2)),
				Instruction.victory());
		// Three pieces from two levels of batch: the inner batch's two instructions and victory
		// each stand apart at the top level, and each is read back with
		// SEPARATOR_MULTIPLE_INTERNAL.
		String[] pieces = batch.message.split(Instruction.SEPARATOR_INSTRUCTION);
		assertEquals(3, pieces.length);
		// Progress 2 is written in the message as the float 2.0.
		assertEquals("2.0", Instruction.fromString(pieces[1], Instruction.SEPARATOR_MULTIPLE_INTERNAL).message);
		assertEquals(Instruction.Command.Victory, Instruction.fromString(pieces[2], Instruction.SEPARATOR_MULTIPLE_INTERNAL).command);
		// The director's queue is batched by the array form, which keeps them apart the same way.
		assertEquals(batch.message, Instruction.multiple(Array.with(
				Instruction.multiple(Instruction.setProgress(1), Instruction.setProgress(2)),
				Instruction.victory())).message);
	}
}

/*
 * Fires instructions from one list at random intervals that shrink or grow over time. Mission
 * calls begin once and then tick every frame.
 */
package com.elvator.spaceheist.mission;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.elvator.spaceheist.net.Instruction;

public class Spawner
{

	Array<Instruction> instr;
	float baseTime;
	float varianceTime;
	float countDown;
	float totalTime;
	float acceleration = 1;
	
	
	IntArray indexBag = new IntArray();
	
	public Spawner(Array<Instruction> instr, float baseTime, float varianceTime)
	{
		this.instr=instr;
		this.baseTime=baseTime;
		this.varianceTime=varianceTime;
	}

	public void begin() 
	{
		totalTime=0;
		countDown=getSpawnTime();
	}

	private float getSpawnTime() 
	{
		// The delay is (baseTime + random * varianceTime) * acceleration^(minutes elapsed). With
		// base 15, variance 0 and acceleration 0.9, after 120 s the delay is 15 * 0.81 = 12.15 s.
		return (float) (baseTime + (Math.random()*varianceTime)) * getAccelerationFactor();
	}
	
	/** Returns the factor by which the given spawn time should be multiplied **/
	private float getAccelerationFactor()
	{
		return (float)Math.pow(acceleration, totalTime/60);
	}

	public void tick(float delta) 
	{
		totalTime+=delta;
		countDown-=delta;
		// A loop, not an if, so one large delta can fire several instructions.
		while(countDown<=0)
		{
			instr.get(getNextIndex()).send();
			countDown=getSpawnTime();
		}
	}

	public int getNextIndex()
	{
		// The bag is refilled with every index when empty, so each instruction is picked once, in
		// random order, before any repeats.
		if(indexBag.size==0)
		{
			for(int i=0; i<instr.size; i++)
			{
				indexBag.add(i);
			}
		}
		return indexBag.removeIndex((int) (Math.random()*indexBag.size));
	}
	
	public void setAcceleration(double accel) {this.acceleration=(float)accel;}
}

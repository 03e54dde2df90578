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
	
	
	IntArray ints = new IntArray();
	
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
		float time =(float) (baseTime + (Math.random()*varianceTime)) * getAccelerationFactor();
		return time;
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
		while(countDown<=0)
		{
			instr.get(getNextIndex()).send();
			countDown=getSpawnTime();
		}
	}

	public int getNextIndex()
	{
		if(ints.size==0)
		{
			for(int i=0; i<instr.size; i++)
			{
				ints.add((short) i);
			}
		}
		return ints.removeIndex((int) (Math.random()*ints.size));
	}
	
	public void setAcceleration(double accel) {this.acceleration=(float)accel;}
}

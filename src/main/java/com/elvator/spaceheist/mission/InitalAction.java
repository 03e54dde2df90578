/*
 * Turns one mission start-up entry, a type plus an amount, into network instructions that are sent
 * as soon as activate is called. Mission builds these from JSON and fires each one once from its
 * begin method.
 */
package com.elvator.spaceheist.mission;

import com.elvator.spaceheist.net.Instruction;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.spaceheist.screens.game_screen.damage_stuff.DamageFlasher;
import com.elvator.spaceheist.threat.Warning;
import com.elvator.spaceheist.threat.external.Asteroid;
import com.elvator.spaceheist.threat.external.Interceptor;

public class InitalAction
{

	InitialActionType type;
	int amount;
	
	public InitalAction(InitialActionType type, int amount)
	{
		this.type=type;
		this.amount=amount;
	}

	public void activate()
	{
		switch(type)
		{
		case Fire:
			Instruction.activateHazard(Warning.WarningType.Fire).send();
			break;
		
		case SpawnAsteroid:
			Instruction.requestSpawnEnemy(Asteroid.class, amount).send();
			break;
			
		case DamageRandom:
			// Each pass picks a module afresh, so the amount hits of one damage each can land on
			// the same module more than once.
			for(int i=0; i<amount; i++)
			{
				Instruction.damageModule(1, DamageFlasher.DamageCause.Ignore, GameScreen.self.getRandomModule().getClassname()).send();
			}
			break;
			
		case SpawnInterceptors:
			Instruction.requestSpawnEnemy(Interceptor.class, amount).send();
			break;
			
		default:
			break;
		}
	}
	
	
	
	public enum InitialActionType
	{
		Fire,
		SpawnAsteroid,
		DamageRandom,
		SpawnInterceptors,
		SpawnOrbiter,
		SpawnTurret
	}
}

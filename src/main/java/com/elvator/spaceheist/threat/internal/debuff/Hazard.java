/*
 * Tracks one ongoing hazard on a module and adds up time in tick, calling activate once every five
 * seconds. A large delta can fire it several times in one call. Only Fire has an effect: it sends
 * one damage instruction per interval until the module reaches MAX_DAMAGE, then sends instructions
 * to activate and remove the fire warning. getIcon maps the type to the matching warning's
 * picture.
 */
package com.elvator.spaceheist.threat.internal.debuff;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.elvator.spaceheist.mission.tutorial.Tutorial;
import com.elvator.spaceheist.module.Module;
import com.elvator.spaceheist.net.Instruction;
import com.elvator.spaceheist.screens.game_screen.damage_stuff.DamageFlasher.DamageCause;
import com.elvator.spaceheist.threat.Warning.WarningType;

public class Hazard {

	/* Hazard variables */
	public HazardType type;
	Module module;

	/* Tick attributes */
	float ticks = 0;
	/**
	 * Static, so all hazards share the same five-second interval.
	 */
	static float ticksPerEffect = 5f;

	
	public Hazard(HazardType type, Module module){
		this.type = type;
		this.module = module;
	}

	/* Returns the icon for this hazard */
	public TextureRegion getIcon(){
		TextureRegion hazardPic = null;

		switch (type) {
		case Fire:
			hazardPic = WarningType.Fire.hazardPic;
			break;
		case Malfunction:
			hazardPic = WarningType.Malfunction.hazardPic;
			break;
		case Lock:
			hazardPic = WarningType.Lock.hazardPic;
			break;
		}

		return hazardPic;
	}

	/* Tick function */
	public void tick(float delta){

		ticks += delta;

		// The loop carries over leftover time; for example, ticks 3 plus delta 8 gives 11, which
		// fires twice and leaves 1.
		while (ticks >= ticksPerEffect){
			ticks -= ticksPerEffect;

			activate();
		}

	}


	/* Activates the hazard effect */
	private void activate(){
		/* Check if tutorial is active */
		if (Tutorial.active){
			// During the tutorial, intervals are still used up but do nothing.
			return;
		}

		switch (type) {
		case Fire:
			if (module.getDamage() < Module.MAX_DAMAGE){
				Instruction.damageModule(1, DamageCause.Fire, module.getClassname()).send();
			} else {
				// Once the module is at maximum damage, the fire stops damaging it and is handed
				// on through these two instructions instead.
				Instruction.activateHazard(WarningType.Fire).send();
				Instruction.removeHazard(WarningType.Fire, module.getClass()).send();
			}
			break;
		default:
			break;
		}

	}

	public HazardType getType(){
		return type;
	}

	/* Hazard type names */
	public enum HazardType{
		Fire,
		Malfunction,
		Lock,
	}

}

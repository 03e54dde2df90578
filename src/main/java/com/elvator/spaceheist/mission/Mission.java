/*
 * Builds a playable mission from a JSON object and drives it while the game runs. setupMissions
 * must fill the static name-to-instruction table first, because the spawner lists in the JSON are
 * names looked up there. After parsing, begin starts every spawner and fires the start-up actions
 * once. Then tick is called each frame to advance the spawners and, on auto-progress ships, to
 * report elapsed time. ShipJSON sets autoProgress and index on each mission after building it.
 */
package com.elvator.spaceheist.mission;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.mission.InitalAction.InitialActionType;
import com.elvator.spaceheist.net.Instruction;
import com.elvator.spaceheist.screens.lobby_screen.LobbyIcon;
import com.elvator.spaceheist.threat.Warning.WarningType;
import com.elvator.spaceheist.threat.external.ArmouredChaser;
import com.elvator.spaceheist.threat.external.Asteroid;
import com.elvator.spaceheist.threat.external.BigAsteroid;
import com.elvator.spaceheist.threat.external.Chaser;
import com.elvator.spaceheist.threat.external.Comet;
import com.elvator.spaceheist.threat.external.Floater;
import com.elvator.spaceheist.threat.external.Interceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mission
{
	private Array<Spawner> spawners = new Array<Spawner>(false, 6);
	private Array<InitalAction> initialActions = new Array<InitalAction>(false, 6);
	public float gameLength;	
	public int startingEnergy;
	
	public int difficulty;
	
	public boolean tutorial;
	
	boolean autoProgress;
	float autoProgressAmount;
		
	/**
	 * Shared by every mission. Spawners hold the very Instruction objects stored here, which lets
	 * getEnemyIcons map them back to their names by identity.
	 */
	private static ObjectMap<String, Instruction> instructions;
	
	static final int TICKS_PER_UPDATE_AUTO_PROGRESS = 10;
	
	int autoProgressUpdateCounter;
	
	public boolean completed;
	
	public int index;
	
	/**
	 * One Spawner instance shared by every non-tutorial mission: a single Floater with base time
	 * 15, variance 0 and acceleration 1, so one spawn every 15 seconds. Its countdown is reset
	 * whenever any of those missions begins.
	 */
	private static final Spawner energySpawn=new Spawner(new Array<Instruction>(new Instruction[]{
			Instruction.requestSpawnEnemy(Floater.class, 1)
			}), 15, 0);
	
	
	/** Sets up the named instructions that mission spawners refer to **/
	public static void setupMissions()
	{
		instructions = new ObjectMap<String, Instruction>();

		instructions.put("asteroid", Instruction.requestSpawnEnemy(Asteroid.class, 1));
		instructions.put("asteroid_field", Instruction.multiple(Instruction.requestSpawnEnemy(Asteroid.class, 7), Instruction.warning(WarningType.AsteroidField1)));
		instructions.put("big_asteroid", Instruction.requestSpawnEnemy(BigAsteroid.class, 1));
		instructions.put("big_asteroid_double", Instruction.multiple(Instruction.requestSpawnEnemy(BigAsteroid.class, 2), Instruction.warning(WarningType.BigAsteroidPair)));
		instructions.put("chaser", Instruction.multiple(Instruction.requestSpawnEnemy(Chaser.class, 1),Instruction.warning(WarningType.IncChaser)));
		instructions.put("chaser_double", Instruction.multiple(Instruction.requestSpawnEnemy(Chaser.class, 2),Instruction.warning(WarningType.IncChaserDouble)));
		instructions.put("armoured_chaser", Instruction.multiple(Instruction.requestSpawnEnemy(ArmouredChaser.class, 1),Instruction.warning(WarningType.IncChaser)));
		instructions.put("double_armoured_chaser", Instruction.multiple(Instruction.requestSpawnEnemy(ArmouredChaser.class, 2),Instruction.warning(WarningType.IncChaserDouble)));
		
		instructions.put("interceptor", Instruction.multiple(Instruction.requestSpawnEnemy(Interceptor.class, 2),Instruction.warning(WarningType.DoubleInterceptor)));
		instructions.put("interceptor_double", Instruction.multiple(Instruction.requestSpawnEnemy(Interceptor.class, 4),Instruction.warning(WarningType.QuadraInterceptor)));
		instructions.put("comet", Instruction.multiple(Instruction.requestSpawnEnemy(Comet.class, 1),Instruction.warning(WarningType.IncBurningAsteroid)));
		instructions.put("fire", Instruction.multiple(Instruction.activateHazard(WarningType.Fire),Instruction.warning(WarningType.Fire)));
		instructions.put("malfunction", Instruction.multiple(Instruction.activateHazard(WarningType.Malfunction),Instruction.warning(WarningType.Malfunction)));
		instructions.put("lock", Instruction.multiple(Instruction.activateHazard(WarningType.Lock),Instruction.warning(WarningType.Lock)));
		
		
		instructions.put("explosive", Instruction.multiple(Instruction.addExplosives(), Instruction.warning(WarningType.Explosives)));
		
	}
	
	public boolean isCompleted(){return completed;}
	
	
	private Mission(){}
	
	public static Mission makeMissionFromJSONObject(JSONObject json)
	{
		try
		{
			Mission mission = new Mission();
			// gameLength and startingEnergy are required: a missing key throws JSONException and
			// the method returns null. tutorial falls back to false, and difficulty keeps its
			// default of 0.
			mission.tutorial=json.optBoolean("tutorial", false);
			mission.gameLength = (float) json.getDouble("gameLength");
			mission.startingEnergy=json.getInt("startingEnergy");
			if(json.has("difficulty")) mission.difficulty=json.getInt("difficulty");
			if(json.has("spawners"))
			{
				JSONArray spawnersArray = json.getJSONArray("spawners");
				// Arrays are walked from last to first, so spawners, and the initial actions
				// below, end up in the reverse of their JSON order.
				for(int j=spawnersArray.length()-1; j>=0; j--)
				{
					JSONObject spawnerObject = spawnersArray.getJSONObject(j);
					Array<Instruction> spawnerInstructions=new Array<Instruction>();
					JSONArray spawnerInstructionArray = spawnerObject.getJSONArray("instructions");
					for(int k=0; k<spawnerInstructionArray.length(); k++)
					{
						String s=(String)spawnerInstructionArray.get(k);
						Instruction i = instructions.get(s);
						if(i==null) Spaceheist.self.log("Instruction " + s + " not found.");
						spawnerInstructions.add(instructions.get(s));
					}
					// varianceTime is read with getInt, so a fractional value in the JSON is
					// truncated. acceleration is optional and otherwise stays at 1.
					Spawner line=new Spawner(spawnerInstructions, (float)spawnerObject.getDouble("baseTime"), spawnerObject.getInt("varianceTime"));
					 if(spawnerObject.has("acceleration"))
					 {
						 line.setAcceleration(spawnerObject.getDouble("acceleration"));
					 }
					 mission.spawners.add(line);
				}
			}
			
			if(json.has("initialActions"))
			{
				JSONArray actionsArray = json.getJSONArray("initialActions");
				for(int j=actionsArray.length()-1; j>=0; j--)
				{
					JSONObject actionObject = actionsArray.getJSONObject(j);
					
					// valueOf throws IllegalArgumentException for an unknown type name, and the
					// JSONException handler below does not catch it.
					InitialActionType type = InitialActionType.valueOf(actionObject.getString("type"));
					int amount = actionObject.getInt("amount");
					
					InitalAction action = new InitalAction(type, amount);
					mission.initialActions.add(action);
				}
			}
			
			// Added after all JSON spawners, and only outside tutorials.
			if(!mission.tutorial) mission.spawners.add(energySpawn);
			return mission;
		}
		catch(JSONException e)
		{
			// Any parse failure yields null, which ShipJSON logs, leaving that mission slot
			// unassigned.
			e.printStackTrace();
			return null;
		}
	}

	
	public void begin()
	{
		for(Spawner s: spawners)
		{
			s.begin();
		}
		
		for(InitalAction action: initialActions)
		{
			action.activate();
		}
		
		// Restarts the elapsed time that tick reports on auto-progress ships.
		autoProgressAmount=0;
	}
	
	public void tick(float delta)
	{
		for(Spawner s: spawners)
		{
			s.tick(delta);
		}
		if(autoProgress)
		{
			// autoProgressAmount is the seconds elapsed since begin. It is sent only every
			// TICKS_PER_UPDATE_AUTO_PROGRESS ticks; at 60 frames per second that is one report
			// about every 1/6 second, each carrying the running total.
			autoProgressAmount+=delta;
			autoProgressUpdateCounter++;
			
			if(autoProgressUpdateCounter>=TICKS_PER_UPDATE_AUTO_PROGRESS)
			{
				autoProgressUpdateCounter=0;
				Instruction.setProgress(autoProgressAmount).send();
			}
		}
	}

	public Array<LobbyIcon> getEnemyIcons()
	{
		Array<LobbyIcon> result = new Array<LobbyIcon>();
		for(Spawner s: spawners)
		{
			for(Instruction i: s.instr)
			{
				// findKey with identity comparison returns the name the instruction was registered
				// under in setupMissions. One icon is added per instruction in each spawner,
				// duplicates included.
				String name = instructions.findKey(i, true);
				result.add(new LobbyIcon(name));
			}
		}
		return result;
	}
	
}

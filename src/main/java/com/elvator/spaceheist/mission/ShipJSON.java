/*
 * Loads every ship definition file and builds each ship with its module classes and missions. It
 * keeps two static registries: allShips, keyed by file name, for every ship that parsed, and
 * ships, the lobby list ordered by index. setupShips must run before the lookup helpers and before
 * setupMissionCompletedness, which copies saved completion flags from the user profile onto the
 * loaded missions. Files come from the data/ships directory when it exists, otherwise from .ship
 * entries in the archive the class was loaded from.
 */
package com.elvator.spaceheist.mission;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.module.Module;
import com.elvator.spaceheist.userdata.UserProfile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.security.CodeSource;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShipJSON
{
	public static Array<ShipJSON> ships = new Array<ShipJSON>();
	public static ObjectMap<String, ShipJSON> allShips = new ObjectMap<String, ShipJSON>();
	public Class<? extends Module>[] modules;
	public Mission[] missions;
	public int numPlayers;
	public String name;
	public TextureRegion texture;
	public TextureRegion outlineTexture;
	public boolean autoProgress;
	public int index;
	public boolean requiresPurchase;
	
	public boolean showInLobby;
	
	public static void setupMissionCompletedness()
	{
		for(int shipNum=0; shipNum<ships.size; shipNum++)
		{
			ShipJSON s=ships.get(shipNum);
			for(int i=0; i<s.missions.length; i++) s.missions[i].completed = UserProfile.get().isMissionCompleted(s, i);
		}
	}
	
	public static void setupShips()
	{
		// Clearing first makes repeated calls rebuild the registries instead of appending
		// duplicates.
		ships.clear();
		allShips.clear();
		
		FileHandle shipdir;
		if(Gdx.app.getType() == Application.ApplicationType.Desktop)
		{
			shipdir=Gdx.files.internal("./bin/data/ships");
		}
		else
		{
			shipdir=Gdx.files.internal("data/ships");
		}
		if(shipdir.isDirectory())
		{
			FileHandle[] shipfiles = shipdir.list(".ship");
			for(int i=0; i<shipfiles.length; i++)
			{
				FileHandle shipfile = shipfiles[i];
				try
				{
					JSONObject json = new JSONObject(shipfile.readString());
					ShipJSON ship = makeShipFromJSONObject(shipfile.nameWithoutExtension(), json);
					if(ship!=null) 
					{
						allShips.put(ship.name, ship);
						
						// Insertion keeps ships sorted by index: the loop stops at the first ship
						// with a larger index, or at the end. With indexes [1, 3], a new ship with
						// index 2 goes in at position 1. A tie lands after the existing ship.
						// Ships hidden from the lobby stay only in allShips.
						for(int j=0; j<=ships.size; j++)
						{
							boolean atEnd = j==ships.size;
							int currentIndex = atEnd?0 : ships.get(j).index;
							
							if(atEnd || currentIndex > ship.index)
							{
								if(ship.showInLobby) ships.insert(j, ship);
								break;
							}
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			try 
			{
				CodeSource src = ShipJSON.class.getProtectionDomain().getCodeSource();
				if( src != null ) 
				{
				  URL jar = src.getLocation();
				  ZipInputStream zip = new ZipInputStream( jar.openStream());
				  while( true ) 
				  {
				    ZipEntry ze = zip.getNextEntry();
				    if( ze == null ) {break;}
				    String entryName = ze.getName();
				    if( (entryName.startsWith("data/ships/") || entryName.startsWith("data\\ships\\")) && entryName.endsWith(".ship") )
				    {
				    	// Entries whose path contains bench are skipped and end up in neither
				    	// registry.
				    	if(entryName.contains("bench")) continue;
				    	// Both accepted prefixes have the same length, so cutting that many
				    	// characters leaves the file name, and removing the extension gives the
				    	// ship name.
				    	String shipName = entryName.substring("data/ships/".length()).replace(".ship", "");
				    	
				    	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				    	
				    	// Reads one byte at a time until read returns -1 at the end of the current
				    	// entry.
				    	for(int c=zip.read(); c!=-1; c=zip.read()) bytes.write(c);
				    	
				    	try
						{
				    		JSONObject json = new JSONObject(bytes.toString("UTF-8"));
				    		ShipJSON ship = makeShipFromJSONObject(shipName, json);
				    		if(ship!=null) 
							{
				    			allShips.put(ship.name, ship);
							
								for(int j=0; j<=ships.size; j++)
								{
									boolean atEnd = j==ships.size;
									int currentIndex = atEnd?0 : ships.get(j).index;
								
									if(atEnd || currentIndex > ship.index)
									{
										if(ship.showInLobby) ships.insert(j, ship);
										break;
									}
								}
							}
						}
				    	catch (JSONException e)
						{
				    		e.printStackTrace();
						}
				    }
				  }
				  zip.close();
				}
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}

	private static ShipJSON makeShipFromJSONObject(String name, JSONObject json) throws JSONException 
	{
		ShipJSON ship = new ShipJSON();
		// A ship without an index gets Integer.MAX_VALUE, so it sorts after every indexed ship.
		ship.index = json.has("index") ? json.getInt("index") : Integer.MAX_VALUE;
		ship.name=name;
		ship.numPlayers=json.getInt("numPlayers");
		// Only the presence of the autoProgress key matters, not its value. The flag is copied to
		// every mission below.
		ship.autoProgress = json.has("autoProgress");
		ship.texture = Spaceheist.atlas.findRegion("ship/"+name);
		ship.outlineTexture = Spaceheist.atlas.findRegion("ship/"+name+"_outline");
		ship.showInLobby = json.getBoolean("showInLobby");
		ship.requiresPurchase=json.getBoolean("requiresPurchase");
		JSONArray mods = json.getJSONArray("modules");
		int numModules = mods.length();
		ship.modules = new Class[numModules];
		for(int j=0; j<numModules; j++)
		{
			try
			{
				@SuppressWarnings("unchecked")
				Class<? extends Module> clazz = (Class<? extends Module>)Class.forName("com.elvator.spaceheist.module."+mods.getString(j));
				ship.modules[j] = clazz;
			}
			catch(ClassNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		
		JSONArray missionsArray = json.getJSONArray("missions");
		int numMissions = missionsArray.length();
		ship.missions = new Mission[numMissions];
		
		for(int j=0; j<numMissions; j++)
		{
			Mission mission = Mission.makeMissionFromJSONObject(missionsArray.getJSONObject(j));
			if(mission!=null) 
			{
				mission.autoProgress=ship.autoProgress;
				ship.missions[j] = mission;
				mission.index=j;
			}
			else Spaceheist.self.log("Mission " + j +" not found for ship "+ship.name);
		}
		return ship;
	}
	
	public static ShipJSON getDefaultShip()
	{
		// Returns the first free lobby ship in index order, or throws when there is none.
		for(ShipJSON s: ships) if(!s.requiresPurchase && s.showInLobby) return s;
		throw new RuntimeException("No default ship available");
	}
	
	public static ShipJSON getShip(String name)
	{
		// Unknown names fall back to the first lobby ship.
		if(allShips.containsKey(name)) return allShips.get(name);
		else return ships.get(0);
	}
	
	public static int getIndex(ShipJSON ship)
	{
		return ships.indexOf(ship, true);
	}
	
	public static int getNumShips() {return ships.size;}
	
	public ShipJSON changeShip(int direction)
	{
		int index = getIndex(this);
		int newIndex=index+direction;
		// Moves by direction within the lobby list and stays on this ship past either end. A ship
		// not in the list has index -1, so direction 1 gives the first ship.
		return newIndex>=0 && newIndex<ships.size?
				ships.get(newIndex):this;
	}

	public Mission getMissionAt(int index)
	{
		// Indexes at or past the end wrap to the first mission.
		if(index>=missions.length) index=0;
		return missions[index];
	}

	
}

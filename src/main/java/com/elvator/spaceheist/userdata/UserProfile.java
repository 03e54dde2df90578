/*
 * Keeps one lazily created profile backed by a libGDX Preferences store. On first access it loads
 * the player ID, direct-IP string, selected ship and mission index, fills any blank or unreadable
 * value with a default, and writes the repaired set back. Later changes to those public fields
 * persist only when savePrefs is called. Mission completion flags, action counters, purchase codes
 * and volume are instead written and flushed at once by their own setters and read straight from
 * the store.
 */
package com.elvator.spaceheist.userdata;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.elvator.spaceheist.mission.ShipJSON;
import com.elvator.utilities.PurchaseManager;

import java.util.UUID;

public class UserProfile {
	private static UserProfile profile;
	/**
	 * Construction reads preferences through Gdx.app, so the first call needs the libGDX
	 * application to be running.
	 */
	public static UserProfile get() {
		if (profile == null) {
			profile = new UserProfile();
		}
		return profile;
	}

	public void clear() {
		// Wipes every stored key, including completion flags and counters; the in-memory fields
		// keep their values, so a later savePrefs writes them back.
		prefs.clear();
		prefs.flush();
	}
	private final Preferences prefs = Gdx.app.getPreferences("user prefs");
	public final String uniqueID;
		public String directIP;
		public ShipJSON ship;
		public int missionIndex;

	private UserProfile() {
		// Set whenever a value had to be generated or replaced, so the store is rewritten once at
		// the end rather than once per field.
		boolean requireSave = false;

		if (prefs.getString("UUID").equals("")) {
			uniqueID = UUID.randomUUID().toString();
			requireSave = true;
		} else {
			uniqueID = prefs.getString("UUID");
		}
		directIP = prefs.getString("directIP");

		if (prefs.getString("ship").equals("")) {
			ship = ShipJSON.getDefaultShip();
			requireSave = true;
		} else {
			try {
				// If getShip throws IllegalArgumentException for the stored name, the default ship
				// is used and a save is forced.
				ship = ShipJSON.getShip(prefs.getString("ship"));
			} catch (IllegalArgumentException e) {
				ship = ShipJSON.getDefaultShip();
				requireSave = true;
			}
		}

		if (prefs.getString("missionIndex").equals("")) {
			missionIndex = 0;
			requireSave = true;
		} else {
			try {
				// NumberFormatException extends IllegalArgumentException, so a non-numeric stored
				// value such as "abc" resets the index to 0.
				missionIndex = Integer.parseInt(prefs.getString("missionIndex"));
			} catch (IllegalArgumentException e) {
				missionIndex = 0;
				requireSave = true;
			}
		}


		if (requireSave) {
			savePrefs();
		}
	}

	public void savePrefs() {
		prefs.putString("UUID", uniqueID);
		prefs.putString("directIP", directIP);
		// Only the ship's name is stored; the constructor rebuilds the ship from it through
		// ShipJSON.getShip.
		prefs.putString("ship", ship.name);
		prefs.putString("missionIndex", String.valueOf(missionIndex));
		prefs.flush();
	}


	public boolean isMissionCompleted(ShipJSON ship, int index) {
		// Completion is keyed by ship name and index, so ship "A" with index 2 reads
		// "mission.A_2"; an absent key counts as not completed.
		return prefs.getBoolean("mission." + ship.name + "_" + index, false);
	}
	public void setMissionCompleted(ShipJSON ship, int index, boolean completed) {
		// The in-memory mission entry is updated only when the index lies inside the ship's
		// mission array, but the flag is persisted either way.
		if (ship.missions.length > index) {
			ship.missions[index].completed = completed;
		}
		prefs.putBoolean("mission." + ship.name + "_" + index, completed);
		prefs.flush();
	}



	//Store a saveable action locally
	public void incrementSaveableAction(String actionName) {
		// Reads with a default of 0 and writes back, so the first increment of a new key stores 1.
		prefs.putInteger(actionName, getSaveableAction(actionName) + 1);
		prefs.flush();
	}

	//get a saveable action number, based on key previously set
	public int getSaveableAction(String actionName) {
		return prefs.getInteger(actionName, 0);
	}

	public String getPurchaseCode(PurchaseManager.Item item) {
		return prefs.getString("purchase." + item.toString(), "");
	}
	public void putPurchaseCode(PurchaseManager.Item item, String purchaseCode) {
		prefs.putString("purchase." + item.toString(), purchaseCode);
		prefs.flush();
	}

	public void saveVolume(float volume) {
		prefs.putFloat("o_volume", volume);
		prefs.flush();
	}

	public float getVolume() {
		return prefs.getFloat("o_volume", 0.7f);
	}


	public static class SaveableAction {
		public static final String Switch_Module = "saveable.switch_module";
		public static final String Defuse = "saveable.defuse";
		public static final String MoleculesMade = "saveable.molecule_made";
	}
}

/*
 * Registers sound effect paths with a libGDX AssetManager, records a base volume per path, and
 * plays them scaled by the sound slider. init must run first: it queues every load, blocks in
 * finishLoading, then builds a MusicFader for each path queued through loadFader. playMusic fades
 * out the current fader and fades in the one found by its Sound. tickSounds must be called every
 * frame to advance all fades.
 */
package com.elvator.utilities.sound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.SoundLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.elvator.spaceheist.screens.options.Slider;

import java.util.HashMap;

public class Sounds {

	/**
	 * Fader last started by playMusic; null until then, so the other music methods do nothing
	 * before the first playMusic.
	 */
	private static MusicFader current;
	/**
	 * Paths queued through loadFader; they become faders only after loading finishes.
	 */
	private static Array<String> faderStrings = new Array<>();
	static Array<MusicFader> allFaders = new Array<>();
	/**
	 * Maps each loaded Sound to its fader, so playMusic can find a fader from a path.
	 */
	private static HashMap<Sound, MusicFader> faderMap = new HashMap<>();

	public static String CLICK, BACK, ENERGY_SPEND, ENERGY_GAIN;
	public static String DOOR_CLOSE, DOOR_OPEN, LOSE_EXPLODE;
	public static Array<String> ERROR, SELECT, WARNING;
	public static String LOCK, UNLOCK;

	public static Array<String> GLASS_CRACK;

	public static Array<String> METEOR_IMPACT, METEOR_DESTROYED, COMET_IMPACT;

	public static String EXPLOSIVE_EXPLODE, EXPLOSIVE_DEFUSE;

	public static String FIRE_FLAME, FIRE_EXTINGUISH;

	public static String SHIP_SHOOT_BIG, SHIP_SHOOT_SMALL;
	public static Array<String> SHIP_DIE_BIG, SHIP_DIE_SMALL;

	public static Array<String> LASER_HIT;
	public static Array<String> SHIELD_PLACE;
	public static String SHIELD_USE;
	public static Array<String> HELM_MOVE, HELM_ARROW = new Array<>();

	public static Array<String> TYPE_FAIL, TYPE_SUCCEED;
	public static String REPAIR;

	public static Array<String> RAILGUN_SHOT, RAILGUN_CHARGE;

	public static Array<String> HYPERDRIVE_CONNECT, HYPERDRIVE_PICKUP;
	public static String HYPERDRIVE_MAKE;

	/**
	 * Target volume saved on pause and restored on unpause; fadeOutCurrentMusic sets it to 0, so a
	 * later unpause stays silent.
	 */
	private static float prevVolume = 1;

	static SoundLoader soundLoader = new SoundLoader(new InternalFileHandleResolver());
	static AssetManager assetManager = new AssetManager();
	/**
	 * Keyed by full path such as sfx/general/click.wav; every playback multiplies by this value.
	 */
	static HashMap<String, Float> baseVolumes = new HashMap<>();

	public static void init() {
		// Clearing first keeps a repeated init from adding duplicate faders.
		allFaders.clear();
		faderStrings.clear();
		faderMap.clear();
		// General
		DOOR_CLOSE = loadSound("general/door_close", 0.6f);
		DOOR_OPEN = loadSound("general/door_open", 0.3f);
		ENERGY_SPEND = loadSound("general/energy_spend");
		ENERGY_GAIN = loadSound("general/energy_gain", 0.2f);
		ERROR = loadSounds("general/negative");
		SELECT = loadSounds("general/select_short", 0.8f);
		CLICK = loadSound("general/click");
		BACK = loadSound("general/back");
		WARNING = loadSounds("general/alarm");

		GLASS_CRACK = loadSounds("damage/glass_crack_low", 0.8f);

		METEOR_IMPACT = loadSounds("enemy/asteroid/hit_light");
		METEOR_DESTROYED = loadSounds("enemy/asteroid/meteor_destroyed", 0.9f);
		COMET_IMPACT = loadSounds("enemy/comet/impact", 0.8f);

		EXPLOSIVE_EXPLODE = loadSound("enemy/explosive/explode");
		EXPLOSIVE_DEFUSE = loadSound("enemy/explosive/defuse");

		FIRE_FLAME = loadSound("enemy/fire/flame", 0.6f);
		FIRE_EXTINGUISH = loadSound("enemy/fire/extinguish", 0.9f);

		LOCK = loadSound("enemy/lock/lock");
		UNLOCK = loadSound("enemy/lock/unlock");

		SHIP_SHOOT_BIG = loadSound("enemy/ship/shoot_big");
		SHIP_SHOOT_SMALL = loadSound("enemy/ship/shoot_small");
		SHIP_DIE_BIG = loadSounds("enemy/ship/Boom");
		SHIP_DIE_SMALL = loadSounds("enemy/ship/Boom_sm");

		LASER_HIT = new Array<>();
		// Queued through loadFader, so each of these paths also gets a MusicFader once loading
		// finishes.
		LASER_HIT.add(loadFader("module/laser/drone", 0.8f));
		LASER_HIT.add(loadFader("module/laser/hit1", 0.7f));
		LASER_HIT.add(loadFader("module/laser/hit2", 0.7f));
		SHIELD_PLACE = loadSounds("module/drawshield/shield_place", 0.7f);
		SHIELD_USE = loadSound("module/drawshield/shield_reflect_1", 0.6f);

		HELM_MOVE = loadSounds("module/helm/ship_move");
		HELM_ARROW = loadSounds("module/helm/arrow", 0.8f);

		REPAIR = loadSound("module/repair/repair");
		TYPE_FAIL = loadSounds("module/repair/type_fail");
		TYPE_SUCCEED = loadSounds("module/repair/type_succeed");

		RAILGUN_SHOT = loadSounds("module/railgun/railgun_fire", 0.9f);
		RAILGUN_CHARGE = loadSounds("module/railgun/railgun_charge", 0.8f);

		HYPERDRIVE_CONNECT = loadSounds("module/hyperdrive/click");
		HYPERDRIVE_PICKUP = loadSounds("module/hyperdrive/bubble");
		HYPERDRIVE_MAKE = loadSound("module/hyperdrive/make", 0.7f);

		LOSE_EXPLODE = loadSound("damage/lose", 0.8f);

		// Blocks until all queued sounds are loaded, because setupFaders calls assetManager.get,
		// which needs them loaded.
		assetManager.finishLoading();

		setupFaders();
	}

	public static void setupFaders() {
		for (String string : faderStrings) {
			Sound sound = assetManager.get(string, Sound.class);
			MusicFader fader = new MusicFader(string, sound);
			faderMap.put(sound, fader);
			allFaders.add(fader);
		}
	}

	private static String loadSound(String path) {
		return loadSound(path, 1);
	}

	private static String loadSound(String path, float baseVolume) {
		// For general/click this gives sfx/general/click.wav, the key used everywhere afterwards.
		String actualPath = "sfx/" + path + ".wav";
		assetManager.load(actualPath, Sound.class);
		baseVolumes.put(actualPath, baseVolume);
		return actualPath;
	}

	private static Array<String> loadSounds(String path) {
		return loadSounds(path, 1);
	}

	private static Array<String> loadSounds(String path, float baseVolume) {
		String basePath = "sfx/" + path;
		Array<String> result = new Array<>();
		boolean exists = true;
		// Numbered variants may start at _0 or _1; keep going while files exist
		for (int i = 0; i <= 1 || exists; i++) {
			String actualPath = basePath + "_" + i + ".wav";
			FileHandle fh = Gdx.files.internal(actualPath);
			exists = fh.exists();
			if (exists) {
				baseVolumes.put(actualPath, baseVolume);
				assetManager.load(actualPath, Sound.class);
				result.add(actualPath);
			}
		}
		return result;
	}

	private static String loadFader(String path) {
		return loadFader(path, 1);
	}
	private static String loadFader(String path, float baseVolume) {
		String actualPath = "sfx/" + path + ".wav";
		faderStrings.add(actualPath);
		assetManager.load(actualPath, Sound.class);
		baseVolumes.put(actualPath, baseVolume);
		return actualPath;
	}

	public static long playSound(Array<String> sounds) {
		// Picks a uniform index from 0 to size-1; Math.random is below 1, so the cast never
		// reaches size.
		return playSound(sounds.get((int) (Math.random() * sounds.size)));
	}

	public static long playSound(String path) {
		Sound sound = assetManager.get(path, Sound.class);
		float value = Slider.SOUND.getValue();
		// Returns the instance id from Sound.play, which stopSound needs to stop this playback.
		return sound.play(baseVolumes.get(path) * value);
	}

	public static void playMusic(String path) {
		// Fades out the previous fader first; if path maps to that same fader, the next call
		// retargets it to 1.
		fadeOutCurrentMusic();
		// Only paths queued by loadFader have an entry here.
		MusicFader fader = faderMap.get(assetManager.get(path, Sound.class));
		current = fader;
		fader.setTargetVolume(1);
	}

	public static void updateMusicVolume() {
		// Reapplies the volume, for example after the sound slider changes, without altering the
		// fade.
		if (current != null) {
			current.updateVolume();
		}
	}

	public static void fadeOutCurrentMusic() {
		if (current != null) {
			prevVolume = 0;
			current.setTargetVolume(0);
		}
	}

	public static void tickSounds(float delta) {
		// Ticks every fader, not just current, so faded-out tracks keep moving toward zero.
		for (MusicFader mf : allFaders) {
			mf.tick(delta);
		}
	}

	public static void pauseCurrentMusic(boolean pause) {
		if (current != null) {
			if (pause) {
				// Saves the target rather than the current level, so unpausing mid-fade resumes
				// toward where the fade was heading. The fade to 0 keeps the loop playing silently
				// rather than pausing it.
				prevVolume = current.targetVolume;
				current.setTargetVolume(0);
			} else {
				current.setTargetVolume(prevVolume);
			}
		}
	}

	public static void stopSound(String path, long ID) {
		Sound sound = assetManager.get(path, Sound.class);
		if (sound != null) {
			sound.stop(ID);
		}
	}

	/**
	 * Applies one id to each variant path, since playSound with an Array picks a variant at random
	 * and returns only the id.
	 */
	public static void stopSound(Array<String> sounds, long soundChargeID) {
		for (String sound : sounds) {
			stopSound(sound, soundChargeID);
		}
	}

}

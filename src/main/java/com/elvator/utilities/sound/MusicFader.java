/*
 * Fades one looping Sound instance toward a target volume: setTargetVolume records the start and
 * target, then starts or resumes the loop. Each tick call moves currentVolume linearly from start
 * to target over fadeSeconds.
 */
package com.elvator.utilities.sound;

import com.badlogic.gdx.audio.Sound;
import com.elvator.spaceheist.screens.options.Slider;

public class MusicFader {

	private Sound sound;

	float startVolume = 0f, currentVolume = 0f, targetVolume = 0f;
	float fadeSeconds;
	long ID = -1;
	float ticks;
	String path;

	public MusicFader(String path, Sound sound) {
		this.sound = sound;
		this.path = path;
	}

	public void setInstantVolume(float vol) {
		startVolume = vol;
		targetVolume = vol;
		currentVolume = vol;
		fadeSeconds = -1;
		updateVolume();
	}

	void updateVolume() {
		// Final volume is the fade level times the sound slider value times the base volume stored
		// for path, e.g. 0.5 * 1.0 * 0.8 = 0.4.
		sound.setVolume(ID, currentVolume * Slider.SOUND.getValue() * Sounds.baseVolumes.get(path));
	}

	public void setTargetVolume(float targetVol) {
		setTargetVolume(targetVol, 0.1f);
	}

	public void setTargetVolume(float targetVol, float fadeTime) {
		ticks = 0;
		startVolume = currentVolume;
		targetVolume = targetVol;
		fadeSeconds = fadeTime;
		play();
	}

	public void tick(float delta) {
		if (fadeSeconds > 0) {
			// ticks is fade progress from 0 to 1, e.g. with fadeSeconds 2 and delta 0.5 it rises
			// by 0.25 per call.
			ticks += 1 / fadeSeconds * delta;
			ticks = Math.min(1, ticks);
			currentVolume = startVolume + (targetVolume - startVolume) * ticks;
			if (ticks == 1) {
				fadeSeconds = -1;
			}
		} else {
			currentVolume = startVolume + (targetVolume - startVolume) * ticks;
		}
		updateVolume();
	}

	public void pause() {
		if (ID != -1) {
			sound.pause(ID);
		}
	}

	public void play() {
		if (ID != -1) {
			sound.resume(ID);
		} else {
			ID = sound.loop();
		}
		updateVolume();
	}

}

/*
 * Draws the party panel with one person icon per slot. A slot is bright green when filled, pale
 * when open, and dark red for a player beyond the limit. The owner sets currentPlayers and
 * maxPlayers, which isCorrect, isOverloaded and isSolo compare.
 */
package com.elvator.spaceheist.screens.lobby_screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;

public class PersonTray extends Actor {
	private static TextureRegion t_party, t_person;
	static {
		t_party = Spaceheist.atlas.findRegion("gameui/pregame/party_bg");
		t_person = Spaceheist.atlas.findRegion("gameui/pregame/person");
	}

	public static final Color personEmpty = DifficultyColumn.greenBgDone,
			personFull = Colours.make(120, 235, 61),
			personRed = Colours.make(68, 36, 52);

	private int currentPlayers, maxPlayers;

	PersonTray() {
		setSize(t_party.getRegionWidth() * Spaceheist.SCALE, t_party.getRegionHeight() * Spaceheist.SCALE);
	}

	void setCurrentPlayers(int count) {
		this.currentPlayers = count;
	}

	void setMaxPlayers(int count) {
		this.maxPlayers = count;
	}

	boolean isCorrect() {
		return maxPlayers == currentPlayers;
	}

	public boolean isOverloaded() {
		return currentPlayers > maxPlayers;
	}

	boolean isSolo() {
		return 1 == currentPlayers;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		final int scale = Spaceheist.SCALE;
		// The slot count is the larger of the two, so 3 players against a limit of 2 draws three
		// icons.
		final int totalNumber = Math.max(maxPlayers, currentPlayers);
		Draw.drawScaled(batch, t_party, getX(), getY());

		final int gap = 9 * scale;
		// n icons with n-1 gaps between them, centred in the panel; with zero slots the loop draws
		// nothing.
		float totalWidth = (t_person.getRegionWidth() * scale + gap) * totalNumber - gap;
		float x = getX() + (getWidth() - totalWidth) / 2,
				y = getY() + (t_party.getRegionHeight() * scale - t_person.getRegionHeight() * scale) / 2 + scale * 4;
		for (int i = 0; i < totalNumber; i++) {
			// The limit test comes first, so a limit of 2 with 3 players gives full, full, red.
			if (i >= maxPlayers) {
				batch.setColor(personRed);
			} else if (currentPlayers > i) {
				batch.setColor(personFull);
			} else {
				batch.setColor(personEmpty);
			}
			Draw.drawScaled(batch, t_person, x, y);
			x += t_person.getRegionWidth() * scale + gap;
		}
	}
}

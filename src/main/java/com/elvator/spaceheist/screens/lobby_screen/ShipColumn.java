package com.elvator.spaceheist.screens.lobby_screen;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.mission.ShipJSON;
import com.elvator.spaceheist.screens.overlays.Overlays;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.PurchaseManager;
import com.elvator.utilities.Strings;
import com.elvator.utilities.sound.Sounds;

/**
 * One equal band per ship, with ship 0 at the top.
 */
public class ShipColumn extends Column {
	private static final TextureRegion t_lock;
	static {
		t_lock = Spaceheist.atlas.findRegion("icon/lock");
	}

	private final LobbyScreen lobby;

	ShipColumn(LobbyScreen inLobby) {
		this.lobby = inLobby;
		addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				Sounds.playSound(Sounds.CLICK);

				if (lobby.isHosting()) {
					// Touch bands are the bands drawn, with the margins going to the top and
					// bottom ships.
					int yoffset = 7 * Spaceheist.SCALE;
					float spaceForEach = (int) ((getHeight() - yoffset * 2) / ShipJSON.ships.size);
					for (int i = 0; i < ShipJSON.ships.size; i++) {
						// The index is reversed because scene2d y grows upward.
						float ypos = yoffset + spaceForEach * (ShipJSON.ships.size - i - 1);
						// The comparisons are strict, so a touch exactly on a boundary selects
						// nothing and is still consumed.
						if ((y > ypos || i == ShipJSON.ships.size - 1) && (y < ypos + spaceForEach || i == 0)) {
							// Is requiring purchase and user doesn't own
							ShipJSON ship = ShipJSON.ships.get(i);
							// A locked ship switches the lobby to purchase mode and leaves the
							// selection unchanged.
							if (ship.requiresPurchase && !Spaceheist.self.purchaseManager.getOwnership(PurchaseManager.Item.EXTRA_SHIPS)) {
								lobby.setMode(LobbyScreen.MODE_PURCHASE, false);
								return true;
							}

							lobby.setShip(ship);
							return true;
						}
					}

					return true;
				} else {
					Overlays.get().showAlert(Strings.get("game.OnlyHostCanChange"));
				}

				// Every touch is consumed, and the click sound plays, even when nothing changes.
				return true;
			}
		});
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		int scale = Spaceheist.SCALE;
		int xoffset = 5 * scale;
		int yoffset = 7 * scale;
		int rwidth = (int) getWidth() - xoffset * 2;
		// The band size is truncated to whole pixels, and the remainder goes to the top band. With
		// height 300 and scale 2: (300-28)/3 gives 90, and ship 0 gets 92.
		float spaceForEach = (int) ((getHeight() - yoffset * 2) / ShipJSON.ships.size);

		for (int i = 0; i < ShipJSON.ships.size; i++) {
			ShipJSON ship = ShipJSON.ships.get(i);

			float height = spaceForEach;
			float y = yoffset + (ShipJSON.ships.size - i - 1) * spaceForEach;
			if (i == 0) {
				float diff = getHeight() - yoffset - (y + height);
				height += diff;
			}

			boolean selected = lobby.getShip() == ship,
					completed = true;
			// A ship with no missions counts as completed.
			for (int missionIndex = 0; missionIndex < ship.missions.length; missionIndex++) {
				if (!ship.getMissionAt(missionIndex).isCompleted()) {
					completed = false;
				}
			}

			batch.setColor(selected ? DifficultyColumn.greenBgSelected
					: completed ? DifficultyColumn.greenBgDone : DifficultyColumn.greenBgInactive);
			// Each band is inset one scaled pixel top and bottom, leaving a two-pixel gap between
			// neighbours.
			Draw.fillRectangle(batch, getX() + xoffset, getY() + y + scale * 1,
					rwidth, height - scale * 2);

			batch.setColor(selected ? DifficultyColumn.greenBorderSelected
					: completed ? DifficultyColumn.greenBorderDone : DifficultyColumn.greenBorderInactive);
			Draw.drawRectangle(batch, xoffset + getX(), scale * 1 + (getY() + y),
					rwidth, height - scale * 2, scale);

			batch.setColor(Colours._white);
			TextureRegion tr = ship.texture;
			float width = tr.getRegionWidth() * scale;
			Draw.drawScaled(batch, tr, (int) (getX() + (getWidth() - width) / 2f),
					getY() + y + (height - tr.getRegionHeight() * scale) / 2f);

			tr = ship.outlineTexture;
			if (tr != null) {
				width = tr.getRegionWidth() * scale;
				Draw.drawScaled(batch, tr, (int) (getX() + (getWidth() - width) / 2f),
						getY() + y + (height - tr.getRegionHeight() * scale) / 2f);
			}

			// Same condition as in the touch handler, so the lock shows exactly where selection is
			// refused.
			if (ship.requiresPurchase && !Spaceheist.self.purchaseManager.getOwnership(PurchaseManager.Item.EXTRA_SHIPS)) {
				tr = t_lock;
				width = tr.getRegionWidth() * scale;
				Draw.drawScaled(batch, tr, (int) (getX() + (getWidth() - width) / 2f),
						getY() + y + (height - tr.getRegionHeight() * scale) / 2f);
			}
		}
	}
}

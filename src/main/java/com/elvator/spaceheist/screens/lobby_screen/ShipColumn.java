/*
 * Lists every ship as a stacked band, ship 0 at the top. Each band shows the ship's texture, its
 * optional outline, and a lock when the ship needs an extra-ships purchase that is not owned. The
 * band colour marks the selected ship first, then ships with every mission completed. Touches
 * choose a ship only while this lobby is hosting: locked ships open purchase mode, and non-hosts
 * get an alert. Taps and drawing both use the inherited band geometry, so a touched band is the
 * one drawn there.
 */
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
				// The click plays on every touch, before the host check, and every branch returns
				// true, so the column consumes all touches.
				Sounds.playSound(Sounds.CLICK);

				if (lobby.isHosting()) {
					// Touch bands are the bands drawn, ship 0 at the top. A touch on a boundary
					// selects nothing and is still consumed.
					int i = bandAt(y, ShipJSON.ships.size);
					if (i >= 0) {
						// Is requiring purchase and user doesn't own
						ShipJSON ship = ShipJSON.ships.get(i);
						// A locked ship switches the lobby to purchase mode and leaves the
						// selection unchanged.
						if (ship.requiresPurchase && !Spaceheist.self.purchaseManager.getOwnership(PurchaseManager.Item.EXTRA_SHIPS)) {
							lobby.setMode(LobbyScreen.MODE_PURCHASE, false);
							return true;
						}

						lobby.setShip(ship);
					}

					return true;
				} else {
					// Non-hosts only see an alert; the selection stays as it was.
					Overlays.get().showAlert(Strings.get("game.OnlyHostCanChange"));
				}

				return true;
			}
		});
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		int scale = Spaceheist.SCALE;
		int xoffset = 5 * scale;
		// Bands are inset 5 scaled pixels on each side.
		int rwidth = (int) getWidth() - xoffset * 2;

		for (int i = 0; i < ShipJSON.ships.size; i++) {
			ShipJSON ship = ShipJSON.ships.get(i);

			float height = bandDrawnHeight(i, ShipJSON.ships.size);
			float y = bandBottom(i, ShipJSON.ships.size);

			boolean selected = lobby.getShip() == ship,
					completed = true;
			// A ship counts as completed only if every mission is; a ship with no missions stays
			// completed.
			for (int missionIndex = 0; missionIndex < ship.missions.length; missionIndex++) {
				if (!ship.getMissionAt(missionIndex).isCompleted()) {
					completed = false;
				}
			}

			// Selected takes priority over completed, and completed over inactive.
			batch.setColor(selected ? DifficultyColumn.greenBgSelected
					: completed ? DifficultyColumn.greenBgDone : DifficultyColumn.greenBgInactive);
			// Fill and border are shrunk by one scaled pixel at the top and bottom of the band.
			Draw.fillRectangle(batch, getX() + xoffset, getY() + y + scale * 1,
					rwidth, height - scale * 2);

			batch.setColor(selected ? DifficultyColumn.greenBorderSelected
					: completed ? DifficultyColumn.greenBorderDone : DifficultyColumn.greenBorderInactive);
			Draw.drawRectangle(batch, xoffset + getX(), scale * 1 + (getY() + y),
					rwidth, height - scale * 2, scale);

			batch.setColor(Colours._white);
			TextureRegion tr = ship.texture;
			float width = tr.getRegionWidth() * scale;
			// Each image is centred in its band, with x cast to int so it lands on a whole pixel.
			Draw.drawScaled(batch, tr, (int) (getX() + (getWidth() - width) / 2f),
					getY() + y + (height - tr.getRegionHeight() * scale) / 2f);

			tr = ship.outlineTexture;
			if (tr != null) {
				width = tr.getRegionWidth() * scale;
				Draw.drawScaled(batch, tr, (int) (getX() + (getWidth() - width) / 2f),
						getY() + y + (height - tr.getRegionHeight() * scale) / 2f);
			}

			// The lock is drawn last, so it sits over the ship and its outline.
			if (ship.requiresPurchase && !Spaceheist.self.purchaseManager.getOwnership(PurchaseManager.Item.EXTRA_SHIPS)) {
				tr = t_lock;
				width = tr.getRegionWidth() * scale;
				Draw.drawScaled(batch, tr, (int) (getX() + (getWidth() - width) / 2f),
						getY() + y + (height - tr.getRegionHeight() * scale) / 2f);
			}
		}
	}
}

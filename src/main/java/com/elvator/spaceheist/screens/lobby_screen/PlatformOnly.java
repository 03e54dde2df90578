/*
 * On iOS or Android, draws a background with two copies of that platform's icon and a centred "-"
 * between them. On any other platform it adds nothing to the default Actor drawing.
 * MultiplayerModeToggle creates it and slides it into place.
 */
package com.elvator.spaceheist.screens.lobby_screen;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.TannFont;

public class PlatformOnly extends Actor {
	/**
	 * Space between the two icons, in unscaled atlas pixels.
	 */
	private static final int GAP = 12;

	private static TextureRegion t_back_bg, t_apple, t_android;
	static {
		t_back_bg = Spaceheist.atlas.findRegion("gameui/pregame/back_bg");
		t_apple = Spaceheist.atlas.findRegion("icon/apple");
		t_android = Spaceheist.atlas.findRegion("icon/android");
	}

	/**
	 * Stays null on platforms other than iOS and Android, which makes draw add nothing.
	 */
	private TextureRegion icon = null;

	PlatformOnly() {
		setSize(t_back_bg.getRegionWidth() * Spaceheist.SCALE, t_back_bg.getRegionHeight() * Spaceheist.SCALE);

		// decide on icon
		if (Gdx.app.getType() == Application.ApplicationType.iOS) {
			icon = t_apple;
		} else if (Gdx.app.getType() == Application.ApplicationType.Android) {
			icon = t_android;
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		if (icon != null) {
			batch.setColor(Colours._white);
			Draw.drawScaled(batch, t_back_bg, getX(), getY());
			// two icons either side of the centre, shifted down by one scaled pixel
			Draw.drawScaled(batch, icon, getX() + (t_back_bg.getRegionWidth() - icon.getRegionWidth() * 2 - GAP) * Spaceheist.SCALE / 2,
					getY() + (t_back_bg.getRegionHeight() - icon.getRegionHeight()) * Spaceheist.SCALE / 2 - Spaceheist.SCALE * 1);
			// The first icon ends and the second begins GAP * SCALE apart, as a pair centred on
			// the background. The int arithmetic halves before getX is added, so an odd half pixel
			// is dropped.
			Draw.drawScaled(batch, icon, getX() + (t_back_bg.getRegionWidth() + GAP) * Spaceheist.SCALE / 2,
					getY() + (t_back_bg.getRegionHeight() - icon.getRegionHeight()) * Spaceheist.SCALE / 2 - Spaceheist.SCALE * 1);
			int x = (int) (getX() + getWidth() / 2);
			int y = (int) (getY() + getHeight() / 2 - Spaceheist.SCALE * 1);
			// The dash sits at the centre, one scaled pixel low like the icons.
			TannFont.VISITOR.draw(batch, "-", x, y, Align.center);
		}
	}
}

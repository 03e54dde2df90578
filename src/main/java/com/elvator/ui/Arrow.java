/*
 * A Button that draws an arrow icon, mirrored horizontally when built with right set. It is sized
 * to the icon plus the button border and padding on each side, and the enabled flag only dims the
 * icon to half brightness.
 */
package com.elvator.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.utilities.Draw;

public class Arrow extends Button {
	public static TextureRegion arrowTexture = Spaceheist.atlas.findRegion("icon/arrow");
	public boolean enabled = true;
	public Arrow(boolean right) {
		this.right = right;
		setSize(arrowTexture.getRegionWidth() * Spaceheist.SCALE + border * 2 + DEFAULT_OFFSET * 2, arrowTexture.getRegionHeight() * Spaceheist.SCALE + border * 2 + DEFAULT_OFFSET * 2);
	}

	boolean right;

	public void addClickAction(final Runnable r) {
		addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				r.run();
				// Returning false leaves the touch unclaimed, so this listener gets no later
				// events for that pointer.
				return false;
			}
		});
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		float a = enabled? 1 : 0.5f;
		batch.setColor(a, a, a, a);

		Draw.drawScaledFlipped(batch, arrowTexture, getX() + border + Button.DEFAULT_OFFSET, getY() + border + Button.DEFAULT_OFFSET, Spaceheist.SCALE, Spaceheist.SCALE, right, false);
	}
}

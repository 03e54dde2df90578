/*
 * Draws a striped progress bar split into quarters, whose fill eases toward a target fraction.
 * setProgress either sets the target at once or stores it for flash(). flash() triggers a green
 * Flasher over the bar and makes the stored value the target. act() moves the shown fraction a
 * fifth of the way to the target on each call, and draw() paints the frame, dividers and fill from
 * that shown fraction.
 */
package com.elvator.spaceheist.screens.game_screen.boring_ui_stuff;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.ui.Flasher;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;

public class ProgressBar extends Group {

	public static TextureRegion progress_t = Spaceheist.atlas.findRegion("gameui/progress_edge");

	public static final Color turquoiseLight = Colours.make(27, 163, 118);
	public static final Color turquoise = Colours.make(19, 83, 83);
	public static final Color turquoiseDark = Colours.make(22, 43, 57);
	public static final Color blueDark = Colours.make(18, 25, 45);
	public static final Color green = Colours.make(102, 239, 31);
	public static final Color yellow = Colours.make(231, 255, 101);

	/**
	 * actualperc is the target, storedperc waits for flash(), and perc is what is drawn.
	 */
	private float actualperc, storedperc, perc;
	private Flasher flasher;

	public ProgressBar(float width, float height) {
		setSize(width, height);
		perc = 0f;
		flasher = new Flasher(0, 0, width, height, green);
		addActor(flasher);
	}

	/**
	 * The stored value becomes the target here, so the fill starts growing as the flash plays.
	 */
	public void flash() {
		flasher.flash();
		actualperc = storedperc;
	}

	public float getProgressPercentage() {
		return perc;
	}

	/**
	 * percentage is a 0-to-1 fraction of the inner width; draw() clamps values above 1 to a full
	 * bar.
	 */
	public void setProgress(float percentage, boolean queued) {
		if (queued) {
			storedperc = percentage;
		}
		else {
			actualperc = percentage;
		}
	}

	@Override
	public void act(float delta) {
		// The ease is per call, not per second: going from 0 toward 1 shows 0.2, 0.36, 0.488 and
		// so on, so the speed follows the frame rate.
		perc -= (perc - actualperc) / 5;
		super.act(delta);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		int s = Spaceheist.SCALE;
		batch.setColor(blueDark);
		Draw.fillRectangle(batch, this.getX(), this.getY(), this.getWidth(), this.getHeight());

		batch.setColor(turquoiseDark);
		// Stripes one unit thick on every other row, starting one unit up.
		int i = s;
		while (i < this.getHeight()) {
			Draw.fillRectangle(batch, this.getX(), this.getY() + i, this.getWidth(), s);
			i += s * 2;

		}

		batch.setColor(turquoiseLight);
		Draw.drawRectangle(batch, this.getX(), this.getY(), this.getWidth(), this.getHeight(), s);
		Draw.drawRectangle(batch, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), s);

		batch.setColor(turquoise);
		Draw.drawRectangle(batch, s + this.getX(), s + this.getY(), this.getWidth() - s * 2, this.getHeight() - s * 2, s);
		// Three dividers at the quarters of the inner width; with scale 1 and width 84, difference
		// is 20 and they sit 22, 42 and 62 from the left.
		float difference = (this.getWidth() - s * 4) / 4f;
		for (i = 1; i <= 3; i++) {
			Draw.fillRectangle(batch, this.getX() + i * difference + s * 2, this.getY() + s * 2, s, this.getHeight() - s * 4);
		}

		int availableWidth = (int) this.getWidth() - s * 4;
		// Flooring the product keeps the fill on whole pixels.
		int fillWidth = (int) (this.perc * availableWidth);

		if (fillWidth > availableWidth) {
			fillWidth = availableWidth;
		}

		if (this.perc > 0) {
			//fill
			batch.setColor(yellow);
			Draw.drawRectangle(batch, s * 2 + this.getX(), s * 2 + this.getY(), fillWidth, this.getHeight() - s * 4, s);

			batch.setColor(green);
			Draw.fillRectangle(batch, this.getX() + s * 3, this.getY() + s * 3, fillWidth - s * 2, this.getHeight() - s * 6);
			batch.setColor(yellow);
			i = 1;
			// Dividers already passed by the fill are redrawn in yellow.
			while (i <= 3 && i * difference < fillWidth) {
				Draw.fillRectangle(batch, this.getX() + i * difference + s * 2, this.getY() + s * 2, s, this.getHeight() - s * 4);
				i += 1;
			}

			// Two yellow lines near the leading edge appear only once the fill is wider than 6
			// units.
			if (fillWidth > s * 6) {
				batch.setColor(yellow);
				Draw.fillRectangle(batch, this.getX() + fillWidth - s, this.getY() + s * 3, s, this.getHeight() - s * 6);
				Draw.fillRectangle(batch, this.getX() + fillWidth - s * 3, this.getY() + s * 3, s, this.getHeight() - s * 6);
			}

			// A light line marks the fill's edge until the bar is full.
			if (fillWidth < availableWidth) {
				batch.setColor(Colours.light);
				Draw.fillRectangle(batch, this.getX() + fillWidth + s * 2, this.getY() + s * 2, s, this.getHeight() - s * 4);
			}

			// The edge texture is drawn only while it fits inside the inner width.
			if (s * 3 + fillWidth + progress_t.getRegionWidth() < availableWidth) {
				Draw.drawScaled(batch, progress_t, this.getX() + fillWidth + s * 3, this.getY() + s * 2);
			}

		}
		super.draw(batch, parentAlpha);
	}
}

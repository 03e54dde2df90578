/*
 * A scene2d group drawn as a bordered, filled or plain box with an optional image and centred
 * text, which runs a click action and, if one is set, a long-press action. Constructors go through
 * setup and setupImage, which size the actor and shrink the font until the text fits. One static
 * ClickListener, installed by setClickAction, records press time and pointer-over state on the
 * target button. act then fires the long-tap action after two seconds of held press and marks the
 * release so it is not also counted as a click.
 */
package com.elvator.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.TannFont;
import com.elvator.utilities.sound.Sounds;

public class Button extends Group {
	public enum ButtonStyle {
		None,
		Fill,
		Border
	}

	/**
	 * Milliseconds a press must last before act fires the long-tap action.
	 */
	private final static long LONG_TAP_TIME = 2000;
	public String text;
	TannFont font;
	float textWidth;
	float textHeight;
	public static final int border = 2 * Spaceheist.SCALE;
	protected static final float DEFAULT_OFFSET = Spaceheist.SCALE * 8;
	private static final Color activeBorder = Colours.light;
	private static final Color inactiveBorder = Colours.teal_0;
	private boolean active = true;
	private boolean clicked = false;
	private boolean over = false;
	protected float offset = DEFAULT_OFFSET;
	private long timeDown;
	Color fillColor = Colours.light;
	Color textColour = Colours.light;
	private boolean enabled = true;
	/**
	 * Negative means no limit yet; setupImage or setText then replace it with the image width or
	 * the measured text width.
	 */
	private float maxTextWidth = -1;
	/**
	 * Default click sounds; each setSound clears both sound fields first, so only the sound or
	 * list just given plays.
	 */
	Array<String> sounds = Sounds.SELECT;
	int textOffset = 0;

	String sound;

	private ButtonStyle style = ButtonStyle.Border;

	public void setSound(String sound) {
		clearSounds();
		this.sound = sound;
	}

	public void setSound(Array<String> sounds) {
		clearSounds();
		this.sounds = sounds;
	}

	private void clearSounds() {
		sound = null;
		sounds = null;
	}

	protected void clickSound() {
		if (sounds != null) {
			Sounds.playSound(sounds);
		}
		if (sound != null) {
			Sounds.playSound(sound);
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	TextureRegion image;
	TextureRegion clickedImage;

	public Button() {
	}

	public Button(TextureRegion image, TextureRegion clickedImage, String text, int textOffset) {
		setup(image, text, TannFont.font, textOffset);
		// Only this constructor scales the offset by SCALE; with SCALE 3, an offset of 2 moves the
		// text by 6.
		this.textOffset = textOffset * Spaceheist.SCALE;
		this.clickedImage = clickedImage;
	}

	public Button(TextureRegion image, TextureRegion clickedImage, String text, float maxWidth, TannFont font) {
		// Set before setup so that setupImage keeps this limit instead of taking the image width.
		this.maxTextWidth = maxWidth;
		setup(image, text, font, 0);
		this.clickedImage = clickedImage;
	}

	public Button(TextureRegion image, TextureRegion clickedImage, String text, TannFont font, int textOffset) {
		// The button is sized from the text first, then setupImage resizes it to the image, so the
		// final size is the image's.
		setup(text, font, -1, textOffset);
		setupImage(image);
		this.clickedImage = clickedImage;
	}

	public Button(TextureRegion image, TextureRegion clickedImage, String text) {
		setup(image, text, TannFont.font, 0);
		this.clickedImage = clickedImage;
	}

	public Button(TextureRegion image, TextureRegion clickedImage) {
		setupImage(image);
		this.clickedImage = clickedImage;
	}


	public Button(String text) {
		setup(text, TannFont.font, -1, 0);
	}

	public Button(String text, int width) {
		setup(text, TannFont.font, width, 0);
	}

	public void setup(String text, TannFont font, float width, int textOffset) {
		this.text = text;
		this.font = font;
		this.textOffset = textOffset;
		setText(text);
		// With no width given, it is the text width plus border and padding on both sides; with
		// SCALE 2 (border 4, offset 16), text 40 wide gives 40 + 8 + 32 = 80.
		setSize(width > 0 ? width : textWidth + (border * 2) + (offset * 2), textHeight + (border * 2) + (offset * 2));
	}

	public void setup(TextureRegion image, String text, TannFont font, int textOffset) {
		// The image fixes the size; the text is fitted inside it and does not enlarge the button.
		setupImage(image);
		this.textOffset = textOffset;
		this.font = font;
		setText(text);
	}

	public void setupImage(TextureRegion image) {
		this.image = image;
		setButtonStyle(ButtonStyle.None);
		setSize(image.getRegionWidth() * Spaceheist.SCALE, image.getRegionHeight() * Spaceheist.SCALE);
		if (maxTextWidth < 0) {
			maxTextWidth = getWidth();
		}
	}


	private Runnable clickRunnable;
	private Runnable longTapRunnable;

	public static int getButtonSize(TextureRegion button) {
		// Uses only the region width, padded by border and DEFAULT_OFFSET on each side, and casts
		// the result to int.
		return  (int)(button.getRegionWidth() * Spaceheist.SCALE + border * 2 + DEFAULT_OFFSET * 2);
	}

	public void setClickAction(Runnable r) {
		this.clickRunnable = r;
		// Removes every existing listener, including any added through Arrow.addClickAction,
		// before attaching the shared click listener.
		clearListeners();
		addListener(clickListener);
	}

	public void setLongTapAction(Runnable r) {
		this.longTapRunnable = r;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// The long tap needs the pointer both down and over the button; dragging off suppresses it
		// until the pointer returns, while the time still counts from the first press.
		if (over && clicked && longTapRunnable != null) {
			if (TimeUtils.timeSinceMillis(timeDown) > LONG_TAP_TIME) {
				longTapRunnable.run();
				// Clearing the state stops a repeat firing on the next frame, and cancelTouchUp
				// makes the coming release cancel the click.
				over = false;
				clicked = false;
				cancelTouchUp = true;
			}
		}
	}

	private boolean cancelTouchUp = false;

	/**
	 * Shared by all buttons, so per-press state is kept on the event target rather than in the
	 * listener.
	 */
	private static final InputListener clickListener = new ClickListener() {
		@Override
		public void clicked (InputEvent event, float x, float y) {
			Button b = ((Button)event.getTarget());
			b.clickSound();
			b.clickRunnable.run();
			// Stopping the event keeps ancestors from also handling this click.
			event.stop();
		}
		public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
			((Button)event.getTarget()).clicked = false;
			if (((Button)event.getTarget()).cancelTouchUp) {
				// ClickListener.cancel drops the press, so the super.touchUp that follows reports
				// no click after a long tap.
				super.cancel();
				((Button)event.getTarget()).cancelTouchUp = false;
			}
			super.touchUp(event, x, y, pointer, button);
		}
		public void touchDragged (InputEvent event, float x, float y, int pointer) {
			((Button)event.getTarget()).over = ((Button)event.getTarget()).hit(x, y, true) != null;
			super.touchDragged(event, x, y, pointer);
		}

		public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
			((Button)event.getTarget()).timeDown = TimeUtils.millis();
			((Button)event.getTarget()).clicked = true;
			((Button)event.getTarget()).over = true;
			return super.touchDown(event, x, y, pointer, button);
		}
	};

	public void setButtonStyle(ButtonStyle style) {
		this.style = style;
		if (style == ButtonStyle.Fill) {
			// Fill paints a light background, so the text switches to dark; a later setTextColour
			// overrides this.
			setTextColour(Colours.dark);
		}
	}

	public void setTextColour(Color c) {
		this.textColour = c;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (this.style == ButtonStyle.Fill) {
			Colours.setBatchColour(batch, fillColor, parentAlpha);
			Draw.fillRectangle(batch, getX(), getY(), getWidth(), getHeight());
		}

		if (this.style == ButtonStyle.Border) {
			// Draws the outline, then fills the inside dark, which leaves a frame one border wide.
			Colours.setBatchColour(batch, active ? activeBorder : inactiveBorder, parentAlpha);
			Draw.drawRectangle(batch, getX(), getY(), getWidth(), getHeight(), border);
			Colours.setBatchColour(batch, Colours.dark, parentAlpha);
			Draw.fillRectangle(batch, getX() + border, getY() + border, getWidth() - (2 * border), getHeight() - (2 * border));
		}

		if (image != null) {
			Colours.setBatchColour(batch, enabled ? Colours._white : Colours._disabled, getColor().a * parentAlpha);
			// The pressed image shows only while the press is held and the pointer is over the
			// button.
			TextureRegion t = (this.clicked && this.over) ? clickedImage : image;

			Draw.drawCenteredScaled(batch, t, getX() + getWidth()/2, getY() + getHeight()/2, Spaceheist.SCALE, Spaceheist.SCALE);
		}

		if (text != null) {
			float a = getColor().a * parentAlpha;
			// setEnabled only changes colour here, halving the text alpha; setActive is what
			// blocks touches.
			Colours.setBatchColour(batch, textColour, enabled ? a : 0.5f * a);

			try {
				font.drawWrapped(batch, text, (int)(getX() + getWidth() / 2), (int)(getY() + getHeight() / 2) + textOffset, maxTextWidth, Align.center);
			} catch(Exception e) {
				System.out.println(maxTextWidth);
				System.out.println(text);
				e.printStackTrace();
			}
		}
		// Children draw last, on top of the button.
		super.draw(batch, parentAlpha);
	}

	public void setActive(boolean active) {
		this.active = active;
		// An inactive button also switches to the teal border and ignores touches.
		this.setTouchable(active? Touchable.enabled : Touchable.disabled);
	}

	public void setFillColor(Color c) {
		this.fillColor = c;
	}

	private void setText(String text) {
		float w = maxTextWidth;
		if (!(maxTextWidth > 0) && image != null) {
			w = image.getRegionWidth() * Spaceheist.SCALE;
		}
		if (maxTextWidth > 0) {
			// Steps down through font.smaller() until the text fits or smaller returns the same
			// font, which ends the loop.
			while (font.getWidth(text) > w) {
				TannFont smaller = font.smaller();
				if (smaller == font) {
					break;
				}
				font = smaller;
			}
		}

		this.text = text;
		textWidth = font.getWidth(text);
		textHeight = font.getHeight();
		// With no limit given, the text wraps at its own measured width.
		if (maxTextWidth < 0) {
			maxTextWidth = textWidth;
		}
	}
}

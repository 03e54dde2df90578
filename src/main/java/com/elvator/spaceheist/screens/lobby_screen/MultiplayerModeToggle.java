/*
 * Draws and drives a two-position switch that picks Wifi (left) or Bluetooth (right) for the
 * lobby's multiplayer link. A touch flips toggleIsLeft, may ask for Bluetooth to be turned on, has
 * the LobbyScreen restart its current action, and slides the PlatformOnly child to its up or down
 * spot. Each act call eases the knob toward the chosen side. Each draw clips the knob to the
 * middle panel, then paints the side panels and one icon per side, coloured from toggleIsLeft, the
 * package-visible wifiEnabled and wifiHotspot flags and the live Bluetooth state.
 */
package com.elvator.spaceheist.screens.lobby_screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.sound.Sounds;

public class MultiplayerModeToggle extends Group {
	/**
	 * Regions are looked up once, when the class is initialised, so Spaceheist.atlas must already
	 * be loaded before this class is first used.
	 */
	private static TextureRegion t_left_active, t_right_active, t_left_inactive, t_right_inactive, t_middle, t_switch, t_wifi_on,
			t_wifi_off, t_bluetooth_off, t_bluetooth_on;
	static {
		t_left_active = Spaceheist.atlas.findRegion("gameui/pregame/toggle_left_active");
		t_right_active = Spaceheist.atlas.findRegion("gameui/pregame/toggle_right_active");
		t_left_inactive = Spaceheist.atlas.findRegion("gameui/pregame/toggle_left_inactive");
		t_right_inactive = Spaceheist.atlas.findRegion("gameui/pregame/toggle_right_inactive");
		t_middle = Spaceheist.atlas.findRegion("gameui/pregame/toggle_middle");
		t_switch = Spaceheist.atlas.findRegion("gameui/pregame/toggle_switch");
		t_wifi_on = Spaceheist.atlas.findRegion("gameui/pregame/wifi_on");
		t_wifi_off = Spaceheist.atlas.findRegion("gameui/pregame/wifi_off");
		t_bluetooth_on = Spaceheist.atlas.findRegion("gameui/pregame/bluetooth_on");
		t_bluetooth_off = Spaceheist.atlas.findRegion("gameui/pregame/bluetooth_off");
	}

	private static final Color COLOUR_INACTIVE = Colours.make(28, 57, 73),
			COLOUR_ERROR = Colours.red_1,
			COLOUR_HOTSPOT = Colours.blue_2;

	/**
	 * While false, touches are ignored and the panels and knob are tinted with Colours._disabled.
	 */
	private boolean enabled = true;

	/** true: left (Wifi), false: right (Bluetooth) */
	private boolean toggleIsLeft = true; // Wifi

	boolean wifiEnabled = true, wifiHotspot = false;

	private final LobbyScreen screen;

	/**
	 * Horizontal offset of the knob from the control's centre, in pixels; act moves it toward -25
	 * or 26 scaled pixels.
	 */
	private float togglePosition;
	private final Rectangle scissor;
	private final PlatformOnly platformOnly;			// slides in
	/**
	 * Slide positions for platformOnly in this group's coordinates: X is 10 scaled pixels past the
	 * right edge, Y_UP puts its bottom on this control's top, and Y_DOWN lowers it by its own
	 * height.
	 */
	private final float X, Y_UP, Y_DOWN;

	public MultiplayerModeToggle(LobbyScreen screen) {
		this.screen = screen;
		setSize((t_left_active.getRegionWidth() + t_right_active.getRegionWidth() + t_middle.getRegionWidth()) * Spaceheist.SCALE,
				t_left_active.getRegionHeight() * Spaceheist.SCALE);

		addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Returning false while disabled leaves the touch unhandled, so there is no sound,
				// flip or slide.
				if (enabled) {
					Sounds.playSound(Sounds.CLICK);
					toggleIsLeft = !toggleIsLeft;
					if (!toggleIsLeft) {
						// When switching to Bluetooth with the adapter off, any search or host is
						// cancelled first; enabling is requested either way.
						if (!Spaceheist.self.bluetooth.isEnabled())
							screen.cancelIfSearchingOrHosting();
						Spaceheist.self.bluetooth.requestEnable();
					}
					// Runs after the flip, so the screen already sees the new isWifi value.
					MultiplayerModeToggle.this.screen.restartCurrentAction();
					// Clearing first stops a quick second tap from queuing behind the first move.
					platformOnly.clearActions();
					platformOnly.addAction(Actions.moveTo(X, toggleIsLeft ? Y_UP : Y_DOWN, 0.1f, Interpolation.pow2Out));
					return true;
				}
				return false;
			}
		});

		// Starting at the target means the knob does not animate on the first frames.
		togglePosition = (toggleIsLeft ? -25 : 26) * Spaceheist.SCALE;
		scissor = new Rectangle();

		// only shown on iOS/Android
		platformOnly = new PlatformOnly();
		X = getWidth() + Spaceheist.SCALE * 10;
		Y_UP = getHeight();
		Y_DOWN = getHeight() - platformOnly.getHeight();
		platformOnly.setPosition(X, Y_UP);
		addActor(platformOnly);
	}

	public boolean isWifi() {
		return toggleIsLeft;
	}

	public void setEnabled(boolean enable) {
		enabled = enable;
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Each call closes a fifth of the remaining gap, whatever delta is: at SCALE 1, going from
		// -25 to 26, the first call moves 10.2 to -14.8 and the next moves 8.16.
		float togglePosition_target = (toggleIsLeft ? -25 : 26) * Spaceheist.SCALE;

		// Animate toggle position
		togglePosition -= (togglePosition - togglePosition_target) / 5f;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The child platformOnly is drawn first, so the toggle paints over it.
		super.draw(batch, parentAlpha);

		// Set colour of entire thing
		batch.setColor(enabled ? Colours._white : Colours._disabled);

		// Scissor out toggle switch
		final int scale = Spaceheist.SCALE;
		float x = getX();
		// The clip covers the middle panel, starting one left-panel width in from getX and hanging
		// from the top edge.
		scissor.set(x + t_left_active.getRegionWidth() * scale,
				getY() + getHeight() - t_middle.getRegionHeight() * scale,
				t_middle.getRegionWidth() * scale, t_middle.getRegionHeight() * scale);
		// Flushing before the push keeps earlier sprites outside the clip; flushing before the pop
		// draws the knob while the clip is still set.
		batch.flush();
		ScissorStack.pushScissors(scissor);
		Draw.drawScaled(batch, t_switch, x + (getWidth() - t_switch.getRegionWidth() * scale) / 2f + togglePosition,
				getY() + scale * 11);
		batch.flush();
		ScissorStack.popScissors();

		// Left toggle
		Draw.drawScaled(batch, toggleIsLeft ? t_left_active : t_left_inactive,
				x, getY() + getHeight() - t_left_active.getRegionHeight() * scale);

		// Move to middle toggle panel
		x += t_left_active.getRegionWidth() * scale;
		Draw.drawScaled(batch, t_middle, x, getY() + getHeight() - t_middle.getRegionHeight() * scale);

		// bounds for drawing wifi icon
		float left_min = x - scale * 36, left_max = x - scale * 7;
		// The Wifi icon is centred between 36 and 7 scaled pixels left of the middle panel, so
		// left_mid = x - 21.5 * scale, which is x - 43 at scale 2.
		float left_mid = (left_min + left_max) / 2;

		// Move to right toggle
		x += t_middle.getRegionWidth() * scale;
		Draw.drawScaled(batch, toggleIsLeft ? t_right_inactive : t_right_active,
				x, getY() + getHeight() - t_right_active.getRegionHeight() * scale);

		// bounds for drawing bluetooth icon
		float right_min = x + scale * 36, right_max = x + scale * 7;
		// The midpoint lands 21.5 scaled pixels right of the right panel's left edge.
		float right_mid = (right_min + right_max) / 2;

		// fit icons in to icon bounds
		float top_min = getY() + getHeight() - scale * 16, top_max = getY() + getHeight() - scale * 43;
		// The vertical centre for both icons is 29.5 scaled pixels below the control's top.
		float top_mid = (top_min + top_max) / 2;

		x = left_mid - t_wifi_on.getRegionWidth() * scale / 2;
		TextureRegion icon;
		int xoffset = 0;
		boolean draw;
		if (!toggleIsLeft) {
			batch.setColor(COLOUR_INACTIVE);
			icon = t_wifi_off;
			// The off icon is shifted one scaled pixel right of where the on icon sits.
			xoffset = scale;
			draw = true;
		} else {
			// blink at full opacity colour if off, unless a hotspot is enabled
			if (wifiEnabled) {
				batch.setColor(Colours._white);
				icon = t_wifi_on;
				draw = true;
			} else {
				icon = t_wifi_off;
				xoffset = scale;
				if (wifiHotspot) {
					batch.setColor(COLOUR_HOTSPOT);
					draw = true;
				} else {
					icon = t_wifi_off;
					batch.setColor(COLOUR_ERROR);
					// Drawn only on frames where the integer part of ticks is even, so the red
					// icon flashes.
					draw = (int) Spaceheist.self.ticks % 2 == 0;
				}
			}
		}

		if (draw) {
			Draw.drawScaled(batch, icon, xoffset + x, top_mid - t_wifi_on.getRegionHeight() * scale / 2);
		}

		x = right_mid - t_bluetooth_on.getRegionWidth() * scale / 2;
		if (toggleIsLeft) {
			batch.setColor(COLOUR_INACTIVE);
			icon = t_bluetooth_off;
			draw = true;
		} else {
			// blink at full opacity colour if off
			if (Spaceheist.self.bluetooth.isEnabled()) {
				batch.setColor(Colours._white);
				icon = t_bluetooth_on;
				draw = true;
			} else {
				icon = t_bluetooth_off;
				batch.setColor(COLOUR_ERROR);
				draw = (int) Spaceheist.self.ticks % 2 == 0;
			}
		}

		if (draw) {
			Draw.drawScaled(batch, icon, x, top_mid - t_bluetooth_on.getRegionHeight() * scale / 2);
		}
	}

}

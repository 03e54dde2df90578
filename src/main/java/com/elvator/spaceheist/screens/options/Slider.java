/*
 * A bar actor whose value is set by dragging: a press starts tracking, act converts the pointer's
 * x into a clamped value every frame, and release stops tracking. The shared SOUND slider is
 * created at class initialisation from the stored volume, and its slide action refreshes the music
 * volume on every value change. Drawing fills the bar in proportion to the value, then redraws the
 * title in yellow, clipped to the filled width.
 */
package com.elvator.spaceheist.screens.options;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Align;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.screens.game_screen.boring_ui_stuff.ProgressBar;
import com.elvator.spaceheist.userdata.UserProfile;
import com.elvator.ui.Button;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.Strings;
import com.elvator.utilities.TannFont;
import com.elvator.utilities.sound.Sounds;

/**
 * Horizontal slider holding a value from 0 to 1. Releasing the sound slider stores its value as the
 * profile volume.
 */
public class Slider extends Actor
{
	/**
	 * A scissor rectangle reused on every draw; IntegerSlider fills it in its own draw as well.
	 */
	protected final Rectangle clip;
	
	private static final int defaultWidth = Spaceheist.SCALE * 280, defaultHeight = Spaceheist.SCALE * 25;
	
	/**
	 * The inset at each end of the track, used when converting pointer x into a value.
	 */
	private static final int gap = Button.border;
	
	/**
	 * Built during class initialisation. The static block attaches the music update after the
	 * constructor has run, so constructing SOUND does not itself change the music volume.
	 */
	public static Slider SOUND = new Slider(Strings.get("game.Sound"), UserProfile.get().getVolume());
	static
	{
		SOUND.addSlideAction(new Runnable() {
			
			@Override
			public void run()
			{
				Sounds.updateMusicVolume();
			}
		});
	}
	
	private float value;
	/**
	 * Set on press and cleared on release; while it is set, act recomputes the value every frame.
	 */
	private boolean dragging;
	/**
	 * Holds at most one action; addSlideAction replaces any earlier one.
	 */
	Runnable slideAction;
	
	protected String title;
	
	public Slider(String title, float base)
	{
		this.title = title;
		value = base;
		setSize(defaultWidth, defaultHeight);
		clip = new Rectangle();
		
		// A slider starts from its base; the sound slider's is the stored volume. slideAction is
		// still null here, so nothing runs yet.
		setValue(base);
		
		addListener(new InputListener(){
			
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				dragging = true;
				// Returning true claims the touch, so the matching touchUp is delivered to this
				// listener.
				return true;
			};
			
			public void touchUp(InputEvent event, float x, float y, int pointer, int button)
			{
				dragging = false;
				// The volume is saved only on release, not on every drag step, and only by the sound
				// slider.
				if (Slider.this == SOUND) UserProfile.get().saveVolume(getValue());
			};
		});
	}
	
	public void act(float delta)
	{
		super.act(delta);
		
		if (dragging)
		{
			// Converts screen x to a fraction of the inner track, adding only the direct parent's
			// offset. E.g. parent x 100, slider x 20, gap 4, width 208, pointer 224: (224 - 20 -
			// 100 - 4) / 200 = 0.5.
			setValue((Gdx.input.getX() - this.getX() - this.getParent().getX() - gap) / (this.getWidth() - gap * 2));
		}
	}
	
	private void setValue(float value)
	{
		// Clamps the value to 0–1, then runs the action on every call, even when the value is
		// unchanged, so the music volume is refreshed every frame of a drag.
		this.value = Math.max(0, Math.min(1, value));
		if (slideAction != null) slideAction.run();
	}
	
	public void addSlideAction(Runnable action)
	{
		this.slideAction = action;
	}
	
	public void draw(Batch batch, float parentAlpha)
	{
		int scale = Spaceheist.SCALE;
		
		batch.setColor(ProgressBar.blueDark);
		Draw.fillRectangle(batch, getX(), getY(), getWidth(), getHeight());
		
		batch.setColor(ProgressBar.turquoiseDark);
		for (int i = scale; i < getHeight(); i += scale * 2)
		{
			Draw.fillRectangle(batch, getX(), getY() + i, getWidth(), scale);
		}
		
		batch.setColor(ProgressBar.turquoise);
		Draw.drawRectangle(batch, getX() + scale, getY() + scale, getWidth() - scale * 2, getHeight() - scale * 2, scale);
		
		TannFont.font.draw(batch, title, (int) (getX() + getWidth() / 2), (int) (getY() + getHeight() / 2), Align.center);
		
		int availableWidth = (int) getWidth() - scale * 4;
		int fillWidth = (int) (value * availableWidth);
		
		if (fillWidth > availableWidth) fillWidth = availableWidth;
		
		// At value 0 neither the fill nor the end marker is drawn.
		if (value > 0)
		{
			batch.setColor(ProgressBar.yellow);
			Draw.drawRectangle(batch, getX() + scale * 2, getY() + scale * 2, fillWidth, getHeight() - scale * 4, scale);
			
			batch.setColor(ProgressBar.green);
			Draw.fillRectangle(batch, getX() + scale * 3, getY() + scale * 3, fillWidth - scale * 2, getHeight() - scale * 6);
			
			if (fillWidth < availableWidth)
			{
				batch.setColor(Colours.light);
				Draw.fillRectangle(batch, getX() + fillWidth + scale * 2, getY() + scale * 2, scale, getHeight() - scale * 4);
			}
		}
			
		// Flushing first keeps draws already batched from being clipped. The clip width is value
		// times the full width, placed at the parent's position plus this actor's.
		batch.flush();
		clip.set(getParent().getX() + getX(), getParent().getY() + getY(), value * getWidth(), getHeight());
		// pushScissors returns false for an empty area such as value 0, in which case the yellow
		// title is skipped and nothing is popped.
		boolean added = ScissorStack.pushScissors(clip);
		if (added)
		{
			batch.setColor(ProgressBar.yellow);
			TannFont.font.draw(batch, title, (int) (getX() + getWidth() / 2), (int) (getY() + getHeight() / 2), Align.center);
			
			batch.flush();
			ScissorStack.popScissors();
		}
	}

	public float getValue()
	{
		return value;
	}
}

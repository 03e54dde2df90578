/*
 * A centred pause overlay with three rows stacked upward: a quit button, the shared sound slider,
 * and an about button that opens the credits overlay on top. A logo occupies the quit button's
 * slot, and showQuitButton swaps which of the two is shown; while the logo is shown, a version
 * string is drawn at the bottom right. Opening and closing the overlay send pause and unpause
 * instructions, but only while a game is running.
 */
package com.elvator.spaceheist.screens.options;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.module.UIFrame;
import com.elvator.spaceheist.net.Instruction;
import com.elvator.spaceheist.net.OnlineController;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.spaceheist.screens.lobby_screen.LobbyScreen;
import com.elvator.spaceheist.screens.menu_screen.credits.Credits;
import com.elvator.spaceheist.screens.overlays.Overlays;
import com.elvator.ui.Button;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Strings;
import com.elvator.utilities.TannFont;

public class Options extends Overlays.Overlay
{
	
	private static Options self;
	
	private static final TextureRegion	t_pockethop			= Spaceheist.atlas.findRegion("icon/pockethop");
	public static final TextureRegion 	t_simple_play_bg = Spaceheist.atlas.findRegion("gameui/button_simple");
	public static final TextureRegion 	t_simple_play_bg_selected = Spaceheist.atlas.findRegion("gameui/button_simple_selected");
	
	/**
	 * Lazily creates one shared instance.
	 */
	public static Options get()
	{
		if (self == null)
			self = new Options();
		return self;
	}
	
	private static final float gap = Spaceheist.SCALE * 8;
	
	private final Button	buttonQuit;
	private final Image		logo;
	
	public Options()
	{
		UIFrame frame = new UIFrame(Colours._black);
		
		buttonQuit = new Button(t_simple_play_bg, t_simple_play_bg_selected, Strings.get("game.QuitGame"));
		buttonQuit.setClickAction(new Runnable() {
			
			public void run()
			{
				// Quitting removes this overlay, ends the game with the quit state, returns the
				// lobby to its landing mode, closes the network client when the game is online,
				// and stops any running lobby actions.
				Overlays.get().pop();
				
				GameScreen.self.endGame(GameScreen.EndState.Quit, null);
				
				Spaceheist.self.lobbyScreen.setMode(LobbyScreen.MODE_LANDING, true);
				//clean out stuff and go back.
				
				if (GameScreen.self.controller instanceof OnlineController)
					((OnlineController)GameScreen.self.controller).client.close();
				
				Spaceheist.self.lobbyScreen.stopAllActions(true);
			}
		});
		
		Button buttonAbout = new Button(t_simple_play_bg, t_simple_play_bg_selected, Strings.get("game.About"));
		buttonAbout.setClickAction(new Runnable() {
			
			public void run()
			{
				Overlays.get().push(Credits.get());
			}
		});
		
		// The slider's height must be set before the panel size is computed, because the total
		// height includes it.
		Slider.SOUND.setHeight(buttonQuit.getHeight());
		
		// The panel is three gaps wider than the button and four gaps taller than the three rows;
		// e.g. gap 16 with rows 40 high gives 64 + 120 = 184.
		setSize(buttonQuit.getWidth() + gap * 3, gap * 4 + buttonQuit.getHeight() + Slider.SOUND.getHeight() + buttonAbout.getHeight());
		setPosition(
				(int) (Gdx.graphics.getWidth() / 2 - getWidth() / 2),
				(int) (Gdx.graphics.getHeight() / 2 - getHeight() / 2)
			);
		
		frame.setSize(getWidth(), getHeight());
		
		// The shared slider is resized and moved here, so its bounds follow whatever this overlay
		// last set.
		Slider.SOUND.setWidth(buttonQuit.getWidth() + Spaceheist.SCALE * 2);
		buttonQuit.setPosition((int) (getWidth() / 2 - buttonQuit.getWidth() / 2), gap);
		
		// The slider's row starts two gaps above the bottom plus the quit button's height, and the
		// about row starts three gaps up plus both lower rows.
		Slider.SOUND.setPosition((int) (getWidth() / 2 - Slider.SOUND.getWidth() / 2), (int) (buttonQuit.getHeight() + gap * 2));
		buttonAbout.setPosition((int) (getWidth() / 2 - buttonAbout.getWidth() / 2), gap * 3 + buttonQuit.getHeight() + Slider.SOUND.getHeight());
		
		logo = new Image(t_pockethop);
		logo.setScale(Spaceheist.SCALE);
		// The logo is centred in the quit button's row, using the region size times SCALE to match
		// the image's scale.
		logo.setPosition((getWidth() - t_pockethop.getRegionWidth() * Spaceheist.SCALE) / 2, buttonQuit.getY() + (buttonQuit.getHeight() - t_pockethop.getRegionHeight() * Spaceheist.SCALE) / 2);
		
		logo.addListener(new InputListener() {
			
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				Gdx.net.openURI("http://studio.example/");
				
				return super.touchDown(event, x, y, pointer, button);
			}
		});
		
		// The frame is added first so it is drawn behind every other child.
		addActor(frame);
		addActor(logo);
		addActor(buttonQuit);
		addActor(Slider.SOUND);
		addActor(buttonAbout);
	}
	
	public void showQuitButton(boolean show)
	{
		buttonQuit.setVisible(show);
		logo.setVisible(!show);
		// Also stops the logo taking touches while it is hidden.
		logo.setTouchable(show ? Touchable.disabled : Touchable.enabled);
	}
	
	@Override
	public void onOpen()
	{
		if (GameScreen.self.inGame)
			Instruction.pause(true).send();
	}
	
	@Override
	public void onClose()
	{
		if (GameScreen.self.inGame)
			Instruction.pause(false).send();
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		super.draw(batch, parentAlpha);
		// The version string is drawn only while the quit button is hidden, right-aligned to the
		// panel edge with its baseline on the panel's bottom.
		if (!buttonQuit.isVisible())
		{
			batch.setColor(Colours.light);
			TannFont.font.draw(batch, Spaceheist.version, (int) (getX() + getWidth() - TannFont.font.getWidth(Spaceheist.version)), (int) getY());
		}
		
	}
}

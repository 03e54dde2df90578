/*
 * Builds the main menu screen: play and tutorial buttons in a group at the bottom, an options
 * button on the right, and a logo scaled into the space above. When SHOW_DEBUG is set at
 * construction, a column of debug buttons is added as well. Play switches to the lobby in landing
 * mode; tutorial sets up a local Director and controller and starts the first mission of the
 * "blue" ship on its own. animateAway and animateIn slide the buttons off the bottom edge and
 * back, and fade the logo out and in. layout positions the title and the debug column.
 */
package com.elvator.spaceheist.screens.menu_screen;

import static com.elvator.spaceheist.Spaceheist.SCALE;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.mission.ShipJSON;
import com.elvator.spaceheist.module.weapon.laser.Laser;
import com.elvator.spaceheist.net.Director;
import com.elvator.spaceheist.net.LocalController;
import com.elvator.spaceheist.screens.Screen;
import com.elvator.spaceheist.screens.game_screen.GamePlayer;
import com.elvator.spaceheist.screens.game_screen.boring_ui_stuff.OptionsButton;
import com.elvator.spaceheist.screens.lobby_screen.LobbyScreen;
import com.elvator.spaceheist.screens.overlays.InputBlocker;
import com.elvator.spaceheist.userdata.UserProfile;
import com.elvator.ui.Button;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Strings;
import com.elvator.utilities.TannFont;
import com.elvator.utilities.Utils;

/**
 * The main menu, with buttons to play, start the tutorial and open the options.
 */
public class MenuScreen extends Screen
{																			 	
	/**
	 * Read in both the constructor and layout; it only decides whether the debug buttons exist if
	 * it is set before the screen is built.
	 */
	public static boolean SHOW_DEBUG = false;
		
	private final TextureRegion t_spaceheist_logo= Spaceheist.self.getUnpackedTexture("spaceheist_logo", false);
	private final TextureRegion t_tutorial_holder	= Spaceheist.atlas.findRegion("gameui/menu/tutorial_holder");

	private final TextureRegion t_tutorial_bg		= Spaceheist.atlas.findRegion("gameui/menu/tutorial_bg");
	private final TextureRegion t_tutorial_bg_selected = Spaceheist.atlas.findRegion("gameui/menu/tutorial_bg_selected");

	private final TextureRegion t_play_bg		= Spaceheist.atlas.findRegion("gameui/menu/play_bg");
	private final TextureRegion t_play_bg_selected = Spaceheist.atlas.findRegion("gameui/menu/play_bg_selected");

	
	InputBlocker creditsBlocker;
	
	/**
	 * Handles the direct-connect text dialog: the cleaned address is saved to the user profile
	 * before switching to the lobby and joining it.
	 */
	public final Input.TextInputListener ipGetter = new Input.TextInputListener()
	{
		@Override
		public void input(String text)
		{
			String address = Utils.sanitise(text);
			
			UserProfile.get().directIP = address;
			UserProfile.get().savePrefs();

			// Switches to the lobby only if it isn't already showing, so no transition is
			// replayed.
			if(Spaceheist.self.currentScreen != Spaceheist.self.lobbyScreen)
				Spaceheist.self.setScreen(Spaceheist.self.lobbyScreen, Spaceheist.TransitionType.Simple);
			
			//connect!
			Spaceheist.self.lobbyScreen.joinDirect(address);		
		}

		@Override public void canceled() {}
	};
	
	public MenuScreen()
	{
		playButton = new Button(	t_play_bg,
				t_play_bg_selected,
				Strings.get("game.Play"), 
				TannFont.VISITOR2X,
				8*SCALE);

		playButton.setClickAction(new Runnable()
		{
			@Override public void run()
			{
				Spaceheist.self.lobbyScreen.setMode(LobbyScreen.MODE_LANDING, false);
				Spaceheist.self.setScreen(Spaceheist.self.lobbyScreen, Spaceheist.TransitionType.Simple);
			}
		});

		playButton.setTextColour(Colours.light);

		Button tutorial = new Button(	t_tutorial_bg,
				t_tutorial_bg_selected,
				Strings.get("game.Tutorial"), 
				TannFont.VISITOR,
				0);
		tutorial.setClickAction(new Runnable()
		{
			@Override public void run()
			{
				// The click is ignored while Spaceheist.self.ticks is still 0.
				if(Spaceheist.self.ticks == 0)
					return;
				// A fresh Director and LocalController are made per tutorial run, and the
				// controller is registered as a player before the game starts.
				Spaceheist.self.gameScreen.director = new Director();							
				Spaceheist.self.gameScreen.controller = new LocalController(Spaceheist.self.gameScreen.director);
				Spaceheist.self.gameScreen.director.addPlayer(Spaceheist.self.gameScreen.controller);
				
				GamePlayer players[] = new GamePlayer[1];
				GamePlayer p = new GamePlayer();
				players[0] = p;

				// One slot per ship module: Laser modules get player 0, the others -1. Modules
				// [Laser, X, Laser] give [0, -1, 0].
				int[] playerIds = new int[ShipJSON.getShip("blue").modules.length];
				for(int i = 0; i < playerIds.length; i++)
					playerIds[i] = ShipJSON.getShip("blue").modules[i] == Laser.class	? 0 : -1;

				Spaceheist.self.lobbyScreen.startGame(0, 
						ShipJSON.getShip("blue"), 
						playerIds , 
						players, 
						ShipJSON.getShip("blue").getMissionAt(0));
								
				// begin is called only after startGame has set up the game with this director.
				Spaceheist.self.gameScreen.director.begin();
			}
		});

		tutorial.setTextColour(Colours.light);

		// The play button's y equals the tutorial background's scaled height; animateAway and
		// animateIn return it to this value.
		PLAY_Y = t_tutorial_bg.getRegionHeight()*SCALE;
		
		playButton.setPosition((getWidth()-t_play_bg.getRegionWidth()*SCALE)/2f, PLAY_Y);
		tutorial.setPosition((getWidth()-t_tutorial_bg.getRegionWidth()*SCALE)/2f, 7*SCALE);
		
		Image tutorialHolder = new Image(t_tutorial_holder);
		// Not touchable, so touches pass through the decorative holder to the tutorial button.
		tutorialHolder.setTouchable(Touchable.disabled);
		tutorialHolder.setScale(SCALE);
		tutorialHolder.setPosition((getWidth()-t_tutorial_holder.getRegionWidth()*SCALE)/2f, SCALE*-5);

		// How far the button group must drop to move the play button's bottom edge to the screen's
		// bottom.
		BUTTON_GROUP_BOTTOM = (int) playButton.getY();

		buttonGroup = new Group();
		this.addActor(buttonGroup);
		buttonGroup.addActor(playButton);

		// Added to the screen rather than to buttonGroup, so it slides sideways on its own,
		// separate from the group's vertical slide.
		optionsButton = new OptionsButton();
		optionsButton.setX(getWidth()-optionsButton.getWidth());
		this.addActor(optionsButton);
		buttonGroup.addActor(tutorial);		
		buttonGroup.addActor(tutorialHolder);		
		
		logo = new Image(t_spaceheist_logo);
		
		//Scale the logo to fit the space above the buttons, but no larger than SCALE
		float space = getHeight() - (t_tutorial_holder.getRegionHeight()+50)*SCALE; 
		// With SCALE 2, a height of 720, a holder 40 high and a logo 200 high: space = 720 - 180 =
		// 540, and 540/200 = 2.7 is capped at 2.
		float logoScale = Math.min(SCALE, (space)/(float)t_spaceheist_logo.getRegionHeight());
		logo.setScale(logoScale);
		
		// The logo is centred halfway between the top of the screen and the top of the play
		// button.
		float midpoint = (getHeight() + (playButton.getY() + playButton.getHeight()))/2f;
		
		logo.setPosition((getWidth() - t_spaceheist_logo.getRegionWidth()*logoScale)/2f, midpoint - t_spaceheist_logo.getRegionHeight()*logoScale/2f);
		
		addActor(logo);		
		
		if(SHOW_DEBUG)
		{
			joinDirectButton = new Button(Strings.get("game.JoinDirect"));
			joinDirectButton.addListener(new InputListener()
			{
				@Override
				public boolean touchDown(InputEvent event, float x, float y,
						int pointer, int button) 
				{
					String previous = UserProfile.get().directIP;
					// The dialog is prefilled with the last address saved; event.stop keeps the
					// touch from reaching the actors behind.
					Gdx.input.getTextInput(ipGetter, Strings.get("game.JoinDirect"), previous, "");
					event.stop();
					return true;
				}
			});
			
			joinDirectButton.setButtonStyle(Button.ButtonStyle.Border);


			clearPrefs = new Button("Clear prefs");
			clearPrefs.addListener(new InputListener()
			{
				@Override
				public boolean touchDown(InputEvent event, float x, float y,
						int pointer, int button) 
				{
					// Also deletes any saved crash report.
					UserProfile.get().clear();
					
					if(Spaceheist.self.crashReport.exists())
						Spaceheist.self.crashReport.delete();
					
					event.stop();
					return true;
				}
			});
			clearPrefs.setButtonStyle(Button.ButtonStyle.Border);

			toggleDevMode = new Button("Toggle dev mode");

			toggleDevMode.addListener(new InputListener()
			{
				@Override
				public boolean touchDown(InputEvent event, float x, float y,
						int pointer, int button) 
				{
					Spaceheist.self.toggleDevMode();
					event.stop();
					return true;
				}
			});
			toggleDevMode.setButtonStyle(Button.ButtonStyle.Border);
			
			toggleLogging = new Button("Print crashes");
			toggleLogging.addListener(new InputListener()
			{
				@Override
				public boolean touchDown(InputEvent event, float x, float y,
						int pointer, int button) 
				{
					if(Spaceheist.self.crashReport.exists())
					{
						String last = Spaceheist.self.crashReport.readString();
						if(!last.isEmpty())
						{
							// Control characters 1 to 5 are swapped for visible "[1]" to "[5]"
							// tags before printing; none of them is a regex metacharacter, so
							// replaceAll matches them literally.
							last = last.replaceAll(String.valueOf((char)1), "[1]");
							last = last.replaceAll(String.valueOf((char)2), "[2]");
							last = last.replaceAll(String.valueOf((char)3), "[3]");
							last = last.replaceAll(String.valueOf((char)4), "[4]");
							last = last.replaceAll(String.valueOf((char)5), "[5]");
							System.out.println(last);
						}
					}
					
					event.stop();
					return true;
				}
			});
			toggleLogging.setButtonStyle(Button.ButtonStyle.Border);

			addActor(joinDirectButton);
			addActor(clearPrefs);
			addActor(toggleDevMode);
			addActor(toggleLogging);
		}
	}

	@Override public void layout()
	{
		// Centres the title text horizontally and places it 70 units below the top edge.
		titlex = getX() + getWidth()/2f - TannFont.font.getWidth(Strings.get("game.Spaceheist"))/2;
		titley = getY() + getHeight() - TannFont.font.getHeight()/2 - 70f;

		if(SHOW_DEBUG)
		{
			// Debug buttons stack upward from 10*SCALE, each 10*SCALE above the top of the one
			// below, so they must be placed in this order.
			joinDirectButton.setPosition(10, 10*SCALE);
			clearPrefs.setPosition(10, 10*SCALE + joinDirectButton.getHeight()+joinDirectButton.getY());
			toggleDevMode.setPosition(10, 10*SCALE + clearPrefs.getHeight() + clearPrefs.getY());
			toggleLogging.setPosition(10, 10*SCALE + toggleDevMode.getHeight() + toggleDevMode.getY());
		}
	}

	@Override public void draw (Batch batch, float parentAlpha)
	{
		super.draw(batch, parentAlpha);
	}
	
	@Override 
	public void keyPressed(int keyCode)
	{
		super.keyPressed(keyCode);
	}
	
	float titlex, titley;
	
	private final int BUTTON_GROUP_BOTTOM;
	private final int PLAY_Y;
	private final Group buttonGroup;
	private final Actor optionsButton;
	private final Actor logo;

	private Button playButton;
	private Button joinDirectButton;
	private Button clearPrefs;
	private Button toggleDevMode;
	private Button toggleLogging;

	@Override public float animateAway()
	{
		logo.addAction(Actions.fadeOut(0.2f));
		// The play button drops by its own height in 0.1s; once the delay ends, the group slides
		// down by BUTTON_GROUP_BOTTOM, out of view.
		playButton.addAction(Actions.moveTo(playButton.getX(), PLAY_Y - playButton.getHeight(), 0.1f, Interpolation.pow2Out));
		optionsButton.addAction(Actions.moveTo(getWidth(), optionsButton.getY(), 0.2f));
		
		buttonGroup.addAction(Actions.sequence(Actions.delay(0.1f), Actions.moveTo(0, -BUTTON_GROUP_BOTTOM, 0.1f, Interpolation.pow2Out)));
		
		// Total time the exit takes: the 0.1s delay plus the 0.1s slide, the same as the logo fade
		// and the options slide.
		return 0.2f;
	}
	
	@Override public void animateIn(boolean immediate)
	{
		// Clears only actions on the screen actor itself; the children's actions are not cleared
		// here.
		this.clearActions();
		
		float duration = immediate ? 0f : 0.2f;

		logo.addAction(Actions.fadeIn(duration));
		
		if(immediate)
		{
			// Immediate mode snaps every actor to its resting place instead of animating.
			playButton.setPosition(playButton.getX(), PLAY_Y);
			buttonGroup.setPosition(0, 0);
			optionsButton.setX(getWidth()-optionsButton.getWidth());
		}		
		else
		{
			optionsButton.addAction(Actions.moveTo(getWidth()-optionsButton.getWidth(), optionsButton.getY(), duration));

			// Each element is first moved instantly to its off-screen start, then eased back over
			// half the duration.
			playButton.addAction(Actions.sequence( 	Actions.moveTo(playButton.getX(), PLAY_Y - playButton.getHeight()),
					Actions.delay(duration/2),
					Actions.moveTo(playButton.getX(), PLAY_Y, duration/2, Interpolation.pow2Out)));
			
			buttonGroup.addAction(Actions.sequence(Actions.moveTo(0, -BUTTON_GROUP_BOTTOM),
					Actions.moveTo(0, 0, duration/2, Interpolation.pow2Out)
					));
		}
	}

	@Override
	public void back()
	{
		// Back on the main menu quits the application.
		Gdx.app.exit();
	}
}

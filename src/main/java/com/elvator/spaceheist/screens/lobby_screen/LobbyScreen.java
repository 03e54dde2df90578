/*
 * Runs the multiplayer lobby: a landing view with host and join buttons, a hosting view with ship
 * and mission choice, a searching view, a joined view and an in-app purchase view, chosen by an
 * integer mode. setMode is the single place that moves every button, the toggle and the person
 * tray on or off screen, so each click handler stops old network work, switches mode, then starts
 * new work. Hosting builds a ServerReceiver over wifi or bluetooth; joining uses a LobbySearcher
 * or a direct TCP connect, and attemptJoin may run off the render thread, so results reach the UI
 * through posted runnables. Starting a game hands every joined client to the game screen's
 * Director and sends each one a "start" message.
 */
package com.elvator.spaceheist.screens.lobby_screen;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.elvator.net.Client;
import com.elvator.net.HostBluetoothDelegate;
import com.elvator.net.Receiver;
import com.elvator.net.Server;
import com.elvator.net.TCPClient;
import com.elvator.net.Wifi;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.mission.Mission;
import com.elvator.spaceheist.mission.ShipJSON;
import com.elvator.spaceheist.net.Director;
import com.elvator.spaceheist.net.LocalController;
import com.elvator.spaceheist.net.Remote;
import com.elvator.spaceheist.screens.Screen;
import com.elvator.spaceheist.screens.game_screen.GamePlayer;
import com.elvator.spaceheist.screens.overlays.Overlays;
import com.elvator.spaceheist.userdata.UserProfile;
import com.elvator.ui.Button;
import com.elvator.ui.EricBox;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.PurchaseManager;
import com.elvator.utilities.Strings;
import com.elvator.utilities.TannFont;
import com.elvator.utilities.sound.Sounds;

/**
 * Acts as the purchase delegate only while in MODE_PURCHASE; setMode clears the delegate on every
 * call and sets it again only for that mode.
 */
public class LobbyScreen extends Screen implements PurchaseManager.PurchaseManagerDelegate {

	/**
	 * Shared background for both the back and the help buttons; public so other classes can reuse
	 * it.
	 */
	public static final TextureRegion t_back_bg 				= Spaceheist.atlas.findRegion("gameui/pregame/back_bg");
	
	private static final TextureRegion t_back_bg_selected 			= Spaceheist.atlas.findRegion("gameui/pregame/back_bg_selected");
	private static final TextureRegion t_back_icon 				= Spaceheist.atlas.findRegion("gameui/pregame/back_icon");
	private static final TextureRegion t_help_icon 				= Spaceheist.atlas.findRegion("gameui/right/help_icon");
	public static final TextureRegion t_button 					= Spaceheist.atlas.findRegion("gameui/pregame/button");
	private static final TextureRegion t_button_selected 			= Spaceheist.atlas.findRegion("gameui/pregame/button_selected");
	
	/**
	 * The mode values double as indices into MESSAGES, so they must stay in the range 0 to 4;
	 * MODE_NONE (-1) is never used as an index.
	 */
	public  static final int MODE_LANDING 		= 0;
	private static final int MODE_HOSTING 		= 1;
	private static final int MODE_SEARCHING 	= 2;
	private static final int MODE_JOINED 		= 3;
	public  static final int MODE_PURCHASE	= 4;
	private static final int MODE_NONE 			= -1;
	
	/**
	 * Passed to the wifi search as its thread count and base timeout, with smaller values on iOS.
	 */
	private final int NUM_THREADS 	= (Gdx.app.getType() == Application.ApplicationType.iOS ? 20 : 128);
	private final int BASE_TIMEOUT = (Gdx.app.getType() == Application.ApplicationType.iOS ? 600 : 3000);
	/**
	 * Indexed by mode; only landing and searching have text, and an empty entry makes draw skip
	 * the message banner.
	 */
	private final static CharSequence[] MESSAGES = {
		Strings.get("game.PlayWithFriends"),
		 "",
		 Strings.get("game.Searching"),
		 "",
		 ""};
	
	// ERRORS:
	public static final int ERROR_CREATE_FAIL 	= 0;
	/**
	 * Each ERROR_* value is an index into ERRORS, so the two lists must stay in the same order.
	 */
	public static final int ERROR_NO_WIFI 		= 1;
	public static final int ERROR_NO_BLUETOOTH 	= 2;
	public static final int ERROR_NO_DIRECT 	= 3;
	public static final int ERROR_NONE_FOUND 	= 4;
	public static final int ERROR_BT_CONNECT 	= 5;
	public static final int ERROR_TETHER_HOST 	= 6;
	
	private static final CharSequence[] ERRORS = {
		Strings.get("game.error.CreateFail"),
		Strings.get("game.error.NoWifi"),
		Strings.get("game.error.NoBluetooth"),
		Strings.get("game.error.NoDirect"),
		Strings.get("game.error.NoneFound"),
		Strings.get("game.error.BtConnect"),
		Strings.get("game.error.TetherHost"),
	};
	
	// Dummy actors used for fading the messages and timing the wifi search warning.
	private final Actor dummyAlpha 			= new Actor();
	/**
	 * Carries the delayed "none found" action while a wifi search runs, so clearing its actions
	 * cancels that warning.
	 */
	private final Actor dummyWifiWarning 	= new Actor();

	// Other variables.
	private float  lastWifiCheckTime 	= 0.0f;
	/**
	 * Seconds between wifi status checks in act.
	 */
	private static final float WIFI_CHECK_INTERVAL = 5.0f;
	
	// Private class variables!
	private int mode, previousMode;
	/**
	 * Gates the start button; startHosting sets it true, so a host alone can start.
	 */
	private boolean playersReady;
	
	/**
	 * The connection to a host while joined; set by joinDirect and didJoin, and closed by
	 * stopAllActions(true).
	 */
	Client currentClient;
	/**
	 * Non-null only while a search is running; attemptJoin and noneFoundRunnable both check it to
	 * see whether a search is still active.
	 */
	private LobbySearcher searcher;
	/**
	 * Exists only while hosting; stopAllActions sets it to null, after which updatePlayers throws.
	 */
	private ServerReceiver serverReceiver;
	
	// Current state.
	private int currentMissionIndex = -1;
	private ShipJSON currentShip = null;
	/**
	 * Drawn as banners by draw when not empty; setMode clears error, so an error must be set after
	 * the mode change.
	 */
	private CharSequence message = "", error = "";
	
	// Newbie mode.
	boolean newbieMode;

	// RUNNABLES:
	private final Runnable setToModeJoinedRunnable = new Runnable() {
		// Posted from didJoin so that setMode runs on the render thread, even when the join
		// happened on a search thread.
		public void run() {
			setMode(MODE_JOINED, false);
		}
	};
	private final Runnable noneFoundRunnable = new Runnable() {
		// Fires five seconds into a wifi search; if the search has already found a room, searcher
		// is null and no error is shown.
		public void run() {
			if (searcher != null) {
				setError(ERROR_NONE_FOUND);
			}
		}
	};
	private final Runnable startGameRunnable = new Runnable() {
		// onStartGameClick reads serverReceiver.joinedClients, so it must run before
		// stopAllActions, which sets serverReceiver to null. Passing false keeps the peer
		// connections open for the game. The mode is set directly, with no animation, so the lobby
		// reopens in landing mode.
		public void run() {
			onStartGameClick();
			stopAllActions(false);
			mode = MODE_LANDING;
		}
	};
	private final Runnable showFailure = new Runnable() {
		@Override
		public void run() {
			Overlays.get().showAlert(Strings.get("game.iap.Error"));
		}
	};
	private final Runnable showSuccess = new Runnable() {
		// On a successful purchase the screen returns to the mode that was active before the
		// purchase view.
		@Override
		public void run() {
			Overlays.get().showAlert(Strings.get("game.iap.Success"));
			
			if (mode == MODE_PURCHASE) {
				setMode(previousMode, false);
			}
		}
	};
	/**
	 * While a purchase is pending, both purchase buttons slide below the screen and the overlay
	 * shows its wait message; showButtons undoes this after a failure.
	 */
	private final Runnable hideButtons = new Runnable() {
		@Override
		public void run() {
			buyButton.addAction(Actions.moveTo(BUY_X, Y_DOWN, 0.2f, Interpolation.pow2Out));
			restoreButton.addAction(Actions.moveTo(RESTORE_X, Y_DOWN, 0.2f, Interpolation.pow2Out));
			
			purchaseOverlay.showPleaseWait(true);
		}
	};
	private final Runnable showButtons = new Runnable() {
		@Override
		public void run() {
			buyButton.addAction(Actions.moveTo(BUY_X, Y_UP, 0.2f, Interpolation.pow2Out));
			restoreButton.addAction(Actions.moveTo(RESTORE_X, Y_UP, 0.2f, Interpolation.pow2Out));
			
			purchaseOverlay.showPleaseWait(false);
		}
	};
	
	// The receiver.
	Receiver receiver;
	/**
	 * Handed to every joined client when the game starts, taking over from the lobby's receiver.
	 */
	private final GameClientReceiver gameClientReceiver = new GameClientReceiver();
	
	// The landing screen objects.
	private final InAppPurchaseOverlay purchaseOverlay = new InAppPurchaseOverlay();
	final LobbyOverlay lobbyOverlay = new LobbyOverlay();
	private final Button backButton, helpbutton, createGame, joinGame, startGame, buyButton, restoreButton;
	private final MultiplayerModeToggle toggle;
	/**
	 * Shows the current and maximum player counts; its isCorrect and isOverloaded checks decide
	 * what the start button does.
	 */
	final PersonTray personTray;

	// The mission select object.
	private final MissionSelectDialog missionSelect = new MissionSelectDialog(this);
	
	// A constructor!
	public LobbyScreen() {
		addActor(lobbyOverlay);
		
		// The person tray.
		personTray 		= new PersonTray();
		// Centred horizontally and placed just below the bottom edge, hidden until setMode raises
		// it.
		personTray.setPosition((getWidth() - personTray.getWidth())/2.0f, -personTray.getHeight());
		addActor(personTray);

		// The back button in the top left.
		backButton 		= new Button(t_back_bg, t_back_bg_selected);
		backButton.setClickAction(new Runnable() {
			public void run() {
				back();
			}
		});
		backButton.setSound(Sounds.BACK);
		// The back button's resting y puts its top at the screen's top; it starts at getHeight(),
		// above the screen, and setMode slides it down.
		BACKBUTTON_Y = getHeight() - t_back_bg.getRegionHeight()*Spaceheist.SCALE;
		backButton.setPosition(5 * Spaceheist.SCALE, getHeight());
		addActor(backButton);
		
		Image backicon = new Image(t_back_icon);
		backicon.setScale(Spaceheist.SCALE);
		backicon.setTouchable(Touchable.disabled);
		// Centres the scaled icon on the button, then nudges it one scale unit left and down.
		backicon.setPosition((backButton.getWidth() -t_back_icon.getRegionWidth()*Spaceheist.SCALE)/2.0f - Spaceheist.SCALE, 
								 (backButton.getHeight()-t_back_icon.getRegionHeight()*Spaceheist.SCALE)/2.0f - Spaceheist.SCALE);
		backButton.addActor(backicon);
		
		// The network help dialog.
		final int helpGap = 15*Spaceheist.SCALE;
		networkHelpDialog = new Overlays.Overlay() {
			@Override
			public void draw(Batch batch, float parentAlpha) {
				EricBox.draw(batch, getX(), getY(), getWidth(), getHeight(), 1.0f);				
				batch.setColor(Colours.light);
				
				TannFont.font.drawWrapped(batch, Strings.get("game.VisitWebsiteForHelp"), (int) (getX() + getWidth()/2.0f), (int)(getY() + getHeight() - helpGap), (int) (getWidth() - 2*helpGap), Align.top);
				super.draw(batch, parentAlpha);
			}
		};
		networkHelpDialog.setSize(400*Spaceheist.SCALE, 135*Spaceheist.SCALE);
		// Centred using the window size in pixels rather than this screen's width and height.
		networkHelpDialog.setPosition((int) (Gdx.graphics.getWidth()/2 - networkHelpDialog.getWidth()/2.0f), (int) (Gdx.graphics.getHeight()/2 - networkHelpDialog.getHeight()/2.0f));
		
		Button b = new Button("website");
		b.setClickAction(new Runnable() {
			public void run() {
				
				Gdx.net.openURI("http://help.example/multiplayer");
			}
		});
		// Centres the website button horizontally and places it helpGap above the dialog's bottom.
		b.setPosition(networkHelpDialog.getWidth()/2.0f - b.getWidth()/2.0f, helpGap);
		networkHelpDialog.addActor(b);
		
		// The help button.
		helpbutton 		= new Button(t_back_bg, t_back_bg_selected);
		helpbutton.setClickAction(new Runnable() {
			public void run() {
				Overlays.get().push(networkHelpDialog);
			}
		});
		// Mirrors the back button on the right edge and also starts above the screen.
		helpbutton.setPosition(getWidth() - 5 * Spaceheist.SCALE - helpbutton.getWidth(), getHeight());
		addActor(helpbutton);
		
		Image helpicon = new Image(t_help_icon);
		helpicon.setScale(Spaceheist.SCALE);
		helpicon.setTouchable(Touchable.disabled);
		helpicon.setPosition((helpbutton.getWidth() - t_help_icon.getRegionWidth()*Spaceheist.SCALE)/2.0f - Spaceheist.SCALE, 
								 (helpbutton.getHeight()-t_help_icon.getRegionHeight()*Spaceheist.SCALE)/2.0f - Spaceheist.SCALE);
		helpbutton.addActor(helpicon);
		
		// The toggle object.
		toggle 			= new MultiplayerModeToggle(this);
		// Resting y of the toggle, flush with the screen top; it starts above the screen.
		TOGGLE_Y 		= getHeight() - toggle.getHeight();
		toggle.setPosition((getWidth() - toggle.getWidth())/2.0f, getHeight());
		addActor(toggle);

		// The create and join game buttons.
		createGame 		= new Button(t_button, t_button_selected, Strings.get("game.Host"), 153*Spaceheist.SCALE, TannFont.VISITOR2X);
		joinGame 		= new Button(t_button, t_button_selected, Strings.get("game.Join"), 153*Spaceheist.SCALE, TannFont.VISITOR2X);
		startGame 		= new Button(t_button, t_button_selected, Strings.get("game.Start"), 153*Spaceheist.SCALE, TannFont.VISITOR2X);
		buyButton 		= new Button(t_button, t_button_selected, Strings.get("game.iap.Buy"), 153*Spaceheist.SCALE, TannFont.VISITOR2X);
		restoreButton 	= new Button(t_button, t_button_selected, Strings.get("game.iap.RestorePurchases"), 153*Spaceheist.SCALE, TannFont.VISITOR2X);

		// The two side-by-side buttons plus a gap of 88 scale units form one centred block. For
		// example, with a screen 800 wide, SCALE 1 and buttons 153 wide: width = 394,
		// CREATE_GAME_X = (800 - 394) / 2 = 203, and JOIN_GAME_X = (800 + 394) / 2 - 153 = 444.
		float width 	= createGame.getWidth()*2 + 22*4*Spaceheist.SCALE;
		CREATE_GAME_X 	= (getWidth() - width)/2.0f;
		// Restore takes the host button's slot and buy takes the join button's slot; they are
		// never shown at the same time.
		RESTORE_X 		= CREATE_GAME_X;
		JOIN_GAME_X 	= (getWidth() + width)/2.0f - joinGame.getWidth();
		BUY_X 			= JOIN_GAME_X;
		START_GAME_X 	= (getWidth() - startGame.getWidth())/2.0f;
		Y_UP 			= 0.0f;
		// Y_DOWN puts a button's top on the bottom edge, fully hidden.
		Y_DOWN 			= -createGame.getHeight();
		
		createGame.setPosition(CREATE_GAME_X, Y_DOWN);
		joinGame.setPosition(JOIN_GAME_X, Y_DOWN);
		startGame.setPosition(START_GAME_X, Y_DOWN);
		buyButton.setPosition(JOIN_GAME_X, Y_DOWN);
		restoreButton.setPosition(CREATE_GAME_X, Y_DOWN);

		buyButton.setClickAction(new Runnable() {
			public void run() {
				Spaceheist.self.purchaseManager.requestPurchase(PurchaseManager.Item.EXTRA_SHIPS);
			}
		});
		
		restoreButton.setClickAction(new Runnable() {
			public void run() {
				Spaceheist.self.purchaseManager.requestRestorePurchases();
			}
		});
		
		// The rest of the buttons:
		createGame.setClickAction(new Runnable() {
			public void run() {
				// Acts only from the landing mode. Old peers are closed first, and the tray counts
				// the host as its one player before any client joins.
				if (mode == MODE_LANDING) {
					stopAllActions(true);
					setMode(MODE_HOSTING, false);
					personTray.setCurrentPlayers(1);
					startHosting();
				}
			}
		});
		// A long tap asks for an address to join directly, pre-filled with the last one used; the
		// text goes to the menu screen's ipGetter listener.
		joinGame.setLongTapAction(new Runnable() {
			@Override
			public void run() {
				String previous = UserProfile.get().directIP;
				Gdx.input.getTextInput(Spaceheist.self.menuScreen.ipGetter, Strings.get("game.JoinDirect"), previous, "");
			}
		});
		joinGame.setClickAction(new Runnable() {
			public void run() {
				if (mode == MODE_LANDING) {
					stopAllActions(true);
					setMode(MODE_SEARCHING, false);
					startSearching();
				}
			}
		});
		// With the right player count and everyone ready, the game starts. Too many players shows
		// an error. Too few shows a warning that can still run startGameRunnable. Non-ready
		// players with a correct count only get an alert.
		startGame.setClickAction(new Runnable() {
			public void run() {
				if (mode == MODE_HOSTING) {
					if (personTray.isCorrect()) {
						if (playersReady) {
							startGameRunnable.run();
						} else {
							Overlays.get().showAlert(Strings.get("game.error.PlayersNotReady"));
						}
					} else if (personTray.isOverloaded()) {
						Overlays.get().showAlert(Strings.get("game.error.IncorrectNumPlayers"));
					} else {
						Overlays.get().showPlayerWarning(currentShip.numPlayers, startGameRunnable);
					}
				}
			}
		});

		// The receiver
		receiver = new LobbyReceiver(this);
		
		addActor(createGame);
		addActor(joinGame);
		addActor(buyButton);
		addActor(restoreButton);
		addActor(startGame);
		addActor(missionSelect);
		
		setMode(MODE_LANDING, false);
		
		addActor(dummyAlpha);
		addActor(dummyWifiWarning);
	}
	
	/**
	 * errorCode must be an ERROR_* constant; any other value throws an index error.
	 */
	public void setError(int errorCode) {
		error = ERRORS[errorCode];
	}
	
	/**
	 * Wifi counts as enabled whenever the wifi object reports an address.
	 */
	public void checkWifiStatus() {
		toggle.wifiEnabled = (Spaceheist.self.wifi.getAddress() != null);
		toggle.wifiHotspot = Spaceheist.self.wifi.isHotspot();
	}
	
	/**
	 * Newbie mode stays on unless the extra ships are owned or any lobby-visible ship has at least
	 * one completed mission; the first completed mission found ends the scan.
	 */
	private void calculateNewbieMode() {
		newbieMode = true;
		
		if (Spaceheist.self.purchaseManager.getOwnership(PurchaseManager.Item.EXTRA_SHIPS)) {
			newbieMode = false;
		}
		
		for (ShipJSON ship: ShipJSON.ships) {
			if (!ship.showInLobby) continue;
			
			for (int i = 0; i < ship.missions.length; i++) {
				if (ship.getMissionAt(i).isCompleted()) {
					newbieMode = false;
					return;
				}
			}
		}
	}
	
	/**
	 * Slides every control off by switching to MODE_NONE and fades the banners; it returns the
	 * fade time so the caller knows how long to wait.
	 */
	public float animateAway() {
		setMode(MODE_NONE, false);
		dummyAlpha.addAction(Actions.fadeOut(0.2f, Interpolation.pow2Out));
		
		return 0.2f;
	}
	
	/**
	 * For an animated entry it first snaps to MODE_NONE so that every control sits off screen,
	 * then animates to the saved mode, so the controls slide in rather than appearing in place.
	 */
	public void animateIn(boolean immediate) {
		calculateNewbieMode();
		
		int newMode = mode;
		
		dummyAlpha.addAction(Actions.fadeIn(immediate ? 0.0f : 0.2f, Interpolation.pow2Out));
		
		if (!immediate) {
			setMode(MODE_NONE, true);
			setMode(newMode, false);
		} else {
			setMode(newMode, true);
		}
		
		// Set toggle values.
		checkWifiStatus();
	}
	
	/**
	 * Clamps the mission index to the new ship's range; for example, index 4 on a ship with 3
	 * missions becomes 2. Only a host saves the choice to the profile and pushes it to players
	 * through updatePlayers.
	 */
	void setShip(ShipJSON ship) {
		if (currentMissionIndex >= ship.missions.length) {
			currentMissionIndex = ship.missions.length - 1;
			
			if (mode == MODE_HOSTING) {
				UserProfile.get().missionIndex = currentMissionIndex;
			}
		}
		
		currentShip = ship;
		missionSelect.setShip(ship);
		personTray.setMaxPlayers(ship.numPlayers);
		lobbyOverlay.setShip(ship, false);
		
		if (mode == MODE_HOSTING) {
			UserProfile.get().ship = ship;
			UserProfile.get().savePrefs();
			
			updatePlayers();
		}
	}
	
	/**
	 * The index is stored unchecked; only a host saves it and broadcasts it.
	 */
	void setMissionIndex(int missionIndex) {
		currentMissionIndex = missionIndex;
		
		if (mode == MODE_HOSTING) {
			UserProfile.get().missionIndex = missionIndex;
			UserProfile.get().savePrefs();
			
			updatePlayers();
		}
	}
	
	int getMissionIndex() {
		return currentMissionIndex;
	}
	
	ShipJSON getShip() {
		return currentShip;
	}
	
	public void act(float delta) {
		super.act(delta);
		
		// Check if we need to re-do the wifi check.
		if ((lastWifiCheckTime += delta) > WIFI_CHECK_INTERVAL) {
			lastWifiCheckTime -= WIFI_CHECK_INTERVAL;
			checkWifiStatus();
		}
	}
	
	/**
	 * Draws the mode message centred on the screen and any error 30 scale units lower, each on a
	 * filled box whose alpha follows dummyAlpha, so both fade with animateIn and animateAway.
	 */
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		// Hidden overlay message.
		
		int msgWidth, numLines, msgHeight, y, gap, width;
		
		if (message.length() > 0) {
			msgWidth = (int) getWidth() - 20;
			numLines = TannFont.font.getNumLines(message, msgWidth);
			
			msgHeight = numLines * TannFont.font.getLineHeight();
			y = (int) getHeight()/2;
			
			Colours.setBatchColour(batch, Colours.green_0, dummyAlpha.getColor().a);
			gap 	= 4*Spaceheist.SCALE;
			// A single line is boxed at its own width; wrapped text uses the full wrap width.
			width 	= (numLines == 1 ? TannFont.font.getWidth(message) : msgWidth);
			// The box extends by gap on every side. For example, with one line of height 20, y =
			// 300 and gap = 4, the box runs from 300 - 4 - 10 = 286 up to 286 + 28 = 314.
			Draw.fillRectangle(batch, (int) (getWidth() - width)/2 - gap, (y-gap) - msgHeight/2, width + 2*gap, msgHeight + 2*gap);
	
			Colours.setBatchColour(batch, Colours.light, dummyAlpha.getColor().a);
			TannFont.font.drawWrapped(batch, message, (int) (getWidth()/2.0f), y, msgWidth, Align.center);
		}
		
		if (error.length() > 0) {
			msgWidth = (int) getWidth() - 20;
			numLines = TannFont.font.getNumLines(error, msgWidth);
			
			msgHeight = numLines * TannFont.font.getLineHeight();
			// Centres the error block vertically, then drops it 30 scale units below the message.
			y = (int) (getHeight() - msgHeight)/2 - 30*Spaceheist.SCALE;
	
			Colours.setBatchColour(batch, Colours.dark, dummyAlpha.getColor().a);
			gap 	= 4*Spaceheist.SCALE;
			width 	= (numLines == 1 ? TannFont.font.getWidth(error) : msgWidth);
			Draw.fillRectangle(batch, (int) (getWidth() - width)/2 - gap, (y-gap) - msgHeight/2, width + 2*gap, msgHeight + 2*gap);
	
			Colours.setBatchColour(batch, Colours.red_1, dummyAlpha.getColor().a);
			TannFont.font.drawWrapped(batch, error, (int) (getWidth()/2.0f), y, msgWidth, Align.center);
		}
	}
	
	/**
	 * Pausing the server and stopping bluetooth discovery always happens. Closing the server, the
	 * bluetooth peers and the client happens only when andClosePeers is true, so that a game start
	 * can keep its connections.
	 */
	public void stopAllActions(boolean andClosePeers) {
		// Stop any actions.
		dummyWifiWarning.clearActions();
		
		if (searcher != null) {
			searcher.stop();
			searcher = null;
		}
		
		Server s = Server.getServer();
		s.pause();
		if (Spaceheist.self.bluetooth != null) {
			Spaceheist.self.bluetooth.stopAdvertising();
			Spaceheist.self.bluetooth.stopDiscovering();
		}
		serverReceiver = null;
		
		// Disconnect clients.
		// We don't do this right away, since we might advance to the next screen.
		if (andClosePeers) {
			Server.getServer().stop();
			if (Spaceheist.self.bluetooth != null) Spaceheist.self.bluetooth.closeAllPeers();
			if (currentClient != null) {
				currentClient.close();
				currentClient = null;
			}
		}

	}
	
	public void joinDirect(String ip) {
		stopAllActions(true);
		// Blocks for up to 6000 on the connect attempt.
		TCPClient c = TCPClient.createClient(ip, receiver, 6000);
		if (c.connected()) {
			setMode(MODE_JOINED, false);
			currentClient = c;
			// Only mode, client and "join" are set here; receiver handles the host's reply.
			c.send("join"); // Hey peer, let me join!
		} else {
			Spaceheist.self.log("Failed to connect");
			// The mode is set before the error because setMode clears any error.
			setMode(MODE_LANDING, false);
			setError(ERROR_NO_DIRECT);
		}
	}
	
	private void startSearching() {
		if (searcher != null) {
			// The old searcher is only flagged to stop searching before being replaced.
			searcher.searching = false;
			searcher = null;
		}
		searcher = new LobbySearcher(this);
		
		if (toggle.isWifi()) {
			Wifi.Address address = Spaceheist.self.wifi.getAddress();
			// With no wifi address the search never starts; a hotspot without an address gets the
			// tethering error instead of the no-wifi one.
			if (address == null) {
				// Return to landing screen.
				setMode(MODE_LANDING, false);
				
				if (toggle.wifiHotspot) {
					setError(ERROR_TETHER_HOST);
				} else {
					setError(ERROR_NO_WIFI);
				}
			} else {
				searcher.startWifiSearching(NUM_THREADS, BASE_TIMEOUT);
				
				// Any earlier warning timer is cleared so that only the newest search can raise
				// "none found".
				dummyWifiWarning.clearActions();
				dummyWifiWarning.addAction(Actions.sequence(
					Actions.delay(5.0f),
					Actions.run(noneFoundRunnable)
				));
			}
		} else if (Spaceheist.self.bluetooth != null && Spaceheist.self.bluetooth.isEnabled()) {
			searcher.startBluetoothSearching();
		} else {
			setMode(MODE_LANDING, false);
			setError(ERROR_NO_BLUETOOTH);
		}
	}
	
	void setPlayersReady(boolean ready) {
		playersReady = ready;
		// Start is enabled only when everyone is ready and the tray's count is correct.
		startGame.setEnabled(playersReady && personTray.isCorrect());
	}
	
	public void disableToggle() {
		toggle.setEnabled(false);
	}
	
	void setNumPlayers(int n) {
		// While hosting, the connection toggle stays usable only when the host is alone (n == 1),
		// so the transport cannot change with peers attached.
		if (mode == MODE_HOSTING) toggle.setEnabled(n == 1);
		startGame.setEnabled(playersReady && personTray.isCorrect());
	}

	/**
	 * A host rebuilds its lobby server from the game director's remote players: each client
	 * returns to the lobby's receiver and is marked not ready, and the counts add one for the
	 * host. A client goes back to joined mode only if its connection is still up, otherwise to
	 * landing.
	 */
	public void returnToLobby(boolean host) {
		if (host) {
			setMode(MODE_HOSTING, true);
			
			// Nice! Refresh the server!
			Server s = Server.getServer();
			serverReceiver = new ServerReceiver(this);
			
			for (Client c: Spaceheist.self.gameScreen.director.remotePlayers.keys()) {
				c.setReceiver(serverReceiver);
				
				serverReceiver.joinedClients.add(c);
				serverReceiver.readiness.put(c, false);
				
				setPlayersReady(false);
			}
			s.setMessenger(serverReceiver);
			s.start();
			
			// Set number of players, etc.
			personTray.setCurrentPlayers(serverReceiver.joinedClients.size + 1);
			setNumPlayers(serverReceiver.joinedClients.size + 1);
		} else {
			if (currentClient != null) {
				if (!currentClient.connected()) {
					setMode(MODE_LANDING, true);
				} else {
					setMode(MODE_JOINED, true);
					receiver = new LobbyReceiver(this);
					currentClient.setReceiver(receiver);
				}
			}
		}
	}

	/**
	 * Tells the host that this client is ready; nothing is sent without a live connection.
	 */
	public void sendReady() {
		if (currentClient != null && currentClient.connected()) {
			currentClient.send("ready");
		}
	}

	/**
	 * Joined and purchase modes are left as they are.
	 */
	void cancelIfSearchingOrHosting() {
		if (mode == MODE_HOSTING || mode == MODE_SEARCHING) {
			stopAllActions(true);
			setMode(MODE_LANDING, false);
		}
	}
	
	private void startHosting() {
		// True so that a host with no one connected can start at once.
		playersReady = true;
		
		if (toggle.isWifi()) {
			// Start hosting. If this doesn't work, raise an appropriate error.
			if (Spaceheist.self.wifi.getAddress() == null) {
				// No wifi connection. Raise a wifi warning, but let them host.
				
				if (!toggle.wifiHotspot) {
					String s = Strings.get("game.error.NoneFoundTether");
					if (!s.isEmpty()) Overlays.get().showAlert(s);
				}
				
				Spaceheist.self.log("NET - Hosting with no wifi connection");
			} else {
				Spaceheist.self.log("NET - Hosting from: " + Spaceheist.self.wifi.getAddress().address);
			}
			
			Server s = Server.getServer();
			serverReceiver = new ServerReceiver(this);
			serverReceiver.updatePlayers();
			s.setMessenger(serverReceiver);
			s.start();
		} else if (Spaceheist.self.bluetooth != null && Spaceheist.self.bluetooth.isEnabled()) {
			serverReceiver = new ServerReceiver(this);
			serverReceiver.updatePlayers();
			// Bluetooth hosting advertises through a delegate wrapping the same ServerReceiver
			// that wifi hosting uses.
			Spaceheist.self.bluetooth.startAdvertising(new HostBluetoothDelegate(serverReceiver));
		} else {
			setMode(MODE_LANDING, false);
			setError(ERROR_NO_BLUETOOTH);
		}
	}
	
	void updatePlayers() {
		// Throws unless called while hosting, because only hosting creates serverReceiver.
		if (serverReceiver == null) throw(new RuntimeException("Trying to update players when there is no server."));
		serverReceiver.updatePlayers();
	}
	
	/**
	 * Records the old mode for back() and the purchase callbacks, cancels running moves, clears
	 * the error and purchase delegate, works out which controls this mode shows, then moves each
	 * one to its shown or hidden place, snapping when immediate and sliding over 0.2 seconds
	 * otherwise. MODE_NONE hides everything but keeps the old message.
	 */
	public void setMode(int mode, boolean immediate) {
		previousMode 	= this.mode;
		this.mode 		= mode;
		// MODE_NONE leaves message as it was, so the banner can fade out with its old text.
		if (mode != MODE_NONE) message	= MESSAGES[mode];

		float duration 	= (immediate ? 0.0f : 0.2f);
		
		boolean showCreateGame = false, showJoinGame = false, showToggle = false, showStartGame = false, showPersonTray = false, showMissionSelect = false, showPurchaseOverlay = false, showBuy = false, showRestore = false;

		lobbyOverlay.setVisible(false);

		// Stop actions on the buttons, the person tray and the toggle.
		createGame.clearActions();
		joinGame.clearActions();
		startGame.clearActions();
		personTray.clearActions();
		backButton.clearActions();
		helpbutton.clearActions();
		toggle.clearActions();

		// Clear the error.
		error 			= "";
		missionSelect.setTouchable(Touchable.disabled);
		
		// Remove the purchase delegate.
		Spaceheist.self.purchaseManager.setDelegate(null);
		
		if (mode == MODE_LANDING) {			
			showCreateGame = showJoinGame = true;
			showToggle = true;
			
			toggle.setEnabled(true);
		} else if (mode == MODE_HOSTING) {
			// Make the right panel visible, etc.
			showMissionSelect 	= true;
			missionSelect.setTouchable(Touchable.childrenOnly);
			showToggle 			= true;
			showStartGame 		= true;
			
			ShipJSON defaultShip = UserProfile.get().ship;
			// A saved ship that needs the extra-ships purchase falls back to the default ship when
			// that item is not owned.
			if (defaultShip.requiresPurchase) {
				if (!Spaceheist.self.purchaseManager.getOwnership(PurchaseManager.Item.EXTRA_SHIPS)) {
					defaultShip = ShipJSON.getDefaultShip();
				}
			}
			
			lobbyOverlay.setShip(defaultShip, true);
			missionSelect.setShip(defaultShip);
			currentShip = defaultShip;
			// The fallback ship may have fewer missions than the saved index.
			currentMissionIndex = Math.min(UserProfile.get().missionIndex, defaultShip.missions.length - 1);
			lobbyOverlay.setVisible(true);
			toggle.setEnabled(true);
			
			personTray.setMaxPlayers(currentShip.numPlayers);
			showPersonTray = true;
		} else if (mode == MODE_SEARCHING) {
			showToggle 		= true;
			toggle.setEnabled(true);
		} else if (mode == MODE_JOINED) {
			missionSelect.setTouchable(Touchable.childrenOnly);
			showMissionSelect 	= true;
			showToggle 			= true;
			toggle.setEnabled(false);
			lobbyOverlay.setVisible(true);
			showPersonTray 		= true;
		} else if (mode == MODE_PURCHASE) {
			// Set yourself as the delegate.
			Spaceheist.self.purchaseManager.setDelegate(this);
			
			// Hide the ship details and the toggle.
			showMissionSelect = false;
			showToggle = false;
			toggle.setEnabled(false);
			lobbyOverlay.setVisible(false);
			
			showPersonTray = false;
			
			// We show purchase overlay, and buy/restore buttons.
			showPurchaseOverlay = true;
			
			purchaseOverlay.showPleaseWait(false);
			
			// Buy and restore appear only while the extra ships are not owned.
			if (!Spaceheist.self.purchaseManager.getOwnership(PurchaseManager.Item.EXTRA_SHIPS)) {
				// Show buy and restore.
				showBuy = true;
				showRestore = true;
			}
		}

		// The back and help buttons move inward to 79 scale units when the mission panel is shown,
		// and sit 5 units from the edges otherwise; for example, at SCALE 2 that is 158 against
		// 10.
		int 	overlayX 	= 	(showMissionSelect ? 79 : 5) * Spaceheist.SCALE;
		float 	backbuttonX =  	overlayX;
		float 	helpbuttonX = 	getWidth() - (showMissionSelect ? 79 : 5) * Spaceheist.SCALE - helpbutton.getWidth();
		missionSelect.show(showMissionSelect, duration);
		
		// Make appear and disappear the purchase overlay.
		if (showPurchaseOverlay) {
			addActor(purchaseOverlay);
			purchaseOverlay.toBack();
			// Starts transparent, then fades in; toBack keeps it behind the other controls.
			purchaseOverlay.addAction(Actions.sequence(
				Actions.fadeOut(0.0f),
				Actions.fadeIn(duration)
			));
		} else if (purchaseOverlay.getParent() != null) {
			purchaseOverlay.toBack();
			// Fades out first, then removes itself, so a later purchase mode adds it fresh.
			purchaseOverlay.addAction(Actions.sequence(
					Actions.fadeOut(duration),
					Actions.removeActor()
				));
		}

		
		if (immediate) {
			// A hidden toggle sits 10 units above the top edge.
			toggle.setY(!showToggle ? getHeight() + 10.0f : TOGGLE_Y);
			backButton.setX(backbuttonX);
			backButton.setY(mode == MODE_NONE ? getHeight() : BACKBUTTON_Y);
			
			helpbutton.setX(helpbuttonX);
			helpbutton.setY(mode == MODE_NONE ? getHeight() : BACKBUTTON_Y);
			
			createGame.setY(showCreateGame ? Y_UP : Y_DOWN);
			joinGame.setY(showJoinGame ? Y_UP : Y_DOWN);
			startGame.setY(showStartGame ? Y_UP : Y_DOWN);
			buyButton.setY(showBuy ? Y_UP : Y_DOWN);
			restoreButton.setY(showRestore ? Y_UP : Y_DOWN);
		} else {
			toggle.addAction(Actions.moveTo(toggle.getX(), !showToggle ? getHeight() + 10.0f : TOGGLE_Y, duration, Interpolation.pow2Out));
			backButton.addAction(Actions.moveTo(backbuttonX, mode == MODE_NONE ? getHeight() : BACKBUTTON_Y, duration, Interpolation.pow2Out));
			
			helpbutton.addAction(Actions.moveTo(helpbuttonX, mode == MODE_NONE ? getHeight() : BACKBUTTON_Y, duration, Interpolation.pow2Out));
			
			createGame.addAction(Actions.moveTo(CREATE_GAME_X, showCreateGame ? Y_UP : Y_DOWN, duration, Interpolation.pow2Out));
			joinGame.addAction(Actions.moveTo(JOIN_GAME_X, showJoinGame ? Y_UP : Y_DOWN, duration, Interpolation.pow2Out));
			startGame.addAction(Actions.moveTo(START_GAME_X, showStartGame ? Y_UP : Y_DOWN, duration, Interpolation.pow2Out));
			buyButton.addAction(Actions.moveTo(BUY_X, showBuy ? Y_UP : Y_DOWN, duration, Interpolation.pow2Out));
			restoreButton.addAction(Actions.moveTo(RESTORE_X, showRestore ? Y_UP : Y_DOWN, duration, Interpolation.pow2Out));
		}
		
		if (showPersonTray) {
			if (immediate) {
				// A hosting tray rests above the start button, overlapping it by 5 scale units; a
				// joined tray rests on the bottom edge.
				personTray.setY(showPersonTray ? Y_UP + (mode == MODE_HOSTING ? startGame.getHeight() - 5*Spaceheist.SCALE : 0.0f) : Y_DOWN);
			} else {
				// After the buttons finish moving, the tray jumps to one tray-height below its
				// target and then slides up to it, so it always rises from below.
				personTray.addAction(Actions.sequence(
					Actions.delay(duration),
					Actions.moveTo(personTray.getX(), (mode == MODE_HOSTING ? startGame.getHeight() - 5*Spaceheist.SCALE : 0.0f) - personTray.getHeight()),
					Actions.moveTo(personTray.getX(), showPersonTray ? Y_UP + (mode == MODE_HOSTING ? startGame.getHeight() - 5*Spaceheist.SCALE: 0.0f) : Y_DOWN, duration, Interpolation.pow2Out)
				));
			}
		} else {
			if (immediate) {
				personTray.setY(Y_DOWN);
			} else {
				personTray.addAction(Actions.moveTo(personTray.getX(), Y_DOWN, duration, Interpolation.pow2Out));
			}
		}
	}

	boolean isHosting() {
		return mode == MODE_HOSTING;
	}

	/**
	 * Restarts the current transport work, for example after the toggle changes; other modes are
	 * left alone.
	 */
	void restartCurrentAction() {
		if (mode == MODE_HOSTING) {
			// Restart hosting.
			stopAllActions(true);
			startHosting();
		} else if (mode == MODE_SEARCHING) {
			stopAllActions(true);
			startSearching();
		}
	}
	
	/**
	 * Assigned once in the constructor from the screen size; setMode reuses them as targets.
	 */
	final float BACKBUTTON_Y;
	Overlays.Overlay networkHelpDialog;
	final float 
		CREATE_GAME_X, 
		RESTORE_X,
		JOIN_GAME_X, 
		BUY_X,
		START_GAME_X, 
		Y_UP, 
		Y_DOWN, 
		TOGGLE_Y;

		/**
		 * Builds the game director with the local controller first, then one Remote per joined
		 * client with ids from 1 upward. It deals ids to ship modules, sends every client its
		 * start message and then starts the host itself as player 0.
		 */
		private void onStartGameClick() {
			UserProfile.get().savePrefs();
			
			Spaceheist.self.gameScreen.director = new Director();
			Spaceheist.self.gameScreen.controller = new LocalController(Spaceheist.self.gameScreen.director);
			Spaceheist.self.gameScreen.director.addPlayer(Spaceheist.self.gameScreen.controller);
			
			int i = 0;
			// Ids are handed out in the iteration order of joinedClients. The send loop below
			// walks the same collection in the same order, so each client's "start" id matches its
			// Remote.playerId. The host is 0.
			for (Client c: serverReceiver.joinedClients) {
				Remote r = new Remote(c);
				r.playerId = ++i;
				
				Spaceheist.self.gameScreen.director.addPlayer(r);
				Spaceheist.self.gameScreen.director.remotePlayers.put(c, r);
				
				c.setReceiver(gameClientReceiver);
			}
			
			// Create player objects as well.
			i = 0;
			// Index equals player id: slot 0 is the host, and slots 1 to n are the joined clients.
			GamePlayer[] players = new GamePlayer[serverReceiver.joinedClients.size + 1];
			GamePlayer p = new GamePlayer();
			players[i] = p;
			
			for (int j = 0; j < serverReceiver.joinedClients.size; j++) {
				p = new GamePlayer();
				p.id = ++i;
				players[i] = p;
			}
			
			// Assign each of them a number. Follows the shuffle algorithm, ensure all have an even chance of being picked.
			int[] playerIds = new int[lobbyOverlay.getShip().modules.length];
			for (int j = 0; j < playerIds.length; j++) {
				int r = (int) (Math.random() * (j+1));
				int currentValue = (j > serverReceiver.joinedClients.size ? -1 : j);
				playerIds[j] = playerIds[r];
				playerIds[r] = currentValue;
			}
			
			// Start each peer and then start ourselves.
			String playerIdString = "";
			for (int j = 0; j < playerIds.length; j++) {
				playerIdString += playerIds[j] + "&";
			}
			
			String playerString = "";
			for (int j = 0; j < players.length; j++) {
				playerString += players[j].id + "&";
			}
			
			// Requires currentMissionIndex to be a valid index for the current ship.
			Mission mission = currentShip.missions[currentMissionIndex];
			
			i = 0;
			for (Client c: serverReceiver.joinedClients) {
				// The message is "start@id@moduleIds@playerIds@shipName@missionIndex", and the ids
				// here run in the same order as the Remote ids above.
				c.send("start@" + (++i) + "@" + playerIdString + "@" + playerString + "@" + lobbyOverlay.getShip().name + "@" + currentMissionIndex);
			}
	
			// Make us start, now!
			startGame(0, lobbyOverlay.getShip(), playerIds, players, mission);
			Spaceheist.self.gameScreen.director.begin();
		}
		
		/**
		 * Sets the local player id and the game's start tick, players and mission, sets up the
		 * ship with the module ids, then switches to the game screen.
		 */
		public void startGame(int id, ShipJSON ship, int[] playerIds, GamePlayer[] players, Mission mission) {
			// Set up the local player.
			Spaceheist.self.id = id;
			
			Spaceheist.self.gameScreen.startTime = Spaceheist.self.ticks;
			
			Spaceheist.self.gameScreen.players = players;
			Spaceheist.self.gameScreen.mission = mission;
			Spaceheist.self.gameScreen.setup(ship, playerIds);
			
			// FIRE.
			Spaceheist.self.setScreen(Spaceheist.self.gameScreen, Spaceheist.TransitionType.George);
		}

		/**
		 * The mode change is posted to the render thread, while the client is stored at once.
		 */
		void didJoin(Client c) {
			Gdx.app.postRunnable(setToModeJoinedRunnable);
			currentClient = c;
		}
		
		/**
		 * The connect call runs outside the lock and may block until the timeout. The lock on this
		 * lets only the first thread that connects while a search is still active claim the room:
		 * it ends the search and sends "join". A later success finds searcher null and is ignored.
		 */
		void attemptJoin(String address, Receiver receiver, int timeout) {
			// This is a separate method, so it can be thread safe.
			Spaceheist.self.log("NET - Attempting: " + address + " at " + System.currentTimeMillis());
			
			if (searcher != null) {
				TCPClient c = TCPClient.createClient(address, receiver, timeout);
				
				synchronized (this) {
					if (c.connected() && searcher != null) {
						if (searcher != null) {
							searcher.searching = false;
							searcher = null;
						}
						didJoin(c);
						Spaceheist.self.log("NET - found a room at " + address);
						
						c.send("join");
					}
				}
			}
		}

		@Override
		public void onCancelled(PurchaseManager.Item i) {
			
		}

		@Override
		public void onSuccess(PurchaseManager.Item i) {
			Gdx.app.postRunnable(showSuccess);
		}

		@Override
		public void onFailure(PurchaseManager.PurchaseError e, PurchaseManager.Item i) {
			// Shows the error alert and brings the buy and restore buttons back.
			Gdx.app.postRunnable(showFailure);
			Gdx.app.postRunnable(showButtons);
		}

		@Override
		public void onPending(PurchaseManager.Item i) {
			// Hides the purchase buttons while the store finishes the purchase.
			Gdx.app.postRunnable(hideButtons);
		}
		
		/**
		 * From the purchase view it returns to the previous mode. Otherwise it closes all network
		 * work; from landing it leaves for the menu screen, and from any other mode it goes back
		 * to landing.
		 */
		public void back() {
			// Deal with the back button being pressed.
			if (mode == MODE_PURCHASE) {
				setMode(previousMode, false);
			} else {
				stopAllActions(true);
				
				if (mode == MODE_LANDING) {
					Spaceheist.self.setScreen(Spaceheist.self.menuScreen, Spaceheist.TransitionType.Simple);
				} else {
			 		setMode(LobbyScreen.MODE_LANDING, false);
				}
			}
		}
}

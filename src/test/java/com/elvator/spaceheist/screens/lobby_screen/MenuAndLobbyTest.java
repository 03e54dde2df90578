/*
 * Drives one running game through what a player meets first: the menu, the options and credits
 * overlays, choosing a ship and a mission in the lobby, buying the locked ships, hosting alone,
 * quitting and finally backing out of the game. The tests run in name order, and each starts on
 * the screen the last one left behind. They therefore share the game, lobby and store set once in
 * startGame and cannot run alone. Conditions such as onScreen and isOpen are polled by
 * GameRunner.waitFor, and values from actors are read inside GameRunner.call.
 */
package com.elvator.spaceheist.screens.lobby_screen;

import static com.elvator.spaceheist.GameRunner.button;
import static com.elvator.spaceheist.GameRunner.call;
import static com.elvator.spaceheist.GameRunner.field;
import static com.elvator.spaceheist.GameRunner.find;
import static com.elvator.spaceheist.GameRunner.frames;
import static com.elvator.spaceheist.GameRunner.screenPoint;
import static com.elvator.spaceheist.GameRunner.tap;
import static com.elvator.spaceheist.GameRunner.touch;
import static com.elvator.spaceheist.GameRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector2;
import com.elvator.spaceheist.GameRunner;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.desktop.UnpaidPurchaseManager;
import com.elvator.spaceheist.mission.ShipJSON;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.spaceheist.screens.game_screen.boring_ui_stuff.OptionsButton;
import com.elvator.spaceheist.screens.menu_screen.credits.Credits;
import com.elvator.spaceheist.screens.options.Options;
import com.elvator.spaceheist.screens.options.Slider;
import com.elvator.spaceheist.screens.overlays.Alert;
import com.elvator.spaceheist.screens.overlays.Overlays;
import com.elvator.utilities.PurchaseManager.Item;
import com.elvator.utilities.Strings;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.util.concurrent.Callable;

/** The menu and lobby jobs, in the order a player meets them; the last one closes the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuAndLobbyTest
{
	/** Completes a purchase only when the test itself says so. */
	static class PayingStore extends UnpaidPurchaseManager
	{
		/**
		 * Pays for an item on demand by installing it and reporting success to the delegate, a
		 * path the inherited requests never take because they always fail. Test e calls it inside
		 * GameRunner.run, then checks that ownership holds and survives a fresh restore from the
		 * prefs.
		 */
		void complete(Item item)
		{
			installItem(item);
			if (delegate != null)
				delegate.onSuccess(item);
		}
	}
	
	/**
	 * The same store is passed to GameRunner.start, so paying it in test e pays the running game's
	 * purchase manager.
	 */
	static final PayingStore store = new PayingStore();
	static Spaceheist game;
	static LobbyScreen lobby;
	
	@BeforeClass
	public static void startGame() throws Exception
	{
		game = GameRunner.start(store);
		lobby = game.lobbyScreen;
	}
	
	/**
	 * True only once the screen is current, attached to a parent and no longer transitioning, so a
	 * tap never lands on a screen that is still changing over.
	 */
	static Callable<Boolean> onScreen(final Object screen)
	{
		return new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return game.currentScreen == screen && game.currentScreen.hasParent() && !game.currentScreen.transitioning;
			}
		};
	}
	
	@Test
	public void a_startShowsTheMenuWithTheShipsLoaded() throws Exception
	{
		waitFor("the menu", 5, onScreen(game.menuScreen));
		assertEquals(5, ShipJSON.getNumShips());
		assertNotNull(button(game.menuScreen, Strings.get("game.Play")));
	}
	
	@Test
	public void b_theSoundSliderSavesTheVolume() throws Exception
	{
		tap(find(game.menuScreen, OptionsButton.class, null));
		waitFor("the options", 2, isOpen(Options.get()));
		final Slider slider = Slider.SOUND;
		final Vector2 p = call(new Callable<Vector2>()
		{
			@Override
			public Vector2 call()
			{
				// A point a quarter along the slider and half way up, in the slider's own
				// coordinates; a slider 400 wide is touched at x 100.
				return screenPoint(slider, slider.getWidth() / 4, slider.getHeight() / 2);
			}
		});
		// The key must be absent before the touch, which proves the save comes from this touch;
		// the test therefore needs prefs that start without it.
		assertFalse(Gdx.app.getPreferences("user prefs").contains("o_volume"));
		touch(p.x, p.y, true);
		frames(5);
		touch(p.x, p.y, false);
		// The -1 default makes a missing key fail instead of matching by accident.
		assertEquals(slider.getValue(), Gdx.app.getPreferences("user prefs").getFloat("o_volume", -1), 0.0001f);
		
		// A double tap on the blocker closes the options and frees the blocker once, so the next
		// two overlays have a blocker each.
		GameRunner.run(new Runnable()
		{
			@Override
			public void run()
			{
				for (int i = 0; i < 2; i++)
				{
					game.stage.touchDown(10, 10, 0, Buttons.LEFT);
					game.stage.touchUp(10, 10, 0, Buttons.LEFT);
				}
				Overlays.get().showOptions();
				Overlays.get().showAlert(Strings.get("game.OnlyHostCanChange"));
			}
		});
		assertNotSame(field(Options.get(), "blocker"), field(find(Overlays.get(), Alert.class, null), "blocker"));
		// One BACK closes only the alert; the options stay open for test c, which taps About on
		// them without opening them again.
		GameRunner.key(Keys.BACK);
		frames(10);
	}
	
	@Test
	public void c_aboutOpensTheCredits() throws Exception
	{
		tap(button(Options.get(), Strings.get("game.About")));
		waitFor("the credits", 2, isOpen(Credits.get()));
		// The first BACK closes the credits and the second closes the options, which is why the
		// wait checks both.
		GameRunner.key(Keys.BACK);
		GameRunner.key(Keys.BACK);
		waitFor("the overlays to close", 2, new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return !Options.get().hasParent() && !Credits.get().hasParent();
			}
		});
		frames(30);
	}
	
	/**
	 * Open means attached directly to the Overlays group; removing the overlay makes this false.
	 */
	static Callable<Boolean> isOpen(final com.badlogic.gdx.scenes.scene2d.Actor overlay)
	{
		return new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return overlay.getParent() == Overlays.get();
			}
		};
	}
	
	/** Taps band i of n in a column whose bands are counted from the top. */
	static void tapBand(final com.badlogic.gdx.scenes.scene2d.Actor column, final int i, final int n) throws Exception
	{
		Vector2 p = call(new Callable<Vector2>()
		{
			@Override
			public Vector2 call()
			{
				// Bands are counted from the top, but y grows upward in scene2d, so band i starts
				// at band * (n - i - 1). With height 500 and n 5, band 1 is centred at y 100 * 3 +
				// 50 = 350.
				float band = column.getHeight() / n;
				return screenPoint(column, column.getWidth() / 2, band * (n - i - 1) + band / 2);
			}
		});
		GameRunner.tapScreen(p.x, p.y);
	}
	
	@Test
	public void d_choosingAShipAndAMissionSavesThem() throws Exception
	{
		tap(button(game.menuScreen, Strings.get("game.Play")));
		waitFor("the lobby", 3, onScreen(lobby));
		frames(30);
		tap(button(lobby, Strings.get("game.Host")));
		waitFor("hosting", 2, new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return lobby.isHosting();
			}
		});
		frames(30);
		ShipColumn ships = call(new Callable<ShipColumn>()
		{
			@Override
			public ShipColumn call()
			{
				return find(lobby, ShipColumn.class, null);
			}
		});
		// The second ship, counted from the top of the column.
		tapBand(ships, 1, ShipJSON.getNumShips());
		DifficultyColumn missions = call(new Callable<DifficultyColumn>()
		{
			@Override
			public DifficultyColumn call()
			{
				return find(lobby, DifficultyColumn.class, null);
			}
		});
		// The mission column has one band per mission of the chosen ship, so the ship must be
		// chosen first.
		tapBand(missions, 1, ShipJSON.ships.get(1).missions.length);
		assertEquals(ShipJSON.ships.get(1), lobby.getShip());
		// Both choices are saved to user prefs, the mission index as a string.
		assertEquals(ShipJSON.ships.get(1).name, Gdx.app.getPreferences("user prefs").getString("ship"));
		assertEquals("1", Gdx.app.getPreferences("user prefs").getString("missionIndex"));
	}
	
	@Test
	public void e_buyingFailsUntilTheTestPaysAndThePurchaseIsRestored() throws Exception
	{
		ShipColumn ships = call(new Callable<ShipColumn>()
		{
			@Override
			public ShipColumn call()
			{
				return find(lobby, ShipColumn.class, null);
			}
		});
		// Needs at least one ship that requires a purchase; the loop keeps the last such index.
		int locked = -1;
		for (int i = 0; i < ShipJSON.ships.size; i++)
			if (ShipJSON.ships.get(i).requiresPurchase)
				locked = i;
		tapBand(ships, locked, ShipJSON.getNumShips());
		// Tapping a locked ship switches the lobby to purchase mode, read here from the private
		// field.
		assertEquals(LobbyScreen.MODE_PURCHASE, (int) (Integer) field(lobby, "mode"));
		frames(30);
		// The store fails every request, so Buy ends in a failure alert and ownership stays false.
		tap(button(lobby, Strings.get("game.iap.Buy")));
		waitFor("the failure alert", 2, new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return find(Overlays.get(), Alert.class, null) != null;
			}
		});
		assertFalse(game.purchaseManager.getOwnership(Item.EXTRA_SHIPS));
		GameRunner.key(Keys.BACK);
		
		GameRunner.run(new Runnable()
		{
			@Override
			public void run()
			{
				store.complete(Item.EXTRA_SHIPS);
			}
		});
		assertTrue(game.purchaseManager.getOwnership(Item.EXTRA_SHIPS));
		// A new manager restoring from prefs stands for the next start of the game, so the
		// purchase must already have been saved there.
		UnpaidPurchaseManager nextStart = new UnpaidPurchaseManager();
		nextStart.restorePurchasesFromPrefs();
		assertTrue(nextStart.getOwnership(Item.EXTRA_SHIPS));
		// A code that this device did not make owns nothing.
		Gdx.app.getPreferences("user prefs").putString("purchase." + Item.EXTRA_SHIPS, "abcdefghijklmnopqrstuvwxyzabcdef").flush();
		UnpaidPurchaseManager forged = new UnpaidPurchaseManager();
		forged.restorePurchasesFromPrefs();
		assertFalse(forged.getOwnership(Item.EXTRA_SHIPS));
		// Leaves the purchase view; test f then waits for the lobby to report hosting again.
		GameRunner.key(Keys.BACK);
		frames(30);
	}
	
	@Test
	public void f_hostingAloneStartsAGameOnTheShipsStations() throws Exception
	{
		waitFor("hosting", 2, new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return lobby.isHosting();
			}
		});
		tap(button(lobby, Strings.get("game.Start")));
		// Here the start is always confirmed with Yes on an overlay, while NetHostTest taps Yes
		// only when a PlayerWarning shows.
		tap(button(Overlays.get(), Strings.get("game.Yes")));
		waitFor("the game", 5, onScreen(game.gameScreen));
		ShipJSON ship = lobby.getShip();
		GameScreen screen = game.gameScreen;
		assertTrue(screen.inGame);
		assertEquals(ship.modules.length, screen.modules.size);
		// Each station class in ship.modules must be built on the game screen in the same order.
		for (int i = 0; i < ship.modules.length; i++)
			assertEquals(ship.modules[i], screen.modules.get(i).getClass());
		assertNotNull(screen.currentModule);
	}
	
	@Test
	public void g_quitReturnsToTheMenu() throws Exception
	{
		// In a game, BACK opens the options, which hold the quit button.
		GameRunner.key(Keys.BACK);
		waitFor("the options", 2, isOpen(Options.get()));
		tap(button(Options.get(), Strings.get("game.QuitGame")));
		waitFor("the menu", 5, onScreen(game.menuScreen));
		assertFalse(game.gameScreen.inGame);
	}
	
	@Test
	public void h_backOnTheMenuExits() throws Exception
	{
		frames(30);
		GameRunner.key(Keys.BACK);
		// The game is gone after this, so no test can follow this one.
		assertTrue(GameRunner.exited(10));
	}
}

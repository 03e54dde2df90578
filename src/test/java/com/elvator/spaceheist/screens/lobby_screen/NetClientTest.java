/*
 * Runs the game as a client against a host that RawPeer plays on loopback in the game's line
 * protocol. In name order, the tests run as follows: a join by typed address fails while no host
 * exists, a search finds the host and shows its ship, and a typed address connects. Two games then
 * end, one by victory and one by the host dropping. The game, lobby and current host are shared
 * statics, and closeHost closes whichever host is left.
 */
package com.elvator.spaceheist.screens.lobby_screen;

import static com.elvator.spaceheist.GameRunner.button;
import static com.elvator.spaceheist.GameRunner.call;
import static com.elvator.spaceheist.GameRunner.field;
import static com.elvator.spaceheist.GameRunner.frames;
import static com.elvator.spaceheist.GameRunner.tap;
import static com.elvator.spaceheist.GameRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.elvator.spaceheist.GameRunner;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.net.Instruction;
import com.elvator.utilities.Strings;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.util.concurrent.Callable;

/** The game joins a host that the test plays on this machine. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NetClientTest
{
	static Spaceheist game;
	static LobbyScreen lobby;
	static RawPeer host;
	
	@BeforeClass
	public static void toTheLobby() throws Exception
	{
		game = GameRunner.start();
		lobby = game.lobbyScreen;
		tap(button(game.menuScreen, Strings.get("game.Play")));
		waitFor("the lobby", 3, inMode(LobbyScreen.MODE_LANDING));
		frames(30);
	}
	
	@AfterClass
	public static void closeHost() throws Exception
	{
		if (host != null)
			host.close();
	}
	
	/**
	 * Reads Spaceheist.self rather than the static game, so NetHostTest can reuse it with its own
	 * game; the private mode field is read through GameRunner.field.
	 */
	static Callable<Boolean> inMode(final int mode)
	{
		return new Callable<Boolean>()
		{
			@Override
			public Boolean call() throws Exception
			{
				Spaceheist game = Spaceheist.self;
				return game.currentScreen == game.lobbyScreen && !game.lobbyScreen.transitioning && (Integer) field(game.lobbyScreen, "mode") == mode;
			}
		};
	}
	
	/**
	 * Hands the address to the menu's ipGetter as if the player had typed it, inside
	 * GameRunner.run.
	 */
	static void type(final String address) throws Exception
	{
		GameRunner.run(new Runnable()
		{
			@Override
			public void run()
			{
				game.menuScreen.ipGetter.input(address);
			}
		});
	}
	
	@Test
	public void a_joinByIpWithAnEmptyOrUnreachableAddressGivesTheNoDirectError() throws Exception
	{
		type("");
		assertEquals(Strings.get("game.error.NoDirect"), field(lobby, "error").toString());
		GameRunner.run(new Runnable()
		{
			@Override
			public void run()
			{
				// Resets the error, so the next assert proves that the loopback address with no
				// host listening sets NoDirect on its own.
				lobby.setError(LobbyScreen.ERROR_NONE_FOUND);
			}
		});
		type("127.0.0.1");
		assertEquals(Strings.get("game.error.NoDirect"), field(lobby, "error").toString());
	}
	
	@Test
	public void b_searchingFindsTheHostAndItsUpdateShowsItsShip() throws Exception
	{
		// The host must be up before Join, so the search can ping it.
		host = RawPeer.host();
		frames(30);
		tap(button(lobby, Strings.get("game.Join")));
		assertNotNull("the game asks to join", host.expect("join", 10));
		host.send("update@green@2@2");
		waitFor("the host's ship", 3, new Callable<Boolean>()
		{
			@Override
			public Boolean call() throws Exception
			{
				// The host's update names ship green and mission 2, which the lobby must then
				// show.
				return inMode(3).call() && "green".equals(lobby.getShip().name) && lobby.getMissionIndex() == 2;
			}
		});
		host.close();
		// Closing the host drops the lobby back to landing mode.
		waitFor("the lobby to forget the host", 3, inMode(LobbyScreen.MODE_LANDING));
		frames(30);
	}
	
	@Test
	public void c_aTypedAddressConnects() throws Exception
	{
		host = RawPeer.host();
		type("127.0.0.1");
		assertNotNull("the game asks to join", host.expect("join", 5));
		waitFor("joined", 3, inMode(3));
	}
	
	static void startGame() throws Exception
	{
		// The host at the laser, this game at the helm.
		host.send("start@1@0&1&-1&@0&1&@eagle@0");
		GameRunner.gameStarted();
	}
	
	@Test
	public void d_afterAGameBackSendsReadyToTheHost() throws Exception
	{
		startGame();
		// The victory ends the game, so backAfterTheGame can return to the lobby.
		host.send(Instruction.victory().toString());
		GameRunner.backAfterTheGame();
		assertNotNull("the host hears ready", host.expect("ready", 5));
		waitFor("the lobby", 5, inMode(3));
	}
	
	@Test
	public void e_aHostThatDropsEndsTheGameWithHostLeft() throws Exception
	{
		startGame();
		host.close();
		GameRunner.endedWithAlert("game.error.HostLeft");
	}
}

/*
 * Runs the game as the Wi-Fi host, with a RawPeer client connecting over loopback to the game's
 * host port. The setup taps Play and then Host, and waits for the lobby's hosting mode through
 * NetClientTest.inMode. Test a plays a full round trip of join, start, victory and ready, and test
 * b drops the client mid-game. The start helper is shared by both tests.
 */
package com.elvator.spaceheist.screens.lobby_screen;

import static com.elvator.spaceheist.GameRunner.button;
import static com.elvator.spaceheist.GameRunner.field;
import static com.elvator.spaceheist.GameRunner.find;
import static com.elvator.spaceheist.GameRunner.frames;
import static com.elvator.spaceheist.GameRunner.tap;
import static com.elvator.spaceheist.GameRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.elvator.spaceheist.GameRunner;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.net.Instruction;
import com.elvator.spaceheist.screens.overlays.Overlays;
import com.elvator.spaceheist.screens.overlays.PlayerWarning;
import com.elvator.utilities.Strings;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.util.concurrent.Callable;

/** The game hosts over Wi-Fi, and the test plays a client on this machine. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NetHostTest
{
	static Spaceheist game;
	static LobbyScreen lobby;
	static RawPeer client;
	
	@BeforeClass
	public static void host() throws Exception
	{
		game = GameRunner.start();
		lobby = game.lobbyScreen;
		tap(button(game.menuScreen, Strings.get("game.Play")));
		waitFor("the lobby", 3, NetClientTest.inMode(LobbyScreen.MODE_LANDING));
		frames(30);
		tap(button(lobby, Strings.get("game.Host")));
		waitFor("hosting", 3, NetClientTest.inMode(1));
		frames(30);
	}
	
	@AfterClass
	public static void closeClient() throws Exception
	{
		if (client != null)
			client.close();
	}
	
	static void start() throws Exception
	{
		tap(button(lobby, Strings.get("game.Start")));
		// Gives a PlayerWarning time to appear; it is confirmed only when it shows, so start works
		// with or without it.
		frames(5);
		if (find(Overlays.get(), PlayerWarning.class, null) != null)
			tap(button(Overlays.get(), Strings.get("game.Yes")));
		GameRunner.gameStarted();
	}
	
	@Test
	public void a_aClientThatJoinsHearsTheShipAndAfterAGameItsReadyReachesTheHost() throws Exception
	{
		// Connects at once, so the game must already be hosting from the setup.
		client = RawPeer.client();
		client.send("join");
		String update = client.expect("update@", 5);
		// The update carries the host's ship name and mission index, so it must match what the
		// lobby shows.
		assertEquals("update@" + lobby.getShip().name + "@" + lobby.getMissionIndex() + "@2", update);
		start();
		assertNotNull(client.expect("start@1@", 5));
		// Setting the progress to the mission's full length ends the game in victory for both
		// sides.
		GameRunner.send(Instruction.setProgress(game.gameScreen.mission.gameLength));
		assertNotNull("the client hears the victory", client.expect("Game", 5));
		GameRunner.backAfterTheGame();
		waitFor("the lobby", 5, NetClientTest.inMode(1));
		// After the game, the host waits for the client's ready, which flips playersReady.
		assertTrue(!(Boolean) field(lobby, "playersReady"));
		client.send("ready");
		waitFor("the host to see ready", 3, new Callable<Boolean>()
		{
			@Override
			public Boolean call() throws Exception
			{
				return field(lobby, "playersReady");
			}
		});
		frames(30);
	}
	
	@Test
	public void b_aClientThatDropsEndsTheGameWithPlayerLeft() throws Exception
	{
		start();
		client.close();
		GameRunner.endedWithAlert("game.error.PlayerLeft");
	}
}

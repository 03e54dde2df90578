/*
 * Checks hosting over Bluetooth against LoopbackBluetooth devices on the same machine. The game
 * goes from the menu to the lobby, switches the multiplayer mode and hosts. A device then joins
 * and must receive an update naming the lobby's ship, mission index and a count. The delegate
 * callbacks put every message into a blocking queue, and the test reads it with timeouts, so an
 * answer that never comes fails the test instead of hanging. The test also checks that a second
 * device raises the count and that its leaving lowers it again, reported exactly once.
 */
package com.elvator.spaceheist.screens.lobby_screen;

import static com.elvator.spaceheist.GameRunner.button;
import static com.elvator.spaceheist.GameRunner.call;
import static com.elvator.spaceheist.GameRunner.find;
import static com.elvator.spaceheist.GameRunner.frames;
import static com.elvator.spaceheist.GameRunner.tap;
import static com.elvator.spaceheist.GameRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.elvator.net.Bluetooth;
import com.elvator.spaceheist.GameRunner;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.desktop.LoopbackBluetooth;
import com.elvator.utilities.Strings;

import org.junit.Test;

import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The game hosts over Bluetooth, and a second Bluetooth device on this machine joins it. */
public class BluetoothTest
{
	@Test
	public void aSecondPeerJoinsTheBluetoothHostAndJoinAndUpdateCross() throws Exception
	{
		final Spaceheist game = GameRunner.start();
		final LobbyScreen lobby = game.lobbyScreen;
		tap(button(game.menuScreen, Strings.get("game.Play")));
		waitFor("the lobby", 3, NetClientTest.inMode(LobbyScreen.MODE_LANDING));
		frames(30);
		tap(call(new Callable<MultiplayerModeToggle>()
		{
			@Override
			public MultiplayerModeToggle call()
			{
				return find(lobby, MultiplayerModeToggle.class, null);
			}
		}));
		tap(button(lobby, Strings.get("game.Host")));
		waitFor("hosting", 3, NetClientTest.inMode(1));
		
		final LinkedBlockingQueue<String> heard = new LinkedBlockingQueue<String>();
		LoopbackBluetooth device = join(heard);
		String update = heard.poll(5, TimeUnit.SECONDS);
		assertNotNull("the host answers the join", update);
		// The last field is 2 with the host and one device; the second device below raises it to
		// 3.
		assertEquals("update@" + lobby.getShip().name + "@" + lobby.getMissionIndex() + "@2", update);
		
		// A second device joins; when it leaves, the one still there hears so once.
		LoopbackBluetooth second = join(new LinkedBlockingQueue<String>());
		assertEquals(update.replace("@2", "@3"), heard.poll(5, TimeUnit.SECONDS));
		second.closeAllPeers();
		assertEquals(update, heard.poll(5, TimeUnit.SECONDS));
		// Waiting one more second with nothing heard shows that a device leaving sends only one
		// update.
		assertNull("one update for one leaving device", heard.poll(1, TimeUnit.SECONDS));
		device.closeAllPeers();
		device.stopDiscovering();
	}
	
	/** A second Bluetooth device on this machine that joins the host and hears what it sends. */
	static LoopbackBluetooth join(final LinkedBlockingQueue<String> heard)
	{
		// Each device puts what it hears into the caller's queue. A failure is queued as "fail"
		// plus the reason, so it surfaces as a mismatched message in the assertions instead of a
		// timeout. The "join" sent on connecting is what makes the host answer with an update.
		LoopbackBluetooth device = new LoopbackBluetooth();
		device.startDiscovering(new Bluetooth.BluetoothDelegate()
		{
			@Override
			public void onFail(Bluetooth.BluetoothError reason)
			{
				heard.add("fail " + reason);
			}
			
			@Override
			public void onPeerMessage(String message, Bluetooth.Peer from)
			{
				heard.add(message);
			}
			
			@Override
			public boolean onPeerFound(Bluetooth.Peer peer)
			{
				return true;
			}
			
			@Override
			public boolean onPeerConnected(Bluetooth.Peer peer)
			{
				peer.sendMessage("join");
				return false;
			}
			
			@Override
			public boolean onPeerDisconnected(Bluetooth.Peer peer)
			{
				return false;
			}
		});
		return device;
	}
}

/*
 * Plays the other device over loopback sockets for the network tests. host binds the game's TCP
 * host port and UDP broadcast port, then starts daemon threads that accept connections and answer
 * each datagram with Server.PONG; client instead connects to a game hosting on this machine. Every
 * connected socket gets a reader thread that queues its lines for expect, while send writes to all
 * sockets. close ends the threads by making their blocking calls throw.
 */
package com.elvator.spaceheist.screens.lobby_screen;

import com.elvator.net.Server;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The other device, played by the test over loopback in the game's own line protocol: a host that
 * answers the search (UDP 8888, TCP 1370), or a client that joins one.
 */
class RawPeer implements Closeable
{
	private static final InetAddress HERE = InetAddress.getLoopbackAddress();
	final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();
	/**
	 * Copy-on-write lists, because the accept thread adds sockets while the test thread walks them
	 * in send and close.
	 */
	private final List<Closeable> open = new CopyOnWriteArrayList<Closeable>();
	private final List<Socket> peers = new CopyOnWriteArrayList<Socket>();
	
	/** A host on this machine that answers pings and takes connections. */
	static RawPeer host() throws IOException
	{
		final RawPeer peer = new RawPeer();
		final ServerSocket server = new ServerSocket();
		// Lets a new host bind the port just after the previous one closed, since NetClientTest
		// starts a host in several tests.
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(HERE, Server.HOST_PORT));
		final DatagramSocket udp = new DatagramSocket(new InetSocketAddress(HERE, Server.BROADCAST_PORT));
		peer.open.add(server);
		peer.open.add(udp);
		peer.daemon(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					while (true)
						peer.talk(server.accept());
				}
				catch (IOException e)
				{
					// Closed.
				}
			}
		});
		peer.daemon(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The ping's content is never read, so a four-byte buffer is enough; the reply
					// goes back to the ping's own address and port.
					byte[] buffer = new byte[4];
					while (true)
					{
						DatagramPacket ping = new DatagramPacket(buffer, buffer.length);
						udp.receive(ping);
						udp.send(new DatagramPacket(Server.PONG, Server.PONG.length, ping.getAddress(), ping.getPort()));
					}
				}
				catch (IOException e)
				{
					// Closed.
				}
			}
		});
		return peer;
	}
	
	/** A client joined to the game hosting on this machine. */
	static RawPeer client() throws IOException
	{
		RawPeer peer = new RawPeer();
		peer.talk(new Socket(HERE, Server.HOST_PORT));
		return peer;
	}
	
	private void talk(final Socket socket)
	{
		peers.add(socket);
		open.add(socket);
		daemon(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), Charset.forName("UTF-8")));
					// Lines are UTF-8 and end with a newline, the same framing send uses.
					for (String line = in.readLine(); line != null; line = in.readLine())
						lines.add(line);
				}
				catch (IOException e)
				{
					// Closed.
				}
			}
		});
	}
	
	/** Sends a line to every connected peer. */
	void send(String line) throws IOException
	{
		for (Socket s : peers)
		{
			OutputStream out = s.getOutputStream();
			out.write((line + "\n").getBytes(Charset.forName("UTF-8")));
			out.flush();
		}
	}
	
	/** The next line that starts with the prefix, skipping others, or null after the time. */
	String expect(String prefix, float seconds) throws InterruptedException
	{
		// With 0.5 seconds, the deadline is 500 ms ahead, which gives about ten 50 ms polls.
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		while (System.currentTimeMillis() < end)
		{
			// Lines that do not match are dropped for good, so a later expect cannot see them.
			String line = lines.poll(50, TimeUnit.MILLISECONDS);
			if (line != null && line.startsWith(prefix))
				return line;
		}
		return null;
	}
	
	private void daemon(Runnable r)
	{
		Thread t = new Thread(r, "raw-peer");
		t.setDaemon(true);
		t.start();
	}
	
	@Override
	public void close() throws IOException
	{
		for (Closeable c : open)
			c.close();
	}
}

/*
 * STAND-IN for Bluetooth, a device these machines lack. Hosting listens and discovery connects
 * over TCP on this machine's loopback address, one fixed port, so that two game processes on one
 * machine find each other. Each message is sent whole, length-prefixed UTF-8.
 */
package com.elvator.spaceheist.desktop;

import com.elvator.net.Bluetooth;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class LoopbackBluetooth extends Bluetooth
{
	public static final int PORT = 1372;
	private static final int RETRY_MILLIS = 300;
	private static final Charset UTF8 = Charset.forName("UTF-8");
	
	private final List<LoopbackPeer> peers = new ArrayList<LoopbackPeer>();
	private ServerSocket server;
	private volatile BluetoothDelegate discoverer;
	private Thread discoverThread;
	
	@Override
	public boolean isEnabled()
	{
		// Always true, and requestEnable does nothing, whereas a real Bluetooth adapter can be off
		// and must be switched on.
		return true;
	}
	
	@Override
	public void requestEnable()
	{
	}
	
	@Override
	public void startAdvertising(final BluetoothDelegate delegate)
	{
		stopAdvertising();
		final ServerSocket socket;
		try
		{
			socket = new ServerSocket();
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
		}
		catch (IOException e)
		{
			delegate.onFail(BluetoothError.CouldNotAdvertise);
			return;
		}
		synchronized (this)
		{
			server = socket;
		}
		daemon(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					while (true)
						offer(new LoopbackPeer(socket.accept(), delegate, "Guest"));
				}
				catch (IOException e)
				{
					// Closed by stopAdvertising.
				}
			}
		});
	}
	
	@Override
	public void stopAdvertising()
	{
		ServerSocket socket;
		synchronized (this)
		{
			socket = server;
			server = null;
		}
		closeQuietly(socket);
	}
	
	@Override
	public void startDiscovering(BluetoothDelegate delegate)
	{
		synchronized (this)
		{
			discoverer = delegate;
			if (discoverThread != null)
				return;
			discoverThread = daemon(new Runnable()
			{
				@Override
				public void run()
				{
					discover();
				}
			});
		}
	}
	
	/** Tries to reach a host until one answers or discovery stops, then offers it once. */
	private void discover()
	{
		Socket socket = null;
		while (discoverer != null && socket == null)
		{
			Socket attempt = new Socket();
			try
			{
				attempt.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), RETRY_MILLIS);
				socket = attempt;
			}
			catch (IOException e)
			{
				closeQuietly(attempt);
				sleep();
			}
		}
		BluetoothDelegate delegate;
		synchronized (this)
		{
			delegate = discoverer;
			discoverThread = null;
			discoverer = null;
		}
		if (socket != null)
		{
			if (delegate == null)
				closeQuietly(socket);
			else
				offer(new LoopbackPeer(socket, delegate, "Host"));
		}
	}
	
	@Override
	public void stopDiscovering()
	{
		discoverer = null;
	}
	
	private void offer(LoopbackPeer peer)
	{
		if (!peer.delegate.onPeerFound(peer))
		{
			peer.close();
			return;
		}
		synchronized (peers)
		{
			peers.add(peer);
		}
		peer.delegate.onPeerConnected(peer);
		daemon(peer);
	}
	
	@Override
	public void closeAllPeers()
	{
		List<LoopbackPeer> open;
		synchronized (peers)
		{
			open = new ArrayList<LoopbackPeer>(peers);
			peers.clear();
		}
		for (LoopbackPeer peer : open)
			peer.close();
	}
	
	private static Thread daemon(Runnable runnable)
	{
		Thread thread = new Thread(runnable, "loopback-bluetooth");
		thread.setDaemon(true);
		thread.start();
		return thread;
	}
	
	private static void sleep()
	{
		try
		{
			Thread.sleep(RETRY_MILLIS);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
	
	private static void closeQuietly(java.io.Closeable closeable)
	{
		try
		{
			if (closeable != null)
				closeable.close();
		}
		catch (IOException e)
		{
			// Already closed.
		}
	}
	
	/** One connection; its run() reads messages until the stream ends, then reports it once. */
	private class LoopbackPeer implements Peer, Runnable
	{
		final BluetoothDelegate delegate;
		private final Socket socket;
		private final String name;
		private DataOutputStream out;
		private volatile boolean connected = true;
		
		LoopbackPeer(Socket socket, BluetoothDelegate delegate, String name)
		{
			this.socket = socket;
			this.delegate = delegate;
			this.name = name + " " + socket.getPort();
		}
		
		@Override
		public void run()
		{
			try
			{
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true)
				{
					byte[] bytes = new byte[in.readInt()];
					in.readFully(bytes);
					delegate.onPeerMessage(new String(bytes, UTF8), this);
				}
			}
			catch (IOException e)
			{
				// End of stream, or closed.
			}
			close();
			synchronized (peers)
			{
				peers.remove(this);
			}
			delegate.onPeerDisconnected(this);
		}
		
		@Override
		public synchronized void sendMessage(String message)
		{
			try
			{
				if (out == null)
					out = new DataOutputStream(socket.getOutputStream());
				byte[] bytes = message.getBytes(UTF8);
				out.writeInt(bytes.length);
				out.write(bytes);
				out.flush();
			}
			catch (IOException e)
			{
				// A lost peer is reported by its reader.
			}
		}
		
		@Override
		public void close()
		{
			connected = false;
			closeQuietly(socket);
		}
		
		@Override
		public boolean isConnected()
		{
			return connected;
		}
		
		@Override
		public String getDisplayName()
		{
			return name;
		}
	}
}

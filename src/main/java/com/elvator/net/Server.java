/*
 * Singleton LAN host. start runs one thread that opens a TCP server socket on HOST_PORT and wraps
 * each accepted socket in a TCPClient holding the current messenger. A second thread answers every
 * UDP datagram on BROADCAST_PORT with PONG, so joiners can find the host. The shared accepting
 * flag decides whether accepted sockets are kept or disposed at once. pause clears that flag and
 * closes the UDP socket. stop closes all clients and both sockets, which makes the blocked accept
 * and receive calls fail and end their threads.
 */
package com.elvator.net;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.NetJavaServerSocketImpl;
import com.badlogic.gdx.net.ServerSocketHints;
import com.badlogic.gdx.net.Socket;
import com.badlogic.gdx.net.SocketHints;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.elvator.spaceheist.Spaceheist;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class Server {
	/**
	 * These are 4-byte probes; the broadcast loop answers any datagram with PONG without comparing
	 * its contents to PING.
	 */
	public static final byte[] PING = {1, 3, 7, 0};
	public static final byte[] PONG = {0, 7, 3, 1};
	
	/**
	 * The constructor sets this, so getServer creates at most one instance.
	 */
	private static Server self;
	
	Receiver messenger;
	
	public static final int HOST_PORT = 1370;
	public static final int BROADCAST_PORT = 8888;

    private Thread acceptThread;
    private Thread broadcastThread;
	private NetJavaServerSocketImpl server;
	private DatagramSocket datagramSocket;
	private Array<Client> clients;
	/**
	 * It is volatile because start and pause write it on the caller's thread while the accept
	 * thread reads it.
	 */
	public volatile boolean accepting;

	private final Runnable acceptRunnable;
	private final Runnable broadcastRunnable;
	
	private Server() {
		self = this;
		acceptRunnable = new Runnable() {
			@Override
			public void run() {
                // This only logs; the code goes on and replaces the field with a new socket.
                if (server != null) {
                    Spaceheist.self.log("You need to close the previous server first.");
                }
				ServerSocketHints serverHints = new ServerSocketHints();
	        	// A timeout of 0 lets accept block with no time limit until a peer connects or the
	        	// socket is closed.
	        	serverHints.acceptTimeout = 0;
	        	serverHints.performancePrefConnectionTime = 0;
	        	// Performance preferences are relative weights; only latency is non-zero, so low
	        	// latency is favoured.
	        	serverHints.performancePrefLatency = 1;
	        	serverHints.performancePrefBandwidth = 0;
	        	
	        	//Failing to create the server socket is reported through an exception
	    		try {
	    			server = (NetJavaServerSocketImpl) Gdx.net.newServerSocket(Net.Protocol.TCP, HOST_PORT, serverHints);
	    		}
	    		catch(GdxRuntimeException e) {
	    			if (messenger != null) {
						messenger.onError(null, Receiver.Error.CREATE_FAIL);
					}
	    			server = null;
					Spaceheist.self.log("Could not start hosting, probably.");
	    		}
	    		
	    		if(server != null) {
	    			SocketHints socketHints = new SocketHints();
		        	socketHints.keepAlive = true;
		        	
		        	socketHints.performancePrefConnectionTime = 0;
		        	socketHints.performancePrefLatency = 1;
		        	socketHints.performancePrefBandwidth = 0;
		        	socketHints.trafficClass = 6;
		        	
	    			Socket sock;
	    			try {
		    			while( (sock = server.accept(socketHints)) != null) {
		    				// While paused, connecting sockets are closed straight away but the
		    				// server socket stays open, so calling start resumes accepting on this
		    				// same thread.
		    				if(accepting) {
		    					Client client = TCPClient.createClientForExistingSocket(sock, messenger); //The client gets the messenger on construction
		    					clients.add(client);
		    				} else {
		    					sock.dispose();
		    				}
		                }
	    			} catch(Exception e) {
	    				// The libGDX socket wrapper throws this message when accept fails, for
	    				// example after stop disposes the server, so it is treated as a normal
	    				// shutdown.
	    				if(e instanceof GdxRuntimeException && "Error accepting socket.".equals(e.getMessage())) {
	    					Spaceheist.self.log("Stopped hosting.");
	    				}
	    				else {
	    					e.printStackTrace();
	    				}
                        messenger.onError(null, Receiver.Error.ACCEPT_FAIL);
                    }
	    		}
	    		// Clearing these lets a later start launch a fresh accept thread.
	    		accepting = false;
                acceptThread = null;
			}
		};
		broadcastRunnable = new Runnable() {
			@Override
			public void run() {
				if(datagramSocket != null) {
					Spaceheist.self.log("You need to close the previous broadcaster first.");
				}

				try {
					// Create a socket to listen on the port.
					datagramSocket = new DatagramSocket(BROADCAST_PORT, InetAddress.getByName("0.0.0.0"));
					datagramSocket.setBroadcast(true);

					// Now, listen for broadcasts, and reply with a pong!
					while (true) {
						// Create a buffer to read datagrams into. If a
						// packet is larger than this buffer, the
						// excess will simply be discarded!
						byte[] recvBuf = new byte[4];
						DatagramPacket packet = new DatagramPacket(recvBuf, recvBuf.length);

						// Wait to receive a datagram
						datagramSocket.receive(packet);

						// Send a pong.
						DatagramPacket sendPacket = new DatagramPacket(PONG, PONG.length, packet.getAddress(), packet.getPort());
						datagramSocket.send(sendPacket);
					}

				} catch (IOException ex) {
					ex.printStackTrace();
					// pause or stop closes the socket, so receive throws and lands here; clearing
					// the field lets the next start launch a new broadcaster.
					broadcastThread = null;
				}
			}
		};
		clients = new Array<Client>();
	}
	
	public static Server getServer() {
		if(self == null) {
			self = new Server();
		}
		return self;
	}
	
	public void setMessenger(Receiver receiver) {
		this.messenger = receiver;
	}
	
	public void start() {
        // This is set before the thread check so that resuming after pause re-enables accepting
        // even when the accept thread is still alive.
        accepting = true;
		if(!isActive()) {
            acceptThread = new Thread(acceptRunnable);
            acceptThread.start();
		}
		if(broadcastThread == null) {
			broadcastThread = new Thread(broadcastRunnable);
			broadcastThread.start();
		}
	}
	
	public boolean isActive() {
		// The isAlive check covers a thread that has ended but not yet cleared the field.
		return acceptThread != null && acceptThread.isAlive();
	}
	
	public void stop() {
		// Clients are closed first; disposing the server socket then breaks the blocked accept,
		// which ends that thread and clears accepting.
		for(Client c : clients) {
			c.close();
		}
		clients.clear();
		
		if(server != null) {
			server.dispose();
			server = null;
		}
		
		if(datagramSocket != null) {
			datagramSocket.close();
			datagramSocket = null;
		}
	}
	
	/**
	 * The TCP server socket and existing clients stay open; only new connections and broadcast
	 * replies stop.
	 */
	public void pause() {
        accepting = false;
		if(datagramSocket != null) {
			datagramSocket.close();
			datagramSocket = null;
		}
	}

}

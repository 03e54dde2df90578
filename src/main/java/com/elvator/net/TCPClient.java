/*
 * Carries newline-terminated text messages over TCP, either by dialing HOST_PORT on an IP or
 * around a socket the server accepted. Once a socket exists, init wraps its streams, calls the
 * receiver's onConnect and starts a reader thread that splits the input on newlines. Each
 * non-empty line goes to onReceive. When the stream ends, fails, or close clears running, the
 * thread closes the reader, socket and writer and calls onClose. send appends a newline and
 * flushes; sendPartial does neither, so its text becomes the start of the next message.
 */
package com.elvator.net;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.Socket;
import com.badlogic.gdx.net.SocketHints;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.SocketException;

public class TCPClient extends Client {
	/**
	 * Longer lines are moved into stringBuilder in chunks of this size.
	 */
	private static final int BUFFER_SIZE = 1000;
	
	Socket socket;
	/**
	 * init sets this and close clears it; the reader loop checks it after each character.
	 */
	boolean running;
	String ip;
    private InputStreamReader reader;
	PrintWriter writer;
	
	private char[] buffer = new char[BUFFER_SIZE];
	/**
	 * The same builder is passed to onReceive and then emptied, so a receiver must copy the text
	 * if it keeps it.
	 */
	private final com.badlogic.gdx.utils.StringBuilder stringBuilder = new com.badlogic.gdx.utils.StringBuilder();
	
	public static TCPClient createClient(String ip, Receiver receiver, int timeout) {
		// A negative timeout becomes 500, while 0 is passed through unchanged.
		if(timeout < 0) {
			timeout = 500;
		}
		return new TCPClient(ip, receiver, timeout);
	}

	public static Client createClientForExistingSocket(Socket socket, Receiver receiver) {
		return new TCPClient(socket, receiver);
	}

	private TCPClient(final Socket socket, final Receiver receiver) {
		this.socket = socket;
		this.receiver = receiver;
        ip = socket.getRemoteAddress();
		init();
	}

	private TCPClient(final String ip, final Receiver receiver, final int timeout) {
		SocketHints socketHints = new SocketHints();
		socketHints.connectTimeout = timeout;
		socketHints.keepAlive = true;

		socketHints.performancePrefConnectionTime = 0;
		socketHints.performancePrefLatency = 1;
		socketHints.performancePrefBandwidth = 0;
		socketHints.trafficClass = 6;
		socket = null;
		this.receiver = receiver;
		this.ip = ip;
        // If the connection fails, socket stays null, so connected() is false, no onConnect or
        // reader thread happens, and callers must check connected().
        try {
            socket = Gdx.net.newClientSocket(Net.Protocol.TCP, ip, Server.HOST_PORT, socketHints);
        } catch(Exception e) {
             return;
        }
        if (connected()) {
            init();
        }
	}
	
	public String getIp() {
		return ip;
	}
	
	@Override
	public String getName() {
		return getIp();
	}

	@Override
	public boolean connected() {
		// This reflects only whether close has run or the dial failed, not the remote side's
		// state.
		return socket != null;
	}
	
	@Override
	public void close() {
		running = false;
        if (connected()) {
            socket.dispose();
        }
		socket = null;
	}
	
	void init() {
		InputStream is = socket.getInputStream();
		OutputStream os = socket.getOutputStream();
			
		reader = new InputStreamReader(is);
		writer = new PrintWriter(os, false);
		
		running = true;
		// onConnect runs before the reader thread starts, so it always comes before any onReceive.
		receiver.onConnect(this);
			
		//Whatever reads incoming data doesn't need to be the same thread as whatever sends it
		final Runnable runnable = new Runnable() {
			public void run() {
				int value;
				int last = 0;
				char inBuf;
				
				try {
					while ((value = reader.read()) != -1) {
						inBuf = (char) value;
						if(inBuf == '\n') { //End of message
							// Blank lines, such as the second newline in two in a row, produce no
							// onReceive.
							if(last != 0 || stringBuilder.length() > 0) {
								//buffer is reused, mark the end of the data
								buffer[last] = '\0';
								// Example: a 2500-character line fills the buffer twice, moving
								// 2000 characters to the builder, and the newline then appends the
								// remaining 500.
								stringBuilder.append(buffer, 0, last);
								receiver.onReceive(TCPClient.this, stringBuilder);
								stringBuilder.setLength(0);
								last = 0;
							}
							//Nothing was added => nothing to deliver
						} else {
							buffer[last++] = inBuf;
							if(last == buffer.length) { //Buffer is full, move its contents to the builder
								stringBuilder.append(buffer);
								last = 0;
							}
						}
						
						// A close from another thread is seen here after the next character
						// arrives; disposing the socket also makes a blocked read fail.
						if(!running) {
							break;
						}
					}
				} catch (SocketException e) {
					// A "Socket closed" error is the expected result of close(), so it is not
					// printed.
					if (!e.getMessage().equals("Socket closed")) {
						e.printStackTrace();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
				// This cleanup and onClose run however the loop ended, whether at end of stream,
				// on an error or after close.
				close();
                writer.close();
                receiver.onClose(TCPClient.this);
			}
		};

		Thread t = new Thread(runnable);
		t.start();
	}
	
	public void sendPartial(CharSequence msg) {
		// There is no newline or flush, so the text stays buffered until the next send.
		writer.print(msg);
	}
	
	@Override
	public void send(CharSequence msg) {
		writer.print(msg);
		writer.print('\n');
		writer.flush();
	}
}

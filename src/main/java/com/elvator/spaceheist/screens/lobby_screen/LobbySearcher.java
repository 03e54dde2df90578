/*
 * Runs the lobby's host search on background threads and ends it through stop. All threads read
 * the volatile searching flag, and stop clears it and closes the broadcast socket. A blocked
 * receive or send then fails with an exception, which ends the listener or the broadcaster. Hits
 * from a UDP reply or from the address scan go to screen.attemptJoin with the screen's receiver. A
 * Bluetooth peer is joined at once by sending "join" and calling didJoin.
 */
package com.elvator.spaceheist.screens.lobby_screen;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.elvator.net.Bluetooth;
import com.elvator.net.Client;
import com.elvator.net.ClientBluetoothDelegate;
import com.elvator.net.Server;
import com.elvator.net.Wifi;
import com.elvator.spaceheist.Spaceheist;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Looks for a host three ways: Bluetooth discovery, a UDP broadcast ping on the server's broadcast port, and direct
 * join attempts across the local x.y.z.* range. Every search thread ends once searching is false.
 */
public class LobbySearcher {

    /**
     * Milliseconds of broadcasting before the direct scan starts; at zero, the scan begins after
     * the first 500 ms sleep, because 500 > 0.
     */
    private static final int TIME_BEFORE_IP_SCAN = 0;
    private static final int BROADCAST_RETRY_TIME = 500;
    private static final int BROADCAST_TIMEOUT = 3000;

    private final LobbyScreen screen;

    /**
     * Volatile because stop writes it from one thread while every search thread polls it.
     */
    volatile boolean searching = true;
    private DatagramSocket broadcastSocket;
    /**
     * One list of last address bytes for each scan thread.
     */
    private final Array<IntArray> addresses = new Array<>();
    private Wifi.Address address;

    LobbySearcher(LobbyScreen screen) {
        this.screen = screen;
    }

    void startBluetoothSearching() {
        // Discovery runs only when Bluetooth exists and is enabled.
        if (!(Spaceheist.self.bluetooth == null || !Spaceheist.self.bluetooth.isEnabled())) {
            Spaceheist.self.bluetooth.startDiscovering(new ClientBluetoothDelegate() {
                @Override
                public boolean onPeerFound(Bluetooth.Peer peer) {
                    Spaceheist.self.log("Peer found: " + peer.getDisplayName());
                    Spaceheist.self.log("Will accept: " + searching);
                    // The return value is the searching flag, so peers found after stop are
                    // declined.
                    return searching;
                }

                @Override
                public boolean onPeerConnected(Bluetooth.Peer peer) {
                    // A peer that connects after stop is closed and not joined.
                    if (!searching) {
                        peer.close();
                        return false;
                    }
                    super.onPeerConnected(peer);
                    // The client is looked up in peerToClientMap after the base handling has run.
                    Client client = peerToClientMap.get(peer);
                    client.setReceiver(screen.receiver);
                    client.send("join");
                    screen.didJoin(client);
                    return false;
                }
            });
        }
    }

    private void setAddress() {
        address = Spaceheist.self.wifi.getAddress();
    }

    /**
     * A broadcast address is used when there is one, and that path also starts the scan later;
     * with none, the scan starts straight away.
     */
    void startWifiSearching(final int numThreads, final int baseTimeout) {
        setAddress();
        if (address == null) {
            Spaceheist.self.log("No ip found, aborting search!");
            return;
        }
        Spaceheist.self.log("NET - My ip address: " + address);
        if (address.broadcast != null) {
            Spaceheist.self.log("NET - Sending broadcast ping to " + address.broadcast);
            sendBroadcast(address.broadcast, numThreads, baseTimeout);
        } else {
            Spaceheist.self.log("NET - Starting ip scan from " + address.address);
            startIpScan(address.address, numThreads, baseTimeout);
        }
    }

    void stop() {
        searching = false;
        if (broadcastSocket != null) {
            broadcastSocket.close();
            broadcastSocket = null;
        }
    }

    private void startIpScan(String ip, int numThreads, final int baseTimeout) {
        String[] chunks = ip.split("\\.");
        assert (chunks.length == 4);
        final String prefix = chunks[0] + "." + chunks[1] + "." + chunks[2] + ".";
        int ourLast = Integer.valueOf(chunks[3]);
        addresses.clear();
        for (int i = 0; i < numThreads; i++) {
            IntArray addresslist = new IntArray();
            addresses.add(addresslist);
        }
        // Walk outwards from our own address, alternating up and down, and deal the addresses
        // out over numThreads groups, each of which is then scanned by its own thread.
        for (int i = 1, iaddress = 0, current = ourLast; i < 255; i++) {
            // Steps alternate +i and -i, so from 10 the order is 11, 9, 12, 8 and so on, covering
            // ourLast-127 to ourLast+127 but skipping our own byte.
            current += ((i % 2 == 0) ? -1 : 1) * i;
            // Wraps negatives and overflow into 0 to 255; from 1, the fourth step gives -1, which
            // becomes 255.
            int toadd = (current + 256) % 256;
            addresses.get(iaddress).add(toadd);
            iaddress++;
            if (iaddress == addresses.size) iaddress = 0;
        }
        for (int i = 0; i < numThreads; i++) {
            final IntArray addresslist = addresses.get(i);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each thread cycles its list again and again, and rechecks the flag after
                    // every attempt so stop takes effect within one attemptJoin.
                    while (searching) {
                        for (int j = 0; j < addresslist.size; j++) {
                            screen.attemptJoin(prefix + addresslist.get(j), screen.receiver, baseTimeout);
                            if (!searching) return;
                        }
                    }
                }
            }).start();
        }
    }

    private void sendBroadcast(InetAddress broadcastAddress, final int numThreads, final int baseTimeout) {
        // Any earlier socket is closed first, so its old listener and broadcaster threads end on
        // exceptions.
        if (broadcastSocket != null) broadcastSocket.close();

        try {
            broadcastSocket = new DatagramSocket();
            broadcastSocket.setBroadcast(true);

            final DatagramPacket sendPacket = new DatagramPacket(Server.PING, Server.PING.length, broadcastAddress, Server.BROADCAST_PORT);

            final DatagramSocket fsocket = broadcastSocket;
            Runnable listener = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Replies are read into a 4-byte buffer; a longer datagram is cut to its
                        // first 4 bytes, and those are compared with Server.PONG byte by byte.
                        byte[] recvBuf = new byte[4];
                        while (searching) {
                            DatagramPacket packet = new DatagramPacket(recvBuf, recvBuf.length);
                            fsocket.receive(packet);
                            if (recvBuf[0] == Server.PONG[0] && recvBuf[1] == Server.PONG[1] && recvBuf[2] == Server.PONG[2] && recvBuf[3] == Server.PONG[3]) {
                                Spaceheist.self.log("NET - Got a broadcast from: " + packet.getAddress().getHostAddress());
                                // The join runs on the listener thread, so the next reply is not
                                // read until this attempt returns.
                                screen.attemptJoin(packet.getAddress().getHostAddress(), screen.receiver, BROADCAST_TIMEOUT);
                            } else {
                                Spaceheist.self.log("NET - Incorrect PONG from: " + packet.getAddress().getHostAddress());
                            }
                        }
                    } catch (SocketException e) {
                        Spaceheist.self.log("NET - SocketException (listener): " + e);
                        e.printStackTrace();
                    } catch (UnknownHostException e) {
                        Spaceheist.self.log("NET - UnknownHostException (listener): " + e);
                        e.printStackTrace();
                    } catch (IOException e) {
                        Spaceheist.self.log("NET - IOException (listener): " + e);
                        e.printStackTrace();
                    }
                }
            };
            new Thread(listener).start();

            Runnable broadcaster = new Runnable() {
                // Makes sure the address scan is started only once per broadcaster.
                boolean startedIp = false;
                @Override
                public void run() {

                    try {
                        int x = 0;
                        while (searching) {
                            Spaceheist.self.log("NET - Sending broadcast ping");
                            // The ping is resent every BROADCAST_RETRY_TIME milliseconds until
                            // searching is cleared or the socket is closed.
                            fsocket.send(sendPacket);
                            Thread.sleep(BROADCAST_RETRY_TIME);
                            x += BROADCAST_RETRY_TIME;
                            if (x > TIME_BEFORE_IP_SCAN && searching && !startedIp) {
                                startedIp = true;
                                Spaceheist.self.log("NET - Starting IP scan");
                                startIpScan(address.address, numThreads, baseTimeout);
                            }
                        }
                    } catch (IOException e) {
                        Spaceheist.self.log("NET - IOException (broadcaster): " + e);
                        e.printStackTrace();
                    } catch (InterruptedException ignore) {
                    }
                }
            };
            new Thread(broadcaster).start();

        } catch (SocketException e) {
            e.printStackTrace();
        }
    }


}

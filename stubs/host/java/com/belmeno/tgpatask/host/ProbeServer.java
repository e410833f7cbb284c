// Stand-in for the probe servers of the network diagnosis: a UDP echo that answers with the sender's "ip:port", a TCP echo and an HTTP download (/testdownload), on 127.0.0.1.
package com.belmeno.tgpatask.host;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Port 0 takes a free port. The detections of the SDK use UDP 40000 and HTTP 42000. A download
 * streams zeros until the client closes or 30 s have passed.
 */
public class ProbeServer implements AutoCloseable {
    // ms that a UDP reply waits, as from a server across a network (the SDK counts whole ms, and
    // some of its probes take 0 ms for no reply)
    public volatile int latencyMs;
    private final DatagramSocket udp;
    private final ServerSocket tcp;
    private final HttpServer http;

    public ProbeServer(int udpPort, int tcpPort, int httpPort) throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        udp = new DatagramSocket(new InetSocketAddress(loopback, udpPort));
        tcp = new ServerSocket(tcpPort, 50, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/testdownload", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            byte[] chunk = new byte[16 * 1024];
            long end = System.currentTimeMillis() + 30000;
            try (OutputStream out = exchange.getResponseBody()) {
                while (System.currentTimeMillis() < end) {
                    out.write(chunk);
                }
            } catch (Exception e) {
                // the client closed
            }
        });
        http.start();
        daemon(this::echoUdp);
        daemon(this::acceptTcp);
    }

    public int getUdpPort() {
        return udp.getLocalPort();
    }

    public int getTcpPort() {
        return tcp.getLocalPort();
    }

    @Override
    public void close() throws Exception {
        udp.close();
        tcp.close();
        http.stop(0);
    }

    private void echoUdp() {
        byte[] buffer = new byte[65536];
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                Thread.sleep(latencyMs);
                byte[] reply = (packet.getAddress().getHostAddress() + ":" + packet.getPort()).getBytes();
                udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (Exception e) {
                // closed
            }
        }
    }

    private void acceptTcp() {
        while (!tcp.isClosed()) {
            try {
                Socket socket = tcp.accept();
                daemon(() -> {
                    try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    } catch (Exception e) {
                        // the client closed
                    }
                });
            } catch (Exception e) {
                // closed
            }
        }
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
    }
}

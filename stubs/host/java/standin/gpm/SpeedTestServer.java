// Stand-in for GEM's speed-test and probe servers, on 127.0.0.1: TCP connections are taken and closed, UDP pings are sent back.
package standin.gpm;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

public class SpeedTestServer {
    private final ServerSocket tcp;
    private final DatagramSocket udp;
    private final AtomicInteger connections = new AtomicInteger();
    private final AtomicInteger pings = new AtomicInteger();

    public SpeedTestServer() throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        tcp = new ServerSocket(0, 50, loopback);
        udp = new DatagramSocket(0, loopback);
        Thread tcpThread = new Thread(() -> {
            while (!tcp.isClosed()) {
                try (Socket socket = tcp.accept()) {
                    connections.incrementAndGet();
                } catch (Exception e) {
                    // closed
                }
            }
        }, "speed-test-tcp");
        Thread udpThread = new Thread(() -> {
            byte[] buffer = new byte[64];
            while (!udp.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    udp.receive(packet);
                    udp.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
                    pings.incrementAndGet();
                } catch (Exception e) {
                    // closed
                }
            }
        }, "speed-test-udp");
        tcpThread.setDaemon(true);
        udpThread.setDaemon(true);
        tcpThread.start();
        udpThread.start();
    }

    public int tcpPort() {
        return tcp.getLocalPort();
    }

    public int udpPort() {
        return udp.getLocalPort();
    }

    public int connections() {
        return connections.get();
    }

    public int pings() {
        return pings.get();
    }

    public void stop() throws Exception {
        tcp.close();
        udp.close();
    }
}

package com.tencent.turing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.tencent.turing.host.TuringServer;

import org.joor.Reflect;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TuringClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TuringServer server;

    @Before
    public void setUp() throws Exception {
        // The client is one a process; each test starts as a new process.
        Reflect.on(TuringClient.instanceHolder).set("instance", null);
        server = new TuringServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private TuringClient client(String url) {
        TuringClient client = TuringClient.getInstance();
        client.init(app, new ClientConfig(url), false);
        return client;
    }

    private static DataReq sample() {
        DataReq sample = new DataReq();
        sample.uniqueId = "player-1";
        sample.touches = "0,1.0,2.0,0;1,3.0,4.0,16;";
        return sample;
    }

    @Test
    public void codecRoundTrip() throws Exception {
        DataItem header = new DataItem();
        header.key = "dev_1";
        header.extra = "s1";
        header.count = 1;
        header.timestamp = 1L << 40;
        header.label = "\u624b\u52bf";
        Packet packet = new Packet();
        packet.cmd = 6101;
        packet.payload = new byte[]{1, 2, 3};
        RequestBody body = new RequestBody();
        body.packets = new ArrayList<>(List.of(packet, new Packet()));
        body.sequence = 7;
        body.header = header;

        RequestBody read = (RequestBody) CryptoUtil.parse(CryptoUtil.serialize(body), new RequestBody(), false);
        assertEquals(7, read.sequence);
        assertEquals(2, read.packets.size());
        assertEquals(6101, read.packets.get(0).cmd);
        assertArrayEquals(new byte[]{1, 2, 3}, read.packets.get(0).payload);
        assertNull(read.packets.get(1).payload);
        assertEquals("dev_1", read.header.key);
        assertEquals("s1", read.header.extra);
        assertEquals(1L << 40, read.header.timestamp);
        assertEquals("\u624b\u52bf", read.header.label);
        // a reader skips the fields it does not ask for; no bytes, or bytes of no such message, read as none
        assertEquals("player-1", ((StringMessage) CryptoUtil.parse(CryptoUtil.serialize(sample()), new StringMessage(), false)).value);
        assertNull(CryptoUtil.parse(new byte[0], new ResponseMessage(), false));
        assertNull(CryptoUtil.parse(new byte[]{(byte) 0x23, 0, 0}, new ResponseMessage(), false));

        // a packet: deflate, frame, XXTEA with the session key; decrypting with another key fails
        byte[] plain = CryptoUtil.serialize(sample());
        Packet sealed = TuringClient.buildPacket(6101, plain, "session-key");
        assertEquals(0, sealed.flags);
        byte[] framed = CryptoUtil.decrypt(sealed.payload, "session-key".getBytes());
        assertArrayEquals(plain, CryptoUtil.inflate(PacketCodec.decode(framed)));
        byte[] wrong = CryptoUtil.decrypt(sealed.payload, "other-key".getBytes());
        assertFalse(Arrays.equals(wrong, framed));
        // the sync packet goes unencrypted
        Packet sync = TuringClient.buildPacket(152, plain, null);
        assertEquals(2, sync.flags);
        assertArrayEquals(plain, CryptoUtil.inflate(PacketCodec.decode(sync.payload)));
    }

    @Test
    public void sendAndWaitAndSendAsyncGetTheServersAnswer() throws Exception {
        try {
            TuringClient.getInstance().sendAndWait(GestureCmd.CMD_UPLOAD, GestureCmd.CMD_UPLOAD, sample(), new ResultMessage(), 100);
            fail("must be called after init");
        } catch (RuntimeException expected) {
        }
        TuringClient client = client(server.url());

        TuringResult result = client.sendAndWait(GestureCmd.CMD_UPLOAD, GestureCmd.CMD_UPLOAD, sample(), new ResultMessage(), 10000);
        assertEquals(0, result.getCode());
        ResultMessage reply = (ResultMessage) result.getParsed();
        assertEquals(0, reply.retCode);
        assertEquals(2, reply.status);
        assertEquals("player-1", server.uploads.get(0).uniqueId);

        LinkedBlockingQueue<TuringResult> results = new LinkedBlockingQueue<>();
        client.sendAsync(GestureCmd.CMD_UPLOAD, GestureCmd.CMD_UPLOAD, sample(), new ResultMessage(), results::add);
        assertEquals(0, results.poll(10, TimeUnit.SECONDS).getCode());
        assertEquals(2, server.uploads.size());

        // a command the server does not answer has no reply item
        assertEquals(-4, client.sendAndWait(999, 999, sample(), new ResultMessage(), 10000).getCode());
        // the server's items are matched by id, so another id finds none
        assertEquals(-4, client.sendAndWait(GestureCmd.CMD_UPLOAD, 1, sample(), new ResultMessage(), 10000).getCode());
    }

    @Test
    public void noSessionOrNoIdentityMeansNoRequest() throws Exception {
        server.givesIdentity = false;
        TuringClient client = client(server.url());
        assertEquals(-2, client.sendAndWait(GestureCmd.CMD_UPLOAD, GestureCmd.CMD_UPLOAD, sample(), new ResultMessage(), 10000).getCode());
        assertFalse(server.cmds.contains(GestureCmd.CMD_UPLOAD));
        assertTrue(server.uploads.isEmpty());

        Reflect.on(TuringClient.instanceHolder).set("instance", null);
        String url = server.url();
        server.stop();
        assertEquals(-1, client(url).sendAndWait(GestureCmd.CMD_UPLOAD, GestureCmd.CMD_UPLOAD, sample(), new ResultMessage(), 10000).getCode());
    }
}

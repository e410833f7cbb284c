package com.tencent.turing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportManagerTest {

    @Test
    public void crashesAreKeptOnceEachAndPackedFiveAtATime() {
        Application app = RuntimeEnvironment.getApplication();
        TuringEnvironment env = new TuringEnvironment(app, null);
        env.getStorage().init(app);
        ReportManager manager = ReportManager.getInstance();
        Throwable first = new IllegalStateException("crash 0");
        assertTrue(manager.reportCrash(env, first, "t1"));
        assertTrue(manager.reportCrash(env, first, "t1"));
        for (int i = 1; i < 7; i++) {
            assertTrue(manager.reportCrash(env, new IllegalStateException("crash " + i), "t1"));
        }
        assertEquals(7, env.getLoader().loadKeys(2).size());

        List<ReportBatch> batches = manager.buildBatches(env, 2, "t1");
        assertEquals(2, batches.size());
        assertEquals(5, batches.get(0).keys.size());
        assertEquals(2, batches.get(1).keys.size());
        assertEquals(1, manager.buildBatches(env, 1, "t1").size());
        assertNull(manager.buildBatches(env, 0, "t1"));

        ProtoInputStream in = new ProtoInputStream(batches.get(1).data);
        assertEquals("com.tencent.turingsmi", in.readString(0, true));
        assertEquals("V_301076_10_C_1.0_1", in.readString(1, true));
        assertEquals("1.0.8", in.readString(2, true));
        assertEquals("10", in.readString(3, true));
        List<ReportPacket> packets = new ProtoInputStream(in.read((byte[]) null, 4, true)).readList(new ReportPacket(), 0, true);
        assertEquals(2, packets.size());
        ReportPacket packet = packets.get(0);
        assertTrue(packet.stackTrace.startsWith("java.lang.IllegalStateException: crash "));
        assertTrue(packet.stackTrace.contains("at com.tencent.turing.ReportManagerTest."));
        assertEquals("t1", packet.token);
        assertEquals(app.getPackageName(), packet.runtimeName);
    }
}

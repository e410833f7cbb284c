package com.belmeno.tgpatask;

import static com.belmeno.tgpatask.Diagnosis.await;
import static com.belmeno.tgpatask.Diagnosis.field;
import static com.belmeno.tgpatask.Diagnosis.reports;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belmeno.tgpatask.host.ShadowWaitingSystemClock;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * Init and config: the cloud control config (fetched, plain or AES; or from the local file)
 * and the auto-start it asks for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWaitingSystemClock.class)
public class TransceiverManagerTest {
    private Diagnosis game;

    @Before
    public void setUp() throws Exception {
        game = new Diagnosis();
    }

    @After
    public void tearDown() throws Exception {
        game.close();
    }

    @Test
    public void initFetchesTheEncryptedCloudConfig() throws Exception {
        game.server.encryptConfig = true;
        game.init(game.allOn());

        RecordedRequest request = game.server.requests("/cloudctrl/cloud_ctrl").get(0);
        assertTrue(request.getBody().readUtf8().contains("open_id=" + Diagnosis.OPENID));
        assertTrue(game.manager.getControlConfig().getLocalTaskAvailable());
        assertEquals("mainUI", field(reports("init").get(0), "initMethod"));
        // the config came after init, so the game starts the task loop
        assertTrue(game.server.requests("/enq/probe_server").isEmpty());
    }

    @Test
    public void localConfigFileStartsTheTaskLoop() throws Exception {
        String path = FileUtil.getExFileDir(game.app) + "/TGPA/.tgpacloud";
        FileUtil.createFile(path);
        FileUtil.saveFile(path, game.allOn().put("delayStartTime", 0).toString());
        try {
            game.manager.initByXid("x".repeat(32), game.server.getHost(), game.app);

            await("the task list query", () -> !game.server.requests("/enq/probe_server").isEmpty());
            assertTrue(game.server.requests("/cloudctrl/cloud_ctrl").isEmpty());
            String body = game.server.requests("/enq/probe_server").get(0).getBody().readUtf8();
            assertTrue(body, body.contains("\"scene\":\"start\""));
        } finally {
            new File(path).delete();
        }
    }
}

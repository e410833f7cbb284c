package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tdatamaster.tdm.TDataMaster;
import com.tencent.gcloud.gpm.apm.ApmModule;
import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.gem.GemModule;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.portal.SessionState;
import com.tencent.gcloud.gpm.reporter.TDMReportExecStatusHelper;
import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * Performance monitor: plays the engine's part. It builds the APM and GEM modules as the engine's
 * facade would, inits both, plays one level (a step event and a custom event in it) and prints what
 * reached the engine, the native core and the TDM data SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class GpmExample {

    @Test
    public void playOneLevel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a frame each time the looper's clock passes the next 15 ms
        ShadowChoreographer.setPaused(true);
        // the engine runs in its activity
        UnityPlayer.currentActivity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // the cloud-control platform's answer: APM on, with scene marks and step events
        for (String key : new String[]{APMCCStrategy.MODULE_ENABLE, "INIT", "MARK_LEVEL_LOAD",
                "MARK_LEVEL_LOAD_COMPLETED", "MARK_LEVEL_FIN", "POST_STEP_EVENT"}) {
            GPMNativeHelper.cloudControl.put(key, true);
        }
        SessionState session = new SessionState();
        DeviceInfoHelper device = new DeviceInfoHelper(app);
        ApmModule apm = new ApmModule("APM", "example-app-id", new APMCCStrategy(), new TDMReportExecStatusHelper(), session, device);
        GemModule gem = new GemModule("GEM", "1.0", new APMCCStrategy(), new TDMReportExecStatusHelper(), session, device);
        apm.setContext(app);
        gem.setContext(app);

        System.out.println("APM initContext -> " + apm.initContext("example-app-key", "", true));
        System.out.println("GEM initContext -> " + gem.initContext("example-app-id", "example-app-key", true));
        apm.markLevelLoad("level-1");
        gem.markLevelLoad("level-1");
        apm.markLevelLoadCompleted();
        apm.linkStepEventSession("login");
        apm.postStepEvent("login", 1, 0, 0, "connected", "NA", false, false);
        gem.postEvent("example_event", "{\"score\":42}");
        // three seconds of frames, one every 15 ms
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
        }
        apm.markLevelFin();
        gem.markLevelFin();

        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline && (TDataMaster.getInstance().events.stream().noneMatch(e -> e.startsWith("gsdk_report_1 "))
                || GPMNativeHelper.calls.stream().noneMatch(c -> c.startsWith("packetAndSendByTDM(login")))) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("\nTo the engine (UnitySendMessage):");
        UnityPlayer.messages.forEach(m -> System.out.println("  " + m));
        System.out.println("\nTo the native core:");
        GPMNativeHelper.calls.forEach(c -> System.out.println("  " + c));
        System.out.println("\nTo the TDM data SDK:");
        TDataMaster.getInstance().events.forEach(e -> System.out.println("  " + e));
    }
}

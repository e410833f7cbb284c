package examples;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.turing.DataReq;
import com.tencent.turing.DeviceInfo;
import com.tencent.turing.host.TuringServer;
import com.tencent.turingsmi.sdk.IDataCallBack;
import com.tencent.turingsmi.sdk.StartConfig;
import com.tencent.turingsmi.sdk.StopConfig;
import com.tencent.turingsmi.sdk.TuringSMIConfig;
import com.tencent.turingsmi.sdk.TuringSMIJob;
import com.tencent.turingsmi.sdk.TuringSMIService;
import com.tencent.turingsmi.sdk.UploadResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Touch-risk SDK: init against the stand-in risk server on 127.0.0.1, sample two swipes on an
 * activity and upload each one as it ends.
 */
@RunWith(RobolectricTestRunner.class)
public class TuringExample {

    @Test
    public void sampleAndUpload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TuringServer server = new TuringServer();
        TuringSMIService.init(app, new TuringSMIJob.Builder()
                .setTuringSMIConfig(new TuringSMIConfig().setServerUrl(server.url())).build());
        for (int i = 0; i < 100 && DeviceInfo.getIdentity(app).isEmpty(); i++) {
            Thread.sleep(50);
        }
        System.out.println("init: SDK " + TuringSMIService.getSDKInfo() + ", device identity "
                + DeviceInfo.getIdentity(app) + ", commands the server had: " + server.cmds);

        LinkedBlockingQueue<UploadResult> results = new LinkedBlockingQueue<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean started = TuringSMIService.start(StartConfig.build().setMonitorActivity(activity)
                .setUniqueId("player-1").setScenes(1), new IDataCallBack() {
            @Override
            public boolean onDataCallBack(boolean valid) {
                System.out.println("sample, valid: " + valid + " -> upload now");
                return true;
            }

            @Override
            public void onUploadResult(UploadResult result) {
                results.add(result);
            }
        });
        System.out.println("start -> " + started);

        View decor = activity.getWindow().getDecorView();
        for (int swipe = 0; swipe < 2; swipe++) {
            long t = SystemClock.uptimeMillis();
            for (int step = 0; step <= 4; step++) {
                int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                decor.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 16, action, 100 + step * 40, 600 - swipe * 200 - step * 10, 0));
            }
            UploadResult result = results.poll(10, TimeUnit.SECONDS);
            System.out.println("upload " + (swipe + 1) + ": success " + (result != null && result.isSuccess())
                    + ", retCode " + (result == null ? "none" : result.getRetCode()));
        }
        System.out.println("stop -> " + TuringSMIService.stop(StopConfig.build()));
        for (DataReq sample : server.uploads) {
            System.out.println("server took " + sample.uniqueId + " scenes " + sample.scenes + ": " + sample.touches);
        }
        server.stop();
    }
}

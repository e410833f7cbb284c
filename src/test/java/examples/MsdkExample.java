package examples;

import android.app.Activity;

import com.syrotro.gcloud.msdk.MsdkHost;
import com.syrotro.gcloud.msdk.StandinLifeCycleObserver;
import com.syrotro.gcloud.msdk.api.login.MSDKPluginLogin;
import com.syrotro.gcloud.msdk.api.pxvm.MSDKPxVM;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.msdk.ShadowMSDKPxVM;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the game's part: starts MSDK on the game activity, routes a login to the "Standin"
 * channel, prints the result that reaches the script VM, and opens a PelroNix page.
 */
@RunWith(RobolectricTestRunner.class)
public class MsdkExample {
    @Test
    public void run() throws Exception {
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).create();
        MSDKPlatform.initialize(game.get());
        game.start().resume().visible();
        System.out.println("lifecycle the Standin channel's observer got: " + StandinLifeCycleObserver.events);

        String seqID = IT.createSequenceId();
        System.out.println("login to Standin, seqID " + seqID);
        MSDKPluginLogin.login("Standin", "{\"seqID\":\"" + seqID + "\"}");
        for (JSONObject message : MsdkHost.vmMessages()) {
            JSONObject msg = new JSONObject(message.getString("msg"));
            System.out.println("reached the VM: handler " + message.getString("handler") + ", observer "
                    + msg.getString("observerID") + ", result " + msg.getString("ret"));
        }

        MSDKPxVM.setPxViewObserver(ret -> System.out.println("page result to the observer: code " + ret.retCode
                + ", request " + ret.requestId + ", message " + ret.message));
        System.out.println("open asset://games/demo.pxml");
        MSDKPxVM.openUrl("asset://games/demo.pxml");
        shadowOf(getMainLooper()).idle();
        System.out.println("page result to the native core: " + ShadowMSDKPxVM.results);
    }
}

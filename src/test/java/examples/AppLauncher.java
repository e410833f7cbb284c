package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.sdk.platform.SdkPlatform;
import com.sdk.platform.SplashActivity;
import com.sdk.platform.api.bridge.UnityParamBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android does, in Robolectric: the Application of the manifest (TemplateApp),
 * the launcher SplashActivity, then the activity it starts (game.action.Main), and then plays
 * the engine's part, printing what it gets back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launcher: " + launch.getComponent().getClassName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();

        Intent main = shadowOf(app).getNextStartedActivity();
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        System.out.println("Splash finished: " + splash.get().isFinishing() + ", started " + main.getAction()
                + " -> " + info.activityInfo.name);
        ActivityController<? extends Activity> game = startGame(info.activityInfo.name, main);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Game activity: " + game.get().getClass().getName() + " resumed");

        System.out.println("Params: appId=" + UnityParamBridge.appId() + " channelId=" + UnityParamBridge.channelId()
                + " area=" + UnityParamBridge.area() + " sdkHost=" + UnityParamBridge.sdkHost()
                + " language=" + UnityParamBridge.language() + " versionName=" + UnityParamBridge.versionName()
                + " versionCode=" + UnityParamBridge.versionCode() + " freeSpace=" + UnityParamBridge.freeSpace()
                + " appReview=" + UnityParamBridge.appReview() + " appDebug=" + UnityParamBridge.appDebug());
        System.out.println("SdkPlatform.param().trackId()=" + SdkPlatform.param().trackId());
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> startGame(String className, Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(className);
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}

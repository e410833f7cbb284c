package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sdk.platform.R;
import com.sdk.platform.SdkPlatform;
import com.sdk.platform.SplashActivity;
import com.sdk.platform.api.bridge.Engine;
import com.sdk.platform.api.bridge.UnityApiBridge;
import com.sdk.platform.api.bridge.UnityParamBridge;
import com.sdk.platform.server.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android does, in Robolectric: the Application of the manifest (TemplateApp),
 * the launcher SplashActivity, then the activity it starts (game.action.Main), and then plays
 * the engine's part, printing what it gets back: init, login, servers, roles, role report, the placard, a CD key,
 * an event, products, a pay (unpaid) and logout through UnityApiBridge, against the platform server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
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

        // The engine's part, against the platform server stand-in on sdk_host; the player taps the dialogs.
        try (PlatformServer server = new PlatformServer()) {
            System.out.println("Engine: initSDK (the player agrees to the privacy terms)");
            Engine.init();
            System.out.println("Engine: login (the player signs in with the UC stand-in)");
            Engine.login();
            System.out.println("Engine: servers, server(1), roles");
            UnityApiBridge.servers();
            Engine.await("SERVERS");
            UnityApiBridge.server(1);
            Engine.await("SERVER");
            UnityApiBridge.roles();
            Engine.await("ROLES");
            System.out.println("Engine: gameStarted(new role r1) and roleUpdate(level 2); the roles afterwards");
            UnityApiBridge.gameStarted(true, "r1", "Hero", 1, 0, String.valueOf(System.currentTimeMillis() / 1000), "{}");
            UnityApiBridge.roleUpdate("Hero", 2, 0, "{}");
            Engine.until(() -> {
                UnityApiBridge.roles();
                return Engine.await("ROLES").getJSONArray("data").length() > 0;
            });
            System.out.println("Engine: placard (the SDK fetched it after init)");
            Engine.until(UnityApiBridge::placardAvailable);
            UnityApiBridge.placard();
            Dialog placard = Engine.dialog();
            System.out.println("Placard shown: " + placard.getClass().getSimpleName() + " loading "
                    + shadowOf(Engine.find(placard.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
            placard.dismiss();
            System.out.println("Engine: cdKey (the player enters WELCOME2024)");
            UnityApiBridge.cdKey();
            Dialog cdKey = Engine.dialog();
            ((EditText) cdKey.findViewById(R.id.edit_code)).setText("WELCOME2024");
            cdKey.findViewById(R.id.confirm_button).performClick();
            Engine.until(() -> !cdKey.isShowing());
            System.out.println("CD key redeemed: " + ShadowToast.getTextOfLatestToast());
            System.out.println("Engine: eventClient(level_up, 2)");
            UnityApiBridge.eventClient("level_up", "2");
            Engine.until(() -> server.events.contains("level_up=2"));
            System.out.println("Server got the event over the WebSocket: level_up=2");
            System.out.println("Engine: products");
            UnityApiBridge.products();
            Engine.await("PRODUCTS");
            System.out.println("Engine: pay for com.game.gem60 (the UC pay window closes unpaid; the SDK polls the order)");
            Thread.sleep(2100);
            UnityApiBridge.pay(server.payData("com.game.gem60"));
            Engine.await("PAY_FAILED");
            System.out.println("Engine: logout");
            UnityApiBridge.logout();
            Engine.await("LOGOUT");
        }
        game.pause().stop().destroy();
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

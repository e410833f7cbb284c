package com.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import com.sdk.channel.TemplateApp;
import com.sdk.platform.api.bridge.UnityBridgeActivity;
import com.sdk.platform.api.bridge.UnityParamBridge;
import com.sdk.platform.base.BaseGameActivity;
import com.sdk.platform.core.other.PlatformHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

/**
 * The app as its manifest joins it: TemplateApp, SplashActivity, the game.action.Main activity.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformAppTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SplashActivity launch() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        launch.putExtra("data", "pull-up");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    private static Intent splashToGame() {
        launch();
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void appBuildsTheSdkFromPropertiesAndAccessBeforeInitThrows() throws Exception {
        assertTrue(app() instanceof TemplateApp);
        assertEquals(10001, SdkPlatform.param().appId());
        assertEquals("aligames", SdkPlatform.param().channelId());

        Field lifecycle = SdkPlatform.class.getDeclaredField("lifecycle");
        lifecycle.setAccessible(true);
        lifecycle.set(null, null);
        UnsupportedOperationException e = assertThrows(UnsupportedOperationException.class, SdkPlatform::api);
        assertEquals("Please check Application or PlatformProvider in AndroidManifest.xml!!!", e.getMessage());
        assertThrows(UnsupportedOperationException.class, SdkPlatform::lifecycle);

        assertTrue(SdkPlatform.initLifecycle(app(), app()));
        assertFalse(SdkPlatform.initLifecycle(app(), app()));
        assertSame(app(), PlatformHolder.getApplication());
        assertEquals("http://127.0.0.1:18080", SdkPlatform.param().sdkHost());
    }

    @Test
    public void splashStartsTheGameActivityOfTheAppAndFinishes() {
        SplashActivity splash = launch();
        assertTrue(splash.isFinishing());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                splash.getWindow().getAttributes().layoutInDisplayCutoutMode);
        Intent main = shadowOf(app()).getNextStartedActivity();
        assertEquals("game.action.Main", main.getAction());
        assertEquals(app().getPackageName(), main.getPackage());
        assertEquals("pull-up", main.getStringExtra("data"));
        assertFalse(main.getBooleanExtra("PLATFORM_SPLASH", true));
        assertEquals(UnityBridgeActivity.class.getName(),
                app().getPackageManager().resolveActivity(main, 0).activityInfo.name);
    }

    @Test
    public void gameActivityForwardsItsLifecycleAndBackAsksToExit() throws Exception {
        UnityBridgeActivity game = Robolectric.buildActivity(UnityBridgeActivity.class, splashToGame()).setup().get();
        assertSame(game, PlatformHolder.getActivity());

        Intent again = new Intent(splashToGame()).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        assertTrue(Robolectric.buildActivity(UnityBridgeActivity.class, again).setup().get().isFinishing());

        BaseGameActivity own = Robolectric.buildActivity(BaseGameActivity.class).setup().get();
        assertSame(own, PlatformHolder.getActivity());

        UCGameSdk.defaultSdk().initSdk(game, new SDKParams());
        PlatformHolder.setActivity(game);
        game.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(game.isFinishing());
    }

    @Test
    public void handWrittenRIdsNameTheirResources() throws Exception {
        for (Class<?> r : new Class<?>[]{R.class, com.sdk.platform.oaid.R.class}) {
            for (Class<?> type : r.getDeclaredClasses()) {
                for (Field field : type.getDeclaredFields()) {
                    int id = field.getInt(null);
                    assertEquals(type.getSimpleName(), app().getResources().getResourceTypeName(id));
                    assertEquals(field.getName(), app().getResources().getResourceEntryName(id).replace('.', '_'));
                }
            }
        }
    }

    @Test
    public void paramsAnswerFromPropertiesAndPackage() {
        assertEquals(10001, UnityParamBridge.appId());
        assertEquals("aligames", UnityParamBridge.channelId());
        assertEquals("default", UnityParamBridge.area());
        assertEquals("http://127.0.0.1:18080", UnityParamBridge.sdkHost());
        assertEquals("1.0", UnityParamBridge.versionName());
        assertEquals(1, UnityParamBridge.versionCode());
        assertEquals("en", UnityParamBridge.language());
        // the data directory's free space, read a moment apart
        assertEquals(android.os.Environment.getDataDirectory().getFreeSpace(), Long.parseLong(UnityParamBridge.freeSpace()), 64 << 20);
        assertFalse(UnityParamBridge.appReview());
    }
}

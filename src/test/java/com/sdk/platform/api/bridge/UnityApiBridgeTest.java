package com.sdk.platform.api.bridge;

import static com.sdk.platform.api.bridge.Engine.await;
import static com.sdk.platform.api.bridge.Engine.click;
import static com.sdk.platform.api.bridge.Engine.dialog;
import static com.sdk.platform.api.bridge.Engine.init;
import static com.sdk.platform.api.bridge.Engine.login;
import static com.sdk.platform.api.bridge.Engine.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.garbevia.paycentersdk.api.PayProxyAPI;
import com.garbevia.paycentersdk.inner.DataInterface;

import com.sdk.platform.R;
import com.sdk.platform.SdkPlatform;
import com.sdk.platform.common.DES;
import com.sdk.platform.common.InstallKit;
import com.sdk.platform.common.PropertiesKit;
import com.sdk.platform.common.ResKit;
import com.sdk.platform.core.other.PlatformHolder;
import com.sdk.platform.model.network.NetPlatform;
import com.sdk.platform.model.privacy.PrivacyMainlandDialog;
import com.sdk.platform.model.ui.MsgDialog;
import com.sdk.platform.model.ui.NoTitleWebDialog;
import com.sdk.platform.model.ui.UpdatingDialog;
import com.sdk.platform.network.PlatformHttp;
import com.sdk.platform.server.PlatformServer;
import com.unity3d.player.UnityPlayer;

import org.joor.Reflect;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;

import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

/**
 * Each job as the engine starts it, through UnityApiBridge's statics, with the results back through
 * UnitySendMessage; the UC channel SDK and the platform's server are the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityApiBridgeTest {
    private PlatformServer server;
    private ActivityController<UnityBridgeActivity> game;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (PlatformHolder.getApplication() != app) {
            // The SDK singleton still holds an earlier test's app: build it as TemplateApp does.
            reset();
            SdkPlatform.initLifecycle(app, app);
            SdkPlatform.lifecycle().onAppCreate();
        }
        UnityPlayer.messages.clear();
        server = new PlatformServer();
        game = Robolectric.buildActivity(UnityBridgeActivity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        game.pause().stop().destroy();
        server.close();
        reset();
    }

    private static void reset() {
        Reflect.onClass(SdkPlatform.class).set("lifecycle", null);
        Reflect.onClass(PlatformHolder.class).set("init", false);
        Reflect.onClass(NetPlatform.class).set("me", null);
        Reflect.onClass(PlatformHttp.class).set("instance", null);
        // the provider keeps the paths of the first test's app folders
        Reflect.onClass(FileProvider.class).field("sCache").call("clear");
    }

    /**
     * The pay data of a new order, as the game's server hands it to the engine; a paid order is paid by test code.
     */
    private String order(boolean paid) throws Exception {
        String data = server.payData("com.game.gem60");
        String orderId = new JSONObject(new DES(appKey()).decrypt(data)).getString("platformOrderId");
        if (paid) {
            Reflect.on(UCGameSdk.defaultSdk()).field("paid").call("add", orderId);
        }
        return data;
    }

    private static String appKey() {
        return PropertiesKit.loadPlatformProperties(RuntimeEnvironment.getApplication()).getProperty("app_key");
    }

    @Test
    public void initAsksConsentLaunchesAndInitsTheChannel() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "0123456789abcdef");
        JSONObject init = init();
        assertEquals(1, init.getJSONObject("data").getInt("gatewayId"));
        assertTrue(PlatformHolder.isInit());
        assertEquals("0123456789abcdef", SdkPlatform.param().deviceId());
    }

    @Test
    public void refusedConsentOffersToReadAgainBeforeInit() throws Exception {
        UnityApiBridge.initSDK();
        Dialog privacy = dialog();
        privacy.findViewById(R.id.cancel_button).performClick();
        Dialog retry = dialog();
        assertTrue(retry instanceof MsgDialog);
        assertFalse(PlatformHolder.isInit());
        retry.dismiss();
        assertTrue(dialog() instanceof PrivacyMainlandDialog);
        dialog().findViewById(R.id.confirm_button).performClick();
        await("INIT");
    }

    @Test
    public void loginSignsInWithTheChannelAndTheServerChecksIt() throws Exception {
        init();
        JSONObject login = login().getJSONObject("data");
        assertEquals(36, login.getString("token").length());
        assertEquals(1, login.getInt("target"));
        assertEquals("aligames", login.getJSONObject("data").getString("channelId"));
        assertEquals("10001", login.getString("userId"));
    }

    @Test
    public void loginFailsOnBanMaintenanceChannelAndServerErrorAndActivationEndsIt() throws Exception {
        init();
        server.loginRestrict = 1;
        UnityApiBridge.login();
        click(AlertDialog.BUTTON_POSITIVE);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("This account is banned", await("LOGIN_FAILED").getString("msg"));

        server.loginRestrict = 3;
        UnityApiBridge.login();
        click(AlertDialog.BUTTON_POSITIVE);
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("The game is under maintenance", await("LOGIN_FAILED").getString("msg"));

        UnityApiBridge.login();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("login cancelled", await("LOGIN_FAILED").getString("msg"));

        server.loginRestrict = 2;
        UnityApiBridge.login();
        click(AlertDialog.BUTTON_POSITIVE);
        Dialog activate = dialog();
        EditText key = Engine.find(activate.getWindow().getDecorView(), EditText.class);
        key.setText("WRONG1");
        click(AlertDialog.BUTTON_POSITIVE);
        until(() -> "Wrong activation key".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activate.isShowing());
        key.setText(server.activationKey);
        ((AlertDialog) activate).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(36, await("LOGIN_SUCCESS").getJSONObject("data").getString("token").length());

        server.loginRestrict = 0;
        server.close();
        UnityApiBridge.login();
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(ResKit.getRString("platform_network_connection"), await("LOGIN_FAILED").getString("msg"));
    }

    @Test
    public void serversServerAndRolesComeFromTheServer() throws Exception {
        init();
        login();
        UnityApiBridge.servers();
        assertEquals(2, await("SERVERS").getJSONArray("data").length());
        UnityApiBridge.server(2);
        assertEquals("S2", await("SERVER").getJSONObject("data").getString("serverName"));
        UnityApiBridge.roles();
        assertEquals(0, await("ROLES").getJSONArray("data").length());
    }

    @Test
    public void roleReportGivesTheChannelItsRoleDataAndLevelUps() throws Exception {
        init();
        login();
        UnityApiBridge.server(1);
        await("SERVER");
        UnityApiBridge.gameStarted(true, "r1", "Hero", 1, 0, "1700000000", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, SDKParams> roles = Reflect.on(UCGameSdk.defaultSdk()).get("roles");
        assertEquals(1700000000L, roles.get("r1").get("roleCTime"));
        assertEquals(1, roles.get("r1").get("zoneId"));
        assertEquals("Hero", roles.get("r1").get("roleName"));

        UnityApiBridge.roleUpdate("Hero", 5, 1, "{}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, roles.get("r1").get("roleLevel"));
        until(() -> {
            UnityApiBridge.roles();
            JSONArray list = await("ROLES").getJSONArray("data");
            return list.length() == 1 && "r1".equals(list.getJSONObject(0).getString("roleId"));
        });
    }

    @Test
    public void productsCarryYuanPrices() throws Exception {
        init();
        UnityApiBridge.products();
        JSONObject product = await("PRODUCTS").getJSONArray("data").getJSONObject(0);
        assertEquals("com.game.gem60", product.getString("productId"));
        assertEquals("￥6.0", product.getString("productPrice"));
        assertEquals("RMB", product.getString("currencyCode"));
    }

    @Test
    public void payOfAPaidOrderSucceedsOnceTheServerShippedIt() throws Exception {
        init();
        login();
        Thread.sleep(2100);
        UnityApiBridge.pay(order(true));
        JSONObject result = await("PAY_SUCCESS");
        assertEquals(0, result.getJSONObject("data").length());
    }

    @Test
    public void payIsRefusedBeforeInitWithinTheLockAndForForeignDataAndFailsUnshipped() throws Exception {
        UnityApiBridge.pay(order(true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Not initialized yet, please initialize SDK first", ShadowToast.getTextOfLatestToast());

        init();

        login();
        Thread.sleep(2100);
        UnityApiBridge.pay(new DES("other_key").encrypt(new JSONObject().put("platformOrderId", "P1").toString()));
        assertEquals("Data encryption failed", await("PAY_FAILED").getString("msg"));
        UnityApiBridge.pay(order(true));
        assertEquals(ResKit.getRString("platform_operation_frequent"), await("PAY_FAILED").getString("msg"));

        Thread.sleep(2100);
        UnityApiBridge.pay(order(false));
        JSONObject failed = await("PAY_FAILED");
        assertTrue(UnityPlayer.messages.isEmpty());
        assertEquals("ok", failed.getString("msg"));
    }

    @Test
    public void logoutEndsTheChannelSession() throws Exception {
        init();
        login();
        UnityApiBridge.logout();
        assertEquals("ok", await("LOGOUT").getString("msg"));
    }

    @Test
    public void exitShowsTheChannelsExitWindowAndCancelStays() throws Exception {
        init();
        UnityApiBridge.exitGame();
        Dialog exit = dialog();
        assertEquals("Exit the game?", shadowOf((AlertDialog) exit).getMessage().toString());
        click(AlertDialog.BUTTON_NEGATIVE);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exit.isShowing());
        assertFalse(game.get().isFinishing());
    }

    /**
     * Logs in and enters the game with role r1 on server 1.
     */
    private static void enterGame() throws Exception {
        login();
        UnityApiBridge.server(1);
        await("SERVER");
        UnityApiBridge.gameStarted(true, "r1", "Hero", 1, 0, "1700000000", "{}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String loadedUrl(Dialog dialog) {
        return shadowOf(Engine.find(dialog.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
    }

    @Test
    public void placardIsFetchedAfterInitAndShownInItsWebDialog() throws Exception {
        init();
        until(UnityApiBridge::placardAvailable);
        assertTrue(UnityApiBridge.placardUpdated());
        UnityApiBridge.placard();
        Dialog placard = dialog();
        assertTrue(placard instanceof NoTitleWebDialog);
        assertTrue(loadedUrl(placard).startsWith(SdkPlatform.param().sdkHost() + "/service-oms/client/placard/view?id="));
        assertFalse(UnityApiBridge.placardUpdated());
    }

    @Test
    public void cdKeyInGameRefusesShortAndWrongCodesAndRedeemsAGoodOneOnce() throws Exception {
        init();
        UnityApiBridge.cdKey();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Not Available", ShadowToast.getTextOfLatestToast());

        enterGame();
        UnityApiBridge.cdKey();
        Dialog cdKey = dialog();
        EditText code = cdKey.findViewById(R.id.edit_code);
        for (String[] attempt : new String[][]{{"AB1", ResKit.getRString("platform_cd_key_error")},
                {"WRONG123", "Invalid CD key"}, {"", ResKit.getRString("platform_cd_key_error")},
                {"WELCOME2024", ResKit.getRString("platform_cd_key_success")}}) {
            code.setText(attempt[0]);
            cdKey.findViewById(R.id.confirm_button).performClick();
            until(() -> attempt[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        assertFalse(cdKey.isShowing());

        UnityApiBridge.cdKey();
        code.setText("welcome-2024");
        assertEquals("WELCOME2024", code.getText().toString());
        cdKey.findViewById(R.id.confirm_button).performClick();
        until(() -> "This CD key has already been redeemed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void termsAndActivityPagesOpenInTheWebDialogWithTheirFieldsFilled() throws Exception {
        init();
        UnityApiBridge.showTerms("MAIN_PANEL");
        assertTrue(dialog() instanceof PrivacyMainlandDialog);
        dialog().dismiss();
        UnityApiBridge.showTerms("USER_AGREEMENT");
        assertEquals(SdkPlatform.param().sdkHost() + "/client/terms/user-agreement/9oh/aligames", loadedUrl(dialog()));
        dialog().dismiss();

        assertFalse(UnityApiBridge.webviewAvailable("spring_event"));
        login();
        UnityApiBridge.gameStarted(true, "r1", "Hero", 1, 0, "1700000000", "{}");
        until(() -> UnityApiBridge.webviewAvailable("spring_event"));
        assertFalse(UnityApiBridge.webviewAvailable("winter_event"));
        UnityApiBridge.webview("spring_event", "{\"lang\":\"en\"}");
        assertEquals(SdkPlatform.param().sdkHost() + "/client/activity/spring_event?role=r1&lang=en", loadedUrl(dialog()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareDrawsTheServersQrOnTheImageAndOpensTheChooser() throws Exception {
        init();
        login();
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.png");
        Bitmap shot = Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UnityApiBridge.share("system", new JSONObject().put("title", "My base").put("content", "Come and play")
                .put("imagePath", image.getPath()).toString());
        Intent[] chooser = new Intent[1];
        until(() -> (chooser[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.sdk.game.provider.PlatformProvider", uri.getAuthority());
        File shared = new File(image.getParent(), uri.getLastPathSegment());
        assertTrue(shared.getName().endsWith("shot.png") && !shared.equals(image));
        Bitmap merged = BitmapFactory.decodeFile(shared.getPath());
        // the QR (a quarter of the width) stands 10 px from the top right corner; the rest is the image
        int black = 0;
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 240; y++) {
                boolean qr = x >= 290 && x < 390 && y >= 10 && y < 110;
                int pixel = merged.getPixel(x, y);
                assertTrue(qr || pixel == Color.RED);
                black += pixel == Color.BLACK ? 1 : 0;
            }
        }
        assertTrue(black > 1000);
    }

    @Test
    public void gameEventsReachTheServerOverTheWebSocketButNotSdkNames() throws Exception {
        init();
        UnityApiBridge.eventClient("level_up", "5");
        UnityApiBridge.eventClient("sdk_login", "1");
        UnityApiBridge.eventClient("boss_down", "dragon");
        until(() -> server.events.contains("boss_down=dragon"));
        assertTrue(server.events.contains("level_up=5"));
        assertFalse(server.events.contains("sdk_login=1"));
    }

    @Test
    public void logsAreUploadedAtTheNextInitOnlyWhenTheServerAsksForThem() throws Exception {
        init();
        UnityApiBridge.logger("INFO", "Battle", "boss down");
        UnityApiBridge.logger("TRACE", "Battle", "not a level");
        shadowOf(Looper.getMainLooper()).idle();
        File[] logs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "logger").listFiles();
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("[Battle] - boss down"));

        // a second start on the same day keeps the day's lines
        UnityApiBridge.initSDK();
        await("INIT");
        server.askLogs = true;
        UnityApiBridge.initSDK();
        await("INIT");
        until(() -> !server.uploadedLogs.isEmpty());
        assertEquals(1, server.uploadedLogs.size());
        assertTrue(server.uploadedLogs.get(0).startsWith("INFO\t- "));
        assertTrue(server.uploadedLogs.get(0).endsWith(" [Battle] - boss down"));
    }

    @Test
    public void anOptionalUpdateCanBeSkipped() throws Exception {
        server.latestVersion = "1.1";
        UnityApiBridge.initSDK();
        dialog().findViewById(R.id.confirm_button).performClick();
        Dialog update = dialog();
        assertEquals("Version 1.1 is out", ((TextView) update.findViewById(R.id.text_msg)).getText().toString());
        Button cancel = update.findViewById(R.id.cancel_button);
        assertEquals(ResKit.getRString("platform_update_next_time"), cancel.getText().toString());
        cancel.performClick();
        await("INIT");
    }

    @Test
    public void aStoreUpdateOpensTheBrowser() throws Exception {
        server.latestVersion = "1.1";
        server.storeUpdate = true;
        UnityApiBridge.initSDK();
        dialog().findViewById(R.id.confirm_button).performClick();
        dialog().findViewById(R.id.confirm_button).performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(SdkPlatform.param().sdkHost() + "/download/game-1.1.apk", browser.getDataString());
    }

    @Test
    public void aForcedUpdateStaysAndResumesTheApkDownloadThenInstalls() throws Exception {
        server.latestVersion = "1.2";
        server.forceUpdate = true;
        Application app = RuntimeEnvironment.getApplication();
        byte[] apk = Files.readAllBytes(Paths.get("target/resources.ap_"));
        String url = SdkPlatform.param().sdkHost() + "/download/game-1.2.apk";
        File part = new File(new File(app.getCacheDir(), "downloader"), InstallKit.md5(url) + ".apk");
        part.getParentFile().mkdirs();
        Files.write(part.toPath(), Arrays.copyOf(apk, apk.length / 2));
        app.getSharedPreferences("downloader", 0).edit().putLong("content_length", apk.length).commit();

        UnityApiBridge.initSDK();
        dialog().findViewById(R.id.confirm_button).performClick();
        Dialog update = dialog();
        assertEquals(ResKit.getRString("platform_update_exit"),
                ((Button) update.findViewById(R.id.cancel_button)).getText().toString());
        update.onBackPressed();
        assertTrue(update.isShowing());
        update.findViewById(R.id.confirm_button).performClick();
        Engine.tap(ResKit.getRString("platform_update_start"));
        Engine.tap(ResKit.getRString("platform_ok"));
        Intent[] install = new Intent[1];
        until(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof UpdatingDialog && d.isShowing()));
        assertEquals("com.sdk.game.provider.PlatformProvider", install[0].getData().getAuthority());
        assertArrayEquals(apk, Files.readAllBytes(part.toPath()));
    }

    @Test
    public void midasPayGoesThroughThePayCenterAndItsProvideResultReachesMidas() throws Exception {
        server.midas = true;
        init();
        login();
        Thread.sleep(2100);
        UnityApiBridge.pay(order(false));
        assertEquals("ok", await("PAY_FAILED").getString("msg"));
        until(() -> logged("MidasPayCallBack", "resultCode:-1"));

        // Midas asks the pay center to deliver, from its own thread: an unpaid order is refused, a paid one delivered
        String unpaid = "platformOrderId=" + DataInterface.instance.getPlatformSerialNo();
        new Thread(() -> PayProxyAPI.goodsProvide(unpaid)).start();
        until(() -> logged("PayImpl", "onProvide: status= -1, provideInfo: " + unpaid));
        String data = order(true);
        String orderId = new JSONObject(new DES(appKey()).decrypt(data)).getString("platformOrderId");
        Thread.sleep(2100);
        UnityApiBridge.pay(data);
        await("PAY_SUCCESS");
        until(() -> logged("MidasPayCallBack", "resultCode:0"));
        assertEquals(orderId, DataInterface.instance.getPlatformSerialNo());
        new Thread(() -> PayProxyAPI.goodsProvide("platformOrderId=" + orderId)).start();
        until(() -> logged("PayImpl", "onProvide: status= 0, provideInfo: platformOrderId=" + orderId));
        assertTrue(server.provided.get(0).startsWith(orderId + " "));
    }

    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }
}

package com.sdk.platform.api.bridge;

import static com.sdk.platform.api.bridge.Engine.await;
import static com.sdk.platform.api.bridge.Engine.click;
import static com.sdk.platform.api.bridge.Engine.dialog;
import static com.sdk.platform.api.bridge.Engine.init;
import static com.sdk.platform.api.bridge.Engine.login;
import static com.sdk.platform.api.bridge.Engine.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sdk.platform.R;
import com.sdk.platform.SdkPlatform;
import com.sdk.platform.common.DES;
import com.sdk.platform.common.PropertiesKit;
import com.sdk.platform.common.ResKit;
import com.sdk.platform.core.other.PlatformHolder;
import com.sdk.platform.model.network.NetPlatform;
import com.sdk.platform.model.privacy.PrivacyMainlandDialog;
import com.sdk.platform.model.ui.MsgDialog;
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
import org.robolectric.shadows.ShadowToast;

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
    }

    /**
     * The pay data of a new order, as the game's server hands it to the engine; a paid order is paid by test code.
     */
    private String order(boolean paid) throws Exception {
        String data = server.payData("com.game.gem60");
        String appKey = PropertiesKit.loadPlatformProperties(RuntimeEnvironment.getApplication()).getProperty("app_key");
        String orderId = new JSONObject(new DES(appKey).decrypt(data)).getString("platformOrderId");
        if (paid) {
            Reflect.on(UCGameSdk.defaultSdk()).field("paid").call("add", orderId);
        }
        return data;
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText child = editText(((ViewGroup) view).getChildAt(i));
            if (child != null) {
                return child;
            }
        }
        return null;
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
        EditText key = editText(activate.getWindow().getDecorView());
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
}

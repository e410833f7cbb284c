package com.syrotro.gcloud.msdk.pelronix.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.syrotro.gcloud.msdk.MsdkHost;
import com.syrotro.gcloud.msdk.SchemeActivity;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewReqInfo;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;

import org.joor.Reflect;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewEntriesTest {
    private Activity game;

    @Before
    public void setUp() {
        game = MsdkHost.start();
    }

    @After
    public void tearDown() {
        MsdkHost.stop();
    }

    @Test
    public void openUrlShowsThePageFullScreenAndCallJsReachesIt() {
        MSDKWebViewReqInfo request = new MSDKWebViewReqInfo();
        request.url = "http://event.msdk.test/full.html";
        request.screenType = WebViewManager.SCREEN_DIRECTION_LANDSCAPE;
        request.extraJson = "{\"MSDK_KEY_OBSERVER_ID\":5}";
        WebViewConfiguration configuration = new WebViewConfiguration();
        configuration.msdkGameID = "1001";
        WebViewManager.getInstance().openUrl("seq-1", request, configuration);

        Intent started = shadowOf(game).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        WebView view = page.findViewById(WebViewResID.webview);
        assertEquals(request.url, shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getUserAgentString().endsWith(" mGameId/1001 MSDKdeviceId/"));

        WebViewManager.getInstance().callJS("seq-1", "{\"bonus\":1}");
        page.onNewIntent(shadowOf(game).getNextStartedActivity());
        assertEquals("javascript:msdkCall('{\"bonus\":1}')", shadowOf(view).getLastLoadedUrl());
        WebViewManager.getInstance().callJS("seq-1", "{\"name\":\"Tom's\"}");
        page.onNewIntent(shadowOf(game).getNextStartedActivity());
        assertEquals("javascript:msdkCall('{\"name\":\"Tom\\'s\"}')", shadowOf(view).getLastLoadedUrl());

        page.findViewById(WebViewResID.return_app).performClick();
        assertTrue(page.isFinishing());

        // before the game's activity is known, a browser url is dropped, as a page url is
        Reflect.onClass(MSDKPlatform.class).set("gameActivity", new WeakReference<>(null));
        request.isBrowser = true;
        WebViewManager.getInstance().openUrl("seq-2", request, configuration);
    }

    @Test
    public void ipcMessageReachesTheCallback() throws Exception {
        Intent intent = new Intent(game, WebViewIPCActivity.class).putExtra("ipc_webview_msg_type", 103)
                .putExtra("ipc_webview_msg", "{\"channel\":\"QQ\"}").putExtra("webview_key_observer_id", 5);
        WebViewIPCActivity ipc = Robolectric.buildActivity(WebViewIPCActivity.class, intent).setup().get();
        assertTrue(ipc.isFinishing());
        JSONObject message = MsdkHost.vmMessages().get(MsdkHost.vmMessages().size() - 1);
        assertEquals("webview-ipc-callback", message.getString("handler"));
        JSONObject msg = new JSONObject(message.getString("msg"));
        assertEquals("103", msg.getString("msgType"));
        assertEquals("{\"channel\":\"QQ\"}", msg.getString("msg"));
    }

    @Test
    public void shareResultIsToldToThePlayer() {
        WebViewManager.getInstance().onShareCallback("{\"retCode\":0}");
        shadowOf(getMainLooper()).idle();
        assertEquals("Shared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deepLinkStartsTheGameWithItsQuery() {
        Uri link = Uri.parse("tencentmsdk1001://launch?room=42&from=share");
        SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        Intent game = shadowOf(scheme).getNextStartedActivity();
        assertEquals("com.sdk.platform.SplashActivity", game.getComponent().getClassName());
        assertEquals("42", game.getStringExtra("room"));
        assertEquals("true", game.getStringExtra(SchemeActivity.FROM_MSDK_SCHEME_ACTIVITY));
        assertEquals(link, SchemeActivity.SCHEME_URI);
        assertTrue(scheme.isFinishing());
    }
}

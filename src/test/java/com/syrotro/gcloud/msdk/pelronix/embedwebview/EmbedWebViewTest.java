package com.syrotro.gcloud.msdk.pelronix.embedwebview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.syrotro.gcloud.msdk.MsdkHost;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewReqInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmbedWebViewTest {
    private static final String PAGE = "http://event.msdk.test/page.html";
    private Activity game;
    private final EmbedWebViewManager manager = EmbedWebViewManager.getInstance();

    @Before
    public void setUp() {
        game = MsdkHost.start();
    }

    @After
    public void tearDown() {
        manager.close();
        shadowOf(getMainLooper()).idle();
        MsdkHost.stop();
    }

    @Test
    public void pageInTheGameTalksBothWaysAndCloses() throws Exception {
        open("{\"MSDK_KEY_OBSERVER_ID\":7}");
        WebView page = game.findViewById(id("msdk_webview_webview"));
        assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());

        View container = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        manager.setPosition("", "{\"x\":10,\"y\":20,\"width\":300,\"height\":200}");
        manager.setVisibility("", false);
        shadowOf(getMainLooper()).idle();
        FrameLayout.LayoutParams position = (FrameLayout.LayoutParams) container.getLayoutParams();
        assertEquals(10, position.leftMargin);
        assertEquals(300, position.width);
        assertEquals(View.GONE, container.getVisibility());

        game.findViewById(id("msdk_webview_open_browser")).performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(PAGE, browser.getDataString());

        prompt(page, "{\"MsdkMethod\":\"jsCallNative\",\"score\":3}");
        JSONObject fromPage = events().get(0);
        assertEquals(413, fromPage.getInt("methodNameID"));
        assertEquals(3, new JSONObject(fromPage.getString("msgJsonData")).getInt("score"));

        manager.callJS("", "{\"bonus\":1}");
        shadowOf(getMainLooper()).idle();
        assertEquals("javascript:msdkCall('{\"bonus\":1}')", shadowOf(page).getLastLoadedUrl());

        prompt(page, "{\"MsdkMethod\":\"closeWebView\",\"Callback\":\"onClosed\"}");
        shadowOf(getMainLooper()).idle();
        assertNull(game.findViewById(id("msdk_webview_webview")));
        assertEquals(411, events().get(events().size() - 1).getInt("methodNameID"));
    }

    @Test
    public void aPageOpenedOverAnotherInADialogStaysUsable() throws Exception {
        open("{\"withDialog\":true}");
        open("{\"withDialog\":true}");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        WebView page = ShadowDialog.getLatestDialog().findViewById(id("msdk_webview_webview"));
        manager.callJS("", "1");
        shadowOf(getMainLooper()).idle();
        assertEquals("javascript:msdkCall('1')", shadowOf(page).getLastLoadedUrl());
    }

    private void open(String extraJson) {
        MSDKWebViewReqInfo request = new MSDKWebViewReqInfo();
        request.url = PAGE;
        request.extraJson = extraJson;
        manager.openUrl("", request);
        shadowOf(getMainLooper()).idle();
    }

    private static void prompt(WebView page, String message) {
        shadowOf(page).getWebChromeClient().onJsPrompt(page, PAGE, message, "", new JsPromptResult(result -> { }));
    }

    /** The web view events that reached the script VM, in order. */
    private static List<JSONObject> events() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (JSONObject message : MsdkHost.vmMessages()) {
            if ("embedwebview-callback".equals(message.getString("handler"))) {
                events.add(new JSONObject(new JSONObject(message.getString("msg")).getString("ret")));
            }
        }
        return events;
    }

    private int id(String name) {
        return game.getResources().getIdentifier(name, "id", game.getPackageName());
    }
}

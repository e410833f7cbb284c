package com.syrotro.gcloud.msdk.popup;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.syrotro.gcloud.msdk.PopupHost;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfig;
import com.syrotro.gcloud.msdk.popup.webview.MSDKWebLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.msdk.PopupServer;

import static com.syrotro.gcloud.msdk.PopupHost.answer;
import static com.syrotro.gcloud.msdk.PopupHost.popupView;
import static com.syrotro.gcloud.msdk.PopupHost.tap;
import static com.syrotro.gcloud.msdk.PopupHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopupTest {
    private Activity game;
    private PopupServer server;

    @Before
    public void setUp() throws Exception {
        PopupHost.reset();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        MSDKPopup.init(game);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void launchPopupsFromTheLocalConfigShowOneAfterAnother() throws Exception {
        assertTrue(MSDKPopup.havePopupWindow(game, 1));
        MSDKPopup.showDialogs(game, 1, PopupHost.callback);

        TextView text = (TextView) popupView("msdkpopup_richtext_dialog_html_view");
        assertTrue(text.getText().toString().contains("The new season starts today"));
        tap("msdkpopup_richtext_dialog_confirm");

        // the local HTML page answers through its JS bridge
        ViewGroup container = (ViewGroup) popupView("msdkpopup_webview_dialog_container");
        WebView page = (WebView) container.getChildAt(0);
        MSDKWebLayout bridge = (MSDKWebLayout) shadowOf(page).getJavascriptInterface("__wxOpenSdk");
        bridge.onConfirm("join");
        assertEquals("COMMIT {\"action\":\"confirm\",\"msg\":\"join\"}", answer(1));
        assertEquals(1, PopupHost.answers.size());

        // the notice is shown once, the page always
        assertFalse(MSDKPopup.havePopupWindow(game, "launch_notice"));
        assertTrue(MSDKPopup.havePopupWindow(game, "launch_page"));
    }

    @Test
    public void remoteConfigIsMergedAndItsContentDownloadedChecked() throws Exception {
        server = new PopupServer("1001", "msdk_game_key_1001");
        String notice = "<p>Maintenance tonight</p>";
        JSONArray popups = new JSONArray()
                .put(popup(7, "maintenance", server.putContent("maintenance.html", notice), PopupServer.md5(notice))
                        .put("report_url", server.host() + "/popup/report"))
                .put(popup(8, "tampered", server.putContent("tampered.html", "<p>changed</p>"), PopupServer.md5("<p>as signed</p>")));
        server.setPopups(popups);
        MSDKPopup.requestRemoteConfig(server.host(), "1001", "msdk_game_key_1001");
        waitFor(() -> MSDKPopup.havePopupWindow(game, "maintenance"));
        assertTrue("the local popups stay", MSDKPopup.havePopupWindow(game, "launch_page"));
        assertFalse("content whose MD5 is not the sig is refused", MSDKPopup.havePopupWindow(game, "tampered"));

        MSDKPopup.setLoginState(2, "player-1", "token-1", "jwt-1");
        MSDKPopup.showDialog(game, "maintenance", PopupHost.callback);
        tap("msdkpopup_richtext_dialog_confirm");
        assertEquals("COMMIT confirm", answer(1));
        waitFor(() -> server.reports.size() == 1);
        assertEquals("confirm", server.reports.get(0).getString("data"));
        assertEquals(7, server.reports.get(0).getInt("pop_id"));

        MSDKPopup.showDialog(game, "tampered", PopupHost.callback);
        assertTrue(answer(2).startsWith("ERROR"));
    }

    @Test
    public void aSigLeadingOutOfThePopupFolderIsRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MSDKPopupConfig config = MSDKPopupConfig.parse(popup(9, "escape", "popup/policy.html", "/../../../x"));
        assertEquals("", config.getPopupFilePath(context));
        assertFalse(config.checkLegality(context));
    }

    private static JSONObject popup(int id, String scene, String uri, String sig) throws Exception {
        return new JSONObject().put("pop_id", id).put("scene_type", 1).put("scene", scene).put("pop_type", 2)
                .put("content_type", 1).put("uri", uri).put("sig", sig).put("pop_freq", 2)
                .put("native_style", "[{\"type\":\"positive\",\"text\":\"OK\"}]");
    }
}

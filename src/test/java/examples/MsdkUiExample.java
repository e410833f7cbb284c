package examples;

import android.app.Activity;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.syrotro.gcloud.msdk.MsdkHost;
import com.syrotro.gcloud.msdk.PopupHost;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewReqInfo;
import com.syrotro.gcloud.msdk.pelronix.embedwebview.EmbedWebViewManager;
import com.syrotro.gcloud.msdk.popup.MSDKPopup;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the game's part: shows the launch notice of the local popup config and taps its button,
 * then opens an embedded web view page whose script calls the game through the JS bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class MsdkUiExample {
    @Test
    public void run() throws Exception {
        Activity game = MsdkHost.start();
        PopupHost.reset();
        MSDKPopup.init(game);
        System.out.println("popup for scene launch_notice: " + MSDKPopup.havePopupWindow(game, "launch_notice"));
        MSDKPopup.showDialog(game, "launch_notice", PopupHost.callback);
        System.out.println("popup shows: " + ((TextView) PopupHost.popupView("msdkpopup_richtext_dialog_html_view")).getText());
        PopupHost.tap("msdkpopup_richtext_dialog_confirm");
        System.out.println("the player tapped OK, the game got: " + PopupHost.answer(1));
        System.out.println("popup for scene launch_notice now (shown once): " + MSDKPopup.havePopupWindow(game, "launch_notice"));

        MSDKWebViewReqInfo request = new MSDKWebViewReqInfo();
        request.url = "http://event.msdk.test/page.html";
        request.extraJson = "{\"MSDK_KEY_OBSERVER_ID\":7}";
        EmbedWebViewManager.getInstance().openUrl("", request);
        shadowOf(getMainLooper()).idle();
        WebView page = game.findViewById(game.getResources().getIdentifier("msdk_webview_webview", "id", game.getPackageName()));
        System.out.println("embedded web view opened " + shadowOf(page).getLastLoadedUrl());
        String message = "{\"MsdkMethod\":\"jsCallNative\",\"score\":3}";
        System.out.println("the page prompts " + message);
        shadowOf(page).getWebChromeClient().onJsPrompt(page, request.url, message, "", new JsPromptResult(result -> { }));
        for (JSONObject vmMessage : MsdkHost.vmMessages()) {
            if ("embedwebview-callback".equals(vmMessage.getString("handler"))) {
                System.out.println("reached the game (script VM): " + new JSONObject(vmMessage.getString("msg")));
            }
        }
        EmbedWebViewManager.getInstance().close();
        shadowOf(getMainLooper()).idle();
        MsdkHost.stop();
    }
}

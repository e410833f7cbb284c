package com.sdk.platform.api.bridge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sdk.platform.R;
import com.sdk.platform.model.ui.LoadingDialog;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The engine's side of a run under Robolectric, for the tests and the launcher: it calls UnityApiBridge, waits for
 * the results UnitySendMessage gets, and taps the dialogs as the player does.
 */
public final class Engine {

    public interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Runs the main looper and its clock (real threads go on meanwhile) until the condition holds.
     */
    public static void until(Condition condition) throws Exception {
        boolean holds = condition.holds();
        for (int i = 0; i < 500 && !holds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            holds = condition.holds();
        }
        assertTrue(holds);
    }

    /**
     * The engine's result of the opcode, once it came.
     */
    public static JSONObject await(String opcode) throws Exception {
        JSONObject[] found = new JSONObject[1];
        until(() -> {
            for (String message : UnityPlayer.messages) {
                JSONObject result = new JSONObject(message.substring("SDKPlatform.onResult(".length(), message.length() - 1));
                if (opcode.equals(result.optString("opcode"))) {
                    UnityPlayer.messages.remove(message);
                    found[0] = result;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    public static Dialog dialog() throws Exception {
        // The request's loading dialog is passed over: the dialog wanted is the one shown after it.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof LoadingDialog));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The first view of the type in the tree, or null.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T child = find(((ViewGroup) view).getChildAt(i), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /**
     * Taps the shown button of the dialog that has the text.
     */
    public static void tap(String text) throws Exception {
        View root = dialog().getWindow().getDecorView();
        ArrayList<View> views = new ArrayList<>();
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (view.isShown() && view instanceof Button && text.contentEquals(((Button) view).getText())) {
                view.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("No button " + text);
    }

    public static void click(int button) throws Exception {
        ((AlertDialog) dialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static JSONObject init() throws Exception {
        UnityApiBridge.initSDK();
        dialog().findViewById(R.id.confirm_button).performClick();
        return await("INIT");
    }

    public static JSONObject login() throws Exception {
        UnityApiBridge.login();
        click(AlertDialog.BUTTON_POSITIVE);
        return await("LOGIN_SUCCESS");
    }
}

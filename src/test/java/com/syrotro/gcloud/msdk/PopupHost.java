package com.syrotro.gcloud.msdk;

import android.view.View;

import com.syrotro.gcloud.msdk.popup.IMSDKPopupWindowCallback;
import com.syrotro.gcloud.msdk.popup.MSDKPopup;
import com.syrotro.gcloud.msdk.popup.base.MSDKDialogFragment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player's side of the popups: the popup window's views, taps on them, and the answers the
 * game got. MSDK's popup module keeps its state for the process, so each test starts it anew.
 */
public class PopupHost {
    public static final List<String> answers = new CopyOnWriteArrayList<>();
    public static final IMSDKPopupWindowCallback callback = (action, message) -> answers.add(action + " " + message);

    public static void reset() throws Exception {
        answers.clear();
        for (String name : new String[]{"isInited", "isRequestedRemoteConfig"}) {
            Field field = MSDKPopup.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, false);
        }
        Field instance = MSDKDialogFragment.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Idles the main looper until the condition holds, for at most 10 seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** The view of the popup window with this id name, once the window shows it. */
    public static View popupView(String idName) throws InterruptedException {
        waitFor(() -> find(idName) != null && find(idName).isShown());
        return find(idName);
    }

    private static View find(String idName) {
        View root = MSDKDialogFragment.getInstance().getView();
        return root == null ? null : root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()));
    }

    public static void tap(String idName) throws InterruptedException {
        popupView(idName).performClick();
    }

    /** Waits for the next answer. */
    public static String answer(int count) throws InterruptedException {
        waitFor(() -> answers.size() >= count);
        return answers.get(count - 1);
    }
}

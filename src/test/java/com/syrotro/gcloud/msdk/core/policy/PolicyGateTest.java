package com.syrotro.gcloud.msdk.core.policy;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.syrotro.gcloud.msdk.PopupHost;
import com.syrotro.gcloud.msdk.popup.MSDKPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import static com.syrotro.gcloud.msdk.PopupHost.popupView;
import static com.syrotro.gcloud.msdk.PopupHost.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PolicyGateTest {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};
    private static final String TARGET = "com.sdk.platform.SplashActivity";

    @Test
    public void v1AgreedAndPermittedGoesToTheTargetAndIsSkippedNextTime() {
        MSDKPolicyActivity gate = Robolectric.buildActivity(MSDKPolicyActivity.class, new Intent().putExtra("from", "launcher")).setup().get();
        assertTrue(((TextView) find(gate, "msdk_policy_content_tv")).getText().toString().contains("privacy policy"));
        find(gate, "msdk_policy_confirm_btn").performClick();

        View permissions = find(gate, "msdk_perimission_layout");
        assertEquals(View.VISIBLE, permissions.getVisibility());
        find(permissions, "msdk_permission_confirm_btn").performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);

        gate.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED});
        View second = find(gate, "msdk_perimission_layout_second");
        assertEquals(View.VISIBLE, second.getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        find(second, "msdk_permission_confirm_btn").performClick();
        Intent target = shadowOf(gate).getNextStartedActivity();
        assertEquals(TARGET, target.getComponent().getClassName());
        assertEquals("launcher", target.getStringExtra("from"));
        assertTrue(gate.isFinishing());

        MSDKPolicyActivity again = Robolectric.buildActivity(MSDKPolicyActivity.class).setup().get();
        assertEquals(TARGET, shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.INVISIBLE, find(again, "msdk_policy_layout").getVisibility());
    }

    @Test
    public void v1RefusedLeavesTheGame() {
        MSDKPolicyActivity gate = Robolectric.buildActivity(MSDKPolicyActivity.class).setup().get();
        find(gate, "msdk_policy_reject_btn").performClick();
        assertTrue(gate.isFinishing());
        assertNull(shadowOf(gate).getNextStartedActivity());
        assertFalse(gate.getSharedPreferences("MSDK_POLICY_PREFERENCES", Context.MODE_PRIVATE).getBoolean("MSDK_POLICY_ALLOWED", false));
    }

    @Test
    public void v2ShowsThePolicyPopupThenAsksForPermissions() throws Exception {
        PopupHost.reset();
        MSDKPolicyV2Activity gate = Robolectric.buildActivity(MSDKPolicyV2Activity.class).setup().get();
        assertTrue(((TextView) popupView("msdkpopup_policy_dialog_html_view")).getText().toString().contains("Privacy policy"));
        tap("msdkpopup_policy_dialog_confirm");

        ShadowActivity.PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        gate.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(TARGET, shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(instrumentedPackages = "com.syrotro.gcloud.msdk.popup.MSDKPopup", shadows = PolicyGateTest.ShadowAbsentPopup.class)
    public void v2WithoutThePopupModuleGoesOn() {
        MSDKPolicyV2Activity gate = Robolectric.buildActivity(MSDKPolicyV2Activity.class).setup().get();
        assertEquals(TARGET, shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }

    /** A game whose popup module does not start. */
    @Implements(MSDKPopup.class)
    public static class ShadowAbsentPopup {
        @Implementation
        protected static void init(Context context) {
            throw new IllegalStateException("no popup module");
        }
    }

    private static View find(Activity activity, String name) {
        return find(activity.getWindow().getDecorView(), name);
    }

    private static View find(View root, String name) {
        return root.findViewById(root.getResources().getIdentifier(name, "id", root.getContext().getPackageName()));
    }
}

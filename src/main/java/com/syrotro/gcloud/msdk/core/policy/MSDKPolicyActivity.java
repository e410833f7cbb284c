/*
 * Runs the consent flow in front of a configured target activity. onCreate first clears the stored
 * consent when the manifest policy version rises above the stored one, then loads the policy
 * screen and decides whether to show it. Consent and the permission-confirmed flag live in the
 * shared preferences file named by the base class, and stored consent or an existing result file
 * skips the policy screen. Confirming the policy stores consent, then either leaves straight for
 * the target activity (when the permission content is empty) or swaps to the permission screen,
 * whose confirm button starts the base class's permission request; rejecting finishes the
 * activity.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

public class MSDKPolicyActivity extends MSDKPolicyBaseActivity {

    private static final String MSDK_POLICY_CONTENT_FILE = "msdk_policy_content.html";
    private static final String MSDK_POLICY_ALLOWED_KEY = "MSDK_POLICY_ALLOWED";
    /**
     * Key used both for the integer meta-data in the manifest and for the version last written to
     * preferences.
     */
    private static final String MSDK_POLICY_VERSION_KEY = "MSDK_POLICY_VERSION";

    /**
     * Views found by id in the content view set in onCreate; the permission view stays null until
     * initPermissionLayout runs, and both are nulled in onDestroy.
     */
    MSDKPolicyLayout policyLayout;
    MSDKPermissionLayout permissionLayout;


    /**
     * True only when the manifest version is strictly newer: manifest 3 against stored 2 gives
     * true, 3 against 3 gives false. A missing stored value reads as 0, so any positive manifest
     * version counts as newer on a first run.
     */
    private boolean compareVersion(int versionInManifest, int versionInPreference) {
        return versionInManifest > versionInPreference;
    }

    /**
     * Binds the policy view, wires its two buttons and fills it with the policy asset's HTML;
     * setContentView must already have run, or findViewById finds no view.
     */
    private void initPolicyLayout() {
        MSDKPolicyLog.i("initPolicyLayout");
        policyLayout = this.findViewById(MSDKPolicyResourceUtil.getId(this, "msdk_policy_layout"));
        final Activity activity = this;
        policyLayout.setOnClickListener(new MSDKPolicyLayout.OnClickListener() {
            @Override
            public void onConfirmBtnClick() {
                //need update TDMHelper immediately if use agreed the policy
                MSDKPolicyTDMHelper.enableDeviceInfo(true);
                MSDKPolicyLog.i("initPolicyLayout - user click confirm button");
                MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("PolicyLayout-onConfirmBtnClick"));
                // Consent goes to the same application-wide preferences file that
                // shouldShowPolicyLayout and resetAllowedFlagIfVersionUpdate read, so a later
                // launch skips this screen.
                SharedPreferences.Editor editor = activity.getApplicationContext().getSharedPreferences(MSDK_POLICY_PREFERENCES, Context.MODE_PRIVATE).edit();
                editor.putBoolean(MSDK_POLICY_ALLOWED_KEY, true);
                editor.apply();
                // With no permission text there is no permission screen to show, so consent alone
                // is enough to leave for the target activity.
                if (isPermissionContentEmpty) {
                    MSDKPolicyLog.d("permission content is empty, navigate to target activity");
                    MSDKPolicyActivity.this.navigateTargetActivity();
                    return;
                }

                if (policyLayout != null) {
                    policyLayout.setLayoutVisibility(View.INVISIBLE);
                }
                // The permission view is built lazily here when the check in onCreate did not
                // already build it.
                if (permissionLayout == null) {
                    initPermissionLayout();
                }
                permissionLayout.setLayoutVisibility(View.VISIBLE);
            }

            @Override
            public void onRejectBtnClick() {
                //need update TDMHelper immediately if use disgreed the policy
                MSDKPolicyTDMHelper.enableDeviceInfo(false);
                MSDKPolicyLog.i("initPolicyLayout - user click reject button");
                MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("PolicyLayout-onRejectBtnClick"));
                // Rejecting writes no preference, so the stored flag keeps its previous value and
                // the activity closes without reaching the target.
                policyLayout.onDestroy();
                activity.finish();
            }
        });

        // readFromHtml yields an empty string when the asset can't be read, so the layout still
        // gets non-null content.
        String str = readFromHtml(this, MSDK_POLICY_CONTENT_FILE);
        policyLayout.setPolicyContentWithHtml(str);
    }

    /**
     * When the manifest carries a newer policy version, drops an earlier consent so the policy is
     * asked for again; the stored version is then overwritten with the manifest one in every case.
     * Example: stored allowed=true and version 1 with manifest 2 become allowed=false and version
     * 2. A missing manifest key reads as 0.
     */
    private void resetAllowedFlagIfVersionUpdate() {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(MSDK_POLICY_PREFERENCES, MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            boolean isAllowed = sharedPreferences.getBoolean(MSDK_POLICY_ALLOWED_KEY, false);
            int versionInPreference = sharedPreferences.getInt(MSDK_POLICY_VERSION_KEY, 0);
            int versionInManifest = MSDKPolicyHelper.getMetaDataInActivity(this).getInt(MSDK_POLICY_VERSION_KEY);
            boolean needPopupPolicy = compareVersion(versionInManifest, versionInPreference);
            MSDKPolicyLog.d("isPolicyAllowed: " + isAllowed + "  versionInManifest: " + versionInManifest + " versionInPreference: " + versionInPreference + " needPopupPolicy: " + needPopupPolicy);
            if (needPopupPolicy && isAllowed) {
                editor.putBoolean(MSDK_POLICY_ALLOWED_KEY, false);
            }
            editor.putInt(MSDK_POLICY_VERSION_KEY, versionInManifest);
            editor.apply();
        } catch (Exception e) {
            MSDKPolicyLog.e("error and skip to continue: " + e.getMessage());
        }
    }

    /**
     * Returns true only when neither consent nor the result file is present. In every other case
     * it acts itself, either navigating away or building the permission screen, and returns false
     * so onCreate hides the policy view.
     */
    private boolean shouldShowPolicyLayout() {
        MSDKPolicyLog.i("shouldShowPolicyLayout");
        SharedPreferences preferences = getApplicationContext().getSharedPreferences(MSDK_POLICY_PREFERENCES, MODE_PRIVATE);
        String fileNameKey = MSDK_RESULT_FILE_NAME_KEY; //MSDK_RESULT_FILE_NAME
        boolean isAllowed = preferences.getBoolean(MSDK_POLICY_ALLOWED_KEY, false);
        boolean fileExist = false;

        // Device info reporting is switched on here for users who consented in an earlier session,
        // because the confirm handler never runs for them.
        if (isAllowed) { //if policy already allowed, record the flag
            MSDKPolicyTDMHelper.enableDeviceInfo(true);
        }
        Bundle bundle = MSDKPolicyHelper.getMetaDataInActivity(this);
        String fileName = bundle.getString(fileNameKey);
        MSDKPolicyLog.d(fileNameKey + " : " + fileName);
        // An absent or empty file name leaves fileExist false, so only stored consent can skip the
        // policy.
        if (fileName != null && fileName.length() > 0) {
            fileExist = MSDKPolicyHelper.isFileExist(this, fileName);
        }
        MSDKPolicyLog.d("policy allowed: " + isAllowed + ", file exists: " + fileExist);
        MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("shouldShowPolicyLayout"));

        boolean isPermissionConfirmed = preferences.getBoolean(MSDK_PERMISSION_CONFIRMED, false);

        if (isAllowed || fileExist) { //if result file exists, skip policy layout
            if (isPermissionContentEmpty) {
                MSDKPolicyLog.d("permission content is empty, navigate to target activity");
                navigateTargetActivity();
                return false;
            }
            String[] array = requiredPermissions.toArray(new String[requiredPermissions.size()]);
            // checkPermissionAllGranted also removes each already granted permission from
            // requiredPermissions, so the list left afterwards holds only the permissions the
            // permission screen still has to request. An empty list counts as all granted.
            if (!requiredPermissions.isEmpty() && !checkPermissionAllGranted(array)) {
                MSDKPolicyLog.d("shouldShowPolicyLayout - not all permission granted, go to permission layout");
            } else {
                MSDKPolicyLog.d("shouldShowPolicyLayout - all permission already granted");
                // Even with every permission granted, the permission screen is shown until the
                // user has confirmed it once.
                if (isPermissionConfirmed) {
                    navigateTargetActivity();
                    return false;
                }
            }
            // Reached when permissions are missing, or when all are granted but the screen has not
            // yet been confirmed.
            initPermissionLayout();
            return false;
        }
        return true;
    }

    @Override
    protected void dismissPermissionContent() {
        if (permissionLayout != null) {
            permissionLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the permission view and wires its confirm button. The confirmed flag is stored before
     * requesting, so a later launch with all permissions granted goes straight to the target.
     */
    protected void initPermissionLayout() {
        MSDKPolicyLog.i("initPermissionLayout");
        MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("initPermissionLayout"));
        permissionLayout = findViewById(MSDKPolicyResourceUtil.getId(this, "msdk_perimission_layout"));
        permissionLayout.setVisibility(View.VISIBLE);
        final Activity activity = this;
        permissionLayout.setOnClickListener(new MSDKPermissionLayout.OnClickListener() {
            @Override
            public void onConfirmBtnClick() {
                SharedPreferences.Editor editor = activity.getApplicationContext().getSharedPreferences(MSDK_POLICY_PREFERENCES, Context.MODE_PRIVATE).edit();
                editor.putBoolean(MSDK_PERMISSION_CONFIRMED, true);
                editor.apply();
                MSDKPolicyLog.i("initPermissionLayout - user click confirm button");
                MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("PermissionLayout-onConfirmBtnClick"));
                String[] array = requiredPermissions.toArray(new String[requiredPermissions.size()]);
                // The base requestPermissions navigates at once when the array is empty or already
                // fully granted; otherwise the answer arrives in onRequestPermissionsResult.
                requestPermissions(array);
            }
        });

        String str = readFromHtml(this, MSDK_PERMISSION_CONTENT_FILE);
        permissionLayout.setPermissionContentWithHtml(str);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetAllowedFlagIfVersionUpdate();
        setContentView(MSDKPolicyResourceUtil.getLayoutId(this, "activity_msdk_policy"));
        // The policy view is always bound and filled, then hidden when shouldShowPolicyLayout has
        // already moved on.
        initPolicyLayout();
        if (!shouldShowPolicyLayout()) {
            if (policyLayout != null) {
                policyLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (policyLayout != null) {
            policyLayout.onDestroy();
        }
        if (permissionLayout != null) {
            permissionLayout.onDestroy();
        }

        policyLayout = null;
        permissionLayout = null;
    }

}

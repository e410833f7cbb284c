/*
 * Base activity holding the permission half of the consent flow for subclasses. onCreate reads the
 * debug flag and target activity name from the activity's manifest meta-data and, on Android P and
 * later, makes the window full-screen. It also builds requiredPermissions from a string-array
 * resource filtered against the manifest and records whether the permission asset is empty.
 * requestPermissions either navigates at once or asks the system, and onRequestPermissionsResult
 * then either navigates or shows a second permission view with confirm, settings and quit buttons.
 * requiredPermissions is shared state: each grant check removes granted entries, so the list
 * shrinks to the permissions still pending as the flow advances.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public abstract class MSDKPolicyBaseActivity extends Activity {

    /**
     * Request code that ties system permission results to requests made here; results carrying any
     * other code are ignored.
     */
    private static final int MSDK_PERMISSION_REQUEST_CODE = 10000;
    static final String MSDK_PERMISSION_CONTENT_FILE = "msdk_permission_content.html";
    /**
     * Preference key for the flag set when the user confirms the permission screen;
     * package-private so the subclass can read and write it.
     */
    static final String MSDK_PERMISSION_CONFIRMED = "MSDK_PERMISSION_CONFIRMED";
    private static final String MSDK_POLICY_TARGET_ACTIVITY_KEY = "MSDK_POLICY_TARGET_ACTIVITY";
    protected static final String MSDK_RESULT_FILE_NAME_KEY = "MSDK_RESULT_FILE_NAME";

    protected static final String MSDK_POLICY_PREFERENCES = "MSDK_POLICY_PREFERENCES";

    /**
     * Result of the last grant check in requestPermissions; read right after a request to decide
     * whether the second layout shows its toast.
     */
    protected boolean isAllGranted = false;
    /**
     * Permissions still to be granted; filled in onCreate and trimmed by every grant check and
     * every permission result.
     */
    protected ArrayList<String> requiredPermissions = new ArrayList<>();
    protected MSDKPermissionLayoutSecond permissionLayoutSecond;
    /**
     * True when the permission asset can't be opened or has no bytes; the subclass then skips the
     * permission screen altogether.
     */
    protected boolean isPermissionContentEmpty;

    /**
     * Fully qualified class name from meta-data, used by navigateTargetActivity; null when the key
     * is absent.
     */
    private String targetActivityName;

    /**
     * An exception escaping the check leaves the field at its previous value, false by default, so
     * the permission screen is still offered.
     */
    private void checkPermissionContent() {
        try {
            isPermissionContentEmpty = isPermissionContentEmpty(this);
        } catch (Exception e) {
            MSDKPolicyLog.d("permission content is empty");
        }
        MSDKPolicyLog.d("isPermissionContentEmpty: " + isPermissionContentEmpty);
    }

    /**
     * Hook called when a permission request is not fully granted; the default does nothing, and a
     * subclass hides its own first permission view here.
     */
    protected void dismissPermissionContent() {}

    /**
     * Builds the second permission view shown after a denied request: confirm asks again, quit
     * finishes, and settings opens the app's system details page.
     */
    private void initPermissionSecondLayout() {
        MSDKPolicyLog.i("initPermissionSecondLayout");
        permissionLayoutSecond = this.findViewById(MSDKPolicyResourceUtil.getId(this, "msdk_perimission_layout_second"));
        permissionLayoutSecond.setVisibility(View.VISIBLE);
        final Activity activity = this;
        permissionLayoutSecond.setOnClickListener(new MSDKPermissionLayoutSecond.OnClickListener() {
            @Override
            public void onConfirmBtnClick() {

                MSDKPolicyLog.i("initPermissionSecondLayout - user click confirm button");
                // The confirm button stays disabled while a request is in flight;
                // onRequestPermissionsResult enables it again on a denial.
                permissionLayoutSecond.enableConfirmButton(false);
                MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("PermissionSecondLayout-onConfirmBtnClick"));
                String[] array = requiredPermissions.toArray(new String[requiredPermissions.size()]);
                requestPermissions(array);
                //check permission request has been granted
                String message = MSDKPolicyBaseActivity.this.getResources().getString(MSDKPolicyResourceUtil.getStringId(activity, "msdk_permission_layout_second_request_permission_msg"));
                // isAllGranted was set synchronously inside requestPermissions, before any answer
                // from the system dialog, so the toast reflects the grant state at the moment of
                // the click.
                if (!isAllGranted) {
                    MSDKPolicyHelper.showToast(MSDKPolicyBaseActivity.this, message);
                }

            }

            @Override
            public void onQuitBtnClick() {
                MSDKPolicyLog.i("initPermissionSecondLayout - user click quit button");
                MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("PermissionSecondLayout-onQuitBtnClick"));
                permissionLayoutSecond.onDestroy();
                activity.finish();
            }

            @Override
            public void onSettingBtnClick() {
                MSDKPolicyLog.i("initPermissionSecondLayout - user click setting button");
                MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("PermissionSecondLayout-onSettingBtnClick"));
                // Opens the system app-details screen for this package, where permissions can be
                // granted by hand.
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });

        String str = readFromHtml(this, MSDK_PERMISSION_CONTENT_FILE);
        permissionLayoutSecond.setPermissionContentWithHtml(str);
    }

    /**
     * Reads the msdk_permission_list string array, if the resource exists, and keeps only the
     * entries the app's manifest requests. For example, [CAMERA, READ_PHONE_STATE] with only
     * CAMERA declared leaves [CAMERA]. A missing array (id 0) gives an empty list.
     */
    private void initPermissionsList() {
        MSDKPolicyLog.i("initPermissionsList");
        int arrayId = MSDKPolicyResourceUtil.getArrayId(this, "msdk_permission_list");
        if (arrayId != 0) {
            //add in xml resources array: msdk_permission_list
            String[] array = getResources().getStringArray(arrayId);
            requiredPermissions = new ArrayList<>(Arrays.asList(array));
            MSDKPolicyLog.d("initPermissionsList with configured permission: " + requiredPermissions);
            //filter the permission declared in manifest
            for (String permission : array) {
                if (!MSDKPolicyHelper.hasPermissionInManifest(this, permission)) {
                    requiredPermissions.remove(permission);
                }
            }
        } else {
            requiredPermissions = new ArrayList<>();
        }
        MSDKPolicyLog.d("initPermissionList permissions after filter: " + requiredPermissions);
    }

    /**
     * Treats the asset as empty when it can't be opened or available() reports zero bytes; only a
     * positive size returns false.
     */
    private boolean isPermissionContentEmpty(Context context) {
        InputStream in = null;
        MSDKPolicyLog.d("check if permission content valid");
        try {
            in = context.getAssets().open(MSDK_PERMISSION_CONTENT_FILE); //file located in assets folder
            int size = in.available();
            if (size > 0) {
                return false;
            }
        } catch (IOException e) {
            MSDKPolicyLog.e("exception when check " + MSDK_PERMISSION_CONTENT_FILE + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioException) {
                    MSDKPolicyLog.e("close input stream failed with error: " + ioException.getMessage());
                }
            }
        }
        return true;
    }

    /**
     * Returns true only when every given permission is granted. As a side effect, granted
     * permissions are removed from requiredPermissions and the pending remainder is reported. An
     * empty array returns true.
     */
    protected boolean checkPermissionAllGranted(String[] permissions) {
        MSDKPolicyLog.d("checkPermissionAllGranted: " + Arrays.toString(permissions));
        boolean allGranted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            } else {
                requiredPermissions.remove(permission);
            }
        }
        Map<String, String> eventMap = MSDKPolicyTDMHelper.getEventMap("checkPermissionAllGranted");
        eventMap.put("permissionsPending", requiredPermissions.toString());
        MSDKPolicyTDMHelper.reportEvent(eventMap);
        return allGranted;
    }

    /**
     * Starts the target activity with this activity's intent extras, then finishes this one, so it
     * leaves the back stack; a failure to start is only logged by the helper.
     */
    protected void navigateTargetActivity() {
        MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("navigateTargetActivity"));
        MSDKPolicyHelper.gotoActivityByName(this, targetActivityName, getIntent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //MSDK_POLICY_DEBUG must be added as meta-data in AndroidManifest.xml for debug
        MSDKPolicyLog.init(MSDKPolicyHelper.isDebug(this));
        //MSDK_POLICY_TARGET_ACTIVITY must be added as meta-data in AndroidManifest.xml as the activity which need to be launched
        Bundle bundle = MSDKPolicyHelper.getMetaDataInActivity(this);
        targetActivityName = bundle.getString(MSDK_POLICY_TARGET_ACTIVITY_KEY);
        MSDKPolicyLog.d(MSDK_POLICY_TARGET_ACTIVITY_KEY + " : " + targetActivityName);
        // Meta-data and logging are read before super.onCreate; the window flags are set after it.
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The display cutout mode field exists only from API 28, so the full-screen layout is
        // applied only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
        MSDKPolicyTDMHelper.init(this);
        MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("onCreate"));
        // Both must finish before a subclass's onCreate continues, because its choice of screen
        // reads requiredPermissions and isPermissionContentEmpty.
        initPermissionsList();
        checkPermissionContent();
    }

    @Override
    protected void onDestroy() {
        MSDKPolicyLog.i("onDestroy");
        MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("onDestroy"));
        super.onDestroy();

        if (permissionLayoutSecond != null) {
            permissionLayoutSecond.onDestroy();
        }
        permissionLayoutSecond = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MSDKPolicyLog.d("onRequestPermissionsResult requestCode : " + requestCode);
        MSDKPolicyLog.d("onRequestPermissionsResult permissions : " + Arrays.toString(permissions));
        MSDKPolicyLog.d("onRequestPermissionsResult permissions : " + Arrays.toString(permissions));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MSDK_PERMISSION_REQUEST_CODE) {
            boolean allGranted = false;
            if (grantResults.length > 0) {
                allGranted = true;
                int i = 0;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                    } else {
                        //request permission granted, remove from requiredPermissions
                        requiredPermissions.remove(permissions[i]);
                    }
                    i++;
                }
            }
            Map<String, String> eventMap = MSDKPolicyTDMHelper.getEventMap("onRequestPermissionsResult");
            eventMap.put("permissionsPending", requiredPermissions.toString());
            MSDKPolicyTDMHelper.reportEvent(eventMap);
            if (allGranted) {
                MSDKPolicyLog.d("onRequestPermissionsResult - all permission granted");
                navigateTargetActivity();
            } else {
                MSDKPolicyLog.d("onRequestPermissionsResult - not all granted, go to PermissionLayoutSecond");
                // The second view is built once and reused on later denials.
                if (permissionLayoutSecond == null) {
                    initPermissionSecondLayout();
                }
                permissionLayoutSecond.setLayoutVisibility(View.VISIBLE);
                permissionLayoutSecond.enableConfirmButton(true);
                dismissPermissionContent();
            }
        }
    }

    /**
     * Decodes the asset bytes with the platform default charset; an unreadable asset yields an
     * empty string.
     */
    protected String readFromHtml(Context context, String filepath) {
        MSDKPolicyLog.d("readFromHtml with filename: " + filepath);

        byte[] bytes = MSDKPolicyHelper.readFileFromAssets(context, filepath);
        if (bytes == null) {
            return "";
        }

        String result = new String(bytes);
        return result;
    }

    /**
     * An empty array means there is nothing to ask, so the target opens directly. Otherwise the
     * given array is checked first, and only the entries left in requiredPermissions after that
     * check removed the granted ones go to the system dialog.
     */
    protected void requestPermissions(String[] permissions) {
        MSDKPolicyLog.d("requestPermissions: " + Arrays.toString(permissions));
        if (permissions.length == 0) {
            navigateTargetActivity();
            return;
        }
        isAllGranted = checkPermissionAllGranted(permissions);
        if (isAllGranted) {
            navigateTargetActivity();
        } else {
            ArrayList<String> permissionList = requiredPermissions;
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), MSDK_PERMISSION_REQUEST_CODE);
        }
    }

}

// Stand-in for the phone makers' device id services (bound through Robolectric) and Meizu's id provider.
package com.belmeno.mgpa.deviceid.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.IBinder;

import com.belmeno.mgpa.deviceid.aidl.AsusIdService;
import com.belmeno.mgpa.deviceid.aidl.HuaweiIdService;
import com.belmeno.mgpa.deviceid.aidl.LenovoIdService;
import com.belmeno.mgpa.deviceid.aidl.MsaCreatorIdService;
import com.belmeno.mgpa.deviceid.aidl.MsaKlIdService;
import com.belmeno.mgpa.deviceid.aidl.OppoIdService;
import com.belmeno.mgpa.deviceid.aidl.SamsungIdService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Each vendor's service answers the device's advertising id, or "" once the user limits tracking;
 * HeyTap's answers an id of the asking app (its package and signature).
 */
public final class IdServiceStandIns {
    public static final String OAID = UUID.randomUUID().toString();
    public static volatile boolean limitTracking;

    private IdServiceStandIns() {
    }

    private static String oaid() {
        return limitTracking ? "" : OAID;
    }

    /**
     * Puts the vendor's id service on this device: "asus", "huawei", "lenovo", "meizu", "msacreator",
     * "msakl", "oppo" or "samsung".
     */
    public static void install(String vendor) {
        if (vendor.equals("meizu")) {
            Robolectric.setupContentProvider(MeizuIdProvider.class, "com.meizu.flyme.openidsdk");
        } else {
            install(vendor, stub(vendor));
        }
    }

    /**
     * Installs the service's package and answers binds of its intent with the binder.
     */
    public static void install(String vendor, IBinder binder) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = intent(vendor);
        ComponentName component = intent.getComponent() != null ? intent.getComponent()
                : new ComponentName(intent.getPackage(), intent.getAction());
        PackageInfo info = new PackageInfo();
        info.packageName = component.getPackageName();
        info.setLongVersionCode(1);
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
    }

    /**
     * The intent the vendor's service answers to.
     */
    public static Intent intent(String vendor) {
        switch (vendor) {
            case "asus":
                return new Intent("com.asus.msa.action.ACCESS_DID").setComponent(new ComponentName(
                        "com.asus.msa.SupplementaryDID", "com.asus.msa.SupplementaryDID.SupplementaryDIDService"));
            case "huawei":
                return new Intent("com.uodis.opendevice.OPENIDS_SERVICE").setPackage("com.huawei.hwid");
            case "lenovo":
                return new Intent().setComponent(new ComponentName("com.zui.deviceidservice",
                        "com.zui.deviceidservice.DeviceidService"));
            case "msacreator":
                return new Intent("android.service.action.msa").setPackage("com.android.creator");
            case "msakl":
                return new Intent("com.bun.msa.action.start.service").setComponent(new ComponentName("com.mdid.msa",
                        "com.mdid.msa.service.MsaKlService"));
            case "oppo":
                return new Intent("action.com.heytap.openid.OPEN_ID_SERVICE").setComponent(new ComponentName(
                        "com.heytap.openid", "com.heytap.openid.IdentifyService"));
            case "samsung":
                return new Intent().setComponent(new ComponentName("com.samsung.android.deviceidservice",
                        "com.samsung.android.deviceidservice.DeviceIdService"));
            default:
                throw new IllegalArgumentException(vendor);
        }
    }

    private static IBinder stub(String vendor) {
        switch (vendor) {
            case "asus":
                return new AsusIdService.AsusIdStub() {
                    @Override
                    public String getOaid() {
                        return oaid();
                    }
                };
            case "huawei":
                return new HuaweiIdService.HuaweiIdStub() {
                    @Override
                    public String getOaid() {
                        return oaid();
                    }

                    @Override
                    public boolean isLimitTracking() {
                        return limitTracking;
                    }
                };
            case "lenovo":
                return new LenovoIdService.LenovoIdStub() {
                    @Override
                    public String getOaid() {
                        return oaid();
                    }
                };
            case "msacreator":
                return new MsaCreatorIdService.MsaCreatorIdStub() {
                    @Override
                    public String getOaid() {
                        return oaid();
                    }
                };
            case "msakl":
                return new MsaKlIdService.MsaKlIdStub() {
                    @Override
                    public String getOaid() {
                        return oaid();
                    }
                };
            case "oppo":
                return new OppoIdService.OppoIdStub() {
                    @Override
                    public String getOpenId(String packageName, String signatureSha1, String type) {
                        return limitTracking ? "" : openId(packageName, signatureSha1, type);
                    }
                };
            default:
                return new SamsungIdService.SamsungIdStub() {
                    @Override
                    public String getOaid() {
                        return oaid();
                    }
                };
        }
    }

    public static String openId(String packageName, String signatureSha1, String type) {
        return UUID.nameUUIDFromBytes((packageName + "/" + signatureSha1 + "/" + type).getBytes(StandardCharsets.UTF_8))
                .toString();
    }

    /**
     * Answers a query with selection argument "oaid": one row of value, code and expiry.
     */
    public static class MeizuIdProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"value", "code", "expired"});
            if (selectionArgs != null && selectionArgs.length > 0 && "oaid".equals(selectionArgs[0])) {
                cursor.addRow(new Object[]{oaid(), 1000, System.currentTimeMillis() + 86400000L});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}

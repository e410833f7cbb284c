package com.belmeno.mgpa.deviceid.oem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.host.IdServiceStandIns;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdGetterTest {
    private static final String[] VENDORS = {"asus", "huawei", "lenovo", "meizu", "msacreator", "msakl", "oppo", "samsung"};
    private static final String[] BOUND = {"asus", "huawei", "lenovo", "msacreator", "msakl", "oppo", "samsung"};
    private final Application app = RuntimeEnvironment.getApplication();
    private final LinkedBlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
    private final IDeviceIDGetter callback = (result, id) -> results.add(new Object[]{result, id});

    @After
    public void tearDown() {
        IdServiceStandIns.limitTracking = false;
    }

    private BaseDeviceIdGetter getter(String vendor) {
        switch (vendor) {
            case "asus":
                return new AsusDeviceIdGetter(app, callback);
            case "huawei":
                return new HuaweiDeviceIdGetter(app, callback);
            case "lenovo":
                return new LenovoDeviceIdGetter(app, callback);
            case "meizu":
                return new MeizuDeviceIdGetter(app, callback);
            case "msacreator":
                return new MsaCreatorDeviceIdGetter(app, callback);
            case "msakl":
                return new MsaKlDeviceIdGetter(app, callback);
            case "oppo":
                return new OppoDeviceIdGetter(app, callback);
            default:
                return new SamsungDeviceIdGetter(app, callback);
        }
    }

    /**
     * The one result of a request; a second one fails the test.
     */
    private Object[] request(String vendor) throws InterruptedException {
        getter(vendor).requestDeviceId();
        shadowOf(Looper.getMainLooper()).idle();
        Object[] result = results.poll(5, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(vendor + " answered twice", results.poll(100, TimeUnit.MILLISECONDS));
        return result;
    }

    private void assertResult(String vendor, DeviceIDResult expected, String id) throws InterruptedException {
        Object[] result = request(vendor);
        assertEquals(vendor, expected, result[0]);
        assertEquals(vendor, id, result[1]);
    }

    @Test
    public void eachGetterGetsTheIdFromItsVendor() throws InterruptedException {
        for (String vendor : VENDORS) {
            IdServiceStandIns.install(vendor);
            String id = vendor.equals("oppo") ? IdServiceStandIns.openId(app.getPackageName(), null, "OUID")
                    : IdServiceStandIns.OAID;
            assertResult(vendor, DeviceIDResult.SUCCESS, id);
        }
    }

    @Test
    public void huaweiReadsTheSettingBeforeItsService() throws InterruptedException {
        // an empty setting holds no id: the service is asked
        IdServiceStandIns.install("huawei");
        Settings.Global.putString(app.getContentResolver(), "pps_oaid", "");
        assertResult("huawei", DeviceIDResult.SUCCESS, IdServiceStandIns.OAID);
        Settings.Global.putString(app.getContentResolver(), "pps_oaid", "id-from-setting");
        assertResult("huawei", DeviceIDResult.SUCCESS, "id-from-setting");
    }

    @Test
    public void limitedTrackingGivesNoId() throws InterruptedException {
        IdServiceStandIns.limitTracking = true;
        for (String vendor : VENDORS) {
            IdServiceStandIns.install(vendor);
            assertResult(vendor, DeviceIDResult.OAID_GET_NULL, null);
        }
    }

    @Test
    public void aPhoneWithoutTheServiceIsNotSupported() throws InterruptedException {
        ShadowApplication shadowApp = shadowOf(app);
        for (String vendor : VENDORS) {
            if (!vendor.equals("meizu")) {
                Intent intent = IdServiceStandIns.intent(vendor);
                if (intent.getComponent() != null) {
                    shadowApp.declareComponentUnbindable(intent.getComponent());
                } else {
                    shadowApp.declareActionUnbindable(intent.getAction());
                }
            }
            assertResult(vendor, DeviceIDResult.VENDOR_NOT_SUPPORT, null);
        }
    }

    @Test
    public void aFailingServiceGivesAnException() throws InterruptedException {
        for (String vendor : BOUND) {
            IdServiceStandIns.install(vendor, new Binder() {
                @Override
                protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                    reply.writeException(new IllegalStateException("id service failed"));
                    return true;
                }
            });
            assertResult(vendor, DeviceIDResult.OAID_GET_EXCEPTION, null);
        }
    }
}

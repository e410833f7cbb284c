package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belmeno.mgpa.bridge.VendorDataBridge;
import com.belmeno.mgpa.common.constant.GameDataKey;
import com.belmeno.mgpa.config.SceneConfigHolder;
import com.belmeno.mgpa.deviceid.host.IdServiceStandIns;
import com.belmeno.mgpa.deviceid.oem.SamsungDeviceIdGetter;
import com.belmeno.mgpa.event.EventDispatcher;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.vendor.host.PerfServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Plays the game: connects to the phone maker's performance service through the vendor bridges,
 * sends a scene, receives a thermal level, and gets the device id from the maker's id service.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorBridgeExample {
    @Test
    public void vendorBridgeAndDeviceId() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        PerfServiceStandIn service = new PerfServiceStandIn().serve("binder2");
        AppUtil.init(app);
        EventDispatcher.getInstance().setListener(message ->
                System.out.println("game got event " + message.source + ": " + message.data));
        SceneConfigHolder.getInstance().config.vendorList.list = new ArrayList<>(Arrays.asList("oppo_cosa", "standard_binder_v2"));

        VendorDataBridge.init();
        while (!VendorDataBridge.isConnected()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("connected to " + VendorDataBridge.getVendorType().getName() + ", unique id "
                + VendorDataBridge.getUniqueId() + ", pre-download switch " + VendorDataBridge.getPreDownloadSwitch(""));
        VendorDataBridge.sendGameData(GameDataKey.SCENE.getKey(), "3");
        VendorDataBridge.sendGameData(GameDataKey.OPEN_ID.getKey(), "player-open-id");
        System.out.println("the vendor service got " + service.gameInfo);
        service.thermal(3);

        IdServiceStandIns.install("samsung");
        new SamsungDeviceIdGetter(app, (result, id) -> System.out.println("device id: " + result + " " + id))
                .requestDeviceId();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

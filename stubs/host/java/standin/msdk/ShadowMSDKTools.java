// Stand-in for the MSDK native core behind MSDKTools' natives: configuration as MSDKConfig.ini holds it, and the guest id.
package standin.msdk;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXINI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The core's other tool calls (deep links, web pages, short links, reports) are left to
 * Robolectric's defaults: they do nothing and answer false or null.
 */
@Implements(className = "com.syrotro.gcloud.msdk.api.tools.MSDKTools", isInAndroidSdk = false)
public class ShadowMSDKTools {
    private static String guestId = "";

    @Implementation
    protected static String getConfig(String key, String defaultValue) {
        return MSDKPIXINI.getValue(key, defaultValue);
    }

    @Implementation
    protected static void setGuestId(String params) {
        guestId = params;
    }

    @Implementation
    protected static String getGuestId() {
        return guestId;
    }
}

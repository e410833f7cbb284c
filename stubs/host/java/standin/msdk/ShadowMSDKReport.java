// Stand-in for the MSDK native core's log report behind MSDKReport: it keeps each report and writes it to the Android log.
package standin.msdk;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(className = "com.syrotro.gcloud.msdk.api.report.MSDKReport", isInAndroidSdk = false)
public class ShadowMSDKReport {
    public static final List<String> reports = new ArrayList<>();

    @Implementation
    protected static void reportNative(String gameID, String clientID, String openID, String channelID, String className, String method, int line, String extra1, String extra2) {
        String report = String.join(" ", gameID, clientID, openID, channelID, className + "." + method + ":" + line, extra1, extra2);
        reports.add(report);
        Log.i("MSDKReport", report);
    }
}

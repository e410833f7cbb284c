// Stand-in for the MSDK native core's logger behind MSDKLog's natives: each line goes to the Android log (tag "MSDKPIX").
package standin.msdk;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog", isInAndroidSdk = false)
public class ShadowMSDKLog {

    /**
     * Levels 1 to 4 (debug, info, warn, error) map onto Android's 3 to 6.
     */
    @Implementation
    protected static void nativeXLog(int logLevel, String tag, String file, int lineno, String function, String msg) {
        Log.println(Math.max(Log.DEBUG, Math.min(Log.ERROR, logLevel + 2)), "MSDKPIX",
                "[" + tag + "](" + file + ":" + lineno + ") " + function + " : " + msg);
    }
}

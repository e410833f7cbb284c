// Stand-in for the GCloud core's native DNS cache behind networkchange.Jni: there is no core cache here, so clearCache writes the call to the Android log (tag "GCloudCore").
package standin.httpdns;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.tencent.gcloud.httpdns.networkchange.Jni", isInAndroidSdk = false)
public class ShadowHttpDnsJni {

    @Implementation
    public static void clearCache() {
        Log.i("GCloudCore", "clearCache");
    }
}

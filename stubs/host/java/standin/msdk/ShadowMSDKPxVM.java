// Stand-in for the MSDK native core's end of MSDKPxVM: it keeps each result that Java hands to pxVMCallback.
package standin.msdk;

import com.syrotro.gcloud.msdk.api.pxvm.MSDKPxVMRet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(className = "com.syrotro.gcloud.msdk.api.pxvm.MSDKPxVM", isInAndroidSdk = false)
public class ShadowMSDKPxVM {
    public static final List<MSDKPxVMRet> results = new ArrayList<>();

    @Implementation
    protected static void pxVMCallback(MSDKPxVMRet data) {
        results.add(data);
    }
}

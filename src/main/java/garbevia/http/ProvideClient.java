/*
 * Entry point that builds an EncryptedRequest from order text. It starts the request, or, if
 * encryption failed, reports an error to the observer at once without any network call.
 */
package garbevia.http;

import android.util.Log;

import java.util.HashMap;

public class ProvideClient {

    public static ProvideClient instance;
    public HashMap<String, HttpRequest> pending = new HashMap<String, HttpRequest>();

    public void provide(String orderInfo,HttpObserver observer) {
        EncryptedRequest request = new EncryptedRequest(orderInfo);
        // Because the key is fixed, overlapping calls share one observer slot, and the later call
        // replaces the earlier observer.
        request.task = new ProvideTask(ResultHandler.getInstance(),observer,pending,"provide");
        if(request.failed){
            Log.e("APProvideReq","paramError");
            request.task.fail(request, -1, "paramError");
        }else {
            request.start();
        }
    }
    public static class InstanceHolder {
        public final static ProvideClient client=new ProvideClient();
    }
}

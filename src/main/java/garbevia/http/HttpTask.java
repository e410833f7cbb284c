/*
 * Carries one request's outcome to its observer. On completion it removes its key from the shared
 * pending map and runs the onFail or onData hook for subclasses. It then posts a message with what
 * 3 (finish) or 4 (error) to ResultHandler, which calls the observer the constructor registered
 * under the same key.
 */
package garbevia.http;

import android.os.Message;

import java.util.HashMap;

public class HttpTask {
    public ResultHandler handler;
    public HashMap<String, HttpRequest> pending;
    public String key;

    public HttpTask(ResultHandler handler, HttpObserver observer, HashMap<String, HttpRequest> pending, String key) {
        this.handler=handler;
        this.pending=pending;
        this.key=key;
        // Observers are stored by key, so a second task with the same key replaces the first
        // task's observer.
        if(handler.observers!=null){
            handler.observers.put(key,observer);
        }
    }

    public void fail(HttpRequest req, int code, String content) {
        pending.remove(key);
        onFail(req);
        Message msg=new Message();
        msg.what= 4;
        msg.obj=this;
        handler.sendMessage(msg);
    }

    public void handleResult(HttpRequest req) {
        pending.remove(key);
        // A request with no data counts as an error, and onData is skipped.
        if(req.data==null){
            Message msg=new Message();
            msg.what= 4;
            msg.obj=this;
            handler.sendMessage(msg);
        }else {
            onData(req.data,req);
            Message msg=new Message();
            msg.what= 3;
            msg.obj=this;
            handler.sendMessage(msg);
        }

    }

    public void onFail(HttpRequest req) {

    }

    @SuppressWarnings("unused")
    public void onProgress(byte[] chunk, int len, long total, HttpRequest req) {
    }

    public void onData(byte[] sample, HttpRequest req) {

    }

    @SuppressWarnings("unused")
    public void onCancel(HttpRequest req) {
    }




}

/*
 * Delivers HttpTask results to observers on the main thread. Tasks post messages here, and
 * handleMessage finds the observer registered under the task's key, removes it, then calls
 * onFinish, onError or onStop according to the message code. getInstance creates one shared
 * instance lazily.
 */
package garbevia.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;

// 把http结果分发给观察者的Handler
public class ResultHandler extends Handler {

    public HashMap<String, HttpObserver> observers;
    public static byte[] lock = new byte[0];
    public static ResultHandler instance=null;

    public ResultHandler() {
        super(Looper.getMainLooper());
        observers = new HashMap<String, HttpObserver>();
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            int msgType = msg.what;
            HttpTask task = (HttpTask) msg.obj;

            String url = task.key;
            // Removing the observer before dispatch gives each registration at most one callback;
            // a message with any other code still removes it without a call.
            HttpObserver observer = observers.get(url);
            if (observer == null) {
                Log.i("HttpHandler", "observer is null");
                return;
            }
            if (observers != null) {
                observers.remove(url);
            }
            switch (msgType) {

                case 3:
                    observer.onFinish(task);
                    break;
                case 4:
                    observer.onError(task);
                    break;
                case 5:
                    observer.onStop(task);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    public static ResultHandler getInstance(){
        synchronized (lock) {
            if (instance == null) {
                try{
                    // The handler always binds to the main looper, so preparing a looper on a
                    // background thread does not change where callbacks run.
                    if(Thread.currentThread()!=Looper.getMainLooper().getThread()){
                        if(Looper.myLooper() == null){
                            Looper.prepare();
                        }
                    }
                }catch (Exception ex){
                    Log.i("APHttpHandle",ex.toString());
                }
               instance=new ResultHandler();
            }
            return instance;
        }

    }
}

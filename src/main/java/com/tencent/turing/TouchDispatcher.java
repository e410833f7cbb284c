/*
 * Routes touch events from registered activities, views and touch wrappers to per-target callbacks
 * on a background thread named "TuringDispatch". Each registration stores a TouchCallback in a
 * synchronized map, keyed by the activity's class name or by the target's hashCode, and then
 * attaches one of the dispatcher's own listener objects or hooks to the target. postEvent copies a
 * MotionEvent and queues it with its key on the static handler, and DispatchHandler looks the key
 * up on the dispatch thread and invokes the matching callback there. The instance comes from a
 * static holder, and the constructor starts the thread only the first time, guarded by a static
 * flag.
 */
package com.tencent.turing;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.turingsmi.sdk.ITuringTouchListener;
import com.tencent.turingsmi.sdk.ITuringTouchWrapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TouchDispatcher {
   private LifecycleCallback lifecycleCallback;    //Activity回调
   /**
    * Keys are activity class names or decimal hashCode strings; the map is wrapped as synchronized
    * because the dispatch thread reads it while registrations change it.
    */
   final Map<String, TouchCallback> listeners;   //监听器聚合（集合）
   /**
    * Assigned once the dispatch thread is running; postEvent drops events while it is still null.
    */
   private static Handler sHandler;
   /**
    * Set before the thread starts, so a later construction skips starting a second thread.
    */
   private static boolean initialized;

   //单例持有者，首次getInstance时创建实例并启动分发线程
   private static final SingletonHolder<TouchDispatcher> sInstance = new TouchDispatcherHolder();

   /**
    * view触摸监听器
    */
   private ViewTouchListener viewListener;

   /**
    * 观察者对象
    */
   private final ActivityTouchObserver activityChecker;

   /**
    * touch监听器
    */
   private final ITuringTouchListener touchListener;

   /**
    * 监听器消息分发
    */
   private class DispatchHandler extends Handler implements HandlerProvider{
      @Override
      public Handler getHandler() {
         return this;
      }

      public DispatchHandler(Looper looper){
         super(looper);
      }

      @Override
      public void handleMessage(Message msg) {
         // Only what == 1 is handled, the code postEvent uses.
         if(msg.what == 1) {
            try {
               if(msg.obj != null && msg.obj instanceof PendingEvent){
                  PendingEvent pending = (PendingEvent)msg.obj;
                  // An event whose key was unregistered after it was posted is dropped here.
                  if (listeners == null || !listeners.containsKey(pending.key))
                  {
                     return;
                  }

                  //找到对应的回调对象.
                  TouchCallback callback = listeners.get(pending.key);

                  //触发事件
                  if (null != callback)
                  {
                     // The callback gets this handler as its HandlerProvider, whose getHandler
                     // returns the same handler, so anything it queues there also runs on the
                     // dispatch thread.
                     callback.onTouch(pending.event, this);
                  }
               }
            }
            catch (Throwable e){

            }
         }
      }
   }

   private class PendingEvent {
      private String key;
      private MotionEvent event;
   }

   /**
    * 事件传输
    */
   void postEvent(String key, MotionEvent me){
      try {
         PendingEvent pendingEvent = new PendingEvent();
         pendingEvent.key = key;
         // MotionEvent.obtain makes a copy, so the queued event stays valid even if the caller
         // recycles the original after this returns.
         pendingEvent.event = MotionEvent.obtain(me);
         // The static field is read once into a local, so the null check and the send use the same
         // handler.
         Handler handler = sHandler;
         if(null != handler) {
            handler.obtainMessage(1, pendingEvent).sendToTarget();
         }
      }
      catch (Throwable throwable){

      }
   }

   /**
    * 获得自己的实例
    */
   public static TouchDispatcher getInstance() {
      return sInstance.get();
   }

   /**
    * 启动线程
    */
   private void startDispatchThread(){
      synchronized (this) {
         HandlerThread t = new HandlerThread("TuringDispatch");
         t.start();
         sHandler = new DispatchHandler(t.getLooper());
      }
   }

   /**
    * 初始化此对象，只启动一次分发线程
    */
   private void init() {
      if (initialized) {
         return;
      }
      initialized = true;
      startDispatchThread();
   }

   /**
    * 注册activity
    */
   public boolean registerActivity(Activity act, TouchCallback callback, LifecycleCallback lifecycleCallback){

      //判断参数合法性
      if (act == null || callback == null)
      {
         return false;
      }

      // Keying by class name means every instance of one Activity class shares a single entry, and
      // because existing keys are never replaced, the first callback registered for that class is
      // the one kept.
      String key = act.getClass().getName();
      if (listeners != null && !TextUtils.isEmpty(key) && !listeners.containsKey(key)) {
         listeners.put(key, callback);
      }
      registerLifecycle(act, lifecycleCallback);
      return checkActivity(act);
   }

   /**
    * 取消activity的注册
    */
   public void unregisterActivity(Activity act){
      if (act == null)
      {
         return;
      }
      String key = act.getClass().getName();
      if (listeners != null) {
         listeners.remove(key);
      }
      // Uses the stored wrapper; unregisterLifecycle does nothing if no wrapper was ever
      // registered.
      unregisterLifecycle(act, lifecycleCallback);
   }

   /**
    * 注册视图
    */
   public boolean registerView(View view, TouchCallback callback){
      if (view == null || callback == null)
      {
         return false;
      }
      // Views are keyed by hashCode, so two views with equal hash codes share an entry and the
      // second registration keeps the first callback.
      String key = keyOf(view);
      if (listeners != null && !TextUtils.isEmpty(key) && !listeners.containsKey(key)) {
         listeners.put(key, callback);
      }
      ViewTouchManager.getInstance().addListener(view, viewListener);
      // Registration reports success only when the hook returns 0.
      return ViewTouchManager.getInstance().hook(view) == 0;
   }

   public void unregisterView(View view)
   {
      if (view == null)
      {
         return;
      }
      String key = keyOf(view);
      if (listeners != null) {
         listeners.remove(key);
      }
      ViewTouchManager.getInstance().removeListener(view, viewListener);
   }

   public boolean registerTouch(ITuringTouchWrapper touchWrapper, TouchCallback callback)
   {
      if (touchWrapper == null || callback == null)
      {
         return false;
      }

      String key = keyOf(touchWrapper);
      if (listeners != null && !TextUtils.isEmpty(key) && !listeners.containsKey(key)) {
         listeners.put(key, callback);
      }
      // The result comes from the wrapper accepting the dispatcher's shared touch listener.
      return touchWrapper.onTuringTouchListener(touchListener);
   }

   public void unregisterTouch(ITuringTouchWrapper touchWrapper)
   {
      if (touchWrapper == null)
      {
         return;
      }

      // Only the map entry is removed; any later event for this key finds no entry in
      // handleMessage and is dropped.
      String key = keyOf(touchWrapper);
      if (listeners != null) {
         listeners.remove(key);
      }
   }

   TouchDispatcher(){
      listeners = Collections.synchronizedMap(new HashMap<String, TouchCallback>());
      lifecycleCallback = null;
      activityChecker = new DispatcherActivityObserver(this);
      touchListener = new DispatcherTouchListener(this);
      viewListener = new DispatcherViewListener(this);
      init();
   }

   //为Activity挂接触摸观察者.
   private boolean checkActivity(Activity act){
      return ActivityTouchHook.hook(act, activityChecker);
   }

   /**
    * Activity生命周期回调的注册
    */
   private void registerLifecycle(Activity act, LifecycleCallback callback){
      // Removes the previously stored wrapper from this activity's application first, so a
      // re-registration does not leave an earlier wrapper attached alongside the new one.
      unregisterLifecycle(act, lifecycleCallback);
      if(null == act || null == callback){
         return;
      }
      // The wrapper is kept in the field so unregisterActivity and the next registerLifecycle call
      // can remove it.
      lifecycleCallback = new LifecycleCallbackWrapper(this, act, callback);
      Application app = act.getApplication();
      if(null != app){
         app.registerActivityLifecycleCallbacks(lifecycleCallback);
      }
   }

   /**
    * 以hashCode生成键值
    * @param obj 对象
    */
   String keyOf(Object obj){
      // A hashCode of 12345 yields the key "12345"; a null obj fails here, which is why the
      // callers check for null first.
      return String.valueOf(obj.hashCode());
   }

   private void unregisterLifecycle(Activity context, LifecycleCallback callback) {
      if (null == context || null == callback) {
         return;
      }
      Application app = context.getApplication();
      if (null != app) {
         app.unregisterActivityLifecycleCallbacks(callback);
      }
   }
}

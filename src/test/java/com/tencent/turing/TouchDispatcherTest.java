package com.tencent.turing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.turingsmi.sdk.ITuringTouchListener;
import com.tencent.turingsmi.sdk.ITuringTouchWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TouchDispatcherTest {
    private final TouchDispatcher dispatcher = TouchDispatcher.getInstance();
    private final LinkedBlockingQueue<String> seen = new LinkedBlockingQueue<>();
    private final TouchCallback callback = (event, provider) ->
            seen.add(event.getActionMasked() + "@" + event.getX() + " on " + Thread.currentThread().getName());

    private static MotionEvent down(float x) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0);
    }

    private String next() throws InterruptedException {
        return seen.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void viewsAndTouchWrappersReachTheirCallbacksOnTheDispatchThread() throws Exception {
        View view = new View(RuntimeEnvironment.getApplication());
        AtomicInteger ownListener = new AtomicInteger();
        view.setOnTouchListener((v, e) -> ownListener.incrementAndGet() > 0);
        assertTrue(dispatcher.registerView(view, callback));
        assertTrue(view.dispatchTouchEvent(down(5)));
        assertEquals("0@5.0 on TuringDispatch", next());
        assertEquals(1, ownListener.get());

        ITuringTouchListener[] given = new ITuringTouchListener[1];
        ITuringTouchWrapper wrapper = listener -> {
            given[0] = listener;
            return true;
        };
        assertTrue(dispatcher.registerTouch(wrapper, callback));
        given[0].onTouch(wrapper, down(7));
        assertEquals("0@7.0 on TuringDispatch", next());

        dispatcher.unregisterView(view);
        dispatcher.unregisterTouch(wrapper);
        view.dispatchTouchEvent(down(9));
        given[0].onTouch(wrapper, down(9));
        assertNull(seen.poll(300, TimeUnit.MILLISECONDS));
        assertEquals(2, ownListener.get());
    }

    @Test
    public void anActivityIsHookedUntilItIsDestroyed() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        List<String> lifecycle = new CopyOnWriteArrayList<>();
        assertTrue(dispatcher.registerActivity(activity, callback, new LifecycleCallback() {
            @Override
            public void onActivityPaused(Activity a) {
                lifecycle.add("paused");
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                lifecycle.add("destroyed");
            }
        }));
        activity.getWindow().getDecorView().dispatchTouchEvent(down(3));
        assertEquals("0@3.0 on TuringDispatch", next());

        // another activity's lifecycle is not passed on
        Robolectric.buildActivity(Activity.class).setup().pause();
        controller.pause().stop().destroy();
        assertEquals(List.of("paused", "destroyed"), lifecycle);
        activity.getWindow().getCallback().dispatchTouchEvent(down(4));
        assertNull(seen.poll(300, TimeUnit.MILLISECONDS));
    }
}

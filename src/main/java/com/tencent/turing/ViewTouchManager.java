package com.tencent.turing;

import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Chains a listener in front of a View's own touch listener and shows each event to the
 * ViewTouchListeners added for that View.
 */
public class ViewTouchManager {
    private static final ViewTouchManager sInstance = new ViewTouchManager();

    private final Map<View, List<ViewTouchListener>> listeners = new WeakHashMap<>();

    public static ViewTouchManager getInstance() {
        return sInstance;
    }

    public synchronized void addListener(View view, ViewTouchListener listener) {
        List<ViewTouchListener> list = listeners.get(view);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(view, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void removeListener(View view, ViewTouchListener listener) {
        List<ViewTouchListener> list = listeners.get(view);
        if (list != null) {
            list.remove(listener);
        }
    }

    private synchronized List<ViewTouchListener> listenersOf(View view) {
        return listeners.get(view);
    }

    /**
     * @return 0 when the View is hooked (also when it already was), -1 when its touch listener
     * can't be read
     */
    public int hook(View view) {
        View.OnTouchListener current;
        try {
            Field infoField = View.class.getDeclaredField("mListenerInfo");
            infoField.setAccessible(true);
            Object info = infoField.get(view);
            current = null;
            if (info != null) {
                Field listenerField = info.getClass().getDeclaredField("mOnTouchListener");
                listenerField.setAccessible(true);
                current = (View.OnTouchListener) listenerField.get(info);
            }
        } catch (Throwable t) {
            return -1;
        }
        if (!(current instanceof ChainedListener)) {
            view.setOnTouchListener(new ChainedListener(current));
        }
        return 0;
    }

    private final class ChainedListener implements View.OnTouchListener {
        private final View.OnTouchListener original;

        ChainedListener(View.OnTouchListener original) {
            this.original = original;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            List<ViewTouchListener> list = listenersOf(v);
            if (list != null) {
                for (ViewTouchListener listener : list) {
                    listener.onTouch(v, event);
                }
            }
            return original != null && original.onTouch(v, event);
        }
    }
}

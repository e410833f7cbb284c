package com.pelronix.embedded.Native;

import com.pelronix.embedded.IPxViewListener;
import com.pelronix.embedded.SubView.IPxViewDrawListener;

/**
 * The listeners bound to one native view id. Either may be null; the HD view has no draw listener.
 */
public class PxNativeViewProxy {
    private IPxViewListener mViewListener;
    private IPxViewDrawListener mDrawListener;

    public PxNativeViewProxy(IPxViewListener viewListener, IPxViewDrawListener drawListener) {
        mViewListener = viewListener;
        mDrawListener = drawListener;
    }

    public IPxViewListener getViewListener() {
        return mViewListener;
    }

    public IPxViewDrawListener getDrawListener() {
        return mDrawListener;
    }
}

package com.pelronix.embedded;

/**
 * Reply to an external open request: the view that was opened and whether it succeeded.
 */
public interface IPxExternOpenListener {
    void OnOpened(int nViewId, int bSuccess, boolean bDrawNow);
}

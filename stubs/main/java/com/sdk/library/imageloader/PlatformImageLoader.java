// Stand-in for the image-loading library bundled under com.sdk.library.imageloader: the SDK only initialises it.
package com.sdk.library.imageloader;

import android.content.Context;

public class PlatformImageLoader {

    public static void init(Context context, boolean debug) {
    }
}

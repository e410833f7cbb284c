// Stand-in for the Midas pay SDK's plugin proxy activity: a plain Activity.
package com.tencent.midas.plugin;

import android.app.Activity;

public class APPluginProxyActivity extends Activity {
}

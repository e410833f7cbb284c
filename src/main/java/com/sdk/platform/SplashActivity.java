/*
 * A concrete splash activity whose behaviour all comes from BaseSplashActivity.
 */
package com.sdk.platform;

import com.sdk.platform.base.BaseSplashActivity;

public class SplashActivity extends BaseSplashActivity {

}

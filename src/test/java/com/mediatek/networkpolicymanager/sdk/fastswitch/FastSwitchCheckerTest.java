package com.mediatek.networkpolicymanager.sdk.fastswitch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FastSwitchCheckerTest {
    private static FastSwitchInfo group(int group) {
        FastSwitchInfo info = new FastSwitchInfo();
        info.group = group;
        return info;
    }

    @Test
    public void onlyGroupsOneToThirtyOneAreSupported() {
        assertTrue(FastSwitchChecker.checkInfo(group(1), null));
        assertTrue(FastSwitchChecker.checkInfo(group(31), null));
        assertFalse(FastSwitchChecker.checkInfo(group(0), null));
        assertFalse(FastSwitchChecker.checkInfo(group(32), null));
        assertFalse(FastSwitchChecker.checkInfo(null, null));
    }
}

// Host set-up for the network diagnosis runs: SystemClock.sleep makes a worker thread wait, as on a device (Robolectric's only moves its clock).
package com.belmeno.tgpatask.host;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The diagnosis code paces its worker threads with SystemClock.sleep (detection polls, retries).
 * On the main thread the sleep stays Robolectric's, which advances the looper's clock.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class ShadowWaitingSystemClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        // like SystemClock.sleep: an interrupt does not cut the wait short and is kept
        boolean interrupted = false;
        long end = System.currentTimeMillis() + millis;
        for (long left = millis; left > 0; left = end - System.currentTimeMillis()) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}

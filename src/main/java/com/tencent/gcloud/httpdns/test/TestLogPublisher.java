/*
 * Log node that picks out messages starting with "[Test]", strips that prefix, logs the rest and
 * sends it to the platform as an "OnTestLog" message; null and unprefixed messages are ignored, as
 * are level, tag and throwable.
 */
package com.tencent.gcloud.httpdns.test;

import com.tencent.gcloud.httpdns.base.log.DnsLog;
import com.tencent.gcloud.httpdns.base.log.ILogNode;
import com.tencent.gcloud.httpdns.platform.Message;
import com.tencent.gcloud.httpdns.platform.Platform;

public final class TestLogPublisher implements ILogNode {

    private static final int TEST_LOG_PREFIX_LENGTH = "[Test]".length();

    @Override
    public void println(int level, String tag, String msg, Throwable tr) {
        if (msg == null) {
            return;
        }
        if (msg.startsWith("[Test]")) {
            // For example, "[Test]ok" becomes "ok", since the prefix is 6 characters long.
            msg = msg.substring(TEST_LOG_PREFIX_LENGTH);
            DnsLog.d("testLog: %s", msg);
            Platform.get().sendMessage(new Message("OnTestLog", msg, false));
        }
    }

}

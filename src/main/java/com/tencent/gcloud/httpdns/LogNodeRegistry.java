/*
 * Static list of log sinks. addLogNode appends non-null nodes, println fans each message out to
 * every node in insertion order, and all access locks on the class.
 */
package com.tencent.gcloud.httpdns;

import com.tencent.gcloud.httpdns.base.log.ILogNode;

import java.util.ArrayList;
import java.util.List;

public final class LogNodeRegistry {
    private static final List<ILogNode> logNodes = new ArrayList<>();

    public static int getLogNodeCount() {
        int size;
        synchronized (LogNodeRegistry.class) {
            size = logNodes.size();
        }
        return size;
    }

    public static void println(int priority, String tag, String msg, Throwable tr) {
        synchronized (LogNodeRegistry.class) {
            // Dispatch happens while holding the class lock, so a node that blocks delays every
            // other println and addLogNode call.
            for (ILogNode next : logNodes) {
                next.println(priority, tag, msg, tr);
            }
        }
    }

    public static void addLogNode(ILogNode iLogNode) {
        if (iLogNode != null) {
            synchronized (LogNodeRegistry.class) {
                logNodes.add(iLogNode);
            }
        }
    }
}

/*
 * Routes JSON command messages to handlers registered per ECommand in a static map. Dispatch reads
 * the integer "cmd" field and calls each handler for that command in registration order, passing
 * the whole message string; OnMessageToEntry only posts Dispatch onto the main thread.
 */
package com.pelronix.entrylite;

import com.pelronix.embedded.PxLog;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

class CmdDispatcher {
    private static final TreeMap<ECommand, Set<ICmdHandler> > gCmdHandlerMap = new TreeMap<>();

    public static void AddCmdHandler(ECommand cmd, ICmdHandler handler) {
        Set<ICmdHandler> handlers = gCmdHandlerMap.get(cmd);

        if (handlers == null) {
            // A LinkedHashSet keeps registration order and ignores a handler added twice.
            handlers = new LinkedHashSet<>();
            gCmdHandlerMap.put(cmd, handlers);
        }

        handlers.add(handler);
    }

    public static void Dispatch(String str) {
        ECommand cmd = ECommand.INVALID;
        try {
            // Malformed JSON or a missing cmd field leaves cmd INVALID, so the message is dropped
            // silently.
            cmd = ECommand.fromValue(new JSONObject(str).getInt("cmd"));
        } catch (JSONException e) {
        }

        try {
            if (!ECommand.INVALID.equals(cmd)) {
                Set<ICmdHandler> handlers = gCmdHandlerMap.get(cmd);
                if (handlers != null) {
                    for (ICmdHandler handler: new LinkedHashSet<>(handlers)) { // iterate over a copy so handlers may change the set
                        handler.Process(str);
                    }
                }
            }
        } catch (Exception e) {
            // An exception from one handler ends the loop, so handlers after it do not receive
            // that message.
            e.printStackTrace();
        }
    }

    // Not referenced from Java code; dispatches the message on the main thread
    private static int OnMessageToEntry(final String msg) {
        PxLog.Debug("OnMessageToEntry: " + msg);
        Utils.CallInMainThread(new Runnable() {
            @Override
            public void run() {
                Dispatch(msg);
            }
        });
        return 0;
    }

    private static int OnMessageToGame(String msg) {
        PxLog.Debug("OnMessageToGame: " + msg);
        return 0;
    }

    public static void RemoveCmdHandler(ECommand cmd, ICmdHandler handler) {
        Set<ICmdHandler> handlers = gCmdHandlerMap.get(cmd);
        // Removing from a command that has no handler set does nothing.
        if (handlers != null)
            handlers.remove(handler);
    }
}

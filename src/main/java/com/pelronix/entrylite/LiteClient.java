/*
 * Keeps URL requests until a response arrives and forwards them to the SDK as E2S_EXEC_URL
 * messages. SendRequest stores each request under a new id in gRequestMap and queues it in
 * gSendQueue; the queue is flushed at once when the SDK is available, otherwise when
 * S2E_SDK_INITIALIZED arrives. An S2E_SEND_RESPONSE removes the matching entry and hands its args
 * to PxEntryLite.PushMessage, while ResendAllRequests queues every unanswered request again.
 */
package com.pelronix.entrylite;

import com.pelronix.embedded.PxLog;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

class LiteClient {
    public static void Initialize() {
        CmdDispatcher.AddCmdHandler(ECommand.S2E_SDK_INITIALIZED, new ICmdHandler() {
            @Override
            public void Process(String str) {
                if (!gSendQueue.isEmpty())
                    PushAllRequestsToServer();
            }
        });

        CmdDispatcher.AddCmdHandler(ECommand.S2E_SEND_RESPONSE, new ICmdHandler() {
            @Override
            public void Process(String str) {
                OnResponseMsgReceived(str);
            }
        });
    }

    private static void OnResponseMsgReceived(String str) {
        try {
            JSONObject rootObject = new JSONObject(str);
            JSONObject argsObject = rootObject.getJSONObject("args");
            int requestId = argsObject.getInt("requestId");

            // The id is stripped before forwarding, so the receiver gets only the response fields,
            // with the id passed as a separate argument.
            argsObject.remove("requestId");
            if (gRequestMap.containsKey(requestId)) {
                gRequestMap.remove(requestId);
                PxEntryLite.PushMessage(requestId, argsObject.toString());
            } else
                PxLog.Warn(String.format("LiteClient OnResponseMsgReceived reqId %d not exists", requestId));
        } catch (JSONException e) {
            PxLog.Error(String.format("LiteClient OnResponseMsgReceived error, %s", e.getMessage()));
        }
    }

    private static int PushAllRequestsToServer() {
        int ret = 0;
        // Returns how many entries were taken off the queue, including any that failed to
        // serialize; such a request stays in gRequestMap and is sent again only on a resend.
        for (; !gSendQueue.isEmpty(); ret++) {
            Request request = gSendQueue.poll();
            if (request != null) {
                try {
                    JSONObject requestObject = new JSONObject();

                    requestObject.put("cmd", ECommand.E2S_EXEC_URL.getValue());

                    JSONObject argsObject = new JSONObject();

                    argsObject.put("requestId", request.GetRequestId());
                    argsObject.put("url", request.GetUrl());
                    requestObject.put("args", argsObject);

                    OpenPlatformMgr.SendMessage(requestObject.toString());
                } catch (JSONException e) {
                    PxLog.Error(String.format("LiteClient PushAllRequestsToSdk error, %s", e.getMessage()));
                }
            }
        }

        return ret;
    }

    public static void ResendAllRequests() {
        // Clearing first keeps a request from being queued twice; requests go back in
        // gRequestMap's insertion order.
        gSendQueue.clear();
        for (Request r : gRequestMap.values())
            gSendQueue.add(r);
        if (OpenPlatformMgr.IsSdkAvailable())
            PushAllRequestsToServer();
    }

    public static int SendRequest(String url) {
        Request request = new Request(url, GenerateRequestId());
        gRequestMap.put(request.GetRequestId(), request);
        gSendQueue.add(request);

        if (OpenPlatformMgr.IsSdkAvailable())
            PushAllRequestsToServer();

        return request.GetRequestId();
    }

    private static int GenerateRequestId() {
        // Ids start at 1 and increase by one per request.
        return ++gReqId;
    }

    static class Request {
        private String url;
        private int reqId;

        public Request(String url, int reqId) {
            this.url = url;
            this.reqId = reqId;
        }

        public int GetRequestId() {
            return reqId;
        }

        public String GetUrl() {
            return url;
        }
    }

    private static LinkedList<Request> gSendQueue = new LinkedList<>();
    /**
     * Holds sent and unsent requests alike until a response removes them; gSendQueue holds only
     * those not yet pushed.
     */
    private static LinkedHashMap<Integer, Request> gRequestMap = new LinkedHashMap<>();
    private static int gReqId = 0;
}

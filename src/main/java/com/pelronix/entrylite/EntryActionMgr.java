/*
 * Handles entry actions: Initialize registers a handler for S2E_PERFORM_ENTRY_ACTION, which
 * decodes args.actionId, args.type and a nested args object, then resizes, moves, shows, closes or
 * messages a view found through ViewWrapperMgr, sets config or restarts the SDK. Most paths answer
 * with an E2S_ENTRY_ACTION_CALLBACK message carrying the action id, a success flag and a text,
 * sent through OpenPlatformMgr.
 */
package com.pelronix.entrylite;

import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.PxView;

import org.json.JSONException;
import org.json.JSONObject;

class EntryActionMgr {
    private static void CloseView(int actionId, int viewId) {
        ViewWrapper viewWrapper = ViewWrapperMgr.GetViewWrapperByViewId(viewId);
        if (viewWrapper != null) {
            // The wrapper is removed from ViewWrapperMgr first and its view destroyed after;
            // success is reported only once both calls return.
            ViewWrapperMgr.RemoveViewWrapper(viewWrapper);
            viewWrapper.DestroyPxView();
            SendEntryActionResult(actionId, true, "success");
        } else {
            SendEntryActionResult(actionId, false, String.format("viewId %d not exists", viewId));
        }
    }

    public static void Initialize() {
        CmdDispatcher.AddCmdHandler(ECommand.S2E_PERFORM_ENTRY_ACTION, new ICmdHandler() {
            @Override
            public void Process(String str) {
                OnEntryActionMsgReceived(str);
            }
        });
    }

    private static void OnEntryActionMsgReceived(String str) {
        // Stays -1 until actionId is read, so a parse failure before that point sends no result
        // because there is no id to answer.
        int actionId = -1;

        try {
            JSONObject rootObject = new JSONObject(str);
            JSONObject argsObject = rootObject.getJSONObject("args");

            actionId = argsObject.getInt("actionId");
            EActionType actionType = EActionType.fromValue(argsObject.getInt("type"));
            // The nested args object is read before the switch, so it must be present even for
            // REOPEN_SDK, which ignores it.
            JSONObject jactionArgs = argsObject.getJSONObject("args");

            switch (actionType) {
                case SET_VIEW_SIZE:
                    SetViewSize(actionId, jactionArgs.getInt("viewId"), jactionArgs.getInt("width"), jactionArgs.getInt("height"));
                    break;
                case SET_VIEW_POSITION:
                    SetViewPosition(actionId, jactionArgs.getInt("viewId"), jactionArgs.getInt("x"), jactionArgs.getInt("y"));
                    break;
                case SET_VIEW_VISIBILITY:
                    SetViewVisibility(actionId, jactionArgs.getInt("viewId"), jactionArgs.getBoolean("visible"));
                    break;
                case CLOSE_VIEW:
                    CloseView(actionId, jactionArgs.getInt("viewId"));
                    break;
                case REOPEN_SDK:
                    ReopenSdk();
                    break;
                case SET_CONFIG:
                    SetConfig(actionId, jactionArgs.getString("config"));
                    break;
                case SEND_MESSAGE:
                    SendMessageToView(actionId, jactionArgs.getInt("viewId"), jactionArgs.getString("msg"));
                    break;
                default:
                    // Reached for INVALID, which fromValue returns for an unknown type number.
                    SendEntryActionResult(actionId, false, "invalid action type");
                    break;
            }
        } catch (JSONException e) {
            PxLog.Error(String.format("EntryActionMgr OnEntryActionMsgReceived error, %s", e.getMessage()));
            // A failure after actionId is read, such as a missing viewId, is reported back with
            // the JSON error text.
            if (actionId >= 0)
                SendEntryActionResult(actionId, false, e.getMessage());
        }
    }

    private static void ReopenSdk() {
        // The SDK VM is shut down and started again, then every request still awaiting a response
        // is queued again; no action result is sent for this type.
        OpenPlatformMgr.ShutdownSdkVM();
        OpenPlatformMgr.StartUpSdkVM();
        LiteClient.ResendAllRequests();
    }

    private static void SendEntryActionResult(int actionId, boolean success, String errMsg) {
        try {
            JSONObject resultObject = new JSONObject();

            resultObject.put("cmd", ECommand.E2S_ENTRY_ACTION_CALLBACK.getValue());

            JSONObject argsObject = new JSONObject();

            argsObject.put("actionId", actionId);
            argsObject.put("succeed", success);
            argsObject.put("errMsg", errMsg);
            // The callback nests actionId, succeed and errMsg under args, matching the layout of
            // the incoming request.
            resultObject.put("args", argsObject);

            OpenPlatformMgr.SendMessage(resultObject.toString());
        } catch (JSONException e) {
            PxLog.Error(String.format("EntryActionMgr SendEntryActionResult error, %s", e.getMessage()));
        }
    }

    private static void SendMessageToView(int actionId, int viewId, String msg) {
        ViewWrapper viewWrapper = ViewWrapperMgr.GetViewWrapperByViewId(viewId);
        if (viewWrapper == null) {
            SendEntryActionResult(actionId, false, String.format("viewId %d not exists", viewId));
            return;
        }

        PxView pxView = viewWrapper.GetPxView();
        if (pxView == null) {
            SendEntryActionResult(actionId, false, String.format("viewId %d view is null", viewId));
            return;
        }

        pxView.SendMessage(msg, pxView.GetPxViewId());
        SendEntryActionResult(actionId, true, "success");
    }

    private static void SetConfig(int actionId, String config) {
        int errcode = OpenPlatformMgr.SetConfig(config);
        // Only error code 0 counts as success; e.g. code 3 replies with succeed false and "set
        // config failed with code 3".
        SendEntryActionResult(actionId, (errcode == 0?true:false), (errcode == 0?"success":String.format("set config failed with code %d", errcode)));
    }

    private static void SetViewPosition(int actionId, int viewId, int x, int y) {
        ViewWrapper viewWrapper = ViewWrapperMgr.GetViewWrapperByViewId(viewId);
        if (viewWrapper != null) {
            ViewInfo viewInfo = viewWrapper.GetViewInfo();
            // ViewInfo is replaced, not changed in place: the new position is combined with the
            // current width and height.
            viewWrapper.SetViewInfo(new ViewInfo(x, y, viewInfo.width, viewInfo.height));
            SendEntryActionResult(actionId, true, "success");
        } else {
            SendEntryActionResult(actionId, false, String.format("viewId %d not exists", viewId));
        }
    }

    private static void SetViewSize(int actionId, int viewId, int width, int height) {
        ViewWrapper viewWrapper = ViewWrapperMgr.GetViewWrapperByViewId(viewId);
        if (viewWrapper != null) {
            ViewInfo viewInfo = viewWrapper.GetViewInfo();
            // Here the current x and y are kept and only the size is replaced.
            viewWrapper.SetViewInfo(new ViewInfo(viewInfo.x, viewInfo.y, width, height));
            SendEntryActionResult(actionId, true, "success");
        } else {
            SendEntryActionResult(actionId, false, String.format("viewId %d not exists", viewId));
        }
    }

    private static void SetViewVisibility(int actionId, int viewId, boolean visible) {
        ViewWrapper viewWrapper = ViewWrapperMgr.GetViewWrapperByViewId(viewId);
        if (viewWrapper != null) {
            viewWrapper.SetVisibility(visible);
            SendEntryActionResult(actionId, true, "success");
        } else {
            SendEntryActionResult(actionId, false, String.format("viewId %d not exists", viewId));
        }
    }

    enum EActionType {
        SET_VIEW_SIZE(0),
        SET_VIEW_POSITION(1),
        SET_VIEW_VISIBILITY(2),
        CLOSE_VIEW(3),
        REOPEN_SDK(4),
        SET_CONFIG(5),
        SEND_MESSAGE(6),
        INVALID(-1);

        private final int value;

        EActionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * A linear scan over the constants; a number matching none, such as 7, maps to INVALID.
         */
        public static EActionType fromValue(int value) {
            for (EActionType type : EActionType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }

            return INVALID;
        }
    }
}

/*
 * Receives one IPC message per launch. onCreate reads the type, observer id, sequence id and JSON
 * text from the launching Intent and passes them through handlerIPCMsg to the static
 * WebViewUtils.callback, then finishes at once.
 */
package com.syrotro.gcloud.msdk.pelronix.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.pelronix.base.WebViewCallback;
import com.syrotro.gcloud.msdk.pelronix.base.WebViewUtils;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

/**
 * Activity，用于把ipc webview发送过来的消息转交给回调，处理后立即结束。
 */

public class WebViewIPCActivity extends Activity {

    private int msgType = 0;
    /**
     * Keeps -1 when the observer-id extra is absent, because onCreate reads it with -1 as the
     * default.
     */
    private int observerId = -1;
    private String seqId = "";

    /**
     * 处理ipc web view发送过来的消息。
     **/
    private void handlerIPCMsg(int msgType, String ipcJsonMsg) {
    	
    	MSDKLog.d("", "msgType = " + msgType + ", ipcJsonMsg = " + ipcJsonMsg);

        // With no callback registered, the message is dropped and only the log line above records
        // it.
        if (WebViewUtils.callback != null) {
            WebViewCallback callback = WebViewUtils.callback;
            // getStringExtra returns null when the sequence-id extra is missing, so null is
            // replaced by an empty string here.
            callback.handlerIPCMsg(msgType, observerId, ipcJsonMsg, seqId != null ? seqId : "");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MSDKLog.d("", "onActivityResult invoked");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MSDKLog.d("", "onCreate invoked");

        // 获取参数
        Intent intent = getIntent();
        if (intent != null) {            
            msgType = intent.getIntExtra("ipc_webview_msg_type", 0);
            observerId = intent.getIntExtra("webview_key_observer_id", -1);
            seqId = intent.getStringExtra("webview_key_seq_id");

            String ipcJsonMsg = intent.getStringExtra("ipc_webview_msg");
            handlerIPCMsg(msgType, ipcJsonMsg);
        } else {
            MSDKLog.d("", "Intent to WebViewIpcActivity is null");
        }
        
        // Runs on both branches, including a null Intent, so the activity always closes after one
        // pass.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MSDKLog.d("", "onDestroy invoked");
    }
}

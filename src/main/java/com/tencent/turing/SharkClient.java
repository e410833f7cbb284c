package com.tencent.turing;

import android.util.Log;

import com.tencent.turingsmi.sdk.ISharksCallBack;

/**
 * The engine's RPC client: starts TuringClient from the module context and sends each request
 * under its main command, which the server answers as the reply item's id.
 */
public class SharkClient {

    /**
     * @param server 1 for the release server, any other value for the test server
     */
    public void initialize(TuringEnvironment env, int server) {
        ClientConfig config = new ClientConfig(env.getJob().getTSConfig().getServerUrl());
        TuringClient.getInstance().init(env.getAppContext(), config, server != 1);
    }

    /**
     * Calls back with the client's result code first (0 when a reply arrived), then the sub command,
     * and the reply's return code and status when the reply is a ResultMessage.
     */
    public void sendRequest(final int mainCmd, final int subCmd, ProtoMessage req, ProtoMessage resp, final ISharksCallBack callBack) {
        TuringClient.getInstance().sendAsync(mainCmd, mainCmd, req, resp, new AsyncCallback() {
            @Override
            public void onResult(TuringResult result) {
                if (result.getCode() != 0) {
                    Log.w("TuringSMI", "[method: sendRequest ] cmd " + mainCmd + " : " + result.getCode(), result.getException());
                }
                ProtoMessage parsed = result.getParsed();
                ResultMessage reply = parsed instanceof ResultMessage ? (ResultMessage) parsed : null;
                callBack.onFinish(result.getCode(), subCmd, reply != null ? reply.retCode : result.getCode(),
                        reply != null ? reply.status : 0, parsed);
            }
        });
    }
}

/*
 * Result of a push operation. It adds a result type and notification text, keyed by JsonProp, to
 * the code and message fields inherited from MSDKRet.
 */
package com.syrotro.gcloud.msdk.api.push;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送返回
 */
public class MSDKPushRet extends MSDKRet {

	// 推送结果类型
	@JsonProp("type")
	public int type;

	// 通知内容
	@JsonProp("notification")
	public String notification;

	public MSDKPushRet() {
		super();
	}

	public MSDKPushRet(int retCode) {
		super(retCode);
	}

	/**
	 * Assigns retCode and thirdCode directly. No super call is written, so MSDKRet's no-argument
	 * constructor runs first, then these two fields are overwritten.
	 */
	public MSDKPushRet(int retCode, int thirdCode) {
		this.retCode = retCode;
		this.thirdCode = thirdCode;
	}

	public MSDKPushRet(String json) throws JSONException {
		super(json);
	}

	public MSDKPushRet(JSONObject json) throws JSONException {
		super(json);
	}

	@Override
	public String toString() {
		// Prints the inherited retCode, retMsg, thirdCode, thirdMsg and extraJson alongside type
		// and notification, unlike MSDKNoticeRet.toString.
		return "MSDKPushRet{" +
				"type=" + type +
				", retCode=" + retCode +
				", notification='" + notification + '\'' +
				", retMsg='" + retMsg + '\'' +
				", thirdCode=" + thirdCode +
				", thirdMsg='" + thirdMsg + '\'' +
				", extraJson='" + extraJson + '\'' +
				'}';
	}
}

/*
 * Result of a notice request. It extends MSDKRet with a request ID and a list of MSDKNoticeInfo,
 * whose element class JsonList names.
 */
package com.syrotro.gcloud.msdk.api.notice;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonList;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKNoticeRet extends MSDKRet {
	/**
	 * 请求ID
	 */
	@JsonProp("reqID")
	public String reqID;
	/**
	 * 公告详情列表
	 */
	@JsonList("MSDKNoticeInfo")
	@JsonProp("noticeInfoList")
	public ArrayList<MSDKNoticeInfo> noticeInfoList;

	public MSDKNoticeRet() {
		super();
	}

	/**
	 * Sets only the return code through MSDKRet, so reqID and noticeInfoList stay null.
	 */
	public MSDKNoticeRet(int retCode) {
		super(retCode);
	}

	public MSDKNoticeRet(String json) throws JSONException {
		super(json);
	}

	public MSDKNoticeRet(JSONObject json) throws JSONException {
		super(json);
	}

	@Override
	public String toString() {
		// Prints only reqID and the list, not the fields inherited from MSDKRet.
		return "MSDKNoticeRet{" +
				"reqID=" + reqID +
				", noticeInfoList=" + noticeInfoList +
				'}';
	}
}

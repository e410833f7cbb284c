/*
 * Holds a notice's text part: title, body and redirect address, each bound to its JSON key by
 * JsonProp. MSDKNoticeInfo holds one of these as textInfo.
 */
package com.syrotro.gcloud.msdk.api.notice;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKNoticeTextInfo extends JsonSerializable {

	/**
	 * 文本标题
	 */
	@JsonProp("noticeTitle")
	public String noticeTitle;

	/**
	 * 文本内容
	 */
	@JsonProp("noticeContent")
	public String noticeContent;

	/**
	 * 文本重定向地址
	 */
	@JsonProp("noticeRedirectUrl")
	public String noticeRedirectUrl;

	/**
	 * Without JSON, all three fields stay null.
	 */
	public MSDKNoticeTextInfo() {
		super();
	}

	public MSDKNoticeTextInfo(String json) throws JSONException {
		super(json);
	}

	/**
	 * Takes an already parsed object, for example one nested in a notice; a JSONException reaches
	 * the caller.
	 */
	public MSDKNoticeTextInfo(JSONObject json) throws JSONException {
		super(json);
	}

	@Override
	public String toString() {
		return "MSDKNoticeTextInfo{" +
				"noticeTitle='" + noticeTitle + '\'' +
				", noticeContent='" + noticeContent + '\'' +
				", noticeRedirectUrl='" + noticeRedirectUrl + '\'' +
				'}';
	}
}

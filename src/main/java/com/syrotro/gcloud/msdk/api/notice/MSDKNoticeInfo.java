/*
 * Describes one notice as public fields, each tagged by JsonProp with its JSON key. The
 * constructors that take JSON pass it to the JsonSerializable superclass. Nested data are the
 * picture list, whose element class is named by JsonList, and a single MSDKNoticeTextInfo. The
 * begin, end and update times are held as ints. toString prints every field for logging.
 */
package com.syrotro.gcloud.msdk.api.notice;

import com.syrotro.gcloud.msdk.tools.json.JsonList;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告信息
 */
public class MSDKNoticeInfo extends JsonSerializable {
	/**
	 * 公告ID
	 */
	@JsonProp("noticeID")
	public int noticeID;
	/**
	 * 公告类型
	 */
	@JsonProp("noticeType")
	public int noticeType;
	/**
	 * 公告分组
	 */
	@JsonProp("noticeGroup")
	public String noticeGroup;
	/**
	 * 公告开始时间
	 */
	@JsonProp("beginTime")
	public int beginTime;
	/**
	 * 公告结束时间
	 */
	@JsonProp("endTime")
	public int endTime;
	/**
	 * 公告上次修改时间
	 */
	@JsonProp("updateTime")
	public int updateTime;
	/**
	 * 排序号
	 */
	@JsonProp("order")
	public int order;
	/**
	 * 内容类型
	 */
	@JsonProp("contentType")
	public int contentType;
	/**
	 * 语言
	 */
	@JsonProp("language")
	public String language;
	/**
	 * 图片信息
	 */
	@JsonList("MSDKNoticePictureInfo")
	@JsonProp("picUrlList")
	public ArrayList<MSDKNoticePictureInfo> picUrlList;
	/**
	 * 文本信息
	 */
	@JsonProp("textInfo")
	public MSDKNoticeTextInfo textInfo;
	/**
	 * 网页地址
	 */
	@JsonProp("webUrl")
	public String webUrl;
	/**
	 * 扩展json串
	 */
	@JsonProp("extraJson")
	public String extraJson;

	/**
	 * Without JSON, the ints stay 0 and the strings, list and textInfo stay null.
	 */
	public MSDKNoticeInfo() {
		super();
	}

	/**
	 * A JSONException raised while reading the input is declared and reaches the caller.
	 */
	public MSDKNoticeInfo(String json) throws JSONException {
		super(json);
	}

	public MSDKNoticeInfo(JSONObject json) throws JSONException {
		super(json);
	}

	@Override
	public String toString() {
		// picUrlList is printed last, out of declaration order. Null fields print as "null".
		return "MSDKNoticeInfo{" +
				"noticeID=" + noticeID +
				", noticeType=" + noticeType +
				", noticeGroup='" + noticeGroup + '\'' +
				", beginTime=" + beginTime +
				", endTime=" + endTime +
				", updateTime=" + updateTime +
				", order=" + order +
				", contentType=" + contentType +
				", language='" + language + '\'' +
				", textInfo=" + textInfo +
				", webUrl='" + webUrl + '\'' +
				", extraJson='" + extraJson + '\'' +
				", picUrlList=" + picUrlList +
				'}';
	}
}

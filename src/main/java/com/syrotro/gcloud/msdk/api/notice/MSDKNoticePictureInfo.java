/*
 * Holds one notice picture's URL, hash, title, size and screen direction as JsonProp-keyed fields.
 * MSDKNoticeInfo keeps a list of these under picUrlList. Every field is a string except screenDir,
 * an int.
 */
package com.syrotro.gcloud.msdk.api.notice;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKNoticePictureInfo extends JsonSerializable {
	/**
	 * 图片url
	 */
	@JsonProp("noticePicUrl")
	public String noticePicUrl;
	/**
	 * 图片hashcode
	 */
	@JsonProp("noticePicHashcode")
	public String noticePicHashcode;

	/**
	 * 图片标题
	 */
	@JsonProp("noticePicTitle")
	public String noticePicTitle;

	/**
	 * 图片size
	 */
	@JsonProp("noticePicSize")
	public String noticePicSize;
	/**
	 * 横竖屏
	 */
	@JsonProp("screenDir")
	public int screenDir;

	/**
	 * Without JSON, the strings stay null and screenDir stays 0.
	 */
	public MSDKNoticePictureInfo() {
		super();
	}

	/**
	 * The JSON is passed to the superclass; a JSONException reaches the caller.
	 */
	public MSDKNoticePictureInfo(String json) throws JSONException {
		super(json);
	}

	public MSDKNoticePictureInfo(JSONObject json) throws JSONException {
		super(json);
	}

	@Override
	public String toString() {
		return "MSDKNoticePictureInfo{" +
				"noticePicUrl='" + noticePicUrl + '\'' +
				", noticePicHashcode='" + noticePicHashcode + '\'' +
				", noticePicTitle='" + noticePicTitle + '\'' +
				", noticePicSize='" + noticePicSize + '\'' +
				", screenDir=" + screenDir +
				'}';
	}
}

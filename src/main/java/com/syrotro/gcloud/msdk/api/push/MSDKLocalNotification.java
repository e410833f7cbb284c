/*
 * Describes a local notification as public fields keyed by JsonProp. Type, action, icon, lights,
 * ring, vibrate, style and importance are int codes, builderID is a long, and the content,
 * targets, date, hour, minute and sound are strings. MSDKPluginPush.addLocalNotification builds
 * one from the caller's JSON through the String constructor. It then hands the object to the
 * platform's PushInterface.
 */
package com.syrotro.gcloud.msdk.api.push;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKLocalNotification extends JsonSerializable {

	// 本地通知类型
	@JsonProp("type")
	public int type;

	// 本地通知创建动作
	@JsonProp("actionType")
	public int actionType;

	// 本地通知图标类型
	@JsonProp("iconType")
	public int iconType;

	// 呼吸灯
	@JsonProp("lights")
	public int lights;

	// 铃声提示
	@JsonProp("ring")
	public int ring;

	// 震动提示
	@JsonProp("vibrate")
	public int vibrate;

	// 样式
	@JsonProp("styleID")
	public int styleID;

	// 构造builder
	@JsonProp("builderID")
	public long builderID;

	// 弹框内容
	@JsonProp("content")
	public String content;

	// 自定义通知
	@JsonProp("customContent")
	public String customContent;

	// 点击通知以后打开的Activity
	@JsonProp("activity")
	public String activity;

	// 点击通知以后打开链接地址
	@JsonProp("packageDownloadUrl")
	public String packageDownloadUrl;

	// 点击通知以后打开的包名
	@JsonProp("packageName")
	public String packageName;

	// 通知图标
	@JsonProp("iconRes")
	public String iconRes;

	// 日
	@JsonProp("date")
	public String date;

	// 小时
	@JsonProp("hour")
	public String hour;

	// 自定义的intent
	@JsonProp("intent")
	public String intent;

	// 分钟
	@JsonProp("min")
	public String min;

	// 通知栏标题
	@JsonProp("title")
	public String title;

	// 点击通知后打开网页
	@JsonProp("url")
	public String url;

	// 通知声音
	@JsonProp("ringRaw")
	public String ringRaw;

	// 小图标
	@JsonProp("smallIcon")
	public String smallIcon;

	// 通知的类别
	@JsonProp("category")
	public String category;

	// 通知的重要度
	@JsonProp("importance")
	public int importance;

	/**
	 * Without JSON, the ints and builderID stay 0 and every string stays null.
	 */
	public MSDKLocalNotification() {
		super();
	}

	/**
	 * A JSONException here reaches the caller. MSDKPluginPush.addLocalNotification parses first,
	 * so bad JSON fails before any plugin is looked up.
	 */
	public MSDKLocalNotification(String json) throws JSONException {
		super(json);
	}

	public MSDKLocalNotification(JSONObject json) throws JSONException {
		super(json);
	}

	@Override
	public String toString() {
		// Lists the fields in declaration order. importance is printed inside quotes, unlike the
		// other int fields.
		return "MSDKLocalNotification{" +
				"type=" + type +
				", actionType=" + actionType +
				", iconType=" + iconType +
				", lights=" + lights +
				", ring=" + ring +
				", vibrate=" + vibrate +
				", styleID=" + styleID +
				", builderID=" + builderID +
				", content='" + content + '\'' +
				", customContent='" + customContent + '\'' +
				", activity='" + activity + '\'' +
				", packageDownloadUrl='" + packageDownloadUrl + '\'' +
				", packageName='" + packageName + '\'' +
				", iconRes='" + iconRes + '\'' +
				", date='" + date + '\'' +
				", hour='" + hour + '\'' +
				", intent='" + intent + '\'' +
				", min='" + min + '\'' +
				", title='" + title + '\'' +
				", url='" + url + '\'' +
				", ringRaw='" + ringRaw + '\'' +
				", smallIcon='" + smallIcon + '\'' +
				", category='" + category + '\'' +
				", importance='" + importance + '\'' +
				'}';
	}
}

/*
 * Fetches the current login state synchronously from the script VM and parses the JSON reply into
 * an MSDKLoginRet.
 */
package com.syrotro.gcloud.msdk.api.login;

import com.syrotro.gcloud.msdk.api.message.JSMessageModel;
import com.syrotro.gcloud.msdk.api.message.MSDKArgument;
import com.syrotro.gcloud.msdk.api.message.MSDKArgumentType;
import com.syrotro.gcloud.msdk.api.message.MSDKMessageModel;
import com.syrotro.gcloud.msdk.pelronix.core.vm.MSDKScriptVMManager;

import java.util.ArrayList;

import org.json.JSONException;

public class MSDKLoginHelper {
	//获取登录态
	public static MSDKLoginRet getLoginRet(){
		// The inner message targets module "login", method "getLoginRet", with no arguments and an
		// object return type, and it is wrapped in an envelope addressed to "game".
		JSMessageModel jsMessageModel = new JSMessageModel("","game",new MSDKMessageModel("login","getLoginRet",new ArrayList<MSDKArgument>(),MSDKArgumentType.MSDKArgumentType_OBJECT).toJsonString());


		String result = MSDKScriptVMManager.sendSyncMessage(jsMessageModel.toJsonString());

		MSDKLoginRet retObject;

		// If parsing fails, a default-constructed MSDKLoginRet is returned, so callers always get
		// a non-null object.
		try {
			retObject = new MSDKLoginRet(result);
		} catch (JSONException e) {
			e.printStackTrace();
			retObject = new MSDKLoginRet();
		}

		return retObject;
	}
}

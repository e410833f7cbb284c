package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;

import java.util.HashMap;

/**
 * A command of the local task API. Both methods give an ErrorCode key; SUCCESS from
 * exceuteLocalTask means started, the result follows through the callback.
 */
public interface ILocalTask {
    int checkParam(HashMap<String, String> param);

    int exceuteLocalTask(LocalTaskParam param, String uuid, VmpCallback callback);
}

/*
 * Starts and stops long-running monitors for the MONITOR task type. executeTask checks the monitor
 * switch and then the command's entry in the monitor function list, and either failing check
 * returns ERROR_CONFIG_FUNC_CLOSE before any cloud report. ICMP and PING drive NetLatencyMonitor
 * and UDP drives UdpMonitor, both through their getInstance singletons, so a stop ends whatever an
 * earlier start began. The int code is mapped through ErrorCode.getByCode and reported to the
 * cloud before it is returned.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.Locale;

public class LocalTaskMonitorExecutor extends LocalTaskBaseExecutor {

    public LocalTaskMonitorExecutor(LocalTaskParam localParam, String uuid, VmpCallback callback) {
        super(localParam, uuid, callback);
    }

    @Override
    public LocalTaskResult executeTask() {
        int invokeCode;
        if (!TransceiverManager.getInstance().getControlConfig().getLocalMonitorAvailable()) {
            LogUtil.i("TGPATask", "localMonitorApi 功能未打开");
            return new LocalTaskResult(ErrorCode.ERROR_CONFIG_FUNC_CLOSE, "config func is closed");
        }
        LocalTaskCMD cmd = mLocalParam.taskCMD;
        if (!TransceiverManager.getInstance().getControlConfig().getLocalMonitorFuncList().contains(cmd.getCMD())) {
            LogUtil.i("TGPATask", String.format("localMonitorApi %s 功能未打开", cmd.getCMD()));
            return new LocalTaskResult(ErrorCode.ERROR_CONFIG_FUNC_CLOSE, "config is ok, but this func is closed");
        }

        switch (cmd) {
            case ICMP:
            case PING:
                String action = mLocalParam.action;
                // Matched case-insensitively; a null action throws, and LocalTaskFactory catches
                // that as FAILED.
                if (action.compareToIgnoreCase("start") == 0) {
                    invokeCode = NetLatencyMonitor.getInstance().start(mLocalParam, mVmpCallback);
                } else if (action.compareToIgnoreCase("stop") == 0) {
                    NetLatencyMonitor.getInstance().stop();
                    // stop returns nothing here, so a fixed 0 is used as the code.
                    invokeCode = 0;
                } else {
                    invokeCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                }
                break;

            case UDP:
                String action2 = mLocalParam.action;
                if (action2.compareToIgnoreCase("start") == 0) {
                    invokeCode = UdpMonitor.getInstance().start(mLocalParam, mVmpCallback);
                } else if (action2.compareToIgnoreCase("stop") == 0) {
                    UdpMonitor.getInstance().stop();
                    invokeCode = 0;
                } else {
                    invokeCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                }
                break;

            // A command that passed the function list but has no monitor here is still rejected as
            // invalid.
            default:
                invokeCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                break;
        }
        LocalTaskResult localTaskResult = new LocalTaskResult(ErrorCode.getByCode(invokeCode), String.format(Locale.ENGLISH, "invokeCode is %d", invokeCode));
        reportTaskExecuteResult2Cloud(localTaskResult);
        return localTaskResult;
    }
}

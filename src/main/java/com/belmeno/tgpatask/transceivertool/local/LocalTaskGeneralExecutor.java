/*
 * Runs one-shot local tasks for the TASK type. executeTask sends the three TAPD commands to
 * executeTapdTask and every other command to executeLocalTask. Both first check switches in the
 * control config and return ERROR_CONFIG_FUNC_CLOSE without running anything if a switch is off.
 * Each task class returns an int code that is mapped through ErrorCode.getByCode; only
 * executeLocalTask then reports the result to the cloud, and only once its checks pass.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;

import java.util.Locale;

public class LocalTaskGeneralExecutor extends LocalTaskBaseExecutor {

    public LocalTaskGeneralExecutor(LocalTaskParam localParam, String uuid, VmpCallback callback) {
        super(localParam, uuid, callback);
    }

    public LocalTaskResult executeLocalTask(LocalTaskCMD cmd) {
        int invokeCode;
        if (!TransceiverManager.getInstance().getControlConfig().getLocalTaskAvailable()) {
            return new LocalTaskResult(ErrorCode.ERROR_CONFIG_FUNC_CLOSE, "localTaskApi config func is closed!");
        }
        // The command's string must appear in the configured function list; for example, a DNS
        // request with the list lacking the DNS command string is refused, and the full list is
        // put in the message.
        if (!TransceiverManager.getInstance().getControlConfig().getLocalTaskFuncList().contains(cmd.getCMD())) {
            return new LocalTaskResult(ErrorCode.ERROR_CONFIG_FUNC_CLOSE, String.format("localTaskApi %s 功能未打开 , all fuc: %s", cmd.getCMD(), TransceiverManager.getInstance().getControlConfig().getLocalTaskFuncList().toString()));
        }
        // A new task object is made per request; some of them, such as LocalDns, return once their
        // work is queued, so the code here reflects the start and not the final result.
        switch (cmd) {
            case COUTOMEPIPE:
                CustomPipe customPipe = new CustomPipe();
                invokeCode = customPipe.exceuteLocalTask(mLocalParam, mUuid, mVmpCallback);
                break;

            // PING and ICMP both run the same ICMP detector.
            case PING:
            case ICMP:
                IcmpDetect icmp = new IcmpDetect();
                invokeCode = icmp.exceuteLocalTask(mLocalParam, mUuid, mVmpCallback);
                break;

            case UDP:
                UdpDetect udp = new UdpDetect();
                invokeCode = udp.exceuteLocalTask(mLocalParam, mUuid, mVmpCallback);
                break;

            case DNS:
                LocalDns dns = new LocalDns();
                invokeCode = dns.exceuteLocalTask(mLocalParam, mUuid, mVmpCallback);
                break;

            case LOG:
                UploadFile upload = new UploadFile();
                invokeCode = upload.exceuteLocalTask(mLocalParam, mUuid, mVmpCallback);
                break;

            case QOS:
                // The action is matched case-insensitively, so "START" also starts; any other
                // value is invalid, and a null action throws, which LocalTaskFactory turns into a
                // FAILED result.
                String action = mLocalParam.action;
                if (action.compareToIgnoreCase("start") == 0) {
                    invokeCode = QosService.getInstance().startQosApp(mLocalParam);
                } else if (action.compareToIgnoreCase("stop") == 0) {
                    invokeCode = QosService.getInstance().stopQosApp(mLocalParam);
                } else {
                    invokeCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                }
                break;

            default:
                invokeCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                break;
        }
        // The message keeps the raw code even when getByCode maps it to an enum value.
        LocalTaskResult res = new LocalTaskResult(ErrorCode.getByCode(invokeCode), String.format(Locale.ENGLISH, "invokeCode is %d", invokeCode));
        reportTaskExecuteResult2Cloud(res);
        return res;
    }

    /**
     * Unlike executeLocalTask there is no per-command list check here, and the result is returned
     * without a cloud report.
     */
    public LocalTaskResult executeTapdTask(LocalTaskCMD cmd) {
        int invokeCode;
        if (!TransceiverManager.getInstance().getControlConfig().getLocalTapdAvailable()) {
            return new LocalTaskResult(ErrorCode.ERROR_CONFIG_FUNC_CLOSE, "localTapdApi config func is closed!");
        }
        switch (cmd) {
            case TAPDTEMP:
                QueryTapdTemp queryTapdTemp = new QueryTapdTemp();
                invokeCode = queryTapdTemp.exceuteLocalTask(mLocalParam, mUuid, mVmpCallback);
                break;

            case TAPDOPTION:
                QueryTapdOption queryTapdOption = new QueryTapdOption();
                invokeCode = queryTapdOption.exceuteLocalTask(mLocalParam, mUuid, mVmpCallback);
                break;

            case TAPD:
                UploadTapdFile uploadTapdFile = new UploadTapdFile();
                invokeCode = uploadTapdFile.exceuteLocalTask(mLocalParam, mUuid, mVmpCallback);
                break;

            default:
                invokeCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                break;
        }
        return new LocalTaskResult(ErrorCode.getByCode(invokeCode), String.format(Locale.ENGLISH, "invokeCode is %d", invokeCode));
    }

    @Override
    public LocalTaskResult executeTask() {
        LocalTaskCMD cmd = mLocalParam.taskCMD;
        // These three commands are gated only by the TAPD switch, not by the local task switch or
        // function list.
        if (cmd == LocalTaskCMD.TAPD || cmd == LocalTaskCMD.TAPDOPTION || cmd == LocalTaskCMD.TAPDTEMP){
            return executeTapdTask(cmd);
        }
        return executeLocalTask(cmd);
    }
}

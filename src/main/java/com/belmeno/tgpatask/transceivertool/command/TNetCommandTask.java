package com.belmeno.tgpatask.transceivertool.command;

import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.HashMap;
import java.util.Locale;

public abstract class TNetCommandTask {
    public final String tag = "TGPATask_Task";
    public int status = TaskStatus.TODO.getKey();
    public long taskID = 0;
    public String name = "";
    public String type = "";
    public HashMap<String, String> data = null;
    public HashMap<String, String> result = null;
    public int executeCount = 0;
    public int errorCode = ErrorCode.SUCCESS.getKey();
    public String taskScene = "";

    public abstract void executeTask();

    public abstract boolean checkParamValid();

    /**
     * A second call while the task is still DOING flips it to REDO instead of failing. Any other
     * status, such as DONE, FAILED or UPLOAD, marks the task FAILED with ERROR_STATUS_UNSUPPORT
     * and returns false.
     */
    public boolean checkState() {
        if (this.status == TaskStatus.TODO.getKey() || this.status == TaskStatus.REDO.getKey())
            this.status = TaskStatus.DOING.getKey();
        else if (this.status == TaskStatus.DOING.getKey())
            this.status = TaskStatus.REDO.getKey();
        else {
            LogUtil.e(tag,
                    String.format(Locale.ENGLISH, "TaskId=%d current status %d can not execute here,so this task is discarded!", this.taskID, this.status));
            this.status = TaskStatus.FAILED.getKey();
            this.errorCode = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
            return false;
        }
        return true;
    }

    public boolean checkExecuteNum() {
        // The counter rises before the test, so the first three calls pass and the fourth returns
        // false with DISCARD and ERROR_TASK_OVER_MAXIMUM.
        executeCount++;
        if (executeCount > 3) {
            LogUtil.e(tag,
                    String.format(Locale.ENGLISH, "TaskId=%d Discard: it has run 3 times", this.taskID));
            this.status = TaskStatus.DISCARD.getKey();
            this.errorCode = ErrorCode.ERROR_TASK_OVER_MAXIMUM.getKey();
            return false;
        }
        return true;
    }

    public boolean checkPramaResult() {
        if (!checkParamValid()) {
            LogUtil.e(tag,
                    String.format(Locale.ENGLISH, "TaskId=%d Failed: checkParamValid false", this.taskID));
            this.status = TaskStatus.FAILED.getKey();
            this.errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            return false;
        }
        return true;
    }

    /**
     * Once a result is reported the status becomes UPLOAD, so calling again without a status
     * change returns early and does not report twice.
     */
    public void reportResult() {
        LogUtil.i(tag, "report status=" + this.status);
        if (this.status == TaskStatus.UPLOAD.getKey() ||
                this.status == TaskStatus.REDO.getKey() ||
                this.status == TaskStatus.DOING.getKey() ||
                this.status == TaskStatus.TODO.getKey())
            return;
        ReportBase.report(type, result);
        this.status = TaskStatus.UPLOAD.getKey();
    }
}

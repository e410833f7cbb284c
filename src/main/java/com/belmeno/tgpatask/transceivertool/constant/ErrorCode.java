package com.belmeno.tgpatask.transceivertool.constant;

/**
 * Result codes of tasks, local tasks and detections. SUCCESS is 0. The raw codes that
 * NetLatencyMonitor returns map to ERROR_PARAM_TASK_INVALID (1), ERROR_TASK_OVER_MAXIMUM (2) and
 * NO_CALLBACK (-1).
 */
public enum ErrorCode {
    SUCCESS(0),
    ERROR_PARAM_TASK_INVALID(1),
    ERROR_TASK_OVER_MAXIMUM(2),
    NO_CALLBACK(-1),
    FAILED(-2),
    ERROR_PARAM_REQ_INVALID(3),
    ERROR_CONFIG_FUNC_CLOSE(4),
    ERROR_CONFIG_PARAM_INVALID(5),
    ERROR_DATA_INIT_INVALID(6),
    ERROR_DATA_INIT_PARSE(7),
    ERROR_DATA_DNS_PARSE(8),
    ERROR_HTTP_RESP_NULL(9),
    ERROR_HTTP_RESP_ERROR(10),
    ERROR_HTTP_RESP_INVALID(11),
    ERROR_HTTP_TIMEOUT(12),
    ERROR_HTTP_UPLOAD_TIMEOUT(13),
    ERROR_AUTH_COS(14),
    ERROR_IP_NOT_IN_WHITELIST(15),
    ERROR_NETENV_UNSUPPORT(16),
    ERROR_NETSTACK_UNSUPPORT(17),
    ERROR_PRIVATE_FILE(18),
    ERROR_PROCESS_EXECUTE_READ(19),
    ERROR_PROCESS_EXECUTE_TIMEOUT(20),
    ERROR_REPORTER_EXE_FAIL(21),
    ERROR_REPORTER_METHOD_UNSUPPORT(22),
    ERROR_REPORTER_UNAVAIL(23),
    ERROR_STATUS_UNSUPPORT(24),
    ERROR_SYSTEM_COMPRESS(25),
    ERROR_SYSTEM_FILELIST_EMPTY(26),
    ERROR_SYSTEM_FILE_SIZE(27),
    ERROR_SYSTEM_IO(28),
    ERROR_SYSTEM_NO_FILE(29),
    ERROR_TASK_FAIL_UNKNOWN(30);

    private final int key;

    ErrorCode(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public String getKeyStr() {
        return String.valueOf(key);
    }

    /**
     * An unknown code gives FAILED.
     */
    public static ErrorCode getByCode(int code) {
        for (ErrorCode errorCode : values()) {
            if (errorCode.key == code) {
                return errorCode;
            }
        }
        return FAILED;
    }
}

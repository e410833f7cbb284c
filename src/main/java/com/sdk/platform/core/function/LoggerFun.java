package com.sdk.platform.core.function;

public interface LoggerFun {

    /**
     * Cap on the logger folder: 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    long MAX_SIZE = 10 * 1024 * 1024;

    /**
     * write logger
     *
     * @param level  debug info warn error
     * @param marker key words
     * @param log    log message
     */
    void logger(String level, String marker, String log);

}

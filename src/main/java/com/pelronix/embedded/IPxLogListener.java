package com.pelronix.embedded;

public interface IPxLogListener {
    void LogOutPut(EPxLogGroupType group, EPxLogLevelType level, String message);
}

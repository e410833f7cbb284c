package com.pelronix.embedded.Native;

import com.pelronix.embedded.EPxLogGroupType;
import com.pelronix.embedded.EPxLogLevelType;

import java.io.IOException;

/**
 * What native code asks of the Java side as a whole: log output and asset loading.
 */
public interface IPxNativeEmbedListener {
    boolean OnJniLog(EPxLogGroupType logGroupType, EPxLogLevelType logLevelType, String strText) throws IOException;

    boolean StartLoadFile(int nFileId, String strFileName, int nRsv, IPxNativeFileLoadListener listener) throws IOException;

    boolean StopLoadFile(int nFileId, String strFileName, int nRsv) throws IOException;
}

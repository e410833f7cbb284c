package com.pelronix.embedded.Native;

public interface IPxNativeFileLoadListener {
    int OnLoadedCall(int nFileId, String strFileName, int nResult, byte[] bufResult) throws Exception;
}

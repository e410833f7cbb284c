package com.pelronix.entrylite;

// receives the response to an OpenUrl request
public interface IPxEntryLiteListener {
    void OnResult(int requestId, String msg);
}

package com.pelronix.embedded.SubView;

public interface IPxRegisterFontListener {
    void OnRegisterCall(boolean bResult);
}

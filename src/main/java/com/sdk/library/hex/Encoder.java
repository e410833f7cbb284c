package com.sdk.library.hex;

public interface Encoder {
    Object encode(Object pObject) throws EncoderException;
}

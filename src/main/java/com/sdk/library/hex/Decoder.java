package com.sdk.library.hex;

public interface Decoder {
    Object decode(Object pObject) throws DecoderException;
}

package com.sdk.library.hex;

public interface BinaryEncoder extends Encoder {
    byte[] encode(byte[] object) throws EncoderException;
}

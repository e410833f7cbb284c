package com.sdk.library.hex;

public interface BinaryDecoder extends Decoder {
    byte[] decode(byte[] encoded) throws DecoderException;
}

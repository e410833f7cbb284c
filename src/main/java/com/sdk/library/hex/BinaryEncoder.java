/*
 * Contract for encoders that map a byte array to its encoded bytes, failing with EncoderException.
 */
package com.sdk.library.hex;

import org.apache.commons.codec.EncoderException;

public interface BinaryEncoder extends Encoder {
    byte[] encode(byte[] object) throws EncoderException;
}

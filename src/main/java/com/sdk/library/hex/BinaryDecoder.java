/*
 * Contract for decoders that turn encoded bytes back into raw bytes, failing with
 * DecoderException.
 */
package com.sdk.library.hex;

import org.apache.commons.codec.DecoderException;

public interface BinaryDecoder extends Decoder {
    byte[] decode(byte[] encoded) throws DecoderException;
}

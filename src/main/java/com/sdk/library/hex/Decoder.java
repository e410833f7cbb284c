/*
 * Generic decoding contract over untyped objects; the byte-array decoder interface extends it.
 */
package com.sdk.library.hex;

import org.apache.commons.codec.DecoderException;

public interface Decoder {
    Object decode(Object pObject) throws DecoderException;
}

/*
 * Generic encoding contract over untyped objects; the byte-array encoder interface extends it.
 */
package com.sdk.library.hex;

import org.apache.commons.codec.EncoderException;

public interface Encoder {
    Object encode(Object pObject) throws EncoderException;
}

package com.pelronix.embedded.SubView;

/**
 * Byte order of one 4-byte pixel in raw image data.
 */
public enum EPxPixelFormat {
    EPxPixelFormatRGBA,
    EPxPixelFormatBGRA
}

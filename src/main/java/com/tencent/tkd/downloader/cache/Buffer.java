package com.tencent.tkd.downloader.cache;

/**
 * A reusable read buffer: data holds length bytes from offset; position is how far they are used.
 */
public final class Buffer {
    public final byte[] data = new byte[16 * 1024];
    public int offset;
    public int position;
    public int length;

    public void clear() {
        offset = 0;
        position = 0;
        length = 0;
    }
}

package com.tencent.tkd.downloader.cache;

public interface BufferPool {
    Buffer2 acquire(int id);

    void release(int id);
}

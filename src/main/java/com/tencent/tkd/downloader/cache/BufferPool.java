package com.tencent.tkd.downloader.cache;

public interface BufferPool {
    Buffer acquire(int id);

    void release(int id);
}

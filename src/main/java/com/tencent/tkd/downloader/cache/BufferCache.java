package com.tencent.tkd.downloader.cache;

import android.util.SparseArray;

import com.tencent.tkd.downloader.utils.Logger;

import java.util.LinkedList;

/**
 * 缓存池
 *
 */
public final class BufferCache implements BufferPool{
	/**
	 * Every Buffer sits in exactly one of these: the free list waiting for reuse, or the active
	 * map under the id that acquired it.
	 */
	private LinkedList<Buffer> freeBuffers = new LinkedList<Buffer>();
	private SparseArray<Buffer> activeBuffers = new SparseArray<Buffer>();

	@Override
	public final Buffer acquire(int id) {
		synchronized(this) {
			Buffer buffer;

			// Acquiring an id that is already active returns that same buffer, reset, not a second
			// one.
			buffer = activeBuffers.get(id);
			if(buffer == null) {
				buffer = freeBuffers.pollFirst();
				if (buffer == null) {
					Logger.debug("TKD_DOWN::DownloadCache", "[CREATE] newBuffer");
					buffer = new Buffer();
				}
				activeBuffers.put(id, buffer);
			}

			buffer.clear();
			buffer.offset = 0;
			buffer.position = 0;
			buffer.length = 0;
			Logger.debug("TKD_DOWN::DownloadCache", "requireBuffer ... ");
			return buffer;
		}

	}

	@Override
	public final void release(int id) {
		synchronized(this)
		{
			// Unknown or already released ids are ignored, so a double release cannot put one
			// buffer on the free list twice.
			Buffer buffer = activeBuffers.get(id);
			if(buffer != null)
			{
				activeBuffers.remove(id);
				buffer.clear();
				freeBuffers.addLast(buffer);
			}
		}
	}
}

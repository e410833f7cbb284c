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
	 * Every Buffer2 sits in exactly one of these: the free list waiting for reuse, or the active
	 * map under the id that acquired it.
	 */
	private LinkedList<Buffer2> freeBuffers = new LinkedList<Buffer2>();
	private SparseArray<Buffer2> activeBuffers = new SparseArray<Buffer2>();

	@Override
	public final Buffer2 acquire(int id) {
		synchronized(this) {
			Buffer2 buffer2;

			// Acquiring an id that is already active returns that same buffer, reset, not a second
			// one.
			buffer2 = activeBuffers.get(id);
			if(buffer2 == null) {
				buffer2 = freeBuffers.pollFirst();
				if (buffer2 == null) {
					Logger.debug("TKD_DOWN::DownloadCache", "[CREATE] newBuffer");
					buffer2 = new Buffer2();
				}
				activeBuffers.put(id, buffer2);
			}

			buffer2.clear();
			buffer2.offset = 0;
			buffer2.position = 0;
			buffer2.length = 0;
			Logger.debug("TKD_DOWN::DownloadCache", "requireBuffer ... ");
			return buffer2;
		}

	}

	@Override
	public final void release(int id) {
		synchronized(this)
		{
			// Unknown or already released ids are ignored, so a double release cannot put one
			// buffer on the free list twice.
			Buffer2 buffer2 = activeBuffers.get(id);
			if(buffer2 != null)
			{
				activeBuffers.remove(id);
				buffer2.clear();
				freeBuffers.addLast(buffer2);
			}
		}
	}
}

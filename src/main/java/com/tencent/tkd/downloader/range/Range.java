/*
 * Holds one inclusive byte segment [start, end] of a download, together with its segment index and
 * the thread bound to it.
 */
package com.tencent.tkd.downloader.range;

/**
 * 下载的Range，[start,end] 全部包括
 *
 */
public final class Range {
	/**
	 * 当前分段的ID
	 */
	private int index;
	/**
	 * 分段下载绑定的ThreadId
	 */
	public int threadId;
	/**
	 * 下载开始位置
	 */
    public long start;
	/**
	 * 下载结束位置
	 * 分段的结束是含在该区间的
	 */
    public long end;
    
    public Range(int index, int threadId, long start, long end) {
    	this.index = index;
    	this.threadId = threadId;
    	this.start = start;
    	this.end = end;
    }
    
    /**
     * 区间长度，两端都包括
     */
    public final long getLength() {
        // Both ends count, so start 0 and end 1023 give a length of 1024.
        return (end - start + 1);
    }

	@Override
	public final boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Range range = (Range) o;

		if (index != range.index) return false;
		if (threadId != range.threadId) return false;
		if (end != range.end) return false;
		return start == range.start;

	}
	
	@Override
	public final int hashCode() {
		// Hashes the same four fields that equals compares, folding the high and low halves of
		// each long, so equal ranges hash alike.
		int result = index;
		result = 31 * result + threadId;
		result = 31 * result + (int) (end ^ (end >>> 32));
		result = 31 * result + (int) (start ^ (start >>> 32));
		return result;
	}

	@Override
	public final String toString() {
		// Prints start, end and length, for example "[0-1023,1024]".
		return String.format("[%s-%s,%s]", start, end, getLength());
	}
}

/*
 * Allocates direct byte buffers; when allocation throws OutOfMemoryError it prints the error,
 * requests garbage collection and returns null.
 */
package com.ellaza.android.maps.util;

import java.nio.ByteBuffer;

public class BufferAllocator {

	public static ByteBuffer allocateDirectBuffer(int capacity) {
		ByteBuffer buffer = null;
		try {
			buffer = ByteBuffer.allocateDirect(capacity);
		} catch(OutOfMemoryError oom) {
			oom.printStackTrace();
			System.gc();
		}
		return buffer;
	}
}

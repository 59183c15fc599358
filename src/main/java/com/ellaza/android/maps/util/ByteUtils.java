/*
 * Decodes four bytes starting at pos as a big-endian int, with the first byte most significant.
 */
package com.ellaza.android.maps.util;

public class ByteUtils {
	public static int readInt(byte[] data,int pos) {
		return ((data[pos] & 0xFF) << 24)
				+ ((data[pos+1] & 0xFF) << 16)
				+ ((data[pos+2] & 0xFF) << 8)
				+ (data[pos+3] & 0xFF);
	}
}

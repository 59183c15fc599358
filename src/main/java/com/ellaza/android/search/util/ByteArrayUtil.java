/*
 * Stateless helpers converting between ints and byte arrays in both byte orders. to4bytes,
 * to2bytes, byte2Int, toInt(byte[]) and bytes2Int with bstype 0 use little-endian order; both
 * toInt(bytes, offset…) overloads and other bstype values use big-endian. Also packs and splits
 * nibbles, and turns a delta-coded point buffer into a latitude,longitude string.
 */
package com.ellaza.android.search.util;

import android.graphics.Point;

public class ByteArrayUtil {
	/**
	 * Little-endian: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}. The byte cast keeps only the low 8
	 * bits after each shift.
	 */
	public static byte[] to4bytes(int num) {
		byte[] b = new byte[4];
		b[0] = (byte) (num & 0xFF);
		b[1] = (byte) ((num & 0xFF00) >> 8);
		b[2] = (byte) ((num & 0xFF0000) >> 16);
		b[3] = (byte) ((num & 0xFF000000) >> 24);
		return b;
	}

	/**
	 * Keeps only the low 16 bits, least significant byte first.
	 */
	public static byte[] to2bytes(int num) {
		byte[] b = new byte[2];
		b[0] = (byte) (num & 0xFF);
		b[1] = (byte) ((num & 0xFF00) >> 8);
		return b;
	}

	/**
	 * Sign-extends arrays shorter than four bytes from their last, most significant byte. Example:
	 * {0xFE} becomes {FE, FF, FF, FF}, which is -2. An empty array throws, because res[-1] is
	 * read.
	 */
	public static int byte2Int(byte[] res) {
		int len = res.length;
		if (len >= 4) {
			return toInt(res);
		}
		byte[] tmps = new byte[4];
		int i = len;
		if (res[i - 1] < 0) {
			for (i = len; i < 4; i++) {
				tmps[i] = (byte) 0xff;
			}
		} else {
			for (i = len; i < 4; i++) {
				tmps[i] = 0;
			}
		}
		for (i = 0; i < len; i++) {
			tmps[i] = res[i];
		}
		return toInt(tmps);
	}

	/**
	 * Sums each byte shifted by 8·i, least significant first.
	 */
	public static int toInt(byte[] bRefArr) {
		int iOutcome = 0;
		int len = bRefArr.length;
		for (int i = 0; i < len; i++) {
			byte bLoop = bRefArr[i];
			iOutcome += (bLoop & 0xFF) << (i * 8);
		}
		return iOutcome;
	}

	/**
	 * lValue is ORed in unmasked, so it must stay within 0..15 or it overwrites the high nibble.
	 * Example: (3, 5) gives 0x35.
	 */
	public static byte bit2Byte(int hValue, int lValue) {
		return (byte) ((hValue << 4) | lValue);
	}

	/**
	 * The -1 defaults are always overwritten. 0x35 gives {3, 5}; the & 0xff prevents sign bits
	 * from entering the high nibble.
	 */
	public static int[] byteTo2Int(byte res) {
		int[] reInts = new int[] { -1, -1 };
		reInts[0] = (res & 0xff) >> 4;
		reInts[1] = res & 0x0f;
		return reInts;
	}

	/**
	 * Example: bytes {0x01, 0x02}, len 2 give 0x0201 = 513 when bstype is 0, and 0x0102 = 258 for
	 * any other bstype.
	 */
	public static int bytes2Int(byte[] bytes, int offset, int len, int bstype) {
		int value = 0;
		if (bstype == 0) {
			for (int i = len - 1; i >= 0; i--) {
				int shift = i * 8;
				int b = bytes[offset + i] & 0x000000FF;
				value |= b << shift;
			}
		} else {
			for (int i = len - 1; i >= 0; i--) {
				int b = bytes[offset + i] & 0x000000FF;
				b = b << ((len - 1 - i) * 8);
				value |= b;
			}
		}
		return value;
	}

	/**
	 * 指定长度的，十六进制字节组转成十进制int整型
	 * 
	 * @param bytes
	 * @param offset
	 * @param iLen
	 * @return
	 */
	public static int toInt(byte[] bytes, int offset, int iLen) {
		// Big-endian for lengths 2, 3 and 4; any other iLen reads just the single byte at offset.
		return (iLen == 2) ? (((bytes[offset] & 0xFF) << 8) + ((bytes[offset + 1] & 0xFF)))
						: (iLen == 3) ? (((bytes[offset] & 0xFF) << 16) + ((bytes[offset + 1] & 0xFF) << 8) 
								+ ((bytes[offset + 2] & 0xFF)))
								: (iLen == 4) ? (((bytes[offset] & 0xFF) << 24) + ((bytes[offset + 1] & 0xFF) << 16) 
										+ (((bytes[offset + 2] & 0xFF) << 8) + (bytes[offset + 3] & 0xFF)))
						: (bytes[offset] & 0xFF);
	}

	public static int toInt(byte[] bytes, int offset) {
		// Reads four bytes big-endian starting at offset.
		return (((bytes[offset] & 0xFF) << 24) + ((bytes[offset + 1] & 0xFF) << 16) 
				+ ((bytes[offset + 2] & 0xFF) << 8) + ((bytes[offset + 3] & 0xFF)));
	}

	public static String deserializes(byte[] buffer, int nFactor) {
		StringBuffer sb = new StringBuffer();
		try {
			// Bytes 0–1 are skipped; the start longitude is read from offset 2 and the latitude
			// from offset 6, both big-endian.
			int nLon0 = toInt(buffer, 2);
			int nLat0 = toInt(buffer, 6);
			Point pt0 = new Point(nLon0, nLat0);
			sb.append(pt0.y / 100000.0 + "," + pt0.x / 100000.0);// 需透传纬度、经度
			Point pt = pt0;
			// Each following pair of signed bytes is a longitude/latitude step multiplied by
			// nFactor and added to the previous point; values are divided by 100000 and written
			// latitude first.
			for (int i = 10; i < buffer.length;) {
				pt = new Point(pt.x + buffer[i] * nFactor, pt.y
						+ buffer[i + 1] * nFactor);
				i = i + 2;

				sb.append(";");
				sb.append(pt.y / 100000.0 + "," + pt.x / 100000.0);// 需透传纬度、经度
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

}

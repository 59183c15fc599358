/*
 * Reads one grid-indexed data set that starts at baseOffset inside a larger file, and copies the
 * record for a grid point to a stream. The constructor opens the file, and init parses a 20-byte
 * header: zoom range, signed bounds, two table offsets and a subdivision factor. write then looks
 * up a point in a coarse index table, then in a per-cell table, and reaches a length-prefixed
 * record. Every read goes through readBytes, which locks on the shared RandomAccessFile. After
 * destroy closes the file, reads return zero-filled arrays.
 */
package com.ellaza.android.maps.vector.local;

import com.ellaza.android.maps.util.GridSizes;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class ZVFReader {
	public static final int INDEX_OFFSET = 0x14; // 20
	// grid
	private int baseOffset = 0; // 在mvf文件中地偏移量

	public double GRID_SIZE = 0.01; // 经纬度精度
	public int PIXEL_SIZE = 250;

	// mvf_index
	public int maxLat = 0;
	public int maxLon = 0;
	public int minLat = 0;
	public int minLon = 0;
	// grid
	public int maxGridLat = 0;
	public int maxGridLon = 0;
	public int minGridLat = 0;
	public int minGridLon = 0;
	public int maxZoom = 0;
	public int minZoom = 0;
	// File
	public int iFactor = 0; // 单位网格中小网格个数
	public int iGridOffset = 0; // 网格索引表偏移
	public int iDataOffset = 0; // mvf文件数据偏移

	private RandomAccessFile randomAccessFile = null;

	private byte[] buffer = null;
	private int dataSize = 0;
	private String fileName = null;

	public ZVFReader(File file, int zoom, int offset, int size) {
		try {
			this.fileName = file.getName();
			this.baseOffset = offset;
			this.dataSize = size;
			randomAccessFile = new RandomAccessFile(file, "r");
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void init() {
		try {
			System.out.println("[DataSet]" + fileName + "[Size]" + dataSize);
			// Below 18 bytes the header is not parsed, and all bounds, offsets and zooms stay 0.
			if (dataSize < 18) {
				return;
			}
			byte[] buffer = readBytes(0, INDEX_OFFSET);

			minZoom = buffer[0] & 255;
			maxZoom = buffer[1] & 255;
			GRID_SIZE = getGridSize(maxZoom);
			// mvf_index
			minLat = toInt16(buffer[2], buffer[3]);
			minLon = toInt16(buffer[4], buffer[5]);
			maxLat = toInt16(buffer[6], buffer[7]);
			maxLon = toInt16(buffer[8], buffer[9]);

			// The same shift is added to both longitude bounds. The compound assignment narrows
			// the double result back to int.
			if (minLon < 0) {
				minLon += 36000000 / this.GRID_SIZE;
				maxLon += 36000000 / this.GRID_SIZE;
			}

			// File
			iFactor = buffer[18];
			if (iFactor == 0) {
				iFactor = 3;
			}
			// Math.floor rounds negatives down: minLat -7 with factor 3 gives -3, where integer
			// division would give -2.
			minGridLat = (int) Math.floor((double)minLat/iFactor);
			minGridLon = (int) Math.floor((double)minLon/iFactor);
			maxGridLat = (int) Math.floor((double)maxLat/iFactor);
			maxGridLon = (int) Math.floor((double)maxLon/iFactor);
			iGridOffset = toInt(buffer, 10, 4);
			iDataOffset = toInt(buffer, 14, 4);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void destroy() {
		try {
			if (randomAccessFile != null) {

				synchronized(randomAccessFile){
					randomAccessFile.close();
				}
				randomAccessFile = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 字节组合
	 * 
	 * @param b1
	 * @param b2
	 * @return
	 */
	public static int toInt16(byte b1, byte b2) {
		// Little-endian and signed: bytes 0xFE, 0xFF give 65534, minus 0x10000 is -2. Because the
		// test is strict, 0x8000 stays 32768.
		int ret = (b1 & 0xFF) + ((b2 & 0xFF) << 8);
		if (ret > 0x8000) {
			ret = ret - 0x10000;
		}
		return ret;
	}

	/**
	 * Little-endian; a len of 2 or 3 reads that many bytes, and any other len reads four.
	 */
	public static int toInt(byte[] buff, int pos, int len) {
		int ret = 0;
		if (len == 3) {
			ret = (buff[pos] & 0xFF) + ((buff[pos + 1] & 0xFF) << 8)
					+ ((buff[pos + 2] & 0xFF) << 16);
		} else if (len == 2) {
			ret = (buff[pos] & 0xFF) + ((buff[pos + 1] & 0xFF) << 8);
		} else {
			ret = (buff[pos] & 0xFF) + ((buff[pos + 1] & 0xFF) << 8)
					+ ((buff[pos + 2] & 0xFF) << 16)
					+ ((buff[pos + 3] & 0xFF) << 24);
		}
		return ret;
	}

	public boolean isEmpty() {
		return randomAccessFile==null || dataSize==0;
	}

	/**
	 * 经纬度对应的偏移坐标是否在索引表范围内
	 * 
	 * @param lat
	 * @param lon
	 * @return
	 */
	public boolean isInside(int lat, int lon) {
		return lat <= maxLat && lat >= minLat && lon <= maxLon && lon >= minLon;
	}
	/**
	 * Divides each coordinate by GRID_SIZE and floors it into the integer grid units used by the
	 * bounds.
	 */
	public boolean isInside(double lat, double lon){
		return isInside((int)Math.floor(lat/GRID_SIZE),(int)Math.floor(lon/GRID_SIZE));
	}

	public boolean isVisible(int zoom) {
		return zoom >= minZoom && zoom <= maxZoom;
	}

	/**
	 * 读取指定偏移处len个字节组成的整数
	 * 
	 * @param offset
	 * @param len
	 * @return
	 */
	public int readInt(int offset, int len) {
		return toInt(readBytes(offset, len), 0, len);
	}

	/**
	 * Positions are relative to baseOffset. Seek and read run under one lock so concurrent callers
	 * cannot interleave them. If the file is closed or the read fails, the zero-filled array is
	 * returned.
	 */
	public byte[] readBytes(int pos, int length) {
		byte[] buffer = new byte[length];
		try {
			if (randomAccessFile != null) {
				synchronized(randomAccessFile){
					try{
						randomAccessFile.seek(baseOffset + pos);
						randomAccessFile.read(buffer);
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buffer;
	}

	/**
	 * 写入有效数据
	 * 
	 * @param out
	 * @param zoom
	 * @param ilat
	 * @param ilon
	 */
	public void write(OutputStream out, int zoom, int ilat, int ilon) {
		// 经纬度对应的网格点是否在索引表范围内
		if (!(ilat < minLat || ilat > maxLat || ilon < minLon || ilon > maxLon)) {
			// Example: lat bounds 0..8, lon bounds 0..5 and factor 3 give coarse cells lat 0..2
			// and lon 0..1, so two per row. Point (4, 5) lies in cell (1, 1), so its index entry
			// is at 20 + (1*2 + 1)*4 = 32.
			int gx, gy, ix, iy;
			gx = (int) Math.floor((double)ilat/iFactor);
			gy = (int) Math.floor((double)ilon/iFactor);
			// 从0开始
			ix = gx - minGridLat;
			iy = gy - minGridLon;
			// 获得当前经纬度对应的网格索引
			int gridPos = INDEX_OFFSET + (ix * (maxGridLon - minGridLon + 1) + iy)
					* 4;
			// 数据偏移
			int offset = readInt(gridPos, 4);
			// A zero entry at either level means the point has no data. Within the cell, (4, 5) is
			// sub-cell (1, 2), so its entry is at offset + iGridOffset + (1*3 + 2)*4.
			if (offset != 0) {
				// 计算偏移
				ix = (ilat - minGridLat*iFactor) % iFactor;
				iy = (ilon - minGridLon*iFactor) % iFactor;
				// 获得当前经纬度数据偏移
				gridPos = offset + iGridOffset + (ix * iFactor + iy) * 4;
				// 数据偏移
				offset = readInt(gridPos, 4);

				if (offset != 0) {
					gridPos = offset + iDataOffset;
					try {
						// The record is a 4-byte length followed by that many bytes; a length that
						// is not positive writes nothing.
						int size = readInt(gridPos, 4);
						if (size > 0) {
							byte[] data = readBytes(gridPos + 4, size);
							out.write(data);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public static double getGridSize(int level) {
		return GridSizes.getGridSize(level);
	}
}

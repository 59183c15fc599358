/*
 * Reads one gridded tile segment, either from a shared byte array or from a read-only file,
 * starting at baseOffset. init parses a 20-byte header into zoom range, coordinate bounds, grid
 * factor and the offsets of the cell index and data areas. write then uses these to find the
 * record for one cell and copy its payload into a stream. All reads go through readBytes, which
 * locks the file across seek and read so concurrent callers do not interleave.
 */
package com.ellaza.android.maps.vector.local;

import com.ellaza.android.maps.util.GridSizes;

import java.io.File;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public final class DataSet{
    
    public static final int INDEX_OFFSET = 20;
    /**
     * Start of this segment in the file or array; every offset given to readBytes is relative to
     * it.
     */
    private int baseOffset = 0;
    
    public double GRID_SIZE      = 0.01;  // 格网大小
    public int PIXEL_SIZE      = 250;   // 格像素大小
    
    public int maxLat      = 0;     // 最大纬度
    public int maxLon      = 0;
    
    public int minLat      = 0;     // 最小纬度
    public int minLon      = 0;
    
    public int maxGridLat   = 0;     // 最大格网纬度
    public int maxGridLon   = 0;
    
    public int minGridLat   = 0;     // 最小格网纬度
    public int minGridLon   = 0;
    
    public int maxZoom      = 0;     // 最大级别
    public int minZoom      = 0;     // 最小级别
    
    public int iFactor      = 0;     // 数据因子
    
    public int iGridOffset   = 0;     // 格网偏移量
    public int iDataOffset   = 0;     // 数据偏移量
    
    private String sourceName   = null;  // 数据源
    private RandomAccessFile file   = null;  // 数据文件
    private byte[] data        = null;  // 数据
    private int size        = 0;     // 数据大小
    
    /**
     * Offsets within the cell index past which data offsets gain another 1 << 24; null when the
     * header count is zero or negative.
     */
    public int[] iFlips;
    
    public DataSet(File file, int date, int offset, int size) {
        try {
            sourceName = file.getName();
            baseOffset = offset;
            this.size = size;
            this.file = new RandomAccessFile(file, "r");
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public DataSet(byte[] data, String sourceName, int date, int offset, int size) {
        this.data   = data;
        this.sourceName = sourceName;
        baseOffset = offset;
        this.size = size;
        init();
    }
    
    private void init() {
        try {
            System.out.println("[DataSet]" + sourceName + "[Size]" + size);
            
            // Segments shorter than INDEX_OFFSET - 2 bytes keep the zero defaults for bounds and
            // zooms.
            if (size < INDEX_OFFSET - 2) {
                return;
            }
            
            // Header layout: bytes 0-1 hold min and max zoom; bytes 2-9 hold min lat, min lon, max
            // lat and max lon as signed little-endian 16-bit values; bytes 10-13 the grid offset,
            // 14-17 the data offset, 18 the factor and 19 the flip count.
            byte[] header = readBytes(0, INDEX_OFFSET);
            
            minZoom     = header[0] & 0xFF;
            maxZoom     = header[1] & 0xFF;
            GRID_SIZE   = getGridSize(maxZoom);
            
            minLat      = toInt16(header[2], header[3]);
            minLon      = toInt16(header[4], header[5]);
            
            maxLat      = toInt16(header[6], header[7]);
            maxLon      = toInt16(header[8], header[9]);
            
            // A negative minimum longitude shifts both longitude bounds by the same 3.6E07 /
            // GRID_SIZE.
            if (minLon < 0) {
                minLon = (int) (minLon + 3.6E07 / GRID_SIZE);
                maxLon = (int) (maxLon + 3.6E07 / GRID_SIZE);
            }
            
            iFactor = header[18];
            
            if (iFactor == 0) {
                iFactor = 3;
            }
            
            minGridLat = (int) Math.floor((double) minLat / (double) iFactor);
            minGridLon = (int) Math.floor((double) minLon / (double) iFactor);
            
            maxGridLat = (int) Math.floor((double) maxLat / (double) iFactor);
            maxGridLon = (int) Math.floor((double) maxLon / (double) iFactor);

            iGridOffset     = toInt(header, 10, 4);
            iDataOffset     = toInt(header, 14, 4);
            
            byte nCount = header[INDEX_OFFSET - 1];
            
            if (nCount > 0) {
                iFlips = new int[nCount];
                
                for (int i = 0; i < iFlips.length; i++) {
                    // The flip table is nCount 4-byte little-endian ints placed just before
                    // iGridOffset; with nCount 2 they are read at iGridOffset - 8 and iGridOffset
                    // - 4.
                    iFlips[i] = readInt(iGridOffset - (nCount << 2) + (i << 2), 4);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public final void destroy() {
        try {
            if (data != null) {
                data = null;
            }
            
            if (file != null) {
                // Closing under the file's lock waits for any readBytes call that is already
                // seeking or reading.
                synchronized (file) {
                    file.close();
                }
                file = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Little-endian; values above 32768 are wrapped negative, so bytes 0xFE, 0xFF give 65534,
     * which is returned as -2.
     */
    public static int toInt16(byte b1, byte b2) {
        int value = (b1 & 0xFF) + ((b2 & 0xFF) << 8);
        return value > (32768) ? value - (65536) : value;
    }
    
    /**
     * Unsigned little-endian for sizes 2 and 3. Any other size reads four bytes, and a set top bit
     * makes the result negative.
     */
    public static int toInt(byte[] data, int start, int size) {
        if (size == 3) {
            return (data[start] & 0xFF) + ((data[start + 1] & 0xFF) << 8) + ((data[start + 2] & 0xFF) << 16); 
        }
        if (size == 2) {
            return (data[start] & 0xFF) + ((data[start + 1] & 0xFF) << 8);
        }
        return (data[start] & 0xFF) + ((data[start + 1] & 0xFF) << 8) + ((data[start + 2] & 0xFF) << 16) + ((data[start + 3] & 0xFF) << 24); 
    }
    
    public final boolean isEmpty() {
        return ((file == null && data == null) || size == 0);
    }
    
    public final boolean isInside(int lat, int lon) {
        return lat <= maxLat && lat >= minLat
            && lon <= maxLon && lon >= minLon;
    }
    
    /**
     * Converts degrees to grid units with GRID_SIZE, flooring so that negative coordinates round
     * down, then checks the header bounds inclusively.
     */
    public final boolean isInside(double lat, double lon) {
        int nGridLat = (int) Math.floor(lat / GRID_SIZE);
        int nGridLon = (int) Math.floor(lon / GRID_SIZE);
        
        return isInside(nGridLat, nGridLon);
    }
    
    public final boolean isVisible(int zoom) {
        return zoom >= minZoom && zoom <= maxZoom;
    }
    
    public final int readInt(int offset, int length) {
        return toInt(readBytes(offset, length), 0, length);
    }
    
    /**
     * Always returns length bytes. When neither source is present, or a read fails, the buffer
     * stays zero-filled in whole or in part.
     */
    public final byte[] readBytes(int offset, int length) {
        byte[] buffer = new byte[length];

        try {
            if (data != null) {
                System.arraycopy(data, baseOffset + offset, buffer, 0, length);
            } else if (file != null) {
                synchronized (file) {
                    try {
                        file.seek(baseOffset + offset);
                        file.read(buffer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return buffer;
    }
    
    public final void write(OutputStream stream, int zoom, int lat, int lon) {
        if (lat < minLat || lat > maxLat || lon < minLon || lon > maxLon) {
            return;
        }
        
        int nGridLat = (int) Math.floor((double) lat / (double) iFactor);
        int nGridLon = (int) Math.floor((double) lon / (double) iFactor);
        
        // Row-major index into the 3-byte grid table. Example: iFactor 3, minLat 30 (minGridLat
        // 10), minGridLon 20, maxGridLon 24, lat 35, lon 64 give grid (11, 21), so nGridNow = 1 *
        // 5 + 1 = 6 and the entry is read at byte 38.
        int nGridNow = (nGridLat - minGridLat) * (maxGridLon - minGridLon + 1) + (nGridLon - minGridLon);
        int nGridRel = readInt(INDEX_OFFSET + nGridNow * 3, 3);
        
        if (nGridRel == 0) {
            return;
        }
        
        // Cell position within the grid. Continuing the example, (35 - 30) % 3 = 2 and (64 - 60) %
        // 3 = 1, so the slot is 2 * 3 + 1 = 7, which is 21 bytes into the grid's cell table.
        int nByteLat = (lat - minGridLat * iFactor) % iFactor;
        int nByteLon = (lon - minGridLon * iFactor) % iFactor;
        
        int nIndexOffset = iGridOffset + (nByteLat * iFactor + nByteLon) * 3 + nGridRel;
        int nDataOffset = 0;

        if (iFlips != null) {
            for (int i = 0; i < iFlips.length; i++) {
                if (nIndexOffset - iGridOffset >= iFlips[i]) {
                    // Operator precedence makes this 1 << 24 (16777216), so each flip passed lets
                    // 3-byte relative data offsets reach past the 24-bit limit.
                    nDataOffset += (1 << 8 + 16);
                }
            }
        }
        
        int nGridDataRel = readInt(nIndexOffset, 3);
        
        if (nGridDataRel == 0) {
            return;
        }
        
        int nDataOffsetNow = iDataOffset + nDataOffset + nGridDataRel;
        
        try {
            byte[] bytes = readBytes(nDataOffsetNow, 2);
            nDataOffsetNow += 2;
            
            // Each record is a 2-byte little-endian length followed by that many payload bytes; a
            // zero length writes nothing.
            int nSize = ((bytes[0] & 0xFF) | ((bytes[1] & 0xFF) << 8)) & 0xFFFF;
            
            if (nSize > 0) {
                stream.write(readBytes(nDataOffsetNow, nSize));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static double getGridSize(int zoom) {
        return GridSizes.getGridSize(zoom);
    }
    
}

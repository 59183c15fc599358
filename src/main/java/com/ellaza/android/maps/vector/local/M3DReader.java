/*
 * Indexes the 3D blocks of one package segment and reads a block's bytes on demand by key. The
 * constructor reads the block table once and maps each "latitude_longitude_zoom" key to the
 * block's absolute file position and length. read then seeks to that position in the file, which
 * stays open.
 */
package com.ellaza.android.maps.vector.local;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Hashtable;

public class M3DReader{
	
	private Hashtable<String, BlockLocation> index = new Hashtable<String, BlockLocation>();
	private RandomAccessFile file = null;
	private int dataOffset = 0;
	
	public M3DReader(File mvfFile, int date, int offset, int size) {
        try {
            dataOffset = offset;
            file = new RandomAccessFile(mvfFile, "r");
            
            file.seek(dataOffset);
            
            int blockCount = file.readInt();
            // Capped at Integer.MAX_VALUE. The count is accepted only if its 16-byte entries fit
            // in what remains of the file.
            long remaining = Math.min(file.length() - file.getFilePointer(), Integer.MAX_VALUE);
            
            if (blockCount > 0 && blockCount <= (remaining >> 4)) {
                // blockCount * 16 bytes, four big-endian ints per entry: latitude, longitude, zoom
                // and length.
                byte[] buffer = new byte[(blockCount << 2) << 2];
                file.readFully(buffer);
                
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buffer));
                
                String key = null;
                // Payloads start right after the count and the table. For example, two entries at
                // offset 1000 put the first block at 1000 + 4 + 32 = 1036, and a 50-byte first
                // block puts the next at 1086.
                int latitude = 0, longitude = 0, zoom = 0, length = 0, blockOffset = dataOffset + 4 + buffer.length;
                
                for (int i = 0; i < blockCount; i++) {
                    latitude = dis.readInt();
                    longitude = dis.readInt();
                    zoom = dis.readInt();
                    length = dis.readInt();
                    
                    // Entries with zero or negative length get no key and do not advance the
                    // payload offset; a repeated key keeps the last entry.
                    if (length > 0) {
                        key = latitude + "_" + longitude + "_" + zoom;
                        index.put(key, new BlockLocation(blockOffset, length));
                        blockOffset += length;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	public boolean contains(String key) {
	    return index.containsKey(key);
	}

	/**
	 * Returns null for unknown keys, or when the seek or read throws.
	 */
	public byte[] read(String key) {
	    if (index.containsKey(key)) {
            byte[] rawData = null;
    
            try {
                BlockLocation block = index.get(key);
                
                if (block != null && block.length > 0) {
                    rawData = new byte[block.length];
                    
                    file.seek(block.offset);
                    file.readFully(rawData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        
            return rawData;
	    }
	    
	    return null;
	}
	
	private class BlockLocation {
	    
	    public int length = 0;
	    public int offset = 0;
	    
	    public BlockLocation(int offset, int length) {
	        this.offset = offset;
	        this.length = length;
	    }
	    
	}
	
}

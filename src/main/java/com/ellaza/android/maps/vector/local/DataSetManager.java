/*
 * Finds map package files, splits each one into DataSet segments, 3D block readers and ZVF
 * readers, and answers tile and block reads across everything loaded. DataSets are kept in seven
 * buckets chosen through MapDataConfig.VIEW_ZOOM_INDEX. filesToSets and filesToReaders record what
 * each file path produced, so reloading a path first tears down its earlier sets and readers. Only
 * loadDataSet is synchronized; reads walk the buckets and reader lists without that lock. The
 * constructor registers with MVFReader and destroy unregisters, after which setsByZoom is null.
 */
package com.ellaza.android.maps.vector.local;

import com.ellaza.android.maps.util.StorageEnvironment;
import com.ellaza.android.maps.util.StringUtils;
import com.ellaza.android.maps.vector.config.MapDataConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipFile;

public final class DataSetManager {
    
    /**
     * Seven buckets, matching the 0..6 range of VIEW_ZOOM_INDEX.
     */
    private Vector[]        setsByZoom  = new Vector[7];
    /**
     * Maps an absolute file path to the Vector of DataSets that file produced.
     */
    private Hashtable       filesToSets = new Hashtable();
    /**
     * Maps an absolute file path to the M3DReader and ZVFReader instances that file produced; an
     * entry is kept even when the file yields no DataSet.
     */
    private Hashtable       filesToReaders = new Hashtable();
    private Vector<M3DReader> m3dReaders  = new Vector<M3DReader>();
    private Vector<ZVFReader> zvfReaders  = new Vector<ZVFReader>();
    
    /**
     * Every bucket is created here, so adds and reads never meet a null bucket before destroy.
     */
    public DataSetManager() {
        for (int i = 0; i < setsByZoom.length; i++) {
            setsByZoom[i] = new Vector();
        }
        
        // 注册
        MVFReader.addListener(this);
    }
    
    public final void loadDataSets(String rootPath) {
        File localPath = null;
        
        try {
            if (rootPath != null) {
                localPath = new File(rootPath);
            }
            
            // 外部存储
            if (localPath == null || !localPath.exists() || !localPath.isDirectory()) {
                if (StorageEnvironment.getExternalStorageState().equals("mounted")) {
                    localPath = new File(StorageEnvironment.getExternalStorageDirectory().getAbsolutePath(), MVFReader.LOCAL_DATA_PATH);
                }
            }
            
            if (localPath != null && localPath.exists() && localPath.isDirectory()) {
                loadData(localPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public final void addDataSet(DataSet dataSet) {
        if (dataSet != null && !dataSet.isEmpty()) {
            // The bucket is chosen from the set's maxZoom, so maxZoom must be in 0..14; empty sets
            // are ignored here and in removeDataSet.
            setsByZoom[MapDataConfig.VIEW_ZOOM_INDEX[dataSet.maxZoom]].addElement(dataSet);
        }
    }
    
    public final void removeDataSet(DataSet dataSet) {
        if (dataSet != null && !dataSet.isEmpty()) {
            setsByZoom[MapDataConfig.VIEW_ZOOM_INDEX[dataSet.maxZoom]].remove(dataSet);
        }
    }
    
    /**
     * 添加数据集
     */
    public final void addDataSets(Vector files) {
        if (files != null && !files.isEmpty()) {
            for (int i = 0; i < files.size(); i++) {
                addDataSet((DataSet) files.elementAt(i));
            }
        }
    }
    
    /**
     * 某一级别是否有数据
     */
    public final boolean isEmpty(int zoom) {
        return setsByZoom[MapDataConfig.VIEW_ZOOM_INDEX[zoom]].isEmpty();
    }
    
    /**
     * Recurses into every subdirectory and loads each file whose lower-cased name ends with
     * MAP_FILE_EXT.
     */
    private void loadData(File localPath) {
        if (localPath != null && localPath.exists() && localPath.isDirectory()) {
            File[] files = localPath.listFiles();
                
            for (int i = 0; i < files.length; i++) {
                // 子文件夹
                if (files[i].isDirectory()) {
                    loadData(files[i]);
                } else {
                    if (files[i].getName().toLowerCase().endsWith(MVFReader.MAP_FILE_EXT)) {
                        loadDataSet(files[i]);
                    }
                }
            }
        }
    }
    
    /**
     * Directories, missing files and other extensions are ignored, and the method returns false
     * for them.
     */
    public final synchronized boolean loadDataSet(File localFile) {
        try {
            if (localFile != null && localFile.exists() && !localFile.isDirectory()
                    && localFile.getName().toLowerCase().endsWith(MVFReader.MAP_FILE_EXT)) {
                String key = localFile.getAbsolutePath();
                
                // Reloading a path first pulls its old DataSets out of the buckets and closes
                // them, so they do not stay indexed alongside the new ones.
                if (filesToSets.containsKey(key)) {
                    Vector files = (Vector) filesToSets.remove(key);
                    
                    if (files != null && !files.isEmpty()) {
                        for (int i = 0; i < files.size(); i++) {
                            DataSet dataSet = (DataSet) files.elementAt(i);
                            
                            removeDataSet(dataSet);
                            dataSet.destroy();
                        }
                    }
                }
                
                Vector readers = (Vector) filesToReaders.remove(key);
                
                if (readers != null) {
                    for (int i = 0; i < readers.size(); i++) {
                        m3dReaders.remove(readers.elementAt(i));
                        // Old M3DReaders are only dropped from the list; old ZVFReaders are also
                        // destroyed once removed.
                        if (zvfReaders.remove(readers.elementAt(i))) {
                            ((ZVFReader) readers.elementAt(i)).destroy();
                        }
                    }
                }
                
                // New readers are appended to the shared lists, so the sizes taken before loading
                // mark where this file's readers begin. subList then copies just those readers
                // into filesToReaders.
                int m3dStart = m3dReaders.size();
                int zvfStart = zvfReaders.size();
                Vector files = loadDataSets(localFile, m3dReaders, zvfReaders);
                
                readers = new Vector(m3dReaders.subList(m3dStart, m3dReaders.size()));
                readers.addAll(zvfReaders.subList(zvfStart, zvfReaders.size()));
                filesToReaders.put(key, readers);
                
                // Returns true only when at least one DataSet was produced; the readers are
                // recorded either way.
                if (files != null && !files.isEmpty()) {
                    addDataSets(files);
                    
                    filesToSets.put(key, files);
                    
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return false;
    }
    
    /**
     * Returns the opened ZipFile as an Object, or null when opening throws.
     */
    private static Object getZipFile(File localFile) {
        ZipFile zipFile = null;
        
        try {
            zipFile = new ZipFile(localFile);
        } catch (Exception e) {
            if (zipFile != null) {
                try {
                    zipFile.close();
                    zipFile = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        
        return zipFile;
    }
    
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        
        try {
            for (int i = 0; i < setsByZoom.length; i++) {
                sb.append("[" + i + "]" + setsByZoom[i].size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return sb.toString();
    }
    
    public final byte[] read(String key) {
        byte[] rawData = null;
        
        try {
            if (StringUtils.isNotEmpty(key)) {
                // The first M3DReader holding the key answers; later readers with the same key are
                // not consulted.
                for (int i = 0; i < m3dReaders.size(); i++) {
                    M3DReader m3dReader = (M3DReader) m3dReaders.elementAt(i);
                    
                    if (m3dReader.contains(key)) {
                        return m3dReader.read(key);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return rawData;
    }
    
    /**
     * 读取原始数据
     */
    public final byte[] read(int zoom, int latitude, int longitude) {
        return read(zoom, latitude, longitude, false);
    }
    
    public final byte[] read(int zoom, int latitude, int longitude, boolean isLinkZoom) {
        byte[] rawData = null;
        
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            
            boolean hasData = false;
            
            // Every covering set in the zoom's bucket appends its cell record, so the output of
            // overlapping sets is concatenated.
            for (int i = 0; i < setsByZoom[MapDataConfig.VIEW_ZOOM_INDEX[zoom]].size(); i++) {
                DataSet dataSet = (DataSet) setsByZoom[MapDataConfig.VIEW_ZOOM_INDEX[zoom]].elementAt(i);
                
                if (dataSet.isInside(latitude, longitude) && dataSet.isVisible(zoom)) {
                    hasData = true;
                    
                    dataSet.write(baos, zoom, latitude, longitude);
                }
            }
            
            // Returns null when nothing was written. The exception is isLinkZoom with at least one
            // covering set: then an empty array is returned, e.g. baos empty, isLinkZoom true and
            // hasData true give byte[0].
            rawData = baos.size() <= 0 && (!isLinkZoom || !hasData) ? null : baos.toByteArray();
            
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return rawData;
    }
    
    public final byte[] readZVF(int zoom, int latitude, int longitude) {
        byte[] rawData = null;
        
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            
            for (int i = 0; i < zvfReaders.size(); i++) {
                ZVFReader zvfReader = (ZVFReader) zvfReaders.elementAt(i);
                
                if (zvfReader.isInside(latitude, longitude) && zvfReader.isVisible(zoom)) {
                    zvfReader.write(baos, zoom, latitude, longitude);
                    
                    // Stops at the first reader that writes any bytes; readers that write nothing
                    // let the search go on.
                    if (baos.size() > 0) {
                        break;
                    }
                }
            }
            
            rawData = baos.size() > 0 ? baos.toByteArray() : null;
            
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return rawData;
    }

    public final void destroy() {
        try {
            for (int i = 0; i < setsByZoom.length; i++) {
                for (int j = 0; j < setsByZoom[i].size(); j++) {
                    DataSet dataSet = (DataSet) setsByZoom[i].elementAt(j);
                    dataSet.destroy();
                }
                
                setsByZoom[i].clear();
            }
            
            // From here on, any add or bucket lookup hits a null array.
            setsByZoom = null;
            
            // 取消注册
            MVFReader.removeListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Package layout: a 4-byte date, a 4-byte segment count and one 4-byte size per segment, with
     * segments stored back to back from byte 100. Zero-size entries add no set and leave the
     * offset unchanged, so sizes 500, 0, 300 give sets at offsets 100 and 600.
     */
    public static Vector loadDataSets(byte[] rawData, String sourceName) {
        Vector dataSets = new Vector();
        
        try {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rawData));
            
            int date = dis.readInt();
            int count = dis.readInt();
            int offset = 100;
            
            for (int i = 0; i < count; i++) {
                int size = dis.readInt();
                
                if (size > 0) {
                    dataSets.addElement(new DataSet(rawData, sourceName, date, offset, size));
                }
                
                offset += size;
            }
            
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return dataSets;
    }

    /**
     * Uses the same layout as the byte-array version, followed by a count and sizes for 3D blocks
     * and then a count and sizes for ZVF data. All segments are stored back to back after the
     * DataSet segments, and the readers are appended straight into the caller's lists.
     */
    private static Vector loadDataSets(File localFile, Vector m3dReaders, Vector zvfReaders) {
        Vector dataSets = new Vector();
        
        try {
            MVFReader.getDescription(localFile.getAbsolutePath());
            FileInputStream fis = new FileInputStream(localFile);
            
            byte[] rawData = new byte[100];
            
            // Every count and size field must fit in these 100 bytes. If they run past it,
            // DataInputStream throws, and only what was collected before that point is kept.
            fis.read(rawData);
            
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rawData));
            
            int date = dis.readInt();
            int count = dis.readInt();
            int offset = 100;
            
            for (int i = 0; i < count; i++) {
                int size = dis.readInt();
                
                if (size > 0) {
                    dataSets.addElement(new DataSet(localFile, date, offset, size));
                }
                
                offset += size;
            }
            
            // 三维
            count = dis.readInt();
            
            // 3D segments follow the last DataSet segment, so offset carries on from the previous
            // loop.
            for (int i = 0; i < count; i++) {
                int size = dis.readInt();
                
                if (size > 0) {
                    m3dReaders.addElement(new M3DReader(localFile, date, offset, size));
                }
                
                offset += size;
            }
            
            // ZVF
            count = dis.readInt();
            
            // ZVF segments likewise continue after the 3D segments.
            for (int i = 0; i < count; i++) {
                int size = dis.readInt();
                
                if (size > 0) {
                    zvfReaders.addElement(new ZVFReader(localFile, date, offset, size));
                }
                
                offset += size;
            }
            
            dis.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return dataSets;
    }
    
}

/*
 * File-backed Cache that stores each key's bytes in one file named from the key's hash. The files
 * sit in a per-source directory on external storage or, when that is unmounted, under the given
 * home directory. The constructor creates the directory, loads the last clean time from
 * version.txt and registers with DataVersionManager. cleanExpired deletes old and empty files
 * based on that time. keyIndex and keyRecency are in-memory hash tables changed by put, remove and
 * clear, while get reads only the file.
 */
package com.ellaza.android.maps.util;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;

public class DiskCache implements VersionListener, Cache {
	private File cacheDir = null;
	private long lastCleanTime = System.currentTimeMillis();
	private ObjectHashtable keyIndex = new ObjectHashtable();
	private ObjectHashtable keyRecency = new ObjectHashtable();
	/**
	 * Passes the caller's home directory, not the created subdirectory, to
	 * DataVersionManager.getInstance.
	 */
	public DiskCache(File cacheDir,String name) {
		//创建缓存目录
		this.cacheDir = createCacheDir(cacheDir,name);
		//加载版本
		loadVersion();
		//监听数据版本变化
		DataVersionManager.getInstance(cacheDir).addListener(this);
	}
	/**
	 * Keys with equal hashCode share a file; a negative hash gets a B prefix, so -42 becomes B-42.
	 */
	private static String toFileName(String key) {
		final int hash = key.hashCode();
		final String fn = Long.toString(hash);
		if (hash < 0) {
			return "B" + fn;
		}
		return fn;
	}
	private static File createCacheDir(File home,String mapSource) {
		File mapAppDir = null;
		try {
			String sdcardState = StorageEnvironment.getExternalStorageState();
			// getExternalStorageState resolves through StorageEnvironment to Environment; with
			// provider ni the path ends in /mapbar/cacheV6ni/ followed by mapSource.
			String rootDir = sdcardState.equals(Environment.MEDIA_MOUNTED) ?
					//设定存放目录
			StorageEnvironment.getExternalStorageDirectory().getAbsolutePath()
					//存放在程序所在目录
			: home.getAbsolutePath();
			String appDir = rootDir+"/mapbar"+"/cacheV6"+Configs.MAP_PROVIDER+"/"+mapSource;
			mapAppDir = new File(appDir);
			if (!mapAppDir.exists()) {
				mapAppDir.mkdirs();
			}		
		} catch (Exception ex) {
			// Any failure leaves mapAppDir null, and null is returned.
			ex.printStackTrace();
		}
		return mapAppDir;
	}
	/**
	 * 加载版本信息
	 */
	private void loadVersion() {		
		BufferedReader reader = null;
		try {
			File versionFile = new File(cacheDir,"version.txt");
			if (versionFile.exists()) {
				reader = new BufferedReader(new FileReader(versionFile));
				String line = null;
				// Each non-blank line is parsed as hexadecimal and the last one wins; a bad line
				// stops reading and keeps the value from earlier lines.
				while((line = reader.readLine()) != null) {
					if (StringUtils.isNotEmpty(line))
					lastCleanTime = Long.parseLong(line,16);
				}
				reader.close();
			} else {
				saveVersion();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 保存版本信息
	 */
	private void saveVersion() {
		BufferedWriter writer = null;
		try {
			File versionFile = new File(cacheDir,"version.txt");
			writer = new BufferedWriter(new FileWriter(versionFile));
			writer.write(Long.toHexString(lastCleanTime));
			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null){
				try {
					writer.close();
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	public final byte[] get(String key) {
		File cacheFile = null;
		BufferedInputStream reader = null;		
		try {
			cacheFile = new File(cacheDir,toFileName(key));
			if (cacheFile.exists()) {
				if (cacheFile.length() > 0) {
					reader = new BufferedInputStream(new FileInputStream(cacheFile),8192);
					// Reads the whole file into a buffer sized by its length; a missing or empty
					// file, or any exception, gives null.
					byte[] buffer = new byte[(int) cacheFile.length()];
					reader.read(buffer);
					reader.close();
					return buffer;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return null;
	}
	public final void put(String key, byte[] bytes) {		
		// Null or empty data is not written; an existing file for the key is overwritten.
		if (bytes == null || bytes.length <= 0) return;
		BufferedOutputStream writer = null;
		try {
			keyRecency.remove(key);
			File cacheFile = new File(cacheDir,toFileName(key));
			writer = new BufferedOutputStream(new FileOutputStream(cacheFile));
			writer.write(bytes);
			writer.close();
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	public final void remove(String key) {
		try {
			//内存Key标记
			keyRecency.put(key,null);
			//移除KeyIndex
			keyIndex.remove(key);
			//删除Cache文件
			File cacheFile = new File(cacheDir,toFileName(key));
			// A missing file is not an error; the key is still recorded in keyRecency and dropped
			// from keyIndex.
			if (cacheFile.exists()) {
				cacheFile.delete();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * 超过7未使用的数据,对该数据进行清理
	 */
	public final void cleanExpired(long version) {
		// A newer version becomes the clean time and is saved, and every file modified at or
		// before it is deleted, along with empty files.
		if (lastCleanTime < version) {
			lastCleanTime = version;
			saveVersion();
			try {
				int thisThreadPriority = Thread.currentThread().getPriority();
				Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
				File[] fileList = cacheDir.listFiles();
				for(int i=0;i<fileList.length;i++) {
					if (fileList[i] != null && fileList[i].exists()
							&& (lastCleanTime-fileList[i].lastModified()) >= 0L) {
						fileList[i].delete();
					} else
						if(fileList[i] != null && fileList[i].length() == 0)
							fileList[i].delete();
				}
				Thread.currentThread().setPriority(thisThreadPriority);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if ((System.currentTimeMillis()-lastCleanTime) >= 7 * 24 * 60 * 60 * 1000) {
			try {
				int thisThreadPriority = Thread.currentThread().getPriority();
				Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
				File[] fileList = cacheDir.listFiles();
				for(int i=0;i<fileList.length;i++) {
					//移除已经超过1个星期没用的图片
					if (fileList[i] != null && fileList[i].exists()
							&& (System.currentTimeMillis()-fileList[i].lastModified()) >= 7 * 24 * 60 * 60 * 1000) {
						fileList[i].delete();
					} else
						if(fileList[i] != null && fileList[i].length() == 0)
							fileList[i].delete();
				}
				Thread.currentThread().setPriority(thisThreadPriority);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	@Override
	public final void clear() {
		// Clears only the in-memory tables; cached files stay on disk.
		keyIndex.clear();
		keyRecency.clear();
	}
}

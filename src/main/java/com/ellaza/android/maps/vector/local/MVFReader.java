/*
 * Reads the fixed-size header of local map files and hands whole files to registered
 * DataSetManager listeners. getDescription parses up to HEADER_SIZE bytes into an MVFDescription
 * without using the listeners. loadDataFile passes a file to every listener in the shared static
 * list that addListener and removeListener maintain.
 */
package com.ellaza.android.maps.vector.local;

import com.ellaza.android.common.MVFDescription;
import com.ellaza.android.maps.util.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

/**
 * @ClassName: MVFReader
 * @Description: 本地数据集
 */
public final class MVFReader {
	public static String LOCAL_DATA_PATH = "mapbar/local3d/";
	public static final int HEADER_SIZE = 100; // 文件头长度
	public static String MAP_FILE_EXT = ".mvf";

	private static Vector listeners = new Vector(); // 数据集监听者

	/**
	 * Null and already-registered managers are ignored, so each manager is in the list at most
	 * once and receives each loaded file once.
	 */
	public static void addListener(DataSetManager tm) {
		if (tm != null && !listeners.contains(tm)) {
			listeners.addElement(tm);
		}
	}

	public static void removeListener(DataSetManager tm) {
		if (tm != null && listeners.contains(tm)) {
			listeners.remove(tm);
		}
	}

	public static MVFDescription getDescription(String file) {
		MVFDescription node = null;
		try {
			// The check ignores case, so ".MVF" also passes; any other extension returns null
			// before the file is opened.
			if (!file.toLowerCase().endsWith(MAP_FILE_EXT))
				return null;
			node = new MVFDescription();
			node.setFileName(file);
			FileInputStream in = new FileInputStream(file);
			byte[] buf = new byte[HEADER_SIZE];
			in.read(buf);
			DataInputStream dis = new DataInputStream(
					new ByteArrayInputStream(buf));
			// DataInputStream reads the first four bytes as a big-endian int.
			node.setVersion(dis.readInt());
			// The length read at byte 32 counts bytes. The UTF-16LE name text starts at byte 36,
			// the description text at byte 68.
			int nameLen = ByteUtils.readInt(buf, 32);
			if (nameLen > 0) {
				node.setName(new String(buf, 36, nameLen, "UTF-16LE"));
			}
			// The description length sits at byte 64, in the same form as the name length.
			nameLen = ByteUtils.readInt(buf, 64);
			if (nameLen > 0) {
				node.setDescription(new String(buf, 68, nameLen, "UTF-16LE"));
			}
			dis.close();
			in.close();
		} catch (Exception e) {
			// Any failure returns the node with the fields set before it, including a missing file
			// or a length that runs past the buffer.
			e.printStackTrace();
		}
		return node;
	}

	public static synchronized boolean loadDataFile(String file) {
		boolean success = false;
		try {
			File f = new File(file);
			if (f.exists()) {
				success = false;
				// The non-short-circuit |= calls every listener even after one succeeds. The
				// result is true if any listener accepted the file, and false if the file is
				// missing or no listener is registered.
				for (int i = 0; i < listeners.size(); i++) {
					success |= ((DataSetManager) listeners.elementAt(i))
							.loadDataSet(f);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

}

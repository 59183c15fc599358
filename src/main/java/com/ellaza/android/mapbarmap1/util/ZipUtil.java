/*
 * Extracts every file entry of a zip into one flat folder, skipping entries whose digit-stripped
 * names are already in the installed list.
 */
package com.ellaza.android.mapbarmap1.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压全国数据包。
 */
public class ZipUtil {

	/**
	 * 把zip中的数据包解压到folderPath下(只取文件名, 不建子目录)。名称去掉0、1、2后已在
	 * installedNames中的数据包已经安装, 跳过。
	 */
	public static void upZipFile(File zip, String folderPath, ArrayList<String> installedNames) throws IOException {
		File folder = new File(folderPath);
		folder.mkdirs();
		ZipFile zf = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (entry.isDirectory()) {
					continue;
				}
				// Directory parts are dropped, so entries "a/x.rsf" and "b/x.rsf" both land as
				// x.rsf, and the later one overwrites the earlier.
				String name = new File(entry.getName()).getName();
				// Every 0, 1 and 2 anywhere in the name is removed, not just a suffix: "bj01.rsf"
				// is checked as "bj.rsf", and "2012.rsf" becomes ".rsf".
				if (installedNames != null && installedNames.contains(name.replace("0", "").replace("1", "").replace("2", ""))) {
					continue;
				}
				// readAsFile closes each entry's stream after copying; the ZipFile itself is
				// closed in the finally.
				POIDetailUtil.readAsFile(zf.getInputStream(entry), new File(folder, name));
			}
		} finally {
			zf.close();
		}
	}
}

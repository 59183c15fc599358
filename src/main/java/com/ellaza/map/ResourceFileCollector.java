/*
 * Lists every asset under "res" and passes the APK path to the native renderer, together with each
 * file's location inside that package file.
 */
package com.ellaza.map;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ResourceFileCollector {
	private Context context;

	public ResourceFileCollector(Context context) {
		this.context = context;
	}

	// Passes every asset file under "res" to the native side as
	// (path, offset, length) triples within the APK.
	public final void collect() {
		String apk = null;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			// apk stays null if the package lookup fails, and updateResFiles is still called with
			// it.
			apk = info.applicationInfo.sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		AssetManager assets = context.getAssets();
		String[] files = null;
		try {
			List<String> folders = new ArrayList<String>();
			folders.add("res");
			List<String> collected = new ArrayList<String>();
			// This is a depth-first walk that uses the list as a stack, so the folder added last
			// is listed next.
			while (!folders.isEmpty()) {
				int lastPos = folders.size() - 1;
				String folder = folders.get(lastPos);
				folders.remove(lastPos);
				for (String item : assets.list(folder)) {
					String nextPath = folder + "/" + item;
					// Names containing a dot count as files and all others as folders, so a file
					// without a dot would be listed as a folder.
					if (item.indexOf(".") >= 0) {
						collected.add(nextPath);
					} else {
						folders.add(nextPath);
					}
				}
			}
			int pos = 0;
			// Each file takes three slots; for example, res/a.png at offset 1200 with length 300
			// fills "res/a.png", "1200", "300".
			files = new String[collected.size() * 3];
			for (String item : collected) {
				// openFd throws IOException for an asset it cannot open as a descriptor. An
				// IOException here leaves the later slots null, and one during the walk leaves
				// files null; in either case updateResFiles still runs.
				AssetFileDescriptor fd = assets.openFd(item);
				files[pos++] = item;
				files[pos++] = fd.getStartOffset() + "";
				files[pos++] = fd.getLength() + "";
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		GLMap.updateResFiles(apk, files);
	}
}

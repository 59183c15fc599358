/*
 * Prints debug messages to standard output while bDebug is set. Messages that start with "[w]" are
 * also appended to a log file under debugDir, which is created on the first such message and named
 * by the current time in milliseconds.
 */
package com.ellaza.android.navi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DebugManager {
    private static String debugFilePath;
    private static OutputStream debugStream;
    private static String debugDir = "/sdcard/mapbar/debugData";
    public static boolean bDebug = false;
    public static void println(String headInfo, String info) {
        if (bDebug) {
            String s = headInfo + info;
            if (s.startsWith("[w]")) {
                // debugFilePath is set before the stream opens. If opening fails, no other file is
                // tried, and later "[w]" lines go only to standard output.
                if (debugFilePath == null) {
                    File path = new File(debugDir);
                    if (!path.exists() || !path.isDirectory()) {
                        path.mkdirs();
                    }
                    debugFilePath = debugDir + "/" + System.currentTimeMillis() + ".txt";
                    File debugFile = new File(debugFilePath);
                    try {
                        debugFile.createNewFile();
                        
                        debugStream = new FileOutputStream(debugFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (debugStream != null) {
                    try {
                        s += "\n";
                        // getBytes uses the platform default charset; flushing after each line
                        // keeps the file current.
                        debugStream.write(s.getBytes());
                        debugStream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            System.out.println(headInfo + info);
        }
    }
    
    /**
     * After close the path stays set, so the file is not reopened and later "[w]" messages go only
     * to standard output.
     */
    public static void close() {
        if (debugStream != null) {
            try {
                debugStream.close();
                debugStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}

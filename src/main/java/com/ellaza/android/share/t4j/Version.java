/*
 * Exposes the fixed version string "1.0" through a static getter.
 */
package com.ellaza.android.share.t4j;

public class Version {
    private static final String VERSION     = "1.0";     
    public static String getVersion() {         
        return VERSION;     
    }     
}

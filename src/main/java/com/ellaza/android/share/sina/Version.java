package com.ellaza.android.share.sina;

/**
 * The Class Version.
 */
public class Version {
    /** 版本号. */
    private static final String VERSION = "1.2.1";
    
    /** 标题. */
    private static final String TITLE = "Weibo4J";

    /**
     * Gets the version.
     * 
     * @return the version
     */
    public static String getVersion() {
        // A compile-time constant; changing VERSION is the only way to change this result.
        return VERSION;
    }
}

/*
 * Parses a string as a double, giving 0 for null, empty or unparseable input because any parse
 * exception is swallowed.
 */
package com.ellaza.android.ExternalInvoke;

/**
 *
 * <p>类名: MapUtils </p>
 * <p>描述: 字符转换工具类 </p>
 *
 */
public class MapUtils {
    /**
     * 如果是有效字符串，则返回相对应的double值
     */
    public static double str2Double(String str) {
        double d = 0;
        try {
            if (str != null && !"".equals(str)) {
                d = Double.parseDouble(str);
            }
        } catch (Exception e) {
        }
        return d;
    }
}

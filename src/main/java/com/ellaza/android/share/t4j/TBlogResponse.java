/*
 * Parses date strings for response objects and keeps one SimpleDateFormat per pattern in a static
 * map, each set to English and GMT. Null, empty or "null" input returns null, and a string that
 * doesn't match the pattern throws TBlogException.
 */
package com.ellaza.android.share.t4j;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class TBlogResponse {
    
    private static Map<String, SimpleDateFormat> formatMap = 
            new HashMap<String, SimpleDateFormat>();

    protected static Date parseDate(String str, String format)
            throws TBlogException {
        if (str == null || "".equals(str) || "null".equals(str)) {
            return null;
        }
        SimpleDateFormat sdf = formatMap.get(format);
        if (sdf == null) {
            sdf = new SimpleDateFormat(format, Locale.ENGLISH);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            formatMap.put(format, sdf);
        }
        try {

            // SimpleDateFormat keeps mutable state while parsing, so each cached instance is
            // locked for the duration of its parse.
            synchronized (sdf) {
                return sdf.parse(str);
            }
        } catch (ParseException e) {
            throw new TBlogException("Unexpected format(" + str
                    + ") returned from t.163.com");
        }
    }
    
}

package com.ellaza.android.share.sina.org.json;

/**
 * Implementations must produce syntactically valid JSON themselves; this interface checks nothing.
 */
public interface JSONString {
    /**
     * The <code>toJSONString</code> method allows a class to produce its own 
     * JSON serialization. 
     * 
     * @return A strictly syntactically correct JSON text.
     */
    public String toJSONString();
}

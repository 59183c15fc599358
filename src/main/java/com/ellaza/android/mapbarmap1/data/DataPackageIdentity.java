/*
 * Holds a package code that DataZone resolves to a package through its area.
 */
package com.ellaza.android.mapbarmap1.data;

public class DataPackageIdentity
{
    private String mCode;

    public void setCode(String code)
    {
        this.mCode = code;
    }

    public String getCode()
    {
        return mCode;
    }
}

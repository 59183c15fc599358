/*
 * Groups some of an area's packages under a zone name, alias and price, storing only their codes
 * as DataPackageIdentity. getPackages resolves those codes against the parent area on its first
 * call and caches the result, so setParent must be called before it.
 */
package com.ellaza.android.mapbarmap1.data;

import java.util.LinkedList;
import java.util.List;

public class DataZone
{
    private DataArea parent;

    private String name;

    private String aliasname;

    private double price;

    private List<DataPackageIdentity> packages = new LinkedList<DataPackageIdentity>();
    private List<DataPackage> mPackages = new LinkedList<DataPackage>();
    /**
     * Once true, later changes to the identities or to the area's packages are not picked up.
     */
    private boolean mIsInitPackages = false;

    public void setParent(DataArea parent)
    {

        this.parent = parent;
    }

    public DataArea getParent()
    {
        return parent;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setAliasName(String aliasName)
    {
        this.aliasname = aliasName;
    }

    public String getAliasName()
    {
        return aliasname;
    }

    public void setPrice(double price)
    {
        this.price = price;
    }

    public double getPrice()
    {
        return price;
    }

    public void setPackageIdentifitys(List<DataPackageIdentity> items)
    {
        packages = items;
    }

    public List<DataPackageIdentity> getPackageIdentifitys()
    {
        return packages;
    }

    public synchronized List<DataPackage> getPackages()
    {
        if (!mIsInitPackages)
        {
            // The flag is set before resolving, so a failure partway through leaves a partial
            // cached list. Codes with no matching package are skipped, and synchronization makes
            // concurrent first calls resolve only once.
            mIsInitPackages = true;
            List<DataPackageIdentity> identityItems = getPackageIdentifitys();
            int count = identityItems.size();
            for (int index = 0; index < count; index++)
            {
                DataPackage pack = parent.getPackageByCode(identityItems.get(index).getCode());
                if (pack == null)
                {
                    continue;
                }
                mPackages.add(pack);
            }
        }
        return mPackages;
    }
}

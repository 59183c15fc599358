/*
 * Holds one area of downloadable data: name, root path, right id, price, a list of DataPackage and
 * a list of DataZone. setParent links the area to its DataJson and passes the back-reference down
 * to each package and zone, then sets a fixed file name on one camera item. Most lookups go
 * through getPackages, which re-sorts the stored list in place by numeric code on every call. They
 * then filter by type or by trimmed, case-insensitive name, alias or code. getAllBasePath merges
 * and de-duplicates the packages' local paths and caches the result after its first call.
 */
package com.ellaza.android.mapbarmap1.data;

import java.util.LinkedList;
import java.util.List;

public class DataArea
{
    /**
     * These are item names that getBaseDataItemByName looks for among Base packages, matched after
     * trimming and lowercasing both sides.
     */
    public static final String RESOURCE_BASE_NAME = "base_zip";
    public static final String    MAP_BASE_NAME      = "map";
    public static final String    NAVI_BASE_NAME     = "navi";
    public static final String    CMR_BASE_NAME      = "cmr";

    private DataJson parent;

    private String name;
    private String root_path;
    private String right_id;
    private double price;
    private List<DataPackage> packages = new LinkedList<DataPackage>();
    private List<DataZone>    zone     = new LinkedList<DataZone>();

    /**
     * Cache for getAllBasePath. It stays null until the first call and is never reset, so later
     * changes to packages or item paths are not reflected.
     */
    private List<String> mAllBasePaths;

    public List<String> getAllBasePath()
    {
        if (mAllBasePaths != null)
        {
            return mAllBasePaths;
        }

        List<DataPackage> items = getPackages();
        List<String> pathList = new LinkedList<String>();

        int count = items.size();
        for (int index = 0; index < count; index++)
        {
            DataPackage pack = items.get(index);
            if (pack == null)
            {
                continue;
            }
            List<String> subItems = pack.getAllBasePath();
            int subCount = subItems.size();
            for (int subIndex = 0; subIndex < subCount; subIndex++)
            {
                String path = subItems.get(subIndex);
                // contains keeps only the first occurrence of each path in package order; for
                // example, packages yielding [a, b] and [b, c] give [a, b, c].
                if (!pathList.contains(path))
                {
                    pathList.add(path);
                }
            }
        }
        mAllBasePaths = pathList;
        return mAllBasePaths;
    }

    public static final String MAP_NAME           = "map";
    public static final String             NAVI_NAME          = "navi";

    public void setParent(DataJson parent)
    {
        this.parent = parent;
        // Only the packages and zones present at this moment get linked, so setPackages and
        // setZones must be called before this.
        List<DataPackage> dataItems = getPackages();
        int count = dataItems.size();
        for (int index = 0; index < count; index++)
        {
            DataPackage item = dataItems.get(index);
            item.setParent(this);
        }
        List<DataZone> zoneItems = getZones();
        count = zoneItems.size();
        for (int index = 0; index < count; index++)
        {
            DataZone item = zoneItems.get(index);
            item.setParent(this);
        }
        // The camera package is the first Other package in code order. Its first authorizable item
        // is expected to exist, because the result is dereferenced without a null check.
        DataPackage cameraDatas=getCameraDataPackage();
        if (cameraDatas != null)
        {
            DataItem camera=cameraDatas.getDefaultCanAuthorizeItems();
            camera.setFileName("base.cmr");
        }
    }

    public DataJson getParent()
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

    public void setRootPath(String rootPath)
    {
        this.root_path = rootPath;
    }

    public String getRootPath()
    {
        return root_path;
    }

    public void setRightId(String id)
    {
        this.right_id = id;
    }

    public String getRightId()
    {
        return right_id;
    }

    public void setPrice(double price)
    {
        this.price = price;
    }

    public double getPrice()
    {
        return price;
    }

    /**
     * The list is kept by reference, and getPackages later sorts it in place.
     */
    public void setPackages(List<DataPackage> items)
    {
        packages = items;
    }

    public List<DataPackage> getPackages()
    {
        // Sorting on each call gives every caller ascending numeric code order, but it reorders
        // the stored list each time and requires every code to parse as an integer.
        ComparatorHelper.sortDataPackagesByCode(packages);
        return packages;
    }

    /**
     * 获取所有地图DataPackage对象
     * 
     * @return
     */
    public List<DataPackage> getMapPackages()
    {
        List<DataPackage> items = getPackages();
        List<DataPackage> retList = new LinkedList<DataPackage>();
        int count = items.size();
        for (int index = 0; index < count; index++)
        {
            DataPackage pack = items.get(index);
            // getType caches each package's parsed type, so this filter reads the data type string
            // only once per package; the result keeps code order.
            if (pack.getType() == enumDataPackageType.Map)
            {
                retList.add(pack);
            }
        }
        return retList;
    }

    /**
     * 获取所有其他DataPackage对象
     * 
     * @return
     */
    public List<DataPackage> getOtherPackages()
    {
        List<DataPackage> items = getPackages();
        List<DataPackage> retList = new LinkedList<DataPackage>();
        int count = items.size();
        for (int index = 0; index < count; index++)
        {
            DataPackage pack = items.get(index);
            if (pack.getType() == enumDataPackageType.Other)
            {
                retList.add(pack);
            }
        }
        return retList;
    }

    /**
     * 获取所有基础资源包的DataPackage对象
     * 
     * @return
     */
    public List<DataPackage> getBasePackages()
    {
        List<DataPackage> items = getPackages();
        List<DataPackage> retList = new LinkedList<DataPackage>();
        int count = items.size();
        for (int index = 0; index < count; index++)
        {
            DataPackage pack = items.get(index);
            if (pack.getType() == enumDataPackageType.Base)
            {
                retList.add(pack);
            }
        }
        return retList;
    }

    public DataItem getResourceBaseDataItem()
    {
        return getBaseDataItemByName(RESOURCE_BASE_NAME);
    }

    public DataItem getMapBaseDataItem()
    {
        return getBaseDataItemByName(MAP_BASE_NAME);
    }

    public DataItem getNaviBaseDataItem()
    {
        return getBaseDataItemByName(NAVI_BASE_NAME);
    }

    public DataItem getCmrBaseDataItem()
    {
        return getBaseDataItemByName(CMR_BASE_NAME);
    }

    private DataItem getBaseDataItemByName(String name)
    {
        // Only Base packages are searched, item by item in code order. The first item whose
        // trimmed, lowercased name equals the wanted name wins, items without a name are skipped,
        // and the result is null when nothing matches.
        List<DataPackage> items = getBasePackages();
        if (items == null || items.size() == 0)
        {
            return null;
        }
        int count = items.size();
        for (int index = 0; index < count; index++)
        {
            DataPackage pack = items.get(index);
            int subCount = pack.getDataItems().size();
            for (int subIndex = 0; subIndex < subCount; subIndex++)
            {
                DataItem item = pack.getDataItems().get(subIndex);
                if (item.getName() == null)
                {
                    continue;
                }

                if (name.toLowerCase().trim().equals(item.getName().trim().toLowerCase()))
                {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first package in code order whose alias matches after trimming and lowercasing
     * both sides; for example, " North " matches "north". It returns null for a null argument or
     * when nothing matches.
     */
    public DataPackage getPackageByAliasName(String aliasName)
    {
        if (aliasName == null)
        {
            return null;
        }
        DataPackage dp = null;
        List<DataPackage> items = getPackages();
        int count = items.size();
        for (int index = 0; index < count; index++)
        {
            DataPackage subItem = items.get(index);
            if (subItem == null)
            {
                continue;
            }
            if (subItem.getAliasName() == null)
            {
                continue;
            }

            if (subItem.getAliasName().trim().toLowerCase().equals(aliasName.trim().toLowerCase()))
            {
                return subItem;
            }
        }
        return dp;
    }

    /**
     * Same matching rule as the alias lookup, applied to the package name.
     */
    public DataPackage getPackageByName(String name)
    {
        if (name == null)
        {
            return null;
        }
        DataPackage dp = null;
        List<DataPackage> items = getPackages();
        int count = items.size();
        for (int index = 0; index < count; index++)
        {
            DataPackage subItem = items.get(index);
            if (subItem == null)
            {
                continue;
            }
            if (subItem.getName() == null)
            {
                continue;
            }

            if (subItem.getName().trim().toLowerCase().equals(name.trim().toLowerCase()))
            {
                return subItem;
            }
        }
        return dp;
    }

    /**
     * Keeps only packages flagged for auto download, then re-sorts them by auto serial, so this
     * order can differ from the code order of getPackages.
     */
    public List<DataPackage> getAutoLoadDatas()
    {
        List<DataPackage> items = getPackages();
        List<DataPackage> retItems = new LinkedList<DataPackage>();
        int count = items.size();
        for (int index = 0; index < count; index++)
        {
            DataPackage data = items.get(index);
            if (data.getAutoDown())
            {
                retItems.add(data);
            }
        }
        ComparatorHelper.sortDataPackagesByAutoSerial(retItems);
        return retItems;
    }

    /**
     * Like getAutoLoadDatas, but drops packages whose aggregate state counts as completed under
     * DataPackage.isCompeleted.
     */
    public List<DataPackage> getAutoLoadDatasByUnCompeleted()
    {
        List<DataPackage> items = getPackages();
        List<DataPackage> retItems = new LinkedList<DataPackage>();
        int count = items.size();
        for (int index = 0; index < count; index++)
        {
            DataPackage data = items.get(index);
            if (data.getAutoDown())
            {
                if (!data.isCompeleted())
                {
                    retItems.add(data);
                }
            }
        }
        ComparatorHelper.sortDataPackagesByAutoSerial(retItems);
        return retItems;
    }

    public DataPackage getCameraDataPackage()
    {
        // getPackages is called on every pass of the loop, so the list is re-sorted each time; the
        // first Other package is returned, or null if there is none.
        int count=getPackages().size();
        for(int i=0;i<count;i++){
            DataPackage dp=getPackages().get(i);
            if(dp.getType() == enumDataPackageType.Other)
                return dp;
        }
        return null;
    }

    /**
     * DataZone uses this to resolve its package identities. Both sides are trimmed and lowercased,
     * so code " 12" finds a package with code "12".
     */
    public DataPackage getPackageByCode(String code)
    {
        if (code == null)
        {
            return null;
        }
        DataPackage dp = null;
        List<DataPackage> items = getPackages();
        int count = items.size();
        for (int index = 0; index < count; index++)
        {
            DataPackage subItem = items.get(index);
            if (subItem == null)
            {
                continue;
            }
            if (subItem.getCode() == null)
            {
                continue;
            }

            if (subItem.getCode().trim().toLowerCase().equals(code.trim().toLowerCase()))
            {
                return subItem;
            }
        }
        return dp;
    }

    /**
     * Zones get their parent only in setParent, so a list assigned after that call has no area and
     * cannot resolve its packages.
     */
    public void setZones(List<DataZone> items)
    {
        zone = items;
    }

    public List<DataZone> getZones()
    {
        return zone;
    }
}

/*
 * Root of the data tree: a description, error id, notify URL and a list of DataArea. After the
 * areas are set, call init so each area, and through it each package, item and zone, gets its
 * parent link. The default area and the base-path list both come only from the first area.
 */
package com.ellaza.android.mapbarmap1.data;

import java.util.LinkedList;
import java.util.List;

public class DataJson
{
    public DataJson()
    {

    }

    private String description;

    public void init()
    {
        List<DataArea> items = getDataArea();
        int count = items.size();
        for (int index = 0; index < count; index++)
        {
            DataArea item = items.get(index);
            item.setParent(this);
        }
    }

    public void uninit()
    {

    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String des)
    {
        this.description = des;
    }

    private String error_id;

    public void setErrorId(String error)
    {
        this.error_id = error;
    }

    public String getErrorId()
    {
        return error_id;
    }

    private String notify_url;

    public void setNotify_Url(String url)
    {
        this.notify_url = url;
    }

    public String getNotify_Url()
    {
        return notify_url;
    }

    /**
     * Starts as an empty list, but setDataArea may replace it with null; the two getters below
     * treat null the same as empty.
     */
    private List<DataArea> right_type = new LinkedList<DataArea>();

    public void setDataArea(List<DataArea> items)
    {
        right_type = items;
    }

    public List<DataArea> getDataArea()
    {
        return right_type;
    }

    public DataArea getDefaultArea()
    {
        if (getDataArea() == null || getDataArea().size() == 0)
        {
            return null;
        }
        // Only the first area is returned; any further areas are not used by this getter or by
        // getAllBasePaths.
        return getDataArea().get(0);
    }

    public List<String> getAllBasePaths()
    {
        // Returns a new empty list when there are no areas, otherwise the first area's cached path
        // list.
        return getDataArea() == null || getDataArea().size() == 0 ? new LinkedList<String>()
                : getDataArea().get(0).getAllBasePath();
    }
}

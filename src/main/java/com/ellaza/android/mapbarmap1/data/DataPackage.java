/*
 * Represents one downloadable package in a DataArea, holding its list of DataItem. The package
 * type is parsed once from the data type string and the numeric serial once from the code, each
 * cached behind a flag. getState folds the item states into one package state, which isCompeleted
 * reads. The authorization helpers split items by whether they can be authorized. setParent links
 * the package to its area and each item back to the package.
 */
package com.ellaza.android.mapbarmap1.data;

import java.util.LinkedList;
import java.util.List;

public class DataPackage
{
    private DataArea parent;

    private enumDataPackageType mType;

    private String name;

    private String aliasname;

    private boolean autodown;

    private int autoserial;

    private String datatype;

    private String code;

    private List<DataItem> downitems = new LinkedList<DataItem>();

    /**
     * Guards the cached code serial so Integer.parseInt runs only once; a later setCode does not
     * refresh mCodeSerial.
     */
    private boolean mCodeSerialInit = false;

    private int mCodeSerial;

    /**
     * The type is fixed by the data type seen on the first getType call, and later setDataType
     * calls do not change it.
     */
    private boolean mInitType = false;

    /**
     * 获取类型
     * 
     * @return
     */
    public enumDataPackageType getType()
    {
        if (!mInitType)
        {
            mInitType = true;
            String dataType = this.getDataType();
            // Matching trims and lowercases, so " MAP " gives Map; null or any unrecognised text
            // gives UnKnown.
            if (dataType == null)
            {
                mType = enumDataPackageType.UnKnown;
            } else if (dataType.trim().toLowerCase().equals("base"))
            {
                mType = enumDataPackageType.Base;
            } else if (dataType.trim().toLowerCase().equals("map"))
            {
                mType = enumDataPackageType.Map;
            } else if (dataType.trim().toLowerCase().equals("other"))
            {
                mType = enumDataPackageType.Other;
            } else
            {
                mType = enumDataPackageType.UnKnown;
            }
        }

        return mType;
    }
    // 获取下载状态,通过分析子条目的状态
    public int getState(){
        // The first LOADING or WAITING item in list order decides the result immediately.
        // Otherwise, flags record which other states occur, and values outside the checked ones
        // set no flag.
        int finalState=DataItem.FLAG_NONE;
        boolean hasNone=false;
        boolean hasPaused=false;
        boolean hasCompeleted=false;
        boolean hasUnhorized=false;
        boolean hasVerError=false;
        List<DataItem> items=getDataItems();
        int count=items.size();
        for(int index=0;index<count;index++){
            int state=items.get(index).getState();
            // 只要有一个正在下载或等待中，就返回
            if(state == DataItem.FLAG_LOADING){
                finalState=DataItem.FLAG_LOADING;
                break;
            }
            if(state == DataItem.FLAG_WAITING){ 
                finalState=DataItem.FLAG_WAITING; 
                break;
            }
            
            if(state == DataItem.FLAG_NONE){
                hasNone=true;
            }
            if(state == DataItem.FLAG_PAUSE){
                hasPaused=true;
            }
            if(state == DataItem.FLAG_LOADED){
                hasCompeleted=true;
            }
            if(state == DataItem.FLAG_UNAUTHORIZED){
                hasUnhorized=true;
            }
            if(state == DataItem.FLAG_VERERROR){
                hasVerError=true;
            }
        }
        // With no loading or waiting item, the result is: only NONE items give NONE; only LOADED
        // items give LOADED; LOADED mixed with only UNAUTHORIZED, or with only VERERROR, also
        // gives LOADED; any other mix gives PAUSE. For example, one NONE item and one LOADED item
        // give PAUSE, and an empty item list also gives PAUSE.
        if(finalState != DataItem.FLAG_LOADING && finalState != DataItem.FLAG_WAITING){
            // 所有条目均未下载
            if(hasNone && !hasPaused && !hasCompeleted && !hasUnhorized && !hasVerError){
                finalState=DataItem.FLAG_NONE;
            }else{
                if(hasCompeleted && !hasNone && !hasPaused && !hasUnhorized && !hasVerError){
                    finalState=DataItem.FLAG_LOADED;
                }else{
                    if(hasUnhorized && !hasNone && !hasPaused && !hasVerError){
                        finalState=DataItem.FLAG_LOADED;
                    }else{
                        if(hasVerError && !hasNone && !hasPaused && !hasUnhorized){
                            finalState=DataItem.FLAG_LOADED;
                        }else{
                            finalState=DataItem.FLAG_PAUSE;
                        }
                    }
                }
            }
        }
        return finalState;
    }


    /**
     * 是否有授权
     * @return
     */
    public boolean getAuthorize(){
        boolean isAuthorize=false;
        List<DataItem> dataItems=getDataItems();
        int count=dataItems.size();
        for(int i=0;i<count;i++){
            DataItem dataItem=dataItems.get(i);
            // 所有收费条目的中有一个已授权,就视为已授权
            if(dataItem.getCanAuthorize() && dataItem.getAuthorize()){
                isAuthorize=true;
                break;
            }
        }
        return isAuthorize;
    }
    /**
     * 获取可以授权的条目（即为收费条目，价格大于0的）
     * @return
     */
    public List<DataItem> getCanAuthorizeItems(){
        //可授权的都为收费条目，价格大于0的
        List<DataItem> items=getDataItems();
        // Keeps item order. An item can be authorized when its price is above zero or its name is
        // exactly navi.
        List<DataItem> retList=new LinkedList<DataItem>();
        int count=items.size();
        for(int i=0;i<count;i++){
            if(items.get(i).getCanAuthorize()) retList.add(items.get(i));
        }
        return retList;
    }
    /**
     * 获取不可授权的条目（即为免费条目，价格为0的）
     * @return
     */
    public List<DataItem> getCannotAuthorizeItems(){
        //不可授权的为免费条目，价格为0
        List<DataItem> items=getDataItems();
        List<DataItem> retList=new LinkedList<DataItem>();
        int count=items.size();
        for(int i=0;i<count;i++){
            if(!items.get(i).getCanAuthorize()) retList.add(items.get(i));
        }
        return retList;
    }
    /**
     * 获取可授权的第一个条目
     * @return
     */
    public DataItem getDefaultCanAuthorizeItems(){
        // DataArea.setParent uses this to pick the camera item; it returns null when no item
        // qualifies.
        List<DataItem> items=getDataItems();
        int count=items.size();
        for(int i=0;i<count;i++){
            if(items.get(i).getCanAuthorize()) return items.get(i);
        }
        return null;
    }
    /**
     * 获取不可授权的第一个条目
     * @return
     */
    public DataItem getDefaultCannotAuthorizeItems(){
        List<DataItem> items=getDataItems();
        int count=items.size();
        for(int i=0;i<count;i++){
            if(!items.get(i).getCanAuthorize()) return items.get(i);
        }
        return null;
    }

    public void setParent(DataArea parent)
    {
        this.parent = parent;
        // Must run after setDataItems; items assigned later get no parent.
        List<DataItem> items = getDataItems();
        int count = items.size();
        for (int index = 0; index < count; index++)
        {
            DataItem item = items.get(index);
            item.setParent(this);
        }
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

    public void setAutoDown(boolean autodown)
    {
        this.autodown = autodown;
    }

    public boolean getAutoDown()
    {
        return autodown;
    }

    public boolean isCompeleted(){
        int state=getState();
        // This set of states defines completed for DataArea.getAutoLoadDatasByUnCompeleted.
        if(state == DataItem.FLAG_LOADED || state == DataItem.FLAG_UNAUTHORIZED || state == DataItem.FLAG_VERERROR){
            return true;
        }
        return false;
    }

    public void setAutoSerial(int serial)
    {
        this.autoserial = serial;
    }

    public int getAutoSerial()
    {
        return autoserial;
    }

    public void setDataType(String type)
    {
        this.datatype = type;
    }

    public String getDataType()
    {
        return datatype;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getCode()
    {
        return code;
    }

    public int getCodeSerial()
    {
        if (!mCodeSerialInit)
        {
            // The flag is set before parsing, so if the first parse of a null or non-numeric code
            // throws, later calls return 0 without parsing again.
            mCodeSerialInit = true;
            mCodeSerial = Integer.parseInt(getCode());
        }
        return mCodeSerial;
    }

    public void setDataItems(List<DataItem> items)
    {
        downitems = items;
    }

    public List<DataItem> getDataItems()
    {
        return downitems;
    }

    public List<String> getAllBasePath()
    {
        List<DataItem> items = getDataItems();
        List<String> retList = new LinkedList<String>();
        int count = items.size();
        for (int index = 0; index < count; index++)
        {
            DataItem item = items.get(index);
            if (item == null)
            {
                continue;
            }
            // Collects each item's resolved local path once, in item order. Items with no local
            // path still contribute getLocalPath's default directory.
            if (!retList.contains(item.getLocalPath()))
            {
                retList.add(item.getLocalPath());
            }
        }
        return retList;
    }
}

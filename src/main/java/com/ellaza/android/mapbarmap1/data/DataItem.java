/*
 * Describes one downloadable file in a DataPackage: name, relative URL, size, downloaded size,
 * local path, version, checksum, right id, price and target file name. It also carries a download
 * state, one of the FLAG_ constants, and an authorization flag; setVerifyState sets both together
 * from a VerifyState value. The local path, version and file name getters substitute defaults when
 * their fields are null or blank. The full and temporary file names are built from those getters.
 */
package com.ellaza.android.mapbarmap1.data;

public class DataItem
{
    /**
     * These are download states. DataPackage.getState aggregates them, and
     * DataPackage.isCompeleted counts LOADED, UNAUTHORIZED and VERERROR as completed.
     */
    public static final int FLAG_TITLE    = -1;
    public static final int FLAG_NONE     = 0;
    public static final int FLAG_PAUSE    = 1;
    public static final int FLAG_LOADING  = 2;
    public static final int FLAG_WAITING  = 3;
    public static final int FLAG_LOADED   = 4;
    public static final int FLAG_UNAUTHORIZED = 5;
    public static final int FLAG_VERERROR = 6;
    private static final String  mDefault_version = "mapbar.1.0";
    /**
     * Starts at FLAG_NONE (0) through default field initialization until a setter runs.
     */
    private int state;

    public void setParent(DataPackage parent)
    {
        this.parent = parent;
    }

    public DataPackage getParent()
    {
        return parent;
    }

    private DataPackage parent;

    /**
     * Combines whether the item is authorized with whether its local data is absent, valid or
     * invalid.
     */
    public enum VerifyState
    {
        unAuthedAndNoData,   // 未授权无数据
        authedAndValidData,  // 已授权且有有效数据
        unAuthedAndValidData,// 未授权有数据,有效的数据包
        authedAndInvalidData,// 已授权无效数据包
        unAuthedAndInvalidData,
        authedAndNoData
    }
    public void setVerifyState(VerifyState state){
        // Invalid data maps to FLAG_VERERROR only when authorized; unauthorized invalid data
        // reports FLAG_UNAUTHORIZED, the same as unauthorized valid data. Passing null throws,
        // because Java cannot switch on a null enum.
        switch(state){
        case authedAndValidData:
            this.setState(FLAG_LOADED);//已安装&已授权
            this.setAuthorize(true);
            break;
        case authedAndNoData:
            this.setState(FLAG_NONE);
            this.setAuthorize(true);
            break;
        case unAuthedAndNoData:
            this.setState(FLAG_NONE);
            this.setAuthorize(false);
            break;
        case unAuthedAndValidData:
            this.setState(FLAG_UNAUTHORIZED);//可用&未授权
            this.setAuthorize(false);
            break;
        case authedAndInvalidData:
            this.setState(FLAG_VERERROR);
            this.setAuthorize(true);
            break;
        case unAuthedAndInvalidData:
            this.setState(FLAG_UNAUTHORIZED);
            this.setAuthorize(false);
            break;
        default:
            this.setState(FLAG_NONE);
            this.setAuthorize(false);
            break;
        }
    }

    /**
     * 设置状态
     * @param state
     */
    public void setState(int state){
        this.state=state;
    }

    /**
     * 获取状态
     */
    public int getState(){
        return state;
    }

    /**
     * 该条目是否能被授权，有价格的都可以
     */
    public boolean getCanAuthorize(){
        //如果是导航，则可以授权
       return getPrice() > 0 || "navi".equals(getName());
    }
    private boolean mIsAuthorize;//标识是否已授权
    public void setAuthorize(boolean authorize){
        this.mIsAuthorize=authorize;
    }
    public boolean getAuthorize(){
        return mIsAuthorize;
    }
    private boolean mIsUpdate;//标识是否可更新
    public void setUpdate(boolean update){
        this.mIsUpdate=update;
    }
    public boolean getUpdate(){
        return mIsUpdate;
    }

    /**
     * 设置全名称
     * @param name
     */
    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
    
    /**
     * 设置相对下载路径
     * @param url
     */
    public void setRelativeUrl(String url)
    {
        this.url = url;
    }
    /**
     * 获取相对下载路径
     */
    public String getRelativeUrl()
    {
        return url;
    }
    /**
     * 获取绝对下载路径
     */
    public String getAbsoluteUrl()
    {
        return "http://192.168.0.168/map/" + getRelativeUrl();
    }

    /**
     * 设置包大小
     * @param len
     */
    public void setFileSize(long len)
    {
        this.len = len;
    }
    /**
     * 获取包大小
     */
    public long getFileSize()
    {
        return len;
    }
    // 本地的包大小，已下载的大小
    private long mLocalSize;
    /**
     * 设置已下载的包大小
     * @param len
     */
    public void setLocalFileSize(long len)
    {
        this.mLocalSize = len;
    }
    /**
     * 已下载的包大小
     */
    public long getLocalFileSize()
    {
        return mLocalSize;
    }

    /**
     * 设置本地存放路径
     * @param localPath
     */
    public void setLocalPath(String localPath)
    {
        this.local_path = localPath;
    }
    /**
     * 获取本地存放路径
     */
    public String getLocalPath()
    {
        // The keywords cn, local and base map to fixed directories. Any other value is appended to
        // the SD card root, so it needs a leading slash; for example, "/maps/" becomes
        // "/sdcard/maps/".
        if(null == local_path) return "/sdcard/mapbar/";
        
        if (local_path.trim().equals("cn")) { return "/sdcard/mapbar/cn/"; }
        if (local_path.trim().equals("local")) { return "/sdcard/mapbar/local/china/"; }
        if (local_path.trim().equals("base")) { return "/sdcard/mapbar/"; }

        return "/sdcard" + local_path;
    }
    /**
     * 获取版本文件路径
     */
    public String getVersionPath()
    {
        // Works on the raw local path, not the resolved one: it removes the literal directory
        // segment, then appends the file name. A null path contributes an empty prefix, and a null
        // file name appends the text null.
        return (null == local_path ? "" : local_path.replace("/mapbar/", "")) +getFileName();
    }

    /**
     * 获取全路径名称
     * @return
     */
    public String GetFullFileName()
    {
        // Concatenates the resolved directory with getFileName, so when no file name is set the
        // result ends in the text null.
        return getLocalPath() + getFileName();
    }

    public String getFullTempFileName()
    {
        // getNetFileName returns null here, so the temporary name is the directory, then the text
        // null, a dot and the version.
        return getLocalPath() + getTempFileName();
    }

    /**
     * 获取包名称
     */
    public String getFileName()
    {
        // Whitespace-only and empty names are reported as null, the same as an unset name.
        if(null==mFileName || "".equals(mFileName.trim())) return null;
        return mFileName;
    }

    /**
     * 获取网络上的包名称
     */
    public String getNetFileName()
    {
        return null;
    }

    public void setFileName(String fileName)
    {
        this.mFileName=fileName;
    }

    /**
     * 获取临时包名称，名称要带版本号
     */
    public String getTempFileName()
    {
        return getNetFileName() + "." + getVersionName();
    }

    /**
     * 设置版本号
     * @param ver
     */
    public void setVersionName(String ver)
    {
        this.ver = ver;
    }
    /**
     * 获取版本号
     */
    public String getVersionName()
    {
        // A null or blank version falls back to the default version string.
        if (ver == null || ver.trim().equals("")) { return mDefault_version; }
        return ver;
    }

    public String getSimpleVersion()
    {
        if (ver == null || ver.trim().equals("")) { return mDefault_version; }
        // Removes dots, so 2.1.3 becomes 213; the default string is returned with its dots
        // unchanged.
        return ver.replace(".", "");
    }

    /**
     * 设置MD5
     * @param md5
     */
    public void setMd5(String md5)
    {
        this.md5 = md5;
    }
    /**
     * 获取MD5
     */
    public String getMd5()
    {
        return md5;
    }
    
    /**
     * 设置授权ID
     * @param rightId
     */
    public void setRightId(String rightId)
    {
        this.right_id = rightId;
    }
    /**
     * 获取授权ID
     */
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

    
    private double price;
    private String local_path;
    private String name;
    private String url;
    private long len;
    private String md5;
    private String ver;
    private String right_id;
    private String mFileName;
    
    

}

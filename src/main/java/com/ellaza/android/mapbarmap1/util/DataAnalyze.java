/*
 * Parses pipe-delimited text replies that carry a $# marker into a POIObject, a city name or a
 * list of MTermDataInfo records. It also converts ints to and from a letter code through two
 * inverse tables filled once in the static block. getGeoCoding and getGeoCodingCity split the
 * reply on | and locate data from the counts in its header. getCityList runs getInfos and then
 * getTermDatas.
 */
package com.ellaza.android.mapbarmap1.util;

import com.ellaza.android.mapbarmap1.pojo.MTermDataInfo;
import com.ellaza.android.mapbarmap1.pojo.POIObject;
import com.ellaza.android.tools.Utils;
import com.ellaza.android.search.util.Tools;

import java.util.Hashtable;
import java.util.Vector;

public class DataAnalyze {

    private final static String TEXT_HEAD = "$#";

    /**
     * Letter-to-digit table read by getLocationNum; decryptionKey is its exact inverse and is read
     * by getEncryptNum.
     */
    private static Hashtable<String, String> locationKey = new Hashtable<String, String>();
    private static Hashtable<String, String> decryptionKey = new Hashtable<String, String>();
    static {
        locationKey.put("a", "0");
        locationKey.put("b", "1");
        locationKey.put("e", "2");
        locationKey.put("f", "3");
        locationKey.put("n", "4");
        locationKey.put("m", "5");
        locationKey.put("k", "6");
        locationKey.put("l", "7");
        locationKey.put("g", "8");
        locationKey.put("h", "9");

        decryptionKey.put("0", "a");
        decryptionKey.put("1", "b");
        decryptionKey.put("2", "e");
        decryptionKey.put("3", "f");
        decryptionKey.put("4", "n");
        decryptionKey.put("5", "m");
        decryptionKey.put("6", "k");
        decryptionKey.put("7", "l");
        decryptionKey.put("8", "g");
        decryptionKey.put("9", "h");

    }

    /**
     * 将字母编码的字符串还原为数字，失败时返回-1
     */
    public static int getLocationNum(String cmdCode) {
        try {
            StringBuffer text = new StringBuffer();
            // A character missing from the table yields null, which StringBuffer appends as the
            // text null, so parseInt throws and -1 is returned; an empty or null code, or one that
            // decodes beyond int range, also gives -1.
            for (int i = 0; i < cmdCode.length(); i++) {
                text.append(locationKey.get(String.valueOf(cmdCode.charAt(i))));
            }
            return Integer.parseInt(text.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 将数字编码为字母字符串，不足8位时前面补"a"
     */
    public static String getEncryptNum(int num) {
        StringBuffer text = new StringBuffer();
        String numStr = String.valueOf(num);
        // Pads to eight characters with the letter the tables pair with 0, so getLocationNum reads
        // the padding back as leading zeros: 123 gets five padding letters plus three mapped ones
        // and decodes to 123. Numbers of eight or more digits get no padding.
        if (numStr.length() < 8) {
            int difference = 8 - numStr.length();
            for (int i = 0; i < difference; i++) {
                text.append("a");
            }
        }
        for (int i = 0; i < numStr.length(); i++) {
            text.append(decryptionKey.get(String.valueOf(numStr.charAt(i))));
        }
        return text.toString();
    }

    /**
     * 地理编码数据返回时
     * 
     * @param resultStr
     * @return
     */
    public static POIObject getGeoCoding(String resultStr) {
        POIObject result = null;
        String[] resultArray = resultStr.split("\\|");
        // Needs at least six fields and the $# marker at index 1; index 2 holds a POI count and
        // index 3 a field count. Only a POI count of 0 is parsed, any other leaves result null,
        // and a non-numeric count returns null.
        if (null != resultArray && resultArray.length >= 6) {
            if (resultArray[1].equals(TEXT_HEAD)) {
                try {
                    int poiNum = Integer.parseInt(resultArray[2]);
                    int fieldNum = Integer.parseInt(resultArray[3]);
                    if (poiNum == 0) {
                        if (fieldNum < 9) {
                            return null;
                        }
                        // Data starts after the fieldNum entries that follow index 3: with
                        // fieldNum 9, offset is 12, so province is at 13, region at 14, the next
                        // address part at 15, azimuth at 16, distance at 17, type at 18 and name
                        // at 21. Fewer than 9 fields returns null, since offset+9 is always read.
                        int offset = 3 + fieldNum;
                        try {
                            StringBuffer nameStr = new StringBuffer();
                            StringBuffer addressStr = new StringBuffer();
                            String province = resultArray[offset + 1];
                            // A province equal to the literal 直辖市 is left out, so the address
                            // starts at the region.
                            if (!"直辖市".equals(province)) {
                                addressStr.append(province);
                            }
                            addressStr.append(resultArray[offset + 2]);
                            addressStr.append(resultArray[offset + 3]);
                            nameStr.append(resultArray[offset + 9]);
                            String azimuth = resultArray[offset + 4];// 方向
                            // The distance is only added after a non-blank azimuth. A name that is
                            // still blank becomes 地图上的点, and any other gets 附近 appended.
                            if (!"".equals(azimuth.trim())) {
                                nameStr.append(azimuth + "方向");
                                String meter = resultArray[offset + 5];// 距离
                                if (!"".equals(meter.trim())) {
                                    nameStr.append(Tools.formatKM((int)StringUtil
                                            .str2Double(meter)));
                                }
                            }
                            if (nameStr.toString().trim().equals("")) {
                                nameStr.append("地图上的点");
                            } else {
                                nameStr.append("附近");
                            }

                            String type = resultArray[offset + 6];// 地址type
                            String commentCent = null;// 点评分数
                            String commentCount = null;// 点评总数
                            String nid = null;// nid

                            // Optional trailing fields are read only when the field count
                            // announces them and the array really holds them; otherwise they stay
                            // null.
                            if (fieldNum >= 10 && offset + 10 < resultArray.length) {
                                commentCent = resultArray[offset + 10];
                            }
                            if (fieldNum >= 11 && offset + 11 < resultArray.length) {
                                commentCount = resultArray[offset + 11];
                            }
                            if (fieldNum >= 12 && offset + 12 < resultArray.length) {
                                nid = resultArray[offset + 12];
                            }

                            result = new POIObject();
                            result.setName(nameStr.toString());
                            result.setAddress(addressStr.toString());
                            result.setTypeName(type);
                            result.setRegionName(resultArray[offset + 2]);
                            // Values that fail Utils.isStrAvail become -1 for the score and the
                            // count and an empty string for nid.
                            if (!Utils.isStrAvail(commentCent)) {
                                result.setCommentCent(-1f);
                            } else {
                                result.setCommentCent((float)StringUtil.str2Double(commentCent));
                            }

                            if (!Utils.isStrAvail(commentCount)) {
                                result.setCommentCount(-1);
                            } else
                                result.setCommentCount(StringUtil.str2Int(commentCount));
                            if (!Utils.isStrAvail(nid)) {
                                result.setNid("");
                            } else {
                                result.setNid(nid);
                            }
                        } catch (Exception e) {
                            // Any failure while reading fields, such as an index past the end,
                            // discards the whole reply.
                            return null;
                        }
                    }
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }
        return result;
    }

    /**
     * 获取地理编码返回的城市信息，用于上线统计城市调用次数
     * 
     * @param resultStr
     * @return
     */
    public static String getGeoCodingCity(String resultStr) {
        String result = null;
        String[] resultArray = resultStr.split("\\|");
        if (null != resultArray && resultArray.length >= 6) {
            if (resultArray[1].equals(TEXT_HEAD)) {
                try {
                    int poiNum = Integer.parseInt(resultArray[2]);
                    int fieldNum = Integer.parseInt(resultArray[3]);
                    if (poiNum == 0) {
                        // Only three fields are needed because just offset+2 is read, the field
                        // getGeoCoding stores as the region name; an array too short for it leaves
                        // null.
                        if (fieldNum < 3) {
                            return null;
                        }
                        int offset = 3 + fieldNum;
                        if (offset + 2 < resultArray.length) {
                            result = resultArray[offset + 2];
                        }
                    }
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }

        return result;
    }

    /**
     * 热门城市数据解析
     */
    public static Vector<MTermDataInfo> getCityList(String cmdCode) {
        Vector<MTermDataInfo> infoList = null;
        try {
            // Any exception while parsing yields null, while a reply without the marker yields an
            // empty Vector.
            infoList = getTermDatas(getInfos(cmdCode, "|"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return infoList;
    }

    /**
     * 功能简述:根据分割符分割字符串<br>
     * 
     * @param cmdCode
     * @param split
     * @return
     */
    public static Vector<String> getInfos(String cmdCode, String split) {
        Vector<String> infos = new Vector<String>();
        // Trimming and wrapping in the separator puts every field between two occurrences:
        // "$#|2|x" becomes "|$#|2|x|" and yields $#, 2 and x, and adjacent separators yield empty
        // strings. The separator is matched literally, and substring starts at startind+1, so it
        // must be one character.
        cmdCode = cmdCode.trim();
        if (!cmdCode.startsWith(split)) {
            cmdCode = split + cmdCode;
        }
        if (!cmdCode.endsWith(split)) {
            cmdCode += split;
        }
        int startind = cmdCode.indexOf(split);
        int endind;
        while (true) {
            if ((endind = cmdCode.indexOf(split, startind + 1)) == -1) {
                break;
            }
            infos.addElement(cmdCode.substring(startind + 1, endind));
            startind = endind;
        }
        return infos;
    }

    /**
     * 功能简述:解析终端数据<br>
     * 
     * @return
     */
    public static Vector<MTermDataInfo> getTermDatas(Vector<String> infos) {
        String[] temp;
        MTermDataInfo tmp;
        Vector<MTermDataInfo> infoList = new Vector<MTermDataInfo>();
        // Element 1 is the record count and element 4 the number of elements per record; a count
        // that throws NumberFormatException stays 0 and gives an empty list.
        if (infos.elementAt(0).equals("$#")) {
            int dataCount = 0;
            try {
                dataCount = StringUtil.str2Int(infos.elementAt(1));
            } catch (NumberFormatException ex) {
            }
            if (dataCount >= 0) {
                int resultCount = StringUtil.str2Int(infos.elementAt(4));
                // Records begin at index resultCount+5, with the head at fore and ;-separated
                // values at fore+1. With resultCount 3 and two records, heads are read at 8 and 11
                // and values at 9 and 12. Too few elements throws, which getCityList turns into
                // null.
                int fore = resultCount + 5;
                for (int i = 1; i <= dataCount; i++) {
                    String head = infos.elementAt(fore);
                    temp = infos.elementAt(fore + 1).split(";");
                    fore += resultCount;
                    tmp = new MTermDataInfo(-1, -1, -1, head);
                    tmp.values = temp;
                    infoList.addElement(tmp);
                }
            }

        }
        return infoList;
    }

}

/*
 * Stores two kinds of search data as XML under a caller-given root: a two-level category tree of
 * InfoTypeObject and a flat keyword map, each with a save and read pair, plus a date check for
 * cache expiry. The save methods stream through XmlSerializer into a fixed relative file and
 * report success as a boolean. The read methods walk the same file with XmlPullParser to rebuild
 * the objects, and return null when the file is absent. The readers depend on the exact tag names
 * the writers emit, so a change on one side must be mirrored on the other.
 */
package com.ellaza.android.mapbarmap1.util;

import android.util.Log;
import android.util.Xml;

import com.ellaza.android.search.poi.InfoTypeObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class SearchUtil {
	
	/**
	 * Joined with new File(parent, child), so the leading slash nests it under sdcardPath; nothing
	 * here creates the mapbar folder, so opening the stream fails if it is missing.
	 */
	private static final String CATEGORY_FILE = "/mapbar/categories.xml";//搜索分类存放的位置
	private static final String KEYWORD_FILE = "/mapbar/keywords.xml";//搜索关键字存放的位置
	
	/**
	 * 把搜索分类list存成xml <br>
	 * NAME saveCategory<br>
	 * @param sdcardPath 存放目录<br>
	 * @param categoryList 要保存的内容<br>
	 * @return true 保存成功,false 保存失败<br>
	 */
	public static boolean saveCategory(String sdcardPath, List<InfoTypeObject> categoryList) {
		boolean isOk = true;
		FileOutputStream fos = null;
		try {
			File file = new File(sdcardPath, CATEGORY_FILE);
			fos = new FileOutputStream(file);
			XmlSerializer xmlSerializer = Xml.newSerializer();
			xmlSerializer.setOutput(fos, "UTF-8");
			xmlSerializer.startDocument("UTF-8", true);
			xmlSerializer.startTag(null, "categories");
			// Each category becomes a category element with an expandflag attribute, holding
			// typeCode, typeName and a children element that is written even when empty; a null
			// typeCode is written as empty text.
			for (InfoTypeObject infoType : categoryList) {
				xmlSerializer.startTag(null, "category");
				xmlSerializer.attribute(null, "expandflag", infoType.getExpandFlag());
				xmlSerializer.startTag(null, "typeCode");
				xmlSerializer.text(infoType.getTypeCode()==null? "" : infoType.getTypeCode());
				xmlSerializer.endTag(null, "typeCode");
				xmlSerializer.startTag(null, "typeName");
				xmlSerializer.text(infoType.getTypeName());
				xmlSerializer.endTag(null, "typeName");
				xmlSerializer.startTag(null, "children");
				List<InfoTypeObject> children = infoType.getChildren();
				// Second-level items keep only code and name; their own children and expand flag
				// are not written.
				if (children != null && children.size() > 0) {
					for (InfoTypeObject tempInfoType2 : children) {
						xmlSerializer.startTag(null, "category_2");
						xmlSerializer.startTag(null, "typeCode_2");
						xmlSerializer.text(tempInfoType2.getTypeCode());
						xmlSerializer.endTag(null, "typeCode_2");
						xmlSerializer.startTag(null, "typeName_2");
						xmlSerializer.text(tempInfoType2.getTypeName());
						xmlSerializer.endTag(null, "typeName_2");
						xmlSerializer.endTag(null, "category_2");
					}
				}
				xmlSerializer.endTag(null, "children");
				xmlSerializer.endTag(null, "category");
			}
			xmlSerializer.endTag(null, "categories");
			xmlSerializer.endDocument();
			fos.flush();
		} catch (Exception ex) {
			Log.e("SearchUtil", ex.toString());
			isOk = false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.e("SearchUtil", e.toString());
				}
			}
		}
		return isOk;
	}
	
	/**
	 *  读取保存的搜索分类 <br>
	 * NAME readCategory<br>
	 * @param sdcardPath savecategory()存放搜索分类的目录<br>
	 * @return List<InfoTypeObject> 搜索分类<br>
	 */
	public static List<InfoTypeObject> readCategory(String sdcardPath) {
		List<InfoTypeObject> categoryList = null;
		InputStream is = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			File file = new File(sdcardPath, CATEGORY_FILE);
			if (file.exists()) {
				is = new FileInputStream(file);
			} else {
				return null;
			}
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			InfoTypeObject tempInfoType = null;
			List<InfoTypeObject> children = null;
			InfoTypeObject tempInfoType2 = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// Created at START_DOCUMENT, so a file that parses yields a list, which is
					// empty when no category elements exist.
					categoryList = new ArrayList<InfoTypeObject>();
					break;
				case XmlPullParser.END_TAG:
					// End tags commit what the start tags built: a category_2 into children,
					// children into the current category, and the category into the result.
					if ("category".equals(parser.getName())) {// 完成一次saveCategory读取
						categoryList.add(tempInfoType);
						tempInfoType = null;
					} else if ("children".equals(parser.getName())) {// 保存一级分类数据
						tempInfoType.setChildren(children);
						children = null;
					} else if ("category_2".equals(parser.getName())) {// 保存二级分类一条数据
						children.add(tempInfoType2);
						tempInfoType2 = null;
					}
					break;
				case XmlPullParser.START_TAG:
					if ("category".equals(parser.getName())) {
						tempInfoType = new InfoTypeObject();
						// Takes the first attribute by index, which is expandflag in files written
						// by saveCategory.
						String expandflag = parser.getAttributeValue(0);
						tempInfoType.setExpandFlag(expandflag);
						// 一级分类的名称，在nextText()时读

					}
					// typeCode is not matched here, so first-level codes written by saveCategory
					// stay unset after reading.
					if (tempInfoType != null) {
						if ("typeName".equals(parser.getName())) {// 只读一级分类的名称
							// nextText consumes through the matching end tag, so the END_TAG
							// branch never sees typeName, typeCode_2 or typeName_2.
							tempInfoType.setTypeName(parser.nextText());
						}
						if ("children".equals(parser.getName())) {// 标记需要读二级分类数据
							children = new ArrayList<InfoTypeObject>();
						}
						// 一级列表项已经读完，开始读二级列表项
						if (children != null) {
							if ("category_2".equals(parser.getName())) {// 标记需要读二级分类中的一条数据
								tempInfoType2 = new InfoTypeObject();
							}
							if (tempInfoType2 != null) {
								if ("typeCode_2".equals(parser.getName())) {// 读二级分类的编码和名称
									tempInfoType2.setTypeCode(parser.nextText());
								} else if ("typeName_2".equals(parser.getName())) {
									tempInfoType2.setTypeName(parser.nextText());
								}
							}
						}
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception ex) {
			Log.e("SearchUtil", ex.toString());
			ex.printStackTrace();
			categoryList = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e("SearchUtil", e.toString());
				}
			}
		}
		return categoryList;
	}
	
	
	/**
	 * 把搜索关键字保存成xml,文件名为keywords.xml <br>
	 * NAME saveKeywords<br>
	 * @param sdcardPath 存放目录 <br>
	 * @param keywordsMap 要保存的内容<br>
	 * @return true 保存成功 false 保存失败<br>
	 */
	public static boolean saveKeywords(String sdcardPath,
			HashMap<String, String> keywordsMap) {
		if (keywordsMap == null) {
			Log.e("SearchUtil", "tempKeywords==null");
			return false;
		}
		FileOutputStream fos = null;
		try {
			File file = new File(sdcardPath, KEYWORD_FILE);
			fos = new FileOutputStream(file);
			XmlSerializer xmlSerializer = Xml.newSerializer();
			xmlSerializer.setOutput(fos, "UTF-8");
			xmlSerializer.startDocument("UTF-8", true);
			xmlSerializer.startTag(null, "keywords");
			// HashMap order is unspecified, so element order in the file varies; each key is used
			// directly as an element name.
			Set<String> keySet = keywordsMap.keySet();
			Iterator<String> it = keySet.iterator();
			while (it.hasNext()) {
				String key = it.next();
				String value = keywordsMap.get(key);
				xmlSerializer.startTag(null, key);
				xmlSerializer.text(value);
				xmlSerializer.endTag(null, key);
			}
			xmlSerializer.endTag(null, "keywords");
			xmlSerializer.endDocument();
			fos.flush();
		} catch (Exception ex) {
			Log.e("SearchUtil", ex.toString());
			// The finally block still closes the stream before false is returned.
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.e("SearchUtil", e.toString());
				}
			}
		}
		return true;
	}
	
	/**
	 *  读取保存的搜索关键字 <br>
	 * NAME readKeywords<br>
	 * @param sdcardPath 存放关键字xml文件的目录 <br>
	 * @return 搜索关键字<br>
	 */
	public static HashMap<String, String> readKeywords(String sdcardPath) {
		HashMap<String, String> keywords = null;
		InputStream is = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			File file = new File(sdcardPath, KEYWORD_FILE);
			if (file.exists()) {
				is = new FileInputStream(file);
			} else {
				return null;
			}
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:// 开始解析
					break;
				case XmlPullParser.START_TAG:// 开始解析某个结点
					// Entries are collected only after the keywords root starts; each child's name
					// becomes the key and its text the value, and nextText moves past that child's
					// end tag.
					if ("keywords".equals(parser.getName())) {
						keywords = new HashMap<String, String>();
					} else {
						if (keywords != null) {
							keywords.put(parser.getName(), parser.nextText());
						}
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception ex) {
			// Unlike readCategory, an error keeps the entries read before it rather than returning
			// null.
			Log.e("SearchUtil", ex.toString());
			ex.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e("SearchUtil", e.toString());
				}
			}
		}
		return keywords;
	}
	
	
	/**
	 * Returns true when create_time, parsed as yyyy-MM-dd HH:mm:ss in the default time zone, is at
	 * least overdueDay days old, or when it is empty per StringUtil.isNull or cannot be parsed.
	 * Example: overdueDay 3 gives 259,200,000 ms; a time 72 hours back is overdue, 71 hours back
	 * is not.
	 */
	public static boolean isCacheOverdue(String create_time, int overdueDay) {
		if (StringUtil.isNull(create_time)) {
			Log.e("SearchUtil", "SearchUtil.isCacheOverdue create_time=="+create_time);
			return true;
		}
		// The cast to long comes before the multiplication so the product cannot overflow int; 30
		// days is 2,592,000,000 ms, past the int maximum.
		long overdueTime = (long) overdueDay
				* 24 * 60 * 60 * 1000;
		long nowTime = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date tempDate = null;
		boolean isOverdue = false;
		try {
			tempDate = sdf.parse(create_time);
		} catch (Exception ex) {
			Log.e("SearchUtil", "SearchUtil.isCacheOverdue error:"+ex.toString());
			return true;
		}
		Long tempCreateTime = tempDate.getTime();// 数据库中时间
		// A create_time in the future gives a negative difference and so counts as not overdue.
		if (nowTime - tempCreateTime < overdueTime) {// 本地缓存时间没有过期
			isOverdue = false;
		} else {
			isOverdue = true;
		}
		return isOverdue;
	}
	
	
}

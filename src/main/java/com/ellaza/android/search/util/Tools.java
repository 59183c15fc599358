/*
 * Static helpers used when building request URLs and feedback payloads. They provide
 * percent-escaping, a digit-to-letter substitution for coordinates with its inverse, distance
 * text, an XOR transform and JSON assembly. The two tables filled once in the static block are
 * inverse maps: getEncryptNum reads decryptionKey and getLocationNum reads locationKey.
 */
package com.ellaza.android.search.util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Tools {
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
	 * Keeps characters up to \377 except space and '%', and writes the UTF-8 bytes of all others
	 * as uppercase %XX. For example, a space becomes "%20". The capacity of length × 9 fits three
	 * escaped bytes per character.
	 */
	public static String encodeUTF8(String strIn) {
		if (strIn == null || strIn == "")
			return "";
		StringBuffer escapeBuff = new StringBuffer(strIn.length() * 9);
		try {
			int char_int;
			for (int i = 0; i < strIn.length(); i++) {
				char ch = strIn.charAt(i);
				if ((ch <= '\377') && (ch != ' ' && ch != '%')) {
					escapeBuff.append(ch);
				} else {
					int k = 0;
					byte[] utf8 = String.valueOf(ch).getBytes("utf-8");
					for (k = 0; k < utf8.length; k++) {
						char_int = utf8[k] & 0xff;
						escapeBuff.append('%').append(
								Integer.toHexString(char_int).toUpperCase());
					}
				}
			}
			String strOut = escapeBuff.toString();
			return strOut;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Reached only if the UTF-8 conversion throws.
		return null;
	}

	/**
	 * Distances under 1000 print as metres. Otherwise the value is rounded to tenths of a km: 1234
	 * gives "1.2km", 2000 gives "2km", and from 999950 up the decimal is dropped, so 1234567 gives
	 * "1234km".
	 */
	public static String formatKM(int dis) {
		String strDis;
		if (dis < 1000) {
			strDis = dis + "m";
		} else {
			double kmTemp = (dis * 10.0) / 1000.0;
			int km = (int) Math.round(kmTemp);
			if (km > 9999) {
				strDis = (km / 10) + "km";
			} else {
				if (km % 10 == 0)
					strDis = (km / 10) + "km";
				else
					strDis = (km / 10.) + "km";
			}
		}
		return strDis;
	}

	public static boolean isNumeric(String str) {
		// The * quantifier accepts the empty string, so "" returns true.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	/**
	 * The replacements run in order, so the '%' pass also re-escapes the '%' produced by earlier
	 * passes. For example, "a+b" becomes "a%252Bb". A null argument throws.
	 */
	public static String characterFilter(String str) {
		if (str.indexOf("+") != -1) {
			str = str.replaceAll("\\+", "%2B"); // '+'号
		}
		if (str.indexOf("/") != -1) {
			str = str.replaceAll("/", "%2F"); // '/'号
		}
		if (str.indexOf("?") != -1) {
			str = str.replaceAll("\\?", "%3F"); // '?'号
		}
		if (str.indexOf("%") != -1) {
			str = str.replaceAll("%", "%25"); // '%'号 %作为%25
		}
		if (str.indexOf("#") != -1) {
			str = str.replaceAll("#", "%23"); // '#'号
		}
		if (str.indexOf("&") != -1) {
			str = str.replaceAll("&", "%26"); // '&'号
		}
		if (str.indexOf("=") != -1) {
			str = str.replaceAll("=", "%3D"); // '='号
		}
		if (str.indexOf("*") != -1) {
			str = str.replaceAll("\\*", "%2a"); // '*'号
		}
		return str;
	}

	/**
	 * Inverse of getEncryptNum: "aaaaabef" becomes "00000123", which gives 123. A letter missing
	 * from the table makes parsing fail, and the method then returns -1.
	 */
	public static int getLocationNum(String ref) {
		try {
			StringBuffer info = new StringBuffer();
			for (int index = 0; index < ref.length(); index++) {
				info.append(locationKey.get(String.valueOf(ref.charAt(index))));
			}
			return Integer.parseInt(info.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;

	}

	/**
	 * Left-pads with "a" (the letter for 0) to eight characters and then maps each digit to its
	 * letter. For example, 123 gives "aaaaabef".
	 */
	public static String getEncryptNum(int ref) {
		StringBuffer info = new StringBuffer();
		String str = String.valueOf(ref);
		if (str.length() < 8) {
			int dif = 8 - str.length();
			for (int j = 0; j < dif; j++) {
				info.append("a");
			}
		}
		for (int index = 0; index < str.length(); index++) {
			info.append(decryptionKey.get(String.valueOf(str.charAt(index))));
		}
		return info.toString();

	}

	/**
	 * 多秘钥
	 * 
	 * @param s
	 *            待转换字符串
	 * @return 转换后字符串
	 */
	public static String xorTransform(String s) {
		// Applying the transform twice restores the input, because each character is XORed with
		// the same repeating key position. pOffset is always 0.
		char[] pwd = new char[] { 0x0b, 0x60, 0x08, 0x6a, 0x1d };
		char[] chars = s.toCharArray();
		int pOffset = 0;
		for (int i = 0, length = chars.length; i < length; i++) {
			chars[i] ^= pwd[(i + pOffset) % pwd.length];
		}
		return new String(chars);
	}

	public static String stringToJson(String appId, String osType,
			String mobel, String sysVersion, String imsi, String moblieName,
			String softVersion, String dataVersion, String feedbackType,
			String feedbackName, String cityCh, String cityEn, String phoneNum,
			String userMessage, String location, String img, String requestType) {

		// Produces a top-level "type" field from appId, plus "phone_info", "software_info" and
		// "feedback_info" objects. Note that cityEn is stored under "address".
		JSONObject appionJason = new JSONObject();
		JSONObject phoneJason = new JSONObject();
		JSONObject versionJason = new JSONObject();
		JSONObject feedbackJason = new JSONObject();
		try {
			feedbackJason.put("type", getNoNull(feedbackType));
			feedbackJason.put("name", getNoNull(feedbackName));
			feedbackJason.put("city", getNoNull(cityCh));
			feedbackJason.put("address", getNoNull(cityEn));
			feedbackJason.put("contact", getNoNull(phoneNum));
			feedbackJason.put("content", getNoNull(userMessage));
			feedbackJason.put("location", getNoNull(location));
			feedbackJason.put("image", getNoNull(img));
			feedbackJason.put("requestType", getNoNull(requestType));

			versionJason.put("software", getNoNull(softVersion));
			versionJason.put("data", getNoNull(dataVersion));
			// 手机操作系统，手机型号，手机操作系统版本，imsi，手机名称
			phoneJason.put("os", getNoNull(osType));
			phoneJason.put("model", getNoNull(mobel));
			phoneJason.put("version", getNoNull(sysVersion));
			phoneJason.put("uid", getNoNull(imsi));
			phoneJason.put("name", getNoNull(moblieName));
			appionJason.put("type", getNoNull(appId));
			appionJason.put("phone_info", phoneJason);
			appionJason.put("software_info", versionJason);
			appionJason.put("feedback_info", feedbackJason);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return appionJason.toString();
	}

	public static String getNoNull(String str) {
		// Turns both null and the literal text "null" into an empty string.
		if (str == null || str.equals("null")) {
			return "";
		}
		return str;
	}

	public static List<String> getStringTOList(String str) {
		List<String> areaList = new ArrayList<String>();
		// String.split drops trailing empty pieces, so "a;;b;" gives ["a", "", "b"], while ""
		// gives a single empty element.
		String[] objs = str.split(";");
		for (int i = 0, len = objs.length; i < len; i++) {
			areaList.add(objs[i].toString());
		}
		return areaList;
	}

}

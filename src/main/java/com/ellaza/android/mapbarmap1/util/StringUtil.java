/*
 * Static string helpers for the app: date formatting, number parsing that falls back to 0, HTML
 * tag stripping, trimming of half-width and full-width spaces, regex checks, Chinese-text tests
 * and several percent-encoders. The helpers do not share state. isChinese and isContainCHZN build
 * on trim and nullToEmptyString, and cutStringByLast and trim both rely on isNull, which also
 * treats the literal text "null" as empty. Blank input usually gives "" or 0, but isChinese and
 * isContainCHZN throw NullPointerException on null.
 */
package com.ellaza.android.mapbarmap1.util;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	/**
	 * A new SimpleDateFormat is built on every call, so no formatter instance is shared between
	 * callers.
	 */
	public static String format(String pattern, Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		return dateFormat.format(date);
	}
	
	
	/**
	 * 字符型转换为double型
	 * @param str
	 * @return
	 */
	public static double str2Double(String str){
		// Null, empty and unparsable text all return 0; the parse error is printed and swallowed,
		// so "0" and "abc" give the same result.
		double a = 0;
		if(str!=null&&!"".equals(str)){
			try{
			  a = Double.parseDouble(str);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return a;
	}
	
	/**
	 * 字符型转换为Int型
	 * @param str
	 * @return
	 */
	public static int str2Int(String str){
		// Same fallback as str2Double: "12.5" or a value beyond the int range also makes parseInt
		// throw and returns 0.
		int a = 0;
		if(str!=null&&!"".equals(str)){
			try{
				a = Integer.parseInt(str);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return a;
	}

	/**
	 * 分割过滤字符串
	 * 
	 * @param inputString
	 * @return
	 */
	public static String splitAndFilterString(String inputString) {
		// Order matters: entities such as "&amp;" go first, then whole tags, then any stray '(',
		// ')', '/', '>' or '<'.
		if (inputString == null || inputString.trim().equals("")) {
			return "";
		}
		// 去掉所有html元素,
		String str = inputString.replaceAll("\\&[a-zA-Z]{1,10};", "").replaceAll(
		"<[^>]*>", "").replaceAll("[(/>)<]", "");
		return str;
	}

	/**
	 * 是否是汉字
	 * 
	 * @param source
	 *            字符串
	 * @return
	 */
	public static boolean isChinese(String source) {
		if (source  == null) {
			throw new NullPointerException("source");
		}
		// Text that trims to nothing, counting full-width spaces, returns false, as does the
		// literal "null", because trim returns null for it.
		if("".equals(nullToEmptyString(trim(source)))){
			return false;
		}
		char[] array = source.toCharArray();
		for (char c : array) {
			// Each char must take at least two bytes in the default charset (UTF-8 on Android), so
			// any non-ASCII char such as 'é' also passes this test.
			if(String.valueOf(c).getBytes().length < 2){
				return false;
			}
		}
		return true;
	}

	/**
	 * 去掉字符串两端的半角&全角 空格
	 * 
	 * @param source
	 * @return
	 */
	public static String trim(String source) {
		// Only ASCII space and the full-width space U+3000 are removed, not tabs or newlines;
		// input that isNull rejects returns null.
		if (!isNull(source)) {
			int length = source.length();
			boolean _trimStart = true, _trimEnd = true;
			// Each pass strips at most one char from each end, and the original length bounds how
			// many passes are needed; a side stops once it sees a non-space char.
			for (int i = 1; i <= length; i++) {
				if (_trimStart && source.length() > 0) {
					char trimStart = source.charAt(0);
					if (trimStart == ' ' || trimStart == '　') {
						source = source.substring(1, source.length());
					} else {
						_trimStart = false;
					}
				}
				// The length > 1 guard keeps the end check off a lone last char, which the start
				// check handles on the next pass; two full-width spaces end as "".
				if (_trimEnd && source.length() > 1) {
					char trimEnd = source.charAt(source.length() - 1);
					if (trimEnd == ' ' || trimEnd == '　') {
						source = source.substring(0, source.length() - 1);
					} else {
						_trimEnd = false;
					}
				}
				if ((!_trimStart) && (!_trimEnd)) {
					return source;
				}
			}
			return source;
		}
		return null;
	}

	public static boolean isNull(Object inputStr) {
		// String.trim only drops chars up to ' ', so a string of full-width spaces is not treated
		// as null here.
		return null == inputStr || "".equals((inputStr.toString().trim()))
				|| "null".equals(inputStr.toString().trim());
	}

	/**
	 * 判断字符格式是否正确
	 * @param reg
	 * @param string
	 * @return
	 * **/
	public static boolean checkMatcher(String reg,String string){
		boolean tem = false;
		// The pattern is compiled on every call, and matches() requires the whole string to match,
		// not just a substring.
		Pattern pattern = Pattern.compile(reg);
		Matcher matcher = pattern.matcher(string);
		tem = matcher.matches();
		return tem;
	}
	/**
	 * UTF8编码。
	 * 
	 * @param text
	 *            要转编码的字符串
	 * @return String
	 */
	public static String encodeUTF8(String text) {
		String ret = text;
		try {
			if (ret == null) {
				ret = "";
			} else {
				// The text is encoded twice: a space becomes "+" and then "%2B", and '中' becomes
				// "%E4%B8%AD" and then "%25E4%25B8%25AD". Null input gives "".
				ret = URLEncoder.encode(text, "UTF-8");
				ret = URLEncoder.encode(ret, "UTF-8");
			}
		} catch (Exception ee) {
			System.out.println(ee.toString());
		}
		return ret;
	}

	/**
	 * 空返回为空字符串
	 * @return String
	 */
	public static String nullToEmptyString(String text) {
		return text == null || "".equals(text)? "": text;
	}

	/**
	 * 校验手机号码是否合法
	 * 
	 * @param phoneNumber
	 * @return boolean 返回类型
	 */
	public static boolean isPhoneNumberValid(String phoneNumber) {
		boolean isValid = false;

		// The pattern accepts '1' followed by ten digits, or an optional "+" with 2 to 4 digits,
		// an optional area code with optional parentheses and '-', then 7 or 8 digits. find()
		// accepts a match anywhere, so surrounding text still passes.
		String expression = "1([\\d]{10})|((\\+[0-9]{2,4})?\\(?[0-9]+\\)?-?)?[0-9]{7,8}";
		CharSequence inputStr = phoneNumber;
		Pattern p = Pattern.compile(expression);
		Matcher m = p.matcher(inputStr);
		if (m.find()) {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * UTF8编码。
	 * 
	 * @param text
	 *            要转编码的字符串
	 * 
	 * @return String
	 */
	public static String encodeUTF8ForRegister(String text) {
		String ret = "";
		// Null and empty input both give ""; an encoding failure gives null.
		if (text != null) {
			if (text != "") {
				// Nine chars per input char covers the worst case, a char above 255 that becomes
				// three "%XX" groups.
				StringBuffer esacpeBuffer = new StringBuffer(text.length() * 9);
				try {
					for (int i = 0; i < text.length(); i++) {
						char ch = text.charAt(i);
						// Chars below 256 other than space, '%' and the query's own marks
						// ('&', '=', '+', '#') pass through raw, including 128-255; e.g. ' '
						// becomes "%20" and '&' "%26".
						if (256 > ch && ' ' != ch && '%' != ch && "&=+#".indexOf(ch) < 0) {// 非Unicode码
							esacpeBuffer.append(ch);
						} else {
							byte[] utf8Bytes = String.valueOf(ch).getBytes("utf-8");
							for (int j = 0; j < utf8Bytes.length; j++) {
								// Every byte reaching here is at least 0x20, so the hex is always
								// two digits; for example, '中' becomes "%E4%B8%AD".
								esacpeBuffer.append('%').append(
										Integer.toHexString(
												utf8Bytes[j]
														& 0xff).toUpperCase());
							}
						}
					}
					ret = esacpeBuffer.toString();
				}
				catch (Exception e) {
					e.printStackTrace();
					ret = null;
				}
			}
		} else {
			ret = "";
		}
		return ret;
	}


	/**
	 * 字符串中是否包含中文
	 * @param str
	 * @return
	 */
	public static boolean isContainCHZN(String str) {
		if (str == null) {
			throw new NullPointerException("str");
		}
		String temp = str;
		temp = temp.trim();
		if ("".equals(trim(temp))) {
			return false;
		}
		// Each char is tested on its own against U+4E00–U+9FA5, the main CJK ideograph block, and
		// the first hit returns true; for example, "abc中" gives true.
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		int len = temp.length();
		for(int i=0; i<len; i++){
			if(p.matcher(String.valueOf(temp.charAt(i))).matches()) { 
				return true;
			}
		}
		return false;
	}

	/**
	 * 截取最后一个目的字符串之前的部分
	 * @param cuttedStr 要截取的字符串
	 * @param lastPosStr 目的字符串
	 * @return
	 */
	public static String cutStringByLast(String cuttedStr,String lastPosStr) {
		// Null, blank or "null" input gives ""; otherwise the text before the last match is kept,
		// so ("a/b/c", "/") gives "a/b", and text without a match is returned whole.
		if (isNull(cuttedStr)) {
			cuttedStr = "";
		} else {
			if (cuttedStr.lastIndexOf(lastPosStr) >= 0) {
				cuttedStr = cuttedStr.substring(0, cuttedStr
						.lastIndexOf(lastPosStr));
			}
		}
		return cuttedStr;
	}
	
	
	
	/**
	 * 替换"约xx 分" 成 "约xx 分钟"
	 * @param str 
	 */
	public static String replaceMin(String str){
		String temp = "";
		if(str!=null && !"".equals(str)){
			// "15分" becomes "约15分钟"; every "分" is replaced, not only a trailing one. Null or empty
			// input gives "".
			temp = "约"+ str.replace("分", "分钟");
		}
		return temp;
	}

		public static String characterFilter(String c) {
			// '%' is escaped first so the '%' added by later replacements is not escaped again:
			// "50%+1" becomes "50%25%2B1". '*' becomes lowercase "%2a".
			if (c.indexOf("%") != -1) {
				c = c.replaceAll("%", "%25");
			}
			if (c.indexOf("+") != -1) {
				c = c.replaceAll("\\+", "%2B");
			}
			if (c.indexOf("/") != -1) {
				c = c.replaceAll("/", "%2F");
			}
			if (c.indexOf("?") != -1) {
				c = c.replaceAll("\\?", "%3F");
			}
			if (c.indexOf("#") != -1) {
				c = c.replaceAll("#", "%23");
			}
			if (c.indexOf("&") != -1) {
				c = c.replaceAll("&", "%26");
			}
			if (c.indexOf("=") != -1) {
				c = c.replaceAll("=", "%3D");
			}
			if (c.indexOf("*") != -1) {
				c = c.replaceAll("\\*", "%2a");
			}
			return c;
	         }
}

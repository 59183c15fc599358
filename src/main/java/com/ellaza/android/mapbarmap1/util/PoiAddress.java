package com.ellaza.android.mapbarmap1.util;

import android.content.Context;

import com.ellaza.android.mapbarmap1.R;
import com.ellaza.android.search.geocode.InverseGecodeObject;

/**
 * 处理中心点的地址反解析得到的地址信息
 * 
 */
public class PoiAddress {

	/**
	 * 某些城市级别并不包含省级，有些可以不要县级，但究竟是个很模糊的东西，而且不一致
	 * 因此我们将产生如下的字符串： 安徽阜阳 阜南县 大王镇 李庄西街74米 直辖市核心组合模式：市 + 道路名? 直辖市其他组合模式：区(县) +
	 * 道路名 + 道路名方位 + 道路名距离 省市组合模式省 + 市 + 道路名? 省下其他组合模式：市(区) + 道路名 + 道路名方位 + 道路名距离
	 * ？？ 感叹号中间为可选项
	 */
	public static String getAddress(Context context,
			InverseGecodeObject inverseDetail) {
		String address = "";
 		// A null province becomes "" so the equals check below cannot fail on null. The other
 		// parts are concatenated as they are, so a null part appears as the text "null".
 		String province = inverseDetail.getProvince() == null ? ""
 				: inverseDetail.getProvince();
		// When the province equals the string_value_zxs resource, it is dropped and the address
		// starts at the city.
		if (province.equals(context.getResources().getString(
				R.string.string_value_zxs))) {
			// 直辖市其他组合模式：区(县) + 道路名 + 道路名方位 + 道路名距离
			address = inverseDetail.getCity() + inverseDetail.getRoadName()
					+ inverseDetail.getRoadDirection()
					+ inverseDetail.getRoadDistance();
		} else {
			// 省下其他组合模式：市(区) + 道路名 + 道路名方位 + 道路名距离
			address = province + inverseDetail.getCity()
					+ inverseDetail.getRoadName()
					+ inverseDetail.getRoadDirection()
					+ inverseDetail.getRoadDistance();
		}

		return address;

	}
}

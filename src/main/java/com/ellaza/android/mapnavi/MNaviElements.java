/*
 * Maps a guidance action number to an icon resource in two ways: three parallel 39-entry arrays
 * indexed directly by the action (0 to 38) for the navigation panel, the guidance list and the
 * list's current row, and a map keyed by the action's decimal string for the live-view arrow. The
 * arrays line up position by position, so a change at one index has to be made in all three to
 * keep panel and list icons in step. An action outside 0 to 38 throws
 * ArrayIndexOutOfBoundsException on an array lookup, while the map returns null for any key it
 * lacks.
 */
package com.ellaza.android.mapnavi;

import java.util.HashMap;
import java.util.Map;

import com.ellaza.android.mapbarmap1.R;

/**
 * 导航转向图标表，下标为引导动作（MRouteInfo.RouteSegInfo.getAction()、NaviData.mTurnType），
 * 与RouteInfo.imgActions的排列相同：6为直行图标，6+n为navi_turn_iconsN，37为起点，38为终点。
 */
public class MNaviElements {

	/** 导航面板上的转向图标；到达(7)没有单独的图标，用终点图标 */
	public static final int[] imgActions = new int[] {
			R.drawable.navi_turn, R.drawable.navi_turn,
			R.drawable.navi_turn, R.drawable.navi_turn,
			R.drawable.navi_turn_start, R.drawable.navi_turn_end,
			R.drawable.navi_turn, R.drawable.navi_turn_end,
			R.drawable.navi_turn_icons2, R.drawable.navi_turn_icons3,
			R.drawable.navi_turn_icons4, R.drawable.navi_turn_icons5,
			R.drawable.navi_turn_icons6, R.drawable.navi_turn_icons7,
			R.drawable.navi_turn_icons8, R.drawable.navi_turn_icons9,
			R.drawable.navi_turn_icons10, R.drawable.navi_turn_icons11,
			R.drawable.navi_turn_icons12, R.drawable.navi_turn_icons13,
			R.drawable.navi_turn_icons14, R.drawable.navi_turn_icons15,
			R.drawable.navi_turn_icons16, R.drawable.navi_turn_icons17,
			R.drawable.navi_turn_icons18, R.drawable.navi_turn_icons19,
			R.drawable.navi_turn_icons20, R.drawable.navi_turn_icons21,
			R.drawable.navi_turn_icons22, R.drawable.navi_turn_icons23,
			R.drawable.navi_turn_icons24, R.drawable.navi_turn_icons25,
			R.drawable.navi_turn_icons26, R.drawable.navi_turn_icons27,
			R.drawable.navi_turn_icons28, R.drawable.navi_turn_icons29,
			R.drawable.navi_turn_icons30, R.drawable.navi_turn_start,
			R.drawable.navi_turn_end
	};

	/** 引导列表中的转向图标 */
	public static final int[] imgActions_white = new int[] {
			R.drawable.navi_turn, R.drawable.navi_turn,
			R.drawable.navi_turn, R.drawable.navi_turn,
			R.drawable.navi_start, R.drawable.navi_end,
			R.drawable.navi_turn, R.drawable.navi_turn_icons1_white,
			R.drawable.navi_turn_icons2_white, R.drawable.navi_turn_icons3_white,
			R.drawable.navi_turn_icons4_white, R.drawable.navi_turn_icons5_white,
			R.drawable.navi_turn_icons6_white, R.drawable.navi_turn_icons7_white,
			R.drawable.navi_turn_icons8_white, R.drawable.navi_turn_icons9_white,
			R.drawable.navi_turn_icons10_white, R.drawable.navi_turn_icons11_white,
			R.drawable.navi_turn_icons12_white, R.drawable.navi_turn_icons13_white,
			R.drawable.navi_turn_icons14_white, R.drawable.navi_turn_icons15_white,
			R.drawable.navi_turn_icons16_white, R.drawable.navi_turn_icons17_white,
			R.drawable.navi_turn_icons18_white, R.drawable.navi_turn_icons19_white,
			R.drawable.navi_turn_icons20_white, R.drawable.navi_turn_icons21_white,
			R.drawable.navi_turn_icons22_white, R.drawable.navi_turn_icons23_white,
			R.drawable.navi_turn_icons24_white, R.drawable.navi_turn_icons25_white,
			R.drawable.navi_turn_icons26_white, R.drawable.navi_turn_icons27_white,
			R.drawable.navi_turn_icons28_white, R.drawable.navi_turn_icons29_white,
			R.drawable.navi_turn_icons30_white, R.drawable.navi_start,
			R.drawable.navi_end
	};

	/** 引导列表中当前一行的转向图标 */
	public static final int[] imgActions_white_overlay = new int[] {
			R.drawable.navi_turn_foucs, R.drawable.navi_turn_foucs,
			R.drawable.navi_turn_foucs, R.drawable.navi_turn_foucs,
			R.drawable.navi_start, R.drawable.navi_end,
			R.drawable.navi_turn_foucs, R.drawable.navi_turn_icons1_white_foucs,
			R.drawable.navi_turn_icons2_white_foucs, R.drawable.navi_turn_icons3_white_foucs,
			R.drawable.navi_turn_icons4_white_foucs, R.drawable.navi_turn_icons5_white_foucs,
			R.drawable.navi_turn_icons6_white_foucs, R.drawable.navi_turn_icons7_white_foucs,
			R.drawable.navi_turn_icons8_white_foucs, R.drawable.navi_turn_icons9_white_foucs,
			R.drawable.navi_turn_icons10_white_foucs, R.drawable.navi_turn_icons11_white_foucs,
			R.drawable.navi_turn_icons12_white_foucs, R.drawable.navi_turn_icons13_white_foucs,
			R.drawable.navi_turn_icons14_white_foucs, R.drawable.navi_turn_icons15_white_foucs,
			R.drawable.navi_turn_icons16_white_foucs, R.drawable.navi_turn_icons17_white_foucs,
			R.drawable.navi_turn_icons18_white_foucs, R.drawable.navi_turn_icons19_white_foucs,
			R.drawable.navi_turn_icons20_white_foucs, R.drawable.navi_turn_icons21_white_foucs,
			R.drawable.navi_turn_icons22_white_foucs, R.drawable.navi_turn_icons23_white_foucs,
			R.drawable.navi_turn_icons24_white_foucs, R.drawable.navi_turn_icons25_white_foucs,
			R.drawable.navi_turn_icons26_white_foucs, R.drawable.navi_turn_icons27_white_foucs,
			R.drawable.navi_turn_icons28_white_foucs, R.drawable.navi_turn_icons29_white_foucs,
			R.drawable.navi_turn_icons30_white_foucs, R.drawable.navi_start,
			R.drawable.navi_end
	};

	/** 实景导航的箭头，键为""+引导动作；没有的动作显示直行箭头 */
	public static final Map<String, Integer> arActions = new HashMap<String, Integer>();

	static {
		// 靠左、左转、左前方、保持左侧、左后方
		int[] lefts = { 9, 14, 16, 27, 29 };
		// 靠右、右转、右前方、保持右侧、右后方
		int[] rights = { 12, 15, 17, 28, 30 };
		// lefts and rights are walked with one index, so they must stay the same length; with five
		// each, the loop stores ten keys: "9", "14", "16", "27", "29" to the left arrow and "12",
		// "15", "17", "28", "30" to the right arrow.
		for (int i = 0; i < lefts.length; i++) {
			// Keys are built as "" plus the int, so 14 becomes "14"; lookups must use the same
			// plain decimal form, and a padded string such as "014" gets null.
			arActions.put("" + lefts[i], R.drawable.ar_left);
			// The static block runs once when the class loads, so the map is full before first
			// use; the HashMap is public and not wrapped, so outside put calls would still change
			// it for every reader.
			arActions.put("" + rights[i], R.drawable.ar_right);
		}
		// 掉头
		arActions.put("8", R.drawable.ar_leftturn);
	}
}

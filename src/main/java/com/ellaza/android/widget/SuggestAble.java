package com.ellaza.android.widget;

import java.util.ArrayList;

/**
 * SuggestView 的候选词来源。
 */
public interface SuggestAble {
	/** 本地候选行 {文字, 附加信息}, 可返回null */
	ArrayList<String[]> getSuggestList(String keyword);

	/** 需要网络候选词时调用, 由实现者决定是否调用 SuggestView.getSuggests */
	void getURLSuggestList(String keyword);
}

/*
 * Keeps up to three recent search words, newest first, in one private SharedPreferences string,
 * with the separator after each word. add moves an existing word to the front, deleteSearchWord
 * removes only a whole word, and clearSearchHistory empties the string.
 */
package com.telmemex.assistant.mobile.market.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 搜索历史</br>
 *
 */
public class SearchHistorySP {
	
	private static final String NAME = "market_search_history_sp";
	private static final String SEARCH_HISTORY = "search_history";
	private static final String SEP = "###@###";
	/** 搜索历史数量 */
	private static final int MAX_NUM = 3;
	private SharedPreferences sp;
	
	public SearchHistorySP(Context context) {
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
	
	public ArrayList<String> getSearchHistoryS() {
		ArrayList<String> searchHistoryS = new ArrayList<String>();
		String strings = sp.getString(SEARCH_HISTORY, "");
		if (!TextUtils.isEmpty(strings)) {
			// split takes a regex, but the separator has no characters that Java regex treats as
			// special, so it splits literally. Empty pieces are skipped.
			String[] array = strings.split(SEP);
			for (String word : array) {
				if (!TextUtils.isEmpty(word)) {
					searchHistoryS.add(word);
				}
			}
		}
		return searchHistoryS;
	}
	
	public void deleteSearchWord(String deleteWord) {
		String searchwordHistory = sp.getString(SEARCH_HISTORY, "");
		String replace = deleteWord + SEP;
		// 前面补分隔符，只删除完整匹配的词
		searchwordHistory = (SEP + searchwordHistory).replace(SEP + replace, SEP).substring(SEP.length());
		sp.edit().putString(SEARCH_HISTORY, searchwordHistory).commit();
	}

	/**
	 * 添加搜索历史词
	 * @param word
	 */
	public void add(String word) {
		String searchwordHistory = sp.getString(SEARCH_HISTORY, "");
		String replace = word + SEP;
		// 前面补分隔符，只删除完整匹配的词
		searchwordHistory = (SEP + searchwordHistory).replace(SEP + replace, SEP).substring(SEP.length());
		// The word is put in front, and only the first MAX_NUM entries are kept, so the oldest
		// word drops out when a fourth is added.
		replace += searchwordHistory;
		String[] split = replace.split(SEP);
		String newSearchHistory = "";
		for (int i = 0; i < MAX_NUM && i < split.length; i++) {
			newSearchHistory += split[i] + SEP;
		}
		sp.edit().putString(SEARCH_HISTORY, newSearchHistory).commit();
	}
	
	/**
	 * 清空搜索历史
	 */
	public void clearSearchHistory() {
		sp.edit().putString(SEARCH_HISTORY, "").commit();
	}

}

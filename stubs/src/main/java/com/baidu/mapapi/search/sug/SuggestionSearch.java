/* Stand-in for the Baidu map SDK (suggestion search): answers from the keyword and city it is given; no map service is reached. */
package com.baidu.mapapi.search.sug;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

/**
 * Answers from the keyword and city it is given: the keyword itself and the keyword as a road,
 * each in the city, or no suggestions for an empty keyword.
 */
public class SuggestionSearch {
	private static final String[] SUFFIXES = { "", "路" };
	private OnGetSuggestionResultListener listener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}

	public boolean requestSuggestion(SuggestionSearchOption option) {
		List<SuggestionResult.SuggestionInfo> list = null;
		String keyword = option.keyword == null ? "" : option.keyword.trim();
		if (keyword.length() > 0) {
			list = new ArrayList<SuggestionResult.SuggestionInfo>();
			for (String suffix : SUFFIXES) {
				SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
				info.key = keyword + suffix;
				info.city = option.city;
				info.district = option.city == null ? "" : option.city;
				list.add(info);
			}
		}
		final SuggestionResult result = new SuggestionResult(list);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetSuggestionResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}

/* Stand-in for the Baidu map SDK (suggestion search): suggests from a small list of real places; no map service is reached. */
package com.baidu.mapapi.search.sug;

import java.util.ArrayList;
import java.util.List;

import android.os.Handler;
import android.os.Looper;

/**
 * Suggests the places of the option's city whose district and key hold the typed keyword, or no
 * suggestions for an empty keyword. Each place lies in a district the backend stand-in can place.
 */
public class SuggestionSearch {
	/** city, district, key */
	private static final String[][] PLACES = {
			{ "深圳市", "福田区", "福华路" }, { "深圳市", "福田区", "华强北路" }, { "深圳市", "福田区", "深南中路" },
			{ "深圳市", "福田区", "会展中心" }, { "深圳市", "罗湖区", "东门步行街" }, { "深圳市", "罗湖区", "人民南路" },
			{ "深圳市", "罗湖区", "深南东路" }, { "深圳市", "南山区", "科技园" }, { "深圳市", "南山区", "海岸城" },
			{ "深圳市", "南山区", "南山大道" } };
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
			for (String[] place : PLACES) {
				if ((option.city == null || option.city.equals(place[0])) && (place[1] + place[2]).contains(keyword)) {
					SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
					info.city = place[0];
					info.district = place[1];
					info.key = place[2];
					list.add(info);
				}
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

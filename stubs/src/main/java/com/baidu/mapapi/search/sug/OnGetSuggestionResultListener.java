/* Stand-in for the Baidu map SDK (suggestion search): answers from the keyword and city it is given; no map service is reached. */
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
	void onGetSuggestionResult(SuggestionResult result);
}

/* Stand-in for the Baidu map SDK (suggestion search): suggests from a small list of real places; no map service is reached. */
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
	void onGetSuggestionResult(SuggestionResult result);
}

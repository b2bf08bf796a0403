/* Stand-in for the Baidu map SDK (suggestion search): suggests from a small list of real places; no map service is reached. */
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {
	String keyword;
	String city;

	public SuggestionSearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public SuggestionSearchOption city(String city) {
		this.city = city;
		return this;
	}
}

/* Stand-in for the Baidu map SDK (route search): answers from the points it is given; no map service is reached. */
package com.baidu.mapapi.search.core;

public class SearchResult {
	/** Names as the SDK has them, AMBIGUOUS_ROURE_ADDR included. */
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_ROURE_ADDR
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}

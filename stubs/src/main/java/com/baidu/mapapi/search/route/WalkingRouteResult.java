/* Stand-in for the Baidu map SDK (route search): answers from the points it is given; no map service is reached. */
package com.baidu.mapapi.search.route;

import java.util.List;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
	private final List<WalkingRouteLine> lines;

	WalkingRouteResult(List<WalkingRouteLine> lines) {
		this.lines = lines;
	}

	public List<WalkingRouteLine> getRouteLines() {
		return lines;
	}

	public Object getSuggestAddrInfo() {
		return null;
	}
}

/* Stand-in for the Baidu map SDK (route search): answers from the points it is given; no map service is reached. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}

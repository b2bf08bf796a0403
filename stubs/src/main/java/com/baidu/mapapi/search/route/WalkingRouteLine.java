/* Stand-in for the Baidu map SDK (route search): answers from the points it is given; no map service is reached. */
package com.baidu.mapapi.search.route;

public class WalkingRouteLine {
	private final int distance;

	WalkingRouteLine(int distance) {
		this.distance = distance;
	}

	/** The route's length in metres. */
	public int getDistance() {
		return distance;
	}
}

/* Stand-in for the Baidu map SDK (map): the map renderer is not rebuilt; this keeps what the app hands it. */
package com.baidu.mapapi.map;

public class Marker extends Overlay {
	Marker(MarkerOptions options) {
		super(options);
	}
}

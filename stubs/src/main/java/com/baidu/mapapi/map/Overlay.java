/* Stand-in for the Baidu map SDK (map): the map renderer is not rebuilt; this keeps what the app hands it. */
package com.baidu.mapapi.map;

public class Overlay {
	public final OverlayOptions options;

	Overlay(OverlayOptions options) {
		this.options = options;
	}
}

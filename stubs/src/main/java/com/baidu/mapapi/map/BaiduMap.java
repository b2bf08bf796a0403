/* Stand-in for the Baidu map SDK (map): the map renderer is not rebuilt; the map keeps only the overlays the app puts on it. */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

/** Keeps the overlays the app puts on it; the map itself is not drawn. */
public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options instanceof MarkerOptions ? new Marker() : new Overlay();
		overlays.add(overlay);
		return overlay;
	}

	public void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
	}

	public void clear() {
		overlays.clear();
	}

	public void setMapType(int mapType) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
	}

	/** Spelled as the SDK spells it. */
	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}

	public void animateMapStatus(MapStatusUpdate update) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
	}

	public void showInfoWindow(InfoWindow window) {
	}

	public void hideInfoWindow() {
	}
}

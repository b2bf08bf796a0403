/*
 * Shows one delivery station on a Baidu map: the station passed in the launching Intent is drawn
 * as a tappable marker, its name, address and rounded distance fill the text views, and the
 * courier's own position comes from the shared Constant.lat/lon values. The route button hands the
 * station coordinates to Utils.searchButtonProcess with the RoutePlanSearch that this activity
 * listens to, and a walking result replaces everything on the map with the first route line.
 * onResume clicks that button after 100 ms, so the route is searched again each time the screen
 * comes back to the front. Tapping empty map wipes the route and redraws the lone station marker.
 */
package com.jw.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.jw.bean.StageList;
import com.jw.peisongyuan.R;
import com.jw.util.Constant;
import com.jw.util.Utils;

import java.math.BigDecimal;

public class StageMapActivity extends Activity implements View.OnClickListener, OnGetRoutePlanResultListener {
	private Context ctx;
	private MapView mMapView;
	private BaiduMap bMap;
	private TextView tvAdd;
	private TextView tvDistance;
	private TextView tvStageName;
	private ImageView ivBack;
	private TextView title;
	private FrameLayout bt_location;
	private InfoWindow mInfoWindow;
	private Button btTo;

	/**
	 * Created in initView with this activity as its result listener, so route results for this
	 * search arrive in the onGet...RouteResult callbacks below.
	 */
	private RoutePlanSearch mSearch = null; // 搜索模块，也可去掉地图模块独立使用
	private com.jw.bean.StageList sl;
	/**
	 * Holds the last walking route drawn, and is passed to Utils.searchButtonProcess on each route
	 * click; it stays null until the first walking result succeeds.
	 */
	private WalkingRouteOverlay myOverlay;//步行信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stage_map_activity);
		XApplication.instance.addActivity(this);
		ctx = getApplicationContext();
		// getExtras() must be non-null and hold a StageList under "STAGE", or the screen fails
		// before any view is set up.
		sl = (StageList) getIntent().getExtras().get("STAGE");
		initView();
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.stage_map_title).findViewById(R.id.iv_header_left);
		title = (TextView) findViewById(R.id.stage_map_title).findViewById(R.id.tv_header_title);
		ivBack.setImageResource(R.drawable.go_back_select);
		title.setText("驿站详情");
		((View) ivBack.getParent()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StageMapActivity.this.finish();
			}
		});
		mMapView = (MapView) findViewById(R.id.bmapView);

		bMap = mMapView.getMap();
		bt_location = (FrameLayout) findViewById(R.id.iv_shage_current_location);
		btTo = (Button) findViewById(R.id.iv_shage_show_the_way);
		bt_location.setOnClickListener(this);
		btTo.setOnClickListener(this);

		tvAdd = (TextView) findViewById(R.id.tv_stage_map_address);
		tvDistance = (TextView) findViewById(R.id.tv_stage_distance);
		tvStageName = (TextView) findViewById(R.id.tv_stage_name);

		// TODO:tvDistance赋值，不应该用bigdecimal，用formatter
		tvDistance.setText(new BigDecimal(Double.parseDouble(sl.getStageDistance()) / 1000).setScale(1, BigDecimal.ROUND_HALF_UP)
				.toString() + ctx.getString(R.string.km));
		tvAdd.setText(sl.getStageAddress());
		tvStageName.setText(sl.getStageName());

		bMap.setMyLocationEnabled(true);
		// The blue-dot position is read once here from Constant.lat/lon; later changes to those
		// values do not move it.
		MyLocationData locData = new MyLocationData.Builder().direction(100).latitude(Constant.lat).longitude(Constant.lon).build();
		bMap.setMyLocationData(locData);
		BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.local_me_map);

		com.baidu.mapapi.map.MyLocationConfiguration config = new com.baidu.mapapi.map.MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.FOLLOWING, true, null);
		bMap.setMyLocationConfigeration(config);
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(13);
		bMap.animateMapStatus(u);

		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);
		// The station's latitude and longitude strings must parse as doubles, or a
		// NumberFormatException is thrown here.
		addOverlay(Double.parseDouble(sl.getStageLat()), Double.parseDouble(sl.getStageLon()));
	}

	private void addOverlay(double lat, double lon) {

		LatLng point = new LatLng(lat, lon);

		BitmapDescriptor bitmap =

		BitmapDescriptorFactory.fromResource(R.drawable.yizhanend);

		OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);

		// Kept final so both listeners below can refer to this marker and the button.
		final Marker m1 = (Marker) bMap.addOverlay(option);

		final Button bt = new Button(ctx);
		bt.setBackgroundResource(R.color.grey_line);
		bt.setTextColor(Color.WHITE);
		bt.setText(sl.getStageName());

		// Returning true marks every marker tap as handled, but only this station marker opens the
		// name bubble, which sits 100 units above the point.
		bMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				if (marker.equals(m1)) {
					mInfoWindow = new InfoWindow(bt, point, -100);
					bMap.showInfoWindow(mInfoWindow);
				}
				return true;
			}
		});

		bMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				return true;
			}

			@Override
			public void onMapClick(LatLng latLng) {
				if (mInfoWindow != null) {
					bMap.hideInfoWindow();
				}
				// clear() also removes any drawn walking route, so the station marker is re-added;
				// that call also re-registers both listeners.
				bMap.clear();
				addOverlay(Double.parseDouble(sl.getStageLat()), Double.parseDouble(sl.getStageLon()));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_shage_current_location:
				// Only pans to the stored position and keeps the current zoom level.
				bMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(Constant.lat, Constant.lon)));
				break;

			case R.id.iv_shage_show_the_way:
				Utils.searchButtonProcess(mSearch, Double.parseDouble(sl.getStageLat()), Double.parseDouble(sl.getStageLon()),myOverlay);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		//恢复时延迟触发路线规划
		btTo.postDelayed(new Runnable() {
			@Override
			public void run() {
				btTo.performClick();
			}
		},100);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {

	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {

	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		// A null result or any error code ends here with a toast, so nothing on the map changes.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(ctx, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			result.getSuggestAddrInfo();
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			try{
				// Clearing first removes the station marker and bubble; the overlay draws its own
				// start and end icons. Only the first route line is shown, and any exception while
				// drawing is printed instead of stopping the screen.
				bMap.clear();
				WalkingRouteOverlay overlay = new Utils.MyWalkingRouteOverlay(bMap,R.drawable.yizhanstart, R.drawable.yizhanend);
				overlay.setData(result.getRouteLines().get(0));
				this.myOverlay = overlay;
				overlay.addToMap();
				overlay.zoomToSpan();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}

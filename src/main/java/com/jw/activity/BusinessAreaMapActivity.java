/*
 * Shows one business area on a Baidu map. It centres a location marker on stored coordinates,
 * requests the area's data from the server by the id passed in the intent, and draws the returned
 * shop markers and area outline. The request callback parses the response into shopPoints,
 * areaPoints and totalShop, then posts a code to handler, which reads those fields and either
 * draws on the map or shows a toast. The map and views must be set up before the request is made,
 * because the handler uses them when the reply arrives.
 */
package com.jw.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.jw.net.HttpGetData;
import com.jw.peisongyuan.R;
import com.jw.util.Constant;
import com.jw.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessAreaMapActivity extends Activity {
	private final String TAG = getClass().getSimpleName();
	private ImageView ivHeadLeft;
	private TextView tvHeadTitle;
	private TextView tvBusinessTotle;
	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;
	/**
	 * Filled by the response callback and read by the handler when drawing. Each list is cleared
	 * only when a response brings rows, so an empty rows array leaves earlier points in place.
	 */
	private List<LatLng> shopPoints = new ArrayList<LatLng>();
	private List<LatLng> areaPoints = new ArrayList<LatLng>();
	private List<OverlayOptions> options = new ArrayList<OverlayOptions>();
	private String businessAreaId;
	private Context ctx;
	/**
	 * Shop count reported by the server, shown in the count label on success.
	 */
	private int totalShop;
	private int pageShop;
	private int totalArea;
	private int pageArea;
	/**
	 * Codes carried in the what field of messages sent to handler.
	 */
	private final int EMPTY = 0;
	private final int SUCCESS = 1;
	private final int FAILURE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_area_map);
		ctx = this;
		Intent intent = getIntent();
		businessAreaId = intent.getStringExtra(Constant.BUSSINESSAREAID);
		// Must run before the request, since the handler adds overlays to mBaiduMap and writes to
		// the count label.
		initBaiduMap();
		initView();
		getBusinessAreaList();
	}

	@SuppressWarnings("deprecation")
	private void initBaiduMap() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.setMyLocationEnabled(true);
		// Seeds the my-location layer with the coordinates held in Constant rather than a live
		// fix. FOLLOWING mode keeps the map centred on that point, and the null icon leaves the
		// default marker.
		MyLocationData locData = new MyLocationData.Builder()
				.direction(100).latitude(Constant.lat)
				.longitude(Constant.lon).build();
		mBaiduMap.setMyLocationData(locData);
		BitmapDescriptorFactory
				.fromResource(R.drawable.local_me_map);
		MyLocationConfiguration config = new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.FOLLOWING, true, null);
		mBaiduMap.setMyLocationConfigeration(config);
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(13);
		mBaiduMap.animateMapStatus(u);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Turns the location layer off before the map view is released along with the activity.
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
	}

	private void initView() {
		ivHeadLeft = (ImageView) findViewById(R.id.map_title).findViewById(
				R.id.iv_header_left);
		ivHeadLeft.setImageResource(R.drawable.go_back_select);
		((View) ivHeadLeft.getParent()).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		tvHeadTitle = (TextView) findViewById(R.id.map_title).findViewById(
				R.id.tv_header_title);
		tvHeadTitle.setText(getIntent().getStringExtra("NAME"));
		tvBusinessTotle = (TextView) findViewById(R.id.tv_business_totle);
	}

	private void getBusinessAreaList() {
		// Seconds since the epoch. The same time and user name feed the signing key, the result
		// key and the URL, and are passed again to parseResponseResult to check the reply.
		long time = System.currentTimeMillis() / 1000;
		String userName = "123";
		String resultKey = Utils.getResultKey(userName, time, ctx);
		String sign = Utils.getKey(userName, time, ctx);
		String url = Utils
				.getMainUrl(sign, userName, time,
						"/phone/psy/getBusinessAreaInfoJsonPhone.htm", ctx) + "&businessAreaId=" + businessAreaId;
		Utils.println(TAG + url);
		HttpGetData httpGetData = new HttpGetData();
		httpGetData.setCallBack(ctx, new HttpGetData.CallBack() {
			@Override
			public void handlerData(String result) {
				if(result==null){
					// A null result means no response came back.
					handler.sendEmptyMessage(3);
				}else{
				Utils.println(TAG + "——RESPONSE——" + result);
				// needReDo reissues the whole request, which takes a fresh timestamp and fresh
				// keys.
				Map<String, String> backMsg = Utils.parseResponseResult(ctx,
						result, userName, time, resultKey,
						new Utils.NetWorkListener() {
							@Override
							public void needReDo() {
								getBusinessAreaList();
							}
						});
				Message msg = handler.obtainMessage();
				// Any server message becomes msg.obj, so a FAILURE toast shows it instead of the
				// timeout text.
				if (!TextUtils.isEmpty(backMsg.get("BACKMESSAGE"))) {
					msg.obj = backMsg.get("BACKMESSAGE");
				}
				if (backMsg.get("BACKFLAG").equals("1")) {
					Utils.println(TAG + "------------success--------------");
				try {
					JSONObject jBody = new JSONObject(backMsg.get("BACKBODY"));
					JSONObject jsonShop = new JSONObject(jBody.getString("dispatchShopLatlngs"));
					// For example, a total of "0" posts EMPTY, but parsing still goes on to the
					// area block, so SUCCESS follows and the label reads 0.
					totalShop = Integer.parseInt(jsonShop.getString("total"));
					if(totalShop == 0){
						handler.sendEmptyMessage(EMPTY);
					}else{
						pageShop = Integer.parseInt(jsonShop.getString("page"));
						JSONArray ja = new JSONArray(jsonShop.getString("rows"));
						if (!TextUtils.isEmpty(ja.toString())) {
							if (ja.length() > 0) {
								shopPoints.clear();
								for (int i = 0; i < ja.length(); i++) {
									double lat = ja.getJSONObject(i).getDouble("latitude");
									double lng = ja.getJSONObject(i).getDouble("longitude");
									shopPoints.add(new LatLng(lat, lng));
								}
							}
						}
					}
					// The area is drawn even when it has no shops.
					JSONObject jsonArea = new JSONObject(jBody.getString("dispatchBusinessAreaLatlngs"));
							totalArea = Integer.parseInt(jsonArea.getString("total"));
							pageArea = Integer.parseInt(jsonArea.getString("page"));
							JSONArray jArea = new JSONArray(jsonArea.getString("rows"));
							if (!TextUtils.isEmpty(jArea.toString())) {
								if (jArea.length() > 0) {
									areaPoints.clear();
									for (int j = 0; j < jArea.length(); j++) {
										// Each row gives one polygon vertex, and the polygon joins
										// them in the order the rows arrive.
										jArea.getJSONObject(j).getInt("orderNumber");
										double lng = jArea.getJSONObject(j).getDouble("longitude");
										double lat = jArea.getJSONObject(j).getDouble("latitude");
										areaPoints.add(new LatLng(lat, lng));
									}
								}
								// SUCCESS is sent once the area points, and any shop points, are
								// parsed; EMPTY and code 3 have no case in the handler, so neither
								// draws nor shows a toast.
								msg.what = SUCCESS;
								handler.sendMessage(msg);
							}
					}catch (Exception e) {
						// Any parse error, such as a missing key or a non-numeric total, lands
						// here. The toast shows the server message if one was set, otherwise the
						// timeout text.
						msg.what = FAILURE;
						handler.sendMessage(msg);
					}
				} else {
					// A BACKFLAG other than "1" is treated as a failed request.
					msg.what = FAILURE;
					handler.sendMessage(msg);
				}
			}
		}
		}, url);
	}

	/**
	 * Built with the activity on the main thread, so handleMessage runs there and may touch views
	 * and the map whichever thread the callback used.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The timeout string is the fallback when the message carries no text.
			String message = ctx.getString(R.string.request_time_out);
			if (msg.obj != null)
				message = msg.obj.toString();
			switch (msg.what) {
			case SUCCESS:
				tvBusinessTotle.setText("商圈共计" + totalShop + "个商家");
				// One icon descriptor is shared by every shop marker.
				BitmapDescriptor bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.local_house_map_shop);
				for (int i = 0; i < shopPoints.size(); i++) {
					OverlayOptions option = new MarkerOptions()
							.position(shopPoints.get(i)).icon(bitmap);
					options.add(option);
					mBaiduMap.addOverlay(options.get(i));
				}
				// The outline is a 3-pixel stroke. The fill uses the same colour with alpha 0x11
				// instead of 0xFF, so the map shows through the area.
				OverlayOptions overlayOptions = new PolygonOptions()
						.points(areaPoints).stroke(new Stroke(3, 0xFFFC6605))
						.fillColor(0x11FC6605);
				mBaiduMap.addOverlay(overlayOptions);
				break;
			case FAILURE:
				Utils.toastShow(ctx, message);
				break;
			}
		};
	};
}

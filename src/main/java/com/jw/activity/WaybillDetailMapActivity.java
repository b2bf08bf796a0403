/*
 * Shows one destination marker on a Baidu map, plans a walking route to it and shows the route's
 * distance. onResume reads name, address, lat and lon from the launching intent and builds the
 * views in initView. About 100 ms later it clicks the route button itself, which hands the route
 * search, the coordinates and the last drawn overlay to Utils.searchButtonProcess. Walking results
 * come back through onGetWalkingRouteResult, because the activity is the search's listener; it
 * clears the map, draws the first route line and writes the distance. The route search is created
 * in initView and destroyed in onPause.
 */
package com.jw.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.jw.peisongyuan.R;
import com.jw.util.Constant;
import com.jw.util.Utils;

import java.math.BigDecimal;

/**
 * 地图查看路线功能
 */
public class WaybillDetailMapActivity extends Activity implements View.OnClickListener,OnGetRoutePlanResultListener
{
    private MapView mMapView;
    private BaiduMap bMap;
    private InfoWindow mInfoWindow;
    /**
     * Holds the walking route overlay drawn last; it stays null until the first successful result,
     * so the first button press passes null to Utils.searchButtonProcess.
     */
    private WalkingRouteOverlay myOverlay;//步行路线对象
    private RoutePlanSearch mSearch = null;
    private Button btTo;
    private Context ctx;
    private ImageView ivBack;
    private TextView tvAdd;
    private TextView tvName;
    private TextView tvDistance;
    /**
     * name, add, lat and lon are filled from intent extras in onResume before initView reads them.
     */
    private String name;
    private String add;
    private double lat;
    private double lon;
    private TextView title;
    private String distance;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            // Blocks the main thread for 300 ms before the layout is set; an interrupt only prints
            // the stack trace and carries on.
            Thread.sleep(300);
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        setContentView(R.layout.waybill_detail_map_activity);
        XApplication.instance.addActivity(this);
        // The application context is used later for the info-window button and the "not found"
        // toast.
        ctx = getApplicationContext();
        
    }
    
    /**
     * Runs on every onResume, so the views, the marker, the listeners and a new RoutePlanSearch
     * are set up again each time; it needs name, add, lat and lon to be set first.
     */
    private void initView()
    {
        ivBack = (ImageView) findViewById(R.id.stage_map_title).findViewById(R.id.iv_header_left);
        title = (TextView) findViewById(R.id.stage_map_title).findViewById(R.id.tv_header_title);
        ivBack.setImageResource(R.drawable.go_back_select);
        title.setText("路线地图");
        ((View) ivBack.getParent()).setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                try
                {
                    Thread.sleep(300);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                finish();
            }
        });
        mMapView = (MapView) findViewById(R.id.bmapView);
        bMap = mMapView.getMap();// 获取地图控制器
        btTo = (Button) findViewById(R.id.iv_shage_show_the_way);
        btTo.setOnClickListener(this);
        
        tvAdd = (TextView) findViewById(R.id.tv_stage_map_address);
        tvName = (TextView) findViewById(R.id.tv_stage_name);
        tvDistance = (TextView) findViewById(R.id.tv_stage_distance);
        tvAdd.setText(add);
        tvName.setText(name);
        bMap.setMyLocationEnabled(true);
        // The "my location" point comes from the static Constant.lat and Constant.lon, not from
        // this activity's intent, with a fixed direction of 100.
        MyLocationData locData = new MyLocationData.Builder().direction(100).latitude(Constant.lat).longitude(Constant.lon).build();
        bMap.setMyLocationData(locData);
        BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.local_me_map);
        // Following mode keeps the map on the location data set just above.
        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, null);
        bMap.setMyLocationConfigeration(config);
        
        MapStatusUpdate status = MapStatusUpdateFactory.zoomTo(13);
        bMap.animateMapStatus(status);
        
        // 路线规划
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);
        
        int id;
        // "买家" gets the local_house_map_z icon and any other name the shop icon; the same choice
        // is repeated in the map-click handler and the route result. A missing "name" extra leaves
        // name null and makes this equals call throw.
        if (name.equals("买家"))
        {
            id = R.drawable.local_house_map_z;
        } else {
        	id = R.drawable.local_house_map_shop;
        }
        
        addOverlay(lat, lon, id);
        
    }
    
    
    /**
     * Adds one marker at the given point and registers marker-click and map-click handlers that
     * refer to that marker and to a button labelled with name.
     */
    private void addOverlay(double lat, double lon,int id)
    {
        LatLng point = new LatLng(lat, lon);
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(id);
        // 构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
        
        // 在地图上添加Marker，并显示
        final Marker marker = (Marker) bMap.addOverlay(option);
        
        // The info-window content is a plain button built with the application context, showing
        // name in white on grey.
        final Button bt = new Button(ctx);
        bt.setBackgroundResource(R.color.grey_line);
        bt.setTextColor(Color.WHITE);
        bt.setText(name);
        
        bMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener()
        {
            
            @Override
            public boolean onMarkerClick(Marker arg0)
            {
                // Only this call's marker opens the info window, but true is returned for every
                // marker.
                if (arg0.equals(marker))
                {
                    // The window is anchored at the marker's point with a y offset of -100.
                    mInfoWindow = new InfoWindow(bt, point, -100);
                    bMap.showInfoWindow(mInfoWindow);
                }
                return true;
            }
        });
        
        bMap.setOnMapClickListener(new BaiduMap.OnMapClickListener()
        {
            @Override
            public void onMapClick(LatLng arg0)
            {
                if (mInfoWindow != null)
                    {
                        bMap.hideInfoWindow();
                    }
                // A tap anywhere on the map removes every overlay, including a drawn route, and
                // redraws only the destination marker through addOverlay, which registers the
                // handlers again.
                bMap.clear();
                int id;
                if (name.equals("买家"))
                {
                    id = R.drawable.local_house_map_z;
                } else {
                	id = R.drawable.local_house_map_shop;
                }
                addOverlay(lat, lon, id);
            }
            
            @Override
            public boolean onMapPoiClick(MapPoi arg0)
            {
                // POI taps are consumed and change nothing.
                return true;
            }
        });
        
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            
            case R.id.iv_shage_show_the_way:

                // myOverlay is whatever onGetWalkingRouteResult stored last, or null before the
                // first result.
                Utils.searchButtonProcess(mSearch,lat,lon,myOverlay);
                break;
        
            default:
                break;
        }
        
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Extras are read again on every resume, so a new intent's values are used once the
        // activity resumes.
        name = getIntent().getStringExtra("name");
        add = getIntent().getStringExtra("add");
        
        // The coordinates arrive as strings; a missing extra throws NullPointerException and text
        // that is not a number throws NumberFormatException.
        lat = Double.parseDouble(getIntent().getStringExtra("lat"));
        lon = Double.parseDouble(getIntent().getStringExtra("lon"));
        
        // initView must run before mMapView.onResume because mMapView is assigned there.
        initView();
        
        mMapView.onResume();
        
        // Posting the click lets it run after onResume returns, so the route button fires on its
        // own about 100 ms after each resume.
        btTo.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                btTo.performClick();
            }
        }, 100);
        
        
        
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
        // onResume makes a new route search each time
        mSearch.destroy();
    }

    /**
     * Driving and transit results are ignored; only walking results are handled.
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {}

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {}

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
        
        // A null result or any error code other than NO_ERROR shows the toast and leaves the map
        // as it is.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            
            Toast.makeText(ctx, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            //起终点或途经点地址有岐义，通过以下接口获取建议查询信息
            result.getSuggestAddrInfo();
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            try
            {
                // Clearing first removes the destination marker and any earlier route, so the
                // route overlay's own start and end icons replace them.
                bMap.clear();
                int id;
                if (name.equals("买家"))
                {
                    id = R.drawable.local_house_map_z;
                } else {
                	id = R.drawable.local_house_map_shop;
                }
                // The overlay gets the yizhanstart start icon and the same destination icon the
                // marker used.
                WalkingRouteOverlay overlay = new Utils.MyWalkingRouteOverlay(bMap, R.drawable.yizhanstart,id);
                // Only the first route line is drawn and measured.
                overlay.setData(result.getRouteLines().get(0));
                myOverlay = overlay;
                overlay.addToMap();
                // Fits the camera to the whole route.
                overlay.zoomToSpan();
                int dis = result.getRouteLines().get(0).getDistance();
                // Under 1000 the distance is shown in metres, e.g. 850 gives "约850米".
                if (dis < 1000)
                {
                    tvDistance.setText("约" + dis + "米");
                } else
                {
                    // For 1000 and up it is divided by 1000.0 and rounded half up to one decimal,
                    // e.g. 1960 gives 1.96, then "2.0", then "约2.0公里".
                    BigDecimal bigDecimal = new BigDecimal(dis / 1000.0);
                    String distance = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).toString() + "公里";
                    tvDistance.setText("约" + distance);
                }
            } catch (Exception e)
            {
                // Any exception here, such as get(0) on an empty route list, is only printed and
                // leaves the distance text unchanged.
                e.printStackTrace();
            }
        }
    }

}

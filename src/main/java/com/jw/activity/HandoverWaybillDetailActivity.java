/*
 * Loads one waybill's details from the server, shows them, and lets the courier confirm a handover
 * once a location fix is available. onCreate calls initView, which starts the loading animations
 * and sets up walking-route search, then getDetail; its network callback fills bean and posts a
 * code to handler, which fills the views or shows a tap-to-retry state. Confirming the header-area
 * button calls handoverWaybill, which zeroes Constant.lat/lon, asks the location client for a fix
 * and starts the initTimer poller. The field time links these steps: 0 means no request is
 * pending. Within 5 seconds of time, a fix submits doHandover; after that, message 4 offers a
 * retry.
 */
package com.jw.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.jw.bean.WaybillBean;
import com.jw.fragment.FragmentMain;
import com.jw.net.HttpGetData;
import com.jw.net.HttpGetData.CallBack;
import com.jw.peisongyuan.R;
import com.jw.util.Constant;
import com.jw.util.Utils;
import com.jw.util.Utils.NetWorkListener;
import com.jw.widget.TAlertDialog;
import com.jw.widget.TAlertDialog.HandleViewEvent;
import com.jw.widget.TImageView;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a single waybill whose id arrives in the starting intent under Constant.WAYBILL_KEY;
 * UI updates from timers and network callbacks are routed through handler.
 */
public class HandoverWaybillDetailActivity extends Activity implements
		OnClickListener {
	private WaybillBean bean;
	private TextView ivShopTel;
	private TextView ivConsigneeTel;
	private TextView tvShopAdd;
	private TextView tvPrice;
	private TextView tvConsigneeAdd;
	private TextView tvTime;
	public TextView tvTitle;
	private ImageView mPoint;
	private TextView tvLoading;
	private ImageView mLoading;
	private LinearLayout mLlLoading;
	private AnimationDrawable ad;
	private Button btHandover;
	private ImageView ivBack;
	private TextView title;
	private Button btGrab;
	private TextView tvWaybillId;
	private TextView tvWaybillIncome;
	private LinearLayout mLLDetail;

	private TextView tvDistance;
	private TextView tvWayToConsignee;
	private TextView tvWayToShop;
	private TextView tvCreateTime;
	private TextView tvShuoMing;

	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Tick counter for the three-image dot animation; each 500 ms tick adds one and message 789
	 * shows image index % 3.
	 */
	private int index = 1;
	private Context ctx;
	private Dialog dialog;
	private Timer locationTimer;
	private TimerTask locationTask;
	private String TAG;
	private String waybillId;
	private LinearLayout ll;
	private TextView tvContent;
	private ImageView ivLogo;
	private TImageView ivYou;

	/**
	 * Created in initView; its listener writes the walking distance into tvDistance after message
	 * 0 asks for a shop-to-consignee route.
	 */
	private RoutePlanSearch mSearch = null; // 路线搜索模块

	/**
	 * 0  详情加载成功
	 * 1  详情加载失败
	 * 2  揽收成功
	 * 3  错误提示
	 * 4  定位失败提示
	 * 789 加载动画
	 */
	private Handler handler = new Handler() {

		// Message codes are listed in the comment above; codes 0 and 1 end the initial load, 2 to
		// 4 come from the handover flow, and 789 comes from the dot timer.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message, whatever its code, first cancels and clears the loading dialog shown
			// during handover.
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			// Empty messages keep the timeout text; a message whose obj is set, such as a server
			// BACKMESSAGE, shows that text instead.
			String string = ctx.getString(R.string.request_time_out);
			if (msg.obj != null) {
				string = msg.obj.toString();
			}

			switch (msg.what) {
			// The detail request finished: stop both loading animations and reveal the detail
			// panel.
			case 0:
				ad.stop();
				mLoading.setVisibility(View.INVISIBLE);
				mLLDetail.setVisibility(View.VISIBLE);
				ll.setVisibility(View.INVISIBLE);
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				if (timerTask != null) {
					timerTask.cancel();
					timerTask = null;
				}
				// bean is still null when the body was empty ("{}") on the first load; the user
				// sees the message and the screen closes 3 seconds later.
				if (bean == null) {
					Toast.makeText(ctx, string, Toast.LENGTH_LONG).show();
					postDelayed(new Thread() {
						@Override
						public void run() {
							super.run();
							finish();
						}
					}, 3000);
				} else {
					tvWaybillId.setText(bean.getWayBillCode());
					// Amounts arrive in cents: freight "1250" shows 12.5, unrounded, followed by
					// the yuan unit.
					tvWaybillIncome.setText(Double.parseDouble(bean.getFreight())/100
							+ctx.getString(R.string.yuan));
					tvTitle.setText(bean.getShopName());
					tvShopAdd.setText(bean.getShopAdd());
					// The price is rounded half-up to two places: "1999" shows 19.99 and "5" shows
					// 0.05.
					tvPrice.setText(new BigDecimal(Double.parseDouble(bean
							.getWaybillPrice()) / 100).setScale(2, BigDecimal.ROUND_HALF_UP)
							.toString()
							+ ctx.getString(R.string.yuan));
					tvConsigneeAdd.setText(bean.getConsigneeAddress());
					tvTime.setText(bean.getNeedTimeRange());
					// The button is only switched on here, when canHandover is 1; for any other
					// value it keeps the state given by the layout.
					if(bean.getCanHandover()==1){
						btHandover.setEnabled(true);
						btHandover.setTextColor(0xffffffff);
						btHandover.setBackgroundResource(R.drawable.login_select);
					}

					// Each phone row is the number view's grandparent, and it is made visible only
					// when the number is non-empty.
					if (!TextUtils.isEmpty(bean.getConsigneeTel())) {
						((View) ivConsigneeTel.getParent().getParent())
								.setVisibility(View.VISIBLE);
						ivConsigneeTel.setText(bean.getConsigneeTel());
					}
					if (!TextUtils.isEmpty(bean.getShopTel())) {
						((View) ivShopTel.getParent().getParent())
								.setVisibility(View.VISIBLE);
						ivShopTel.setText(bean.getShopTel());
					}
					Date d = new Date();
					// createTime is in seconds and is scaled to milliseconds; the default "0"
					// shows the epoch.
					d.setTime(Long.parseLong(bean.getCreateTime()) * 1000);
					tvCreateTime.setText(ctx
							.getString(R.string.waybill_create_time)
							+ new SimpleDateFormat("MM月dd日 HH:mm").format(d));

					// A map link is shown when either coordinate passes Utils.isLatLonExist, while
					// the distance lookup below needs both consignee coordinates.
					tvWayToConsignee
							.setVisibility(((Utils.isLatLonExist(bean
									.getConsigneeLat()) || Utils
									.isLatLonExist(bean.getConsigneeLon()))) ? View.VISIBLE
									: View.GONE);
					tvWayToShop.setVisibility(((Utils.isLatLonExist(bean
							.getShopLat()) || Utils.isLatLonExist(bean
							.getShopLon()))) ? View.VISIBLE : View.GONE);
					tvShuoMing.setText(bean.getShuoming());
					findViewById(R.id.ll_waybill_detail_shuoming)
					.setVisibility(View.VISIBLE);
					if(!TextUtils.isEmpty(bean.getContent())){
						tvContent.setText(bean.getContent());
						findViewById(R.id.ll_consignee_content).setVisibility(View.VISIBLE);						
					}
					
					// Shop coordinates are parsed without this check; missing ones default to "0",
					// so parsing does not fail, and the result arrives later through mSearch's
					// listener.
					if ((Utils.isLatLonExist(bean.getConsigneeLat()) && Utils
							.isLatLonExist(bean.getConsigneeLon()))) {
						Utils.calculateDistanceByWalk(
								mSearch,
								Double.parseDouble(bean.getShopLat()),
								Double.parseDouble(bean.getShopLon()),
								Double.parseDouble(bean.getConsigneeLat()),
								Double.parseDouble(bean.getConsigneeLon()),
								null);
					}
					// Loads the group icon. The shared Constant.displayedImages set makes the
					// fade-in run only the first time a URL is shown. A failed load hides the
					// view.
					if (!TextUtils.isEmpty(bean.getYou())) {
						ivYou.setImageUrl(bean.getYou(),
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										ImageView imageView = (ImageView) view;
										if (loadedImage != null) {
											boolean firstDisplay = !Constant.displayedImages
													.contains(imageUri);
											if (firstDisplay) {
												FadeInBitmapDisplayer.animate(
														imageView, 500);
												Constant.displayedImages
														.add(imageUri);
											}
											imageView
													.setImageBitmap(loadedImage);
											imageView
													.setVisibility(View.VISIBLE);
											// Padding on the title is dropped only once the icon
											// is visible beside it.
											tvTitle.setPadding(0, 0, 0, 0);
										} else {
											imageView.setVisibility(View.GONE);
										}
									}

								});
					}
				}
				break;
			// Load failed: stop the dots, show the watermark image, and make the loading area a
			// retry button.
			case 1:
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				if (timerTask != null) {
					timerTask.cancel();
					timerTask = null;
				}
				ad.stop();
				mPoint.setVisibility(View.INVISIBLE);
				tvLoading.setText(getString(R.string.load_again));
				mLoading.setImageResource(R.drawable.logo_watermark_home);
				mLlLoading.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mPoint.setVisibility(View.VISIBLE);
						tvLoading.setText(getString(R.string.loading));
						// Retry rebuilds the dot timer the same way initView does, because the
						// handler nulls it out in cases 0 and 1.
						timer = new Timer(true);
						timerTask = new TimerTask() {
							@Override
							public void run() {
								index++;
								handler.sendEmptyMessage(789);
							}
						};
						timer.schedule(timerTask, 500, 500);
						mLoading.setImageResource(R.anim.frame);
						// setImageResource replaced the drawable, so ad must be fetched again, or
						// stop() in case 0 or 1 would act on the old one.
						ad = (AnimationDrawable) mLoading.getDrawable();
						ad.start();
						getDetail();
					}
				});
				break;
			// Handover accepted: mark the bean with status "8", hand it to FragmentMain through
			// the static beanMy, and close.
			case 2:
				Constant.JUDGE_WHICH=0;
				bean.setStatus("8");
				FragmentMain.beanMy=bean;
				Utils.toastShow(ctx, "揽收成功");
				finish();
				break;
			case 3:
				Utils.toastShow(ctx,string);
				break;
			// No fix within 5 seconds. Confirm repeats the handoverWaybill steps: zero the
			// coordinates, request a location, start the poller and show the wait dialog.
			case 4://定位失败
				TAlertDialog dlg = new TAlertDialog(ctx,
						R.layout.alert_dialog_confirm_send_verifycode, false,
						false);
				dlg.setListener(new HandleViewEvent() {
					@Override
					public void handleView(View view) {
						((TextView) view.findViewById(R.id.tv_dialog_title))
								.setText(ctx
										.getString(R.string.app_start_no_gps_detail));
						((TextView) view.findViewById(R.id.tv_number))
								.setText(ctx
										.getString(R.string.app_start_no_gps_detail_msg));
						((Button) view.findViewById(R.id.bt_confirm))
								.setText(ctx
										.getString(R.string.app_start_no_gps_detail_confirm));
						view.findViewById(R.id.bt_cancle).setOnClickListener(
								new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										dlg.cancel();
									}
								});
						view.findViewById(R.id.bt_confirm).setOnClickListener(
								new OnClickListener() {
									@Override
									public void onClick(View arg0) {
										dlg.cancel();
										// time is set before the poller starts here, while
										// handoverWaybill sets it afterwards; either way the
										// poller ignores ticks until time is non-zero.
										time = System.currentTimeMillis();
										if (XApplication.instance.mLocationClient != null) {
											if (!XApplication.instance.mLocationClient
													.isStarted()) {
												XApplication.instance.mLocationClient
														.start();
											}
											XApplication.instance.mLocationClient
													.requestLocation();
										}
										Constant.lat = 0;
										Constant.lon = 0;
										initTimer();
										dialog = Utils.createLoadingDialog(ctx,
												ctx.getString(R.string.wait),
												R.drawable.refresh, false);
										dialog.show();
									}
								});
					}
				});
				dlg.show();
				break;
			// Starting from index 1, the first tick makes it 2 and shows image 02, then 03 (index
			// 3), then 01 (index 4), and so on.
			case 789:
				switch (index % 3) {
				case 0:
					mPoint.setImageResource(R.drawable.point_progress_loading_03);
					break;
				case 1:
					mPoint.setImageResource(R.drawable.point_progress_loading_01);
					break;
				case 2:
					mPoint.setImageResource(R.drawable.point_progress_loading_02);
					break;
				}
				break;
			}
		}
	};
	/**
	 * Start time in milliseconds of the pending location request; 0 makes the initTimer task skip
	 * every tick.
	 */
	private long time=0;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(locationTimer!=null){
			locationTimer.cancel();
			locationTimer=null;
		}
		if(locationTask!=null){
			locationTask.cancel();
			locationTask=null;
		}
	}

	/**
	 * ctx must be set before initView, which reads resources through it, and waybillId before
	 * getDetail, which puts it in the URL.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waybill_detail);
		XApplication.instance.addActivity(this);
		ctx = this;
		TAG = HandoverWaybillDetailActivity.class.getSimpleName() + "---";
		waybillId = getIntent().getStringExtra(Constant.WAYBILL_KEY);
		initView();
		getDetail();
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_header_left);
		title = (TextView) findViewById(R.id.tv_header_title);
		btGrab = (Button) findViewById(R.id.bt_header_right);
		btGrab.setVisibility(View.VISIBLE);
		btGrab.setText(R.string.home_lanshou);
		btGrab.setTextColor(ctx.getResources().getColor(
				R.color.header_handover));
		btGrab.setBackgroundResource(R.drawable.orders_prompt_ls);
		ivBack.setImageResource(R.drawable.go_back_select);
		title.setText(ctx.getString(R.string.waybill_detail));
		((View) ivBack.getParent()).setOnClickListener(
				/**
				 * 返回键的点击事件
				 */
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		tvContent=(TextView) findViewById(R.id.tv_consignee_content);
		tvShuoMing = (TextView) findViewById(R.id.tv_peisongshuoming);
		tvCreateTime = (TextView) findViewById(R.id.tv_create_time);
		tvWayToConsignee = (TextView) findViewById(R.id.tv_to_consignee);
		tvWayToShop = (TextView) findViewById(R.id.tv_to_shop);
		tvWaybillId = (TextView) findViewById(R.id.tv_waybill_id);
		tvWaybillIncome = (TextView) findViewById(R.id.tv_waybill_income);
		ivShopTel = (TextView) findViewById(R.id.iv_shop_tel);
		ivConsigneeTel = (TextView) findViewById(R.id.iv_consignee_tel);
		ivLogo = (ImageView) findViewById(R.id.iv_logo);
		ivYou = (TImageView) findViewById(R.id.iv_you);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvDistance = (TextView) findViewById(R.id.tv_distance2);
		tvShopAdd = (TextView) findViewById(R.id.tv_shop_address);
		tvPrice = (TextView) findViewById(R.id.tv_price);
		tvConsigneeAdd = (TextView) findViewById(R.id.tv_consignee_address);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvLoading = (TextView) findViewById(R.id.tv_loading);
		mLoading = (ImageView) findViewById(R.id.iv_loading);
		mLLDetail = (LinearLayout) findViewById(R.id.ll_detail);
		// The drawable comes from the layout's iv_loading image; start is posted so it runs after
		// the view has been attached and laid out.
		ad = (AnimationDrawable) mLoading.getDrawable();
		mLoading.post(new Runnable() {
			@Override
			public void run() {
				ad.start();
			}
		});

		mLlLoading = (LinearLayout) findViewById(R.id.ll_loading);
		ll = (LinearLayout) findViewById(R.id.ll_logining);
		mPoint = (ImageView) findViewById(R.id.iv_point);
		// Daemon timer that fires every 500 ms after a 500 ms delay; its task runs off the UI
		// thread, so it only signals the handler.
		timer = new Timer(true);
		timerTask = new TimerTask() {
			@Override
			public void run() {
				index++;
				handler.sendEmptyMessage(789);
			}
		};
		timer.schedule(timerTask, 500, 500);
		btHandover = (Button) findViewById(R.id.bt_detail);
		btHandover.setText(ctx.getString(R.string.bt_waybill_handover_detail));

		tvWayToConsignee.setOnClickListener(this);
		tvWayToShop.setOnClickListener(this);
		btHandover.setOnClickListener(this);
		ivShopTel.setOnClickListener(this);
		ivConsigneeTel.setOnClickListener(this);

		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult result) {
				// A null result or any error shows the failure text; a null result stops here
				// because it has no error field to test further.
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					tvDistance.setText(ctx.getString(R.string.km_failure));
					tvDistance.setVisibility(View.VISIBLE);
					if (result == null) {
						return;
					}
				}
				// For an ambiguous address, the suggestion list is fetched but not used, so the
				// failure text set above stays.
				if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
					result.getSuggestAddrInfo();
				} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					tvDistance.setVisibility(View.VISIBLE);
					// Distance of the first route line, in metres; values under 1000 are shown in
					// metres, e.g. 850 shows as 850 followed by the metre unit.
					int d = result.getRouteLines().get(0).getDistance();
					if (d < 1000) {
						tvDistance.setText(ctx.getString(R.string.km_about)
								+ d + "米");
					} else {
						// Rounding mode 4 is BigDecimal.ROUND_HALF_UP, giving one decimal place in
						// km: 1234 m gives 1.2 and 1250 m gives 1.3.
						final String distance = new BigDecimal(
								Double.parseDouble(d + "") / 1000).setScale(1,
								4).toString();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								tvDistance.setText(ctx
										.getString(R.string.km_about)
										+ distance
										+ ctx.getString(R.string.km));
								// A route of 5.0 km or more is coloured as out of range and gets a
								// warning icon; metre values never reach this branch.
								if(Float.parseFloat(distance)>=5){
									tvDistance.setTextColor(ctx.getResources().getColor(R.color.distance_outof_range));
									tvDistance.setCompoundDrawablesWithIntrinsicBounds(R.drawable.warning_out_of_range, 0, 0, 0);
									tvDistance.setCompoundDrawablePadding(10);
								}
							}
						});
					}
				}
			}

			@Override
			public void onGetTransitRouteResult(TransitRouteResult arg0) {
			}

			@Override
			public void onGetDrivingRouteResult(DrivingRouteResult arg0) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_to_shop:
			if (bean != null) {
				startActivity(new Intent(ctx, WaybillDetailMapActivity.class)
						.putExtra("name", bean.getShopName())
						.putExtra("add", bean.getShopAdd())
						.putExtra("lat", bean.getShopLat())
						.putExtra("lon", bean.getShopLon()));
			}
			break;
		case R.id.iv_shop_tel:
			if (bean != null) {
				String tel = bean.getShopTel();
				// Splitting on "-": two parts whose first has 3 or 4 characters are area code and
				// number and are joined ("010-1234567" gives "0101234567"); otherwise the first
				// part is the number and the second an extension, and only the first is kept.
				String[] str = tel.split("-");
				if (str.length == 2) {
					if (str[0].length() == 3 || str[0].length() == 4) {
						// 区号-号码
						tel = str[0] + str[1];
					} else {
						// 号码-分机，只拨号码
						tel = str[0];
					}
				} else if (str.length == 3) {
					// 区号-号码-分机
					tel = str[0] + str[1];
				}
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				startActivity(new Intent("android.intent.action.DIAL",
						Uri.parse("tel:" + tel)));
			}
			break;
		case R.id.tv_to_consignee:
			if (bean != null) {
				// Same map screen as the shop link, with a fixed buyer label as the name.
				startActivity(new Intent(ctx, WaybillDetailMapActivity.class)
						.putExtra("name", "买家")
						.putExtra("add", bean.getConsigneeAddress())
						.putExtra("lat", bean.getConsigneeLat())
						.putExtra("lon", bean.getConsigneeLon()));
			}
			break;
		case R.id.iv_consignee_tel:
			if (bean != null) {
				String tel = bean.getConsigneeTel();
				String[] str = tel.split("-");
				if (str.length == 2) {
					if (str[0].length() == 3 || str[0].length() == 4) {
						// 区号-号码
						tel = str[0] + str[1];
					} else {
						// 号码-分机，只拨号码
						tel = str[0];
					}
				} else if (str.length == 3) {
					// 区号-号码-分机
					tel = str[0] + str[1];
				}
				startActivity(new Intent("android.intent.action.DIAL",
						Uri.parse("tel:" + tel)));
			}

			break;
        // Asks for confirmation first; only the confirm button starts handoverWaybill.
        case R.id.bt_detail:
            TAlertDialog dlg2 = new TAlertDialog(ctx,
                    R.layout.alert_dialog_confirm_send_verifycode, false,
                    false);
            dlg2.setListener(new HandleViewEvent() {
                @Override
                public void handleView(View view) {
                    ((TextView) view.findViewById(R.id.tv_dialog_title))
                            .setText(ctx
                                    .getString(R.string.detail_lanshou_title));
                    ((TextView) view.findViewById(R.id.tv_number))
                            .setText(ctx.getString(R.string.detail_lanshou_msg));
                    view.findViewById(R.id.bt_cancle).setOnClickListener(
                            new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    dlg2.cancel();
                                }
                            });
                    view.findViewById(R.id.bt_confirm).setOnClickListener(
                            new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    dlg2.cancel();
                                    handoverWaybill();
                                }
                            });
                }
            });
            dlg2.show();
            break;
		}
	}
    /**
     * Polls for a location fix every 100 ms after 10 ms. A fix counts only when both Constant.lat
     * and Constant.lon exceed 1, which is why callers zero them first. On a fix within 5000 ms of
     * time, it stops itself and calls doHandover on the timer thread. Otherwise, once 5000 ms
     * pass, it stops and sends message 4.
     */
    private void initTimer(){
    	locationTimer = new Timer(true);
        locationTask = new TimerTask() {
			@Override
			public void run() {
				if(time!=0){
					if(System.currentTimeMillis()-time<=5000){
						if(Constant.lat<=1 || Constant.lon<=1){
							Utils.println("-------------------------揽收获取经纬度失败，继续尝试---------------------");		
						}else{
							// time is reset before stopping so that a tick already under way
							// cannot submit a second time.
							time=0;
							if(locationTimer!=null){
								locationTimer.cancel();
								locationTimer=null;
							}
							if(locationTask!=null){
								locationTask.cancel();
								locationTask=null;
							}
							Utils.println("-------------------------揽收获取经纬度成功---------------------");
							doHandover();
						}
					}else{
						Utils.println("-------------------------揽收获取经纬度失败，弹窗---------------------");
						time=0;
						if(locationTimer!=null){
							locationTimer.cancel();
							locationTimer=null;
						}
						if(locationTask!=null){
							locationTask.cancel();
							locationTask=null;
						}
						handler.sendEmptyMessage(4);
					}
				}
			}
		};
		locationTimer.schedule(locationTask, 10, 100);
    }
    /**
     * Submits the handover with the current coordinates. key, resultKey and visitTime all derive
     * from one seconds timestamp, and resultKey is then used to check the reply. A null reply
     * sends message 3 with the timeout text. BACKFLAG "1" sends 2, and any other value sends 3
     * with the server's message when there is one.
     */
    private void doHandover(){
		String time1 = (System.currentTimeMillis() / 1000) + "";
		final String resultKey = Utils.getResultKey("123",
				Long.parseLong(time1), ctx);
		String key = Utils.getKey("123", Long.parseLong(time1), ctx);
		final long visitTime = Long.parseLong(time1);
		StringBuffer sb = new StringBuffer(
				Utils.getMainUrl(key, "123", visitTime,
						"/phone/psy/handoverWaybillJsonPhone.htm", ctx));
		sb.append("&waybillId=").append(waybillId).
		append("&courierLongitude=").append(Constant.lon).
		append("&courierLatitude=").append(Constant.lat);
		Utils.println(TAG + sb.toString());
		new HttpGetData().setCallBack(ctx, new CallBack() {
			@Override
			public void handlerData(String string) {
				if (string == null) {
					handler.sendEmptyMessage(3);
				} else {
					Utils.println(TAG + "——RESPONSE——" + string);
					Map<String, String> map = Utils.parseResponseResult(ctx,
							string, "123", visitTime, resultKey,
							new NetWorkListener() {
								@Override
								public void needReDo() {
									// When the reply parser asks for a retry, the whole request is
									// rebuilt with a fresh timestamp and the latest coordinates.
									doHandover();
								}
							});
					Message msg = handler.obtainMessage();
					if (!TextUtils.isEmpty(map.get("BACKMESSAGE"))) {
						msg.obj = map.get("BACKMESSAGE");
					}
					if (map.get("BACKFLAG").equals("1")) {
						Utils.println(TAG + "------------success--------------");
							msg.what = 2;
							handler.sendMessage(msg);
					} else {
						msg.what = 3;
						handler.sendMessage(msg);
					}
				}
			}
		}, sb.toString());
	}

	/**
	 * 先请求定位，拿到经纬度后由定时器提交揽收
	 */
	private void handoverWaybill() {
		// Runs only when Utils.showNoNetTips returns true; otherwise nothing starts, and no dialog
		// or poller is created.
		if (Utils.showNoNetTips(ctx)) {
				// Zeroed so that an earlier fix cannot satisfy the poller's check right away.
				Constant.lat = 0;
				Constant.lon = 0;
				initTimer();
				dialog = Utils.createLoadingDialog(ctx,
						ctx.getString(R.string.wait), R.drawable.refresh, false);
				dialog.show();
				if (XApplication.instance.mLocationClient != null) {
					if (!XApplication.instance.mLocationClient.isStarted()) {
						XApplication.instance.mLocationClient.start();
					}
					XApplication.instance.mLocationClient.requestLocation();
				}
			// Set last: the poller started above skips its ticks until this value is non-zero.
			time=System.currentTimeMillis();
		}
	}

	/**
	 * Fetches the waybill by waybillId. A null reply sends message 1, the retry state. BACKFLAG
	 * "1" fills bean from BACKBODY and sends 0. Any other flag sends 1 with the server message.
	 * The retry callback from the reply parser repeats the whole request.
	 */
	private void getDetail() {
		if (Utils.showNoNetTips(ctx)) {
			String time1 = (System.currentTimeMillis() / 1000) + "";
			final String resultKey = Utils.getResultKey("123",
					Long.parseLong(time1), ctx);
			String key = Utils.getKey("123", Long.parseLong(time1), ctx);
			final long visitTime = Long.parseLong(time1);
			StringBuffer sb = new StringBuffer(
					Utils.getMainUrl(key, "123", visitTime,
							"/phone/psy/toHandoverWaybillDetailJsonPhone.htm", ctx));
			sb.append("&waybillId=").append(waybillId);
			Utils.println(TAG + sb.toString());
			new HttpGetData().setCallBack(ctx, new CallBack() {
				@Override
				public void handlerData(String string) {
					if (string == null) {
						handler.sendEmptyMessage(1);
					} else {
						Utils.println(TAG + "——RESPONSE——" + string);
						Map<String, String> map = Utils.parseResponseResult(ctx,
								string, "123", visitTime, resultKey,
								new NetWorkListener() {
									@Override
									public void needReDo() {
										getDetail();
									}
								});
						// The flag is compared on the map's value, so the parser's map must
						// contain BACKFLAG.
						if (map.get("BACKFLAG").equals("1")) {
							Message msg = handler.obtainMessage();
							msg.what = 0;
							if (!TextUtils.isEmpty(map.get("BACKMESSAGE"))) {
								msg.obj = map.get("BACKMESSAGE");
							}
							Utils.println(TAG + "------------success--------------");
							try {
								// If BACKBODY is not valid JSON, JSONException skips sendMessage,
								// so no message is sent and the loading animation keeps running.
								JSONObject jBody = new JSONObject(map.get("BACKBODY"));
                                // An empty "{}" body leaves bean as it was (null on the first
                                // load), and message 0 then closes the screen.
                                if(!TextUtils.isEmpty(jBody.toString())&&!jBody.toString().equals("{}")){
    								bean = new WaybillBean();
                                    bean.setWayBillId(waybillId);
                                    // Defaults for missing fields: coordinates, money and
                                    // createTime "0", the three flags 2, canHandover 0,
                                    // quickType "2", text "". A present
                                    // but non-numeric number field throws here.
                                    bean.setCanHandover(jBody
                                            .isNull("canHandover") ? 0 : Integer.parseInt(jBody.getString("canHandover")));
                                    bean.setConsigneeAddress(jBody
                                            .isNull("consigneeAddress") ? ""
                                            : jBody.getString("consigneeAddress"));
                                    bean.setConsigneeLat(jBody
                                            .isNull("consigneeLatitude") ? "0"
                                            : jBody.getString("consigneeLatitude"));
                                    bean.setConsigneeLon(jBody
                                            .isNull("consigneeLongitude") ? "0"
                                            : jBody.getString("consigneeLongitude"));
                                    bean.setFreight(jBody
                                            .isNull("freight") ? "0"
                                            : jBody.getString("freight"));
                                    bean.setIsCod(jBody
                                            .isNull("isCod") ? 2
                                            : Integer.parseInt(jBody.getString("isCod")));
                                    bean.setIsGenerationOfOperating(jBody
                                            .isNull("isGenerationOfOperating") ? 2
                                            : Integer.parseInt(jBody.getString("isGenerationOfOperating")));
                                    bean.setIsPaidAdvance(jBody
                                            .isNull("isPaidAdvance") ? 2
                                            : Integer.parseInt(jBody.getString("isPaidAdvance")));
                                    bean.setNeedTimeRange(jBody
                                            .isNull("needTimeRange") ? ""
                                            : jBody.getString("needTimeRange"));
                                    bean.setShopAdd(jBody.isNull("shopAddress") ? ""
                                            : jBody.getString("shopAddress"));
                                    bean.setShopLat(jBody.isNull("shopLatitude") ? "0"
                                            : jBody.getString("shopLatitude"));
                                    bean.setShopLogo(jBody.isNull("brandIdUrl") ? ""
                                            : jBody.getString("brandIdUrl"));
                                    bean.setShopLon(jBody.isNull("shopLongitude") ? "0"
                                            : jBody.getString("shopLongitude"));
                                    bean.setShopName(jBody.isNull("shopName") ? ""
                                            : jBody.getString("shopName"));
                                    bean.setWayBillCode(jBody.isNull("waybillCode") ? ""
                                            : jBody.getString("waybillCode"));
                                    bean.setWaybillPrice(jBody.isNull("waybillPrice") ? "0"
                                            : jBody.getString("waybillPrice"));
                                    bean.setConsigneeTel(jBody.isNull("consigneeTel") ? ""
                                            : jBody.getString("consigneeTel"));
                                    bean.setShopTel(jBody.isNull("consignorClerkTel") ? ""
                                            : jBody.getString("consignorClerkTel"));
                                    bean.setCreateTime(jBody.isNull("createTime") ? "0"
                                            : jBody.getString("createTime"));
                                    bean.setShopFreight(jBody
                                            .isNull("shopFreight") ? "" : jBody
                                            .getString("shopFreight"));
                                    bean.setPlatformFreight(jBody
                                            .isNull("platformFreight") ? "" : jBody
                                            .getString("platformFreight"));
                                    bean.setShuoming(jBody
                                            .isNull("dispatchingMemo") ? "" : jBody
                                            .getString("dispatchingMemo"));
                                    bean.setContent(jBody
                                            .isNull("content") ? "" : jBody
                                            .getString("content"));
                                    bean.setQuickType(jBody.isNull("quickType") ? "2"
                                            : jBody.getString("quickType"));
                                    bean.setYou(jBody.isNull("shopGroupIconUrl") ? ""
                                            : jBody.getString("shopGroupIconUrl"));
                                    // isAppointment is read with getInt, while the other number
                                    // fields are parsed from strings.
                                    bean.setIsAppointment(jBody
                                            .isNull("isAppointment") ? 0 : jBody
                                            .getInt("isAppointment"));
                                }
								// Sent only after bean is fully filled, so the handler never sees
								// a half-built bean.
								handler.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// A non-"1" flag shows the same tap-to-retry state as a null reply.
							Message msg = handler.obtainMessage();
							msg.what = 1;
							if (!TextUtils.isEmpty(map.get("BACKMESSAGE"))) {
								msg.obj = map.get("BACKMESSAGE");
							}
							handler.sendMessage(msg);
						}
					}
				}
			}, sb.toString());
		}
	}
}

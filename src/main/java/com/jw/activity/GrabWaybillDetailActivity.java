/*
 * Shows one grabbable waybill, identified by the id in the launching intent, and lets the courier
 * grab it. onCreate builds the views, starts a frame animation and a 500 ms timer that cycles
 * progress dots, then getDetail fetches the detail over HTTP. Network callbacks and timer ticks
 * only post Messages to handler, which updates views on the main thread: it fills the detail,
 * offers a retry, or reacts to a grab result. The grab button runs grabWaybill, whose outcome
 * returns through the same handler; some failure marks open the dialog built in dealGrabFailure.
 * The static FragmentMain.bean is shared with the caller: leaving clears it, and a successful grab
 * sets it to this waybill.
 */
package com.jw.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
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
import com.jw.peisongyuan.R;
import com.jw.util.Constant;
import com.jw.util.Utils;
import com.jw.widget.TAlertDialog;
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
 * Serves as the click listener for the two map links and the grab button, and as the route-plan
 * listener for mSearch; of the route callbacks, only walking results change anything here.
 */
public class GrabWaybillDetailActivity extends Activity implements View.OnClickListener,OnGetRoutePlanResultListener{

	private WaybillBean bean;
	private String waybillId;
	private ImageView ivBack;
	private TImageView ivLogo;
	private TImageView ivYou;
	public TextView tvTitle;
	private TextView tvDistance;
	private TextView tvDistance2;
	private TextView tvShopAdd;
	private TextView tvPrice;
	private TextView tvConsigneeAdd;
	private TextView tvTime;
	private TextView tvContent;
	private ImageView mLoading;
	private LinearLayout mLlLoading;
	private TextView tvLoading;
	/**
	 * Incremented by each timer tick; handler case 789 uses index % 3 to pick the dot frame, so 2
	 * shows frame 02, 3 shows 03 and 4 shows 01.
	 */
	private int index = 1;
	private AnimationDrawable ad;
	private ImageView mPoint;
	/**
	 * The timer and its task are cancelled and nulled on detail success or failure, and recreated
	 * by the retry click, so at most one pair runs after any handled result.
	 */
	private Timer timer;
	private TimerTask timerTask;
	private LinearLayout mLLDetail;
	private LinearLayout llLogining;
	private TextView tvWayToConsignee;
	private TextView tvWayToShop;
	/**
	 * mSearch reports to this activity and fills tvDistance; mSearch1 has its own listener and
	 * fills tvDistance2.
	 */
	private RoutePlanSearch mSearch = null;
    private RoutePlanSearch mSearch1 = null;
    private TextView tvShuoMing;
    private Button btGrab;
    /**
     * Set from the grab response body before the failure message is sent, so handler and
     * dealGrabFailure can read it when that message is handled.
     */
    private String grabFailureMark;
    /**
     * Written by dealGrabFailure and read later in the dialog's handleView callback; they keep
     * their last values between grab attempts.
     */
    String msg = "";
    String cancel = "";
    String confirm = "";
    /**
     * Loading dialog shown while a grab request runs; handler cancels it at the start of every
     * message it receives.
     */
    private Dialog dialog;
    private TextView tvCreateTime;
    private TextView tvWaybillId;
    private TextView tvWaybillIncome;
    
    private Context ctx;
    private String TAG;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waybill_detail);
		
		XApplication.instance.addActivity(this);
		
		ctx = this;
		TAG =  GrabWaybillDetailActivity.class.getSimpleName()+"---";
		waybillId = getIntent().getStringExtra(Constant.WAYBILL_KEY);
		
		// initView must run before getDetail, because handler reads the views and the animation
		// that initView sets up.
		initView();
		getDetail();
	}
	
	@Override
	public void onBackPressed() {
		// Clears the shared FragmentMain.bean, just as the header back area does; only a
		// successful grab in handler case 2 sets it.
		super.onBackPressed();
		FragmentMain.bean = null;
		finish();
	}
	private TextView title;
	private void initView() {
		ivBack = (ImageView)findViewById(R.id.iv_header_left);
		title = (TextView)findViewById(R.id.tv_header_title);
		btGrab = (Button)findViewById(R.id.bt_detail);
		// Only the label is set here; handler enables and restyles the button when the loaded
		// waybill has canGrab equal to 1.
		btGrab.setText(R.string.qiang_waybill_btn);
		btGrab.setOnClickListener(this);
		ivBack.setImageResource(R.drawable.go_back_select);
		title.setText(ctx.getString(R.string.waybill_detail));
		((View)ivBack.getParent()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentMain.bean = null;
				finish();
			}
		});
		
		tvWayToConsignee = (TextView) findViewById(R.id.tv_to_consignee);
		tvWayToShop = (TextView) findViewById(R.id.tv_to_shop);
		tvShuoMing = (TextView)findViewById(R.id.tv_peisongshuoming);
		tvCreateTime = (TextView)findViewById(R.id.tv_create_time);
		tvWaybillId = (TextView)findViewById(R.id.tv_waybill_id);
		tvWaybillIncome = (TextView)findViewById(R.id.tv_waybill_income);
		
		ivLogo = (TImageView)findViewById(R.id.iv_logo);
		ivYou = (TImageView)findViewById(R.id.iv_you);
		tvTitle = (TextView)findViewById(R.id.tv_title);
		tvDistance = (TextView)findViewById(R.id.tv_distance);
		tvDistance2 = (TextView)findViewById(R.id.tv_distance2);
		tvShopAdd = (TextView)findViewById(R.id.tv_shop_address);
		tvPrice = (TextView)findViewById(R.id.tv_price);
		tvConsigneeAdd = (TextView)findViewById(R.id.tv_consignee_address);
		tvTime = (TextView)findViewById(R.id.tv_time);
		tvContent = (TextView)findViewById(R.id.tv_consignee_content);
		tvLoading = (TextView)findViewById(R.id.tv_loading);
		mLoading = (ImageView)findViewById(R.id.iv_loading);
		mLLDetail = (LinearLayout)findViewById(R.id.ll_detail);
		// The cast requires the layout to give mLoading an AnimationDrawable. start is posted so
		// that it runs once the view is attached.
		ad = (AnimationDrawable)mLoading.getDrawable();
		mLoading.post(new Runnable() {
			@Override
			public void run() {
				ad.start();
			}
		});
		mLlLoading = (LinearLayout)findViewById(R.id.ll_loading);
	
		llLogining = (LinearLayout)findViewById(R.id.ll_logining);
		mPoint = (ImageView) findViewById(R.id.iv_point);
		// The timer thread is a daemon, so it does not keep the process alive. Its task runs off
		// the main thread, so it only bumps index and posts message 789, and handler changes the
		// image.
		timer = new Timer(true);
		timerTask = new TimerTask() {
			@Override
			public void run() {
				index++;
				handler.sendEmptyMessage(789);
			}
		};
		// The first tick comes after 500 ms, then one every 500 ms until handler cancels the
		// timer.
		timer.schedule(timerTask,500,500);
		
		findViewById(R.id.view_line1).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_distance).setVisibility(View.VISIBLE);
		
		tvWayToConsignee.setOnClickListener(this);
		tvWayToShop.setOnClickListener(this);
		
		mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);
		mSearch1 = RoutePlanSearch.newInstance();
        // mSearch1 measures the walking route from the shop to the consignee and writes the result
        // into tvDistance2.
        mSearch1.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult result) {
				// A null result or any error code replaces the distance with the km_failure text.
				if (result == null||result.error != SearchResult.ERRORNO.NO_ERROR) {
					tvDistance2.setText(ctx.getString(R.string.km_failure));
					tvDistance2.setVisibility(View.VISIBLE);
	                return;
	            }
	            if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
	                //起终点或途经点地址有岐义，通过以下接口获取建议查询信息
	                result.getSuggestAddrInfo();
	                return;
	            }
	            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
	            	tvDistance2.setVisibility(View.VISIBLE);
	            	// Uses the first route line's distance, in meters.
	            	int d = result.getRouteLines().get(0).getDistance();
	            	if (d < 1000) {
	            		tvDistance2.setText(ctx.getString(R.string.km_about)+d+"米");
	            	} else {
	            		// Meters become kilometres rounded half-up to one decimal: 1234 gives
	            		// "1.2", and 4960 gives 4.96, then "5.0".
	            		final String distance = new BigDecimal(Double.parseDouble(new StringBuilder(d+"").toString())/1000).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
	            		runOnUiThread(new Runnable() {
	            			public void run() {
	            				tvDistance2.setText(ctx.getString(R.string.km_about)+distance+ctx.getString(R.string.km));
	            				// At 5 km or more the text turns to the out-of-range colour and
	            				// gets a warning icon, so the 4960 m example above triggers it.
	            				if (Float.parseFloat(distance) >= 5) {
	            					tvDistance2.setTextColor(ctx.getResources().getColor(R.color.distance_outof_range));
	            					tvDistance2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.warning_out_of_range, 0, 0, 0);
	        						tvDistance2.setCompoundDrawablePadding(10);
	        					} 
	            			}
	            		});
	            	}
	            }
			}
			@Override
			public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {}
			@Override
			public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {}
		});
	}
	
	 /**
	  * Created while the activity is built on the main thread, so handleMessage runs there. Codes:
	  * 0 and 1 are detail success and failure, 2, 3, 6 and the failure-handle constant are grab
	  * results, and 789 is a timer tick.
	  */
	 private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			 super.handleMessage(msg);
			 // This runs even for 789 ticks, so any open loading dialog is closed by the next
			 // message of any kind.
			 if (dialog != null) {
				 dialog.cancel();
				 dialog = null;
			}
			 // The toast text defaults to request_time_out unless the sender put a server message
			 // in msg.obj; cases 2, 3 and 6 use it.
			 String str = ctx.getString(R.string.request_time_out);
			 if (msg.obj != null) {
				 str = msg.obj.toString();
			}
			 switch (msg.what) {
			case 0://获取运单详情成功
				// The detail has loaded: stop the animation, show the detail block and stop the
				// dot timer so no more 789 ticks arrive.
				ad.stop();
				mLoading.setVisibility(View.INVISIBLE);
				mLLDetail.setVisibility(View.VISIBLE);
				llLogining.setVisibility(View.INVISIBLE);
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				if (timerTask != null) {
					timerTask.cancel();
					timerTask = null;
				}
				
				tvWaybillId.setText(bean.getWayBillCode());
				// The freight string is divided by 100 without rounding, so "550" shows 5.5 before
				// the yuan label.
				tvWaybillIncome.setText(Double.parseDouble(bean.getFreight())/100+ctx.getString(R.string.yuan));
				tvTitle.setText(bean.getShopName());
				tvShopAdd.setText(bean.getShopAdd());
				// The price is divided by 100 and fixed at two decimals half-up, so "1999" shows
				// 19.99 and "5" shows 0.05.
				tvPrice.setText(new BigDecimal(Double.parseDouble(bean.getWaybillPrice())/100).setScale(2, BigDecimal.ROUND_HALF_UP).toString()+ctx.getString(R.string.yuan));
				tvConsigneeAdd.setText(bean.getConsigneeAddress());
				tvTime.setText(bean.getNeedTimeRange());
				
				
				// Any other canGrab value, including the default 0, leaves the button in its
				// layout state.
				if (bean.getCanGrab() == 1) {
					btGrab.setEnabled(true);
					btGrab.setTextColor(0xffffffff);
					btGrab.setBackgroundResource(R.drawable.login_select);
				}
				
				Date d=new Date();
				// createTime is in seconds and Date needs milliseconds; the default "0" gives the
				// epoch.
				d.setTime(Long.parseLong(bean.getCreateTime())*1000);
				tvCreateTime.setText(ctx.getString(R.string.waybill_create_time)+new SimpleDateFormat("MM月dd日 HH:mm").format(d));
				
				// Each map link is shown if either of its coordinates passes Utils.isLatLonExist.
				tvWayToConsignee.setVisibility(Utils.isLatLonExist(bean.getConsigneeLat())||Utils.isLatLonExist(bean.getConsigneeLon()) ? View.VISIBLE:View.GONE);
				tvWayToShop.setVisibility(Utils.isLatLonExist(bean.getShopLat())||Utils.isLatLonExist(bean.getShopLon()) ? View.VISIBLE:View.GONE);
				
				//quickType 为 2 时计算店铺到收货人的步行距离
				if(bean.getQuickType().equals("2")){
					// Coordinates parse cleanly even when absent, because getDetail defaults them
					// to "0".
					Utils.calculateDistanceByWalk(mSearch1, Double.parseDouble(bean.getShopLat()), Double.parseDouble(bean.getShopLon()), Double.parseDouble(bean.getConsigneeLat()), Double.parseDouble(bean.getConsigneeLon()), null);
				}
				// Always asks for a route from the shop coordinates through mSearch; its results
				// arrive in this activity's route callbacks.
				Utils.searchButtonProcess(mSearch, Double.parseDouble(bean.getShopLat()), Double.parseDouble(bean.getShopLon()), null);
				
				tvShuoMing.setText(bean.getShuoming());
				findViewById(R.id.ll_waybill_detail_shuoming).setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(bean.getContent())) {
					tvContent.setText(bean.getContent());
					findViewById(R.id.ll_consignee_content).setVisibility(View.VISIBLE);
				}
				if (!TextUtils.isEmpty(bean.getYou())) {
					// On success, a URL shown for the first time fades in over 500 ms and is added
					// to the shared Constant.displayedImages set, so later displays skip the fade.
					// If the load gives no bitmap, the icon is hidden.
					ivYou.setImageUrl(bean.getYou(), new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
							ImageView imageView = (ImageView) view;
									if (loadedImage != null) {
										boolean firstDisplay = !Constant.displayedImages.contains(imageUri);
										if (firstDisplay) {
											FadeInBitmapDisplayer.animate(imageView, 500);
											Constant.displayedImages.add(imageUri);
										}
										imageView.setImageBitmap(loadedImage);
										imageView.setVisibility(View.VISIBLE);
										tvTitle.setPadding(0, 0, 0, 0);
									} else{
										imageView.setVisibility(View.GONE);
									}
						}
					});
				}
				break;
			case 1://获取运单详情失败
				// Stops the dots and the animation, then turns the loading area into a retry
				// button.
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
				// A retry restarts the timer and the animation in the same order as initView, then
				// calls getDetail again.
				mLlLoading.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPoint.setVisibility(View.VISIBLE);
						tvLoading.setText(getString(R.string.loading));
						timer = new Timer(true);
						timerTask = new TimerTask() {
							@Override
							public void run() {
								index++;
								handler.sendEmptyMessage(789);
							}
						};
						timer.schedule(timerTask,500,500);
						// The frame resource is set again and ad is fetched again, because the
						// failure path replaced the image with the watermark.
						mLoading.setImageResource(R.anim.frame);
						ad = (AnimationDrawable) mLoading.getDrawable();
						ad.start();
						getDetail();
					}
				});
				break;
			case 2://抢单成功
				// A successful grab marks the waybill with status "6", sets Constant.JUDGE_WHICH
				// to 2, hands the bean over through FragmentMain.bean and closes this screen.
				bean.setStatus("6");
				Constant.JUDGE_WHICH = 2;
				FragmentMain.bean = bean;
				Utils.toastShow(ctx,str);
				finish();
				break;
			case 3:
				Utils.toastShow(ctx,str);
				break;
			case 6:
				Utils.toastShow(ctx,str);
				break;
			case 789:
				switch (index%3) {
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
			// Mark "0" only shows a toast with the server message or the timeout text; any other
			// mark opens the dialog from dealGrabFailure.
			case Constant.HANDLER_GRAB_WAYBILL_FAILURE_HANDLE:
				if (grabFailureMark.equals("0")) {
					if (msg.obj != null) {
						Utils.toastShow(ctx, msg.obj.toString());
						}else {
							Utils.toastShow(ctx, ctx.getString(R.string.request_time_out));
						}
				}else {
					dealGrabFailure();
				}
				break;
			default:
				break;
			}
		}
	 };
	@Override
	public void onClick(View v) {
		Intent i = null;
		switch (v.getId()) {
		case R.id.tv_to_shop:
			// Opens the map only after the detail has loaded (bean non-null) and a shop coordinate
			// exists; name, address, lat and lon go as string extras.
			if (bean != null&&(Utils.isLatLonExist(bean.getShopLat())||Utils.isLatLonExist(bean.getShopLon()))) {
				i = new Intent(ctx,WaybillDetailMapActivity.class).putExtra("name",bean.getShopName()).putExtra("add", bean.getShopAdd()).putExtra("lat", bean.getShopLat()).putExtra("lon", bean.getShopLon());
				startActivity(i);
			}
			break;
		case R.id.tv_to_consignee:
			// Same as the shop link, but with the consignee's address and coordinates and a fixed
			// name label.
			if (bean != null&&(Utils.isLatLonExist(bean.getConsigneeLat())||Utils.isLatLonExist(bean.getConsigneeLon()))) {
				i = new Intent(ctx,WaybillDetailMapActivity.class).putExtra("name","买家").putExtra("add", bean.getConsigneeAddress()).putExtra("lat", bean.getConsigneeLat()).putExtra("lon", bean.getConsigneeLon());
				startActivity(i);
			}
			break;
		case R.id.bt_detail://立即抢单
			// Grabbing needs Constant.isWorking. Then only STATUS_ID 3 sends the request; 1, 2, 4,
			// 5 and 6 show status tips, and any other value does nothing.
			if (!Constant.isWorking) {
				Utils.toastShow(ctx,"上班后才能抢单哦");
				return;
			}
			switch (Constant.STATUS_ID) {
				case 3:
					if (Constant.STATUS_ID == 3) {
						grabWaybill();
					}
					break;
				case 2: case 1:
					Utils.toastShow(ctx,ctx.getString(R.string.register_not_success_tips));
					break;
				case 4:
					Utils.toastShow(ctx,ctx.getString(R.string.register_not_success_tips_bohui));
					break;
				case 5:
					Utils.toastShow(ctx,ctx.getString(R.string.register_not_success_tips_dongjie));
					break;
				case 6:
					Utils.toastShow(ctx,ctx.getString(R.string.register_not_success_tips_heimingdan));
					break;
				default:
					break;
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the grab request. The callback turns BACKFLAG into a handler code: "1" gives 2; "2"
	 * gives the failure-handle code with grabFailureMark read from the body, or 3 if the JSON
	 * fails; "0" gives 6; anything else gives 3. A null response also gives 6.
	 */
	private void grabWaybill() {
		if (Utils.showNoNetTips(ctx)) {
			// visitTime is in seconds. The same value must go to both key builders, the URL and
			// parseResponseResult, which is why it is captured as final.
			final long visitTime = System.currentTimeMillis()/1000;
			final String resultKey = Utils.getResultKey("123",visitTime,ctx);
			final String key = Utils.getKey("123",visitTime,ctx);
			// The courier's current Constant.lon and Constant.lat go with the waybill id.
			String url = Utils.getMainUrl(key,"123",visitTime,"/phone/psy/grabWaybillJsonPhone.htm",ctx)+"&waybillId="+waybillId+"&courierLongitude="+Constant.lon+"&courierLatitude="+Constant.lat;
			Utils.println(TAG+url);
			// Shown before the request starts; handler cancels it when the result message arrives.
			dialog = Utils.createLoadingDialog(ctx, "正在抢单...", R.drawable.refresh, false);
			dialog.show();
			new HttpGetData().setCallBack(ctx, new HttpGetData.CallBack() {
				@Override
				public void handlerData(String result) {
					if (result == null) {
						handler.sendEmptyMessage(6);
					} else {
						Utils.println(TAG + "——RESPONSE——" + result);
						// needReDo runs grabWaybill again from the start, with a new visitTime and
						// new keys.
						Map<String, String> backMsg = Utils.parseResponseResult(ctx, result, "123",visitTime, resultKey, new Utils.NetWorkListener() {
							@Override
							public void needReDo() {
								grabWaybill();
							}
						});
						// obtainMessage ties the Message to handler. A non-empty BACKMESSAGE rides
						// along as obj for the toast.
						Message msg = handler.obtainMessage();
						if (!TextUtils.isEmpty(backMsg.get("BACKMESSAGE"))) {
							msg.obj = backMsg.get("BACKMESSAGE");
						}
						if (backMsg.get("BACKFLAG").equals("1")) {
							Utils.println(TAG + "------------success--------------");
							msg.what = 2;
						}else if (backMsg.get("BACKFLAG").equals("2")) {
							try {
								JSONObject j = new JSONObject(backMsg.get("BACKBODY"));
								grabFailureMark = j.getString("grabFailureMark");
								msg.what = Constant.HANDLER_GRAB_WAYBILL_FAILURE_HANDLE;
							} catch (JSONException e) {
								msg.what = 3;
								e.printStackTrace();
							}
						}else if (backMsg.get("BACKFLAG").equals("0")) {
							msg.what = 6;
						}else {
							msg.what = 3;
						}
						handler.sendMessage(msg);
					}
				}
			},url);
		}
	}

	/**
	 * Fetches the detail the same way as grabWaybill. A null response sends 1; BACKFLAG "1" builds
	 * a new bean and sends 0; any other flag sends 1 with the server message.
	 */
	private void getDetail() {
		if (Utils.showNoNetTips(ctx)) {
			final long visitTime = System.currentTimeMillis()/1000;
			final String resultKey = Utils.getResultKey("123",visitTime,ctx);
			final String key = Utils.getKey("123",visitTime,ctx);
			String url = Utils.getMainUrl(key, "123", visitTime, "/phone/psy/canGrabWaybillDetailJsonPhone.htm",ctx)+"&waybillId="+waybillId;
			Utils.println(TAG+url);
			new HttpGetData().setCallBack(ctx, new HttpGetData.CallBack() {
				@Override
				public void handlerData(String result) {
					if (result == null) {
						handler.sendEmptyMessage(1);
					} else {
						Utils.println(TAG + "——RESPONSE——" + result);
						Map<String, String> backMsg = Utils.parseResponseResult(ctx, result, "123",visitTime, resultKey, new Utils.NetWorkListener() {
							@Override
							public void needReDo() {
								getDetail();
							}
						});
						if (backMsg.get("BACKFLAG").equals("1")) {
							Utils.println(TAG + "------------success--------------");
							JSONObject jBody;
							try {
								jBody = new JSONObject(backMsg.get("BACKBODY"));
								if (!TextUtils.isEmpty(jBody.toString())) {
									// bean is replaced on the callback thread before message 0 is
									// sent, so handler reads the completed object.
									bean = new WaybillBean();
									bean.setWayBillId(waybillId);
									// Absent fields get defaults so that later parsing and display
									// never see null. Coordinates, money and createTime default to
									// "0", the three yes/no flags to 2, canGrab and isAppointment
									// to 0, and quickType to "2".
									bean.setCanGrab(jBody.isNull("canGrab")?0:Integer.parseInt(jBody.getString("canGrab")));
									bean.setConsigneeAddress(jBody.isNull("consigneeAddress")?"":jBody.getString("consigneeAddress"));
									bean.setConsigneeLat(jBody.isNull("consigneeLatitude")?"0":jBody.getString("consigneeLatitude"));
									bean.setConsigneeLon(jBody.isNull("consigneeLongitude")?"0":jBody.getString("consigneeLongitude"));
									bean.setFreight(jBody.isNull("freight")?"0":jBody.getString("freight"));
									bean.setIsCod(jBody.isNull("isCod")?2:Integer.parseInt(jBody.getString("isCod")));
									bean.setIsGenerationOfOperating(jBody.isNull("isGenerationOfOperating")?2:Integer.parseInt(jBody.getString("isGenerationOfOperating")));
									bean.setIsPaidAdvance(jBody.isNull("isPaidAdvance")?2:Integer.parseInt(jBody.getString("isPaidAdvance")));
									bean.setNeedTimeRange(jBody.isNull("needTimeRange")?"":jBody.getString("needTimeRange"));
									bean.setShopAdd(jBody.isNull("shopAddress")?"":jBody.getString("shopAddress"));
									bean.setShopLat(jBody.isNull("shopLatitude")?"0":jBody.getString("shopLatitude"));
									bean.setShopLogo(jBody.isNull("brandIdUrl")?"":jBody.getString("brandIdUrl"));
									bean.setShopLon(jBody.isNull("shopLongitude")?"0":jBody.getString("shopLongitude"));
									bean.setShopName(jBody.isNull("shopName")?"":jBody.getString("shopName"));
									bean.setWayBillCode(jBody.isNull("waybillCode")?"":jBody.getString("waybillCode"));
									bean.setWaybillPrice(jBody.isNull("waybillPrice")?"0":jBody.getString("waybillPrice"));
									bean.setCreateTime(jBody.isNull("createTime")?"0":jBody.getString("createTime"));
									bean.setShopFreight(jBody.isNull("shopFreight")?"":jBody.getString("shopFreight"));
									bean.setPlatformFreight(jBody.isNull("platformFreight")?"":jBody.getString("platformFreight"));
									bean.setShuoming(jBody.isNull("dispatchingMemo")?"":jBody.getString("dispatchingMemo"));
									bean.setContent(jBody.isNull("content")?"":jBody.getString("content"));
									bean.setQuickType(jBody.isNull("quickType")?"2":jBody.getString("quickType"));
									bean.setYou(jBody.isNull("shopGroupIconUrl")?"":jBody.getString("shopGroupIconUrl"));
									// isAppointment is read with getInt, while the other integer
									// flags are parsed from strings.
									bean.setIsAppointment(jBody.isNull("isAppointment")?0:jBody.getInt("isAppointment"));
									handler.sendEmptyMessage(0);
								} 
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else {
							Message msg = handler.obtainMessage();
							msg.what = 1;
							if (!TextUtils.isEmpty(backMsg.get("BACKMESSAGE"))) {
								msg.obj = backMsg.get("BACKMESSAGE");
							}
							handler.sendMessage(msg);
						}
					}
				}
			},url);
		}
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {}

	/**
	 * Handles mSearch results: a failure shows a short toast. Otherwise distances under 1000 m
	 * show in meters, and longer ones in kilometres rounded half-up to one decimal, so 1250 m
	 * gives "1.3公里".
	 */
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
		if (result == null||result.error != SearchResult.ERRORNO.NO_ERROR) {
			// A duration of 0 is Toast.LENGTH_SHORT.
			Toast.makeText(ctx, "抱歉，距离获取失败", 0).show();
            return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
            //起终点或途经点地址有岐义，通过以下接口获取建议查询信息
            result.getSuggestAddrInfo();
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
        	int d = result.getRouteLines().get(0).getDistance();
        	if (d < 1000) {
        		tvDistance.setText(d+"米");
        	} else {
        		String distance = new StringBuilder(new BigDecimal(Double.parseDouble(new StringBuilder(d+"").toString())/1000).setScale(1, BigDecimal.ROUND_HALF_UP).toString()).append("公里").toString();
        		tvDistance.setText(distance);
        	}
        }
	}
	
	/**
	 * Maps marks "1", "2" and "3" to a message and button labels. Any other mark leaves the texts
	 * from the last call, which start empty.
	 */
	private void dealGrabFailure() {
		final TAlertDialog dlg = new TAlertDialog(ctx, R.layout.alert_dialog_confirm_send_verifycode, true, false) ;
		if (grabFailureMark.equals("1")) {
			msg = ctx.getString(R.string.grab_handle1);
			cancel = ctx.getString(R.string.grab_handle5);
			confirm = ctx.getString(R.string.grab_handle4);
		}else if (grabFailureMark.equals("2")) {
			msg = ctx.getString(R.string.grab_handle2);
			cancel = ctx.getString(R.string.cancel);
			confirm = ctx.getString(R.string.grab_handle4);
		}else if (grabFailureMark.equals("3")) {
			msg = ctx.getString(R.string.grab_handle3);
			cancel = ctx.getString(R.string.cancel);
			confirm = ctx.getString(R.string.grab_handle5);
		}
		dlg.setListener(new TAlertDialog.HandleViewEvent() {
			@Override
			public void handleView(View view) {
				// Hides the title and first divider, so the dialog shows only the message and the
				// two buttons.
				view.findViewById(R.id.tv_dialog_title).setVisibility(View.GONE);
				view.findViewById(R.id.line1).setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.tv_number)).setText(msg);
				((Button) view.findViewById(R.id.bt_confirm)).setText(confirm);
				((Button) view.findViewById(R.id.bt_cancle)).setText(cancel);
				// Cancel always closes the dialog; for mark "1" it also opens
				// AccountBundleActivity.
				view.findViewById(R.id.bt_cancle).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.cancel();
						if (grabFailureMark.equals("1")) {
							startActivity(new Intent(ctx,AccountBundleActivity.class));
						}
					}
				});
				// Confirm opens AccountBundleActivity for mark "3" and LearnOnLineActivity for any
				// other mark.
				view.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.cancel();
						if (grabFailureMark.equals("3")) {
							startActivity(new Intent(ctx,AccountBundleActivity.class));
						}else {
							startActivity(new Intent(ctx,LearnOnLineActivity.class));
						}
					}
				});
			}
		});
		dlg.show();
	}
}

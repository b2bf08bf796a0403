/*
 * Shows one waybill's details, fetched from the server by the id passed in the starting intent,
 * and lets the courier open shop or buyer maps, dial either party, report a problem through
 * RefuseReceiveActivity, or confirm that the buyer received the goods. Network callbacks and timer
 * tasks never touch views directly; they post numbered messages to the single handler, which
 * updates the screen (0 detail loaded, 1 load failed, 2 sign succeeded, 3 sign failed, 4 no
 * location fix, 789 loading-dot tick). Signing runs in a fixed order: clear Constant.lat and
 * Constant.lon, poll them until a fresh fix arrives or five seconds pass, then send the
 * coordinates with the waybill id. The bean built from the detail response is shared by the click
 * handlers, the handler and the hand-off to FragmentMain.
 */
package com.jw.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.jw.widget.PopUpWindow;
import com.jw.widget.PopUpWindow.ShowType;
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
 * Registers itself as the click listener for its views, so one onClick switches on the view id for
 * every tappable item, including the refuse item inside the problem popup.
 */
public class ReceiveWaybillDetailActivity extends Activity implements OnClickListener {
	/**
	 * Set in onCreate to the simple class name plus "---" and prefixed to every log line.
	 */
	private String TAG;
	/**
	 * Created anew each time the problem text is tapped; the refuse item dismisses it before
	 * opening the refusal screen.
	 */
	private PopUpWindow popWindow;
	public TextView tvTitle;
	private ImageView ivBack;
	private TextView title;
	private TextView tvWaybillId;
	private Context ctx;
	private TextView tvRefuse;
	private TextView tvWayToShop;
	private TextView tvWayToConsignee;
	private TextView tvHaveProblem;
	private TextView tvShopAdd;
	private TextView ivShopTel;
	private TextView ivConsigneeTel;
	private TextView tvConsigneeAdd;
	/**
	 * Stays null until a detail response with a non-empty body arrives; the map and phone clicks
	 * check it before reading fields.
	 */
	private WaybillBean bean;
	private String waybillId;
	/**
	 * Loading dialog shown while a sign-off is in progress; the handler cancels and clears it on
	 * every message, including the 789 ticks.
	 */
	private Dialog dialog;
	/**
	 * The loading-dot timer; it runs until the detail request succeeds or fails, and a retry
	 * creates a new one.
	 */
	private TimerTask timerTask;
	private Timer timer;
	/**
	 * The location poll started by initTimer; cleared to null whenever polling stops so later
	 * checks see no running poll.
	 */
	private TimerTask locationTask;
	private Timer locationTimer;
	private Button btReceive;
	private TImageView ivLogo;
	private TImageView ivYou;
	private TextView tvDistance;
	private TextView tvPrice;
	private TextView tvTime;
	private ImageView mLoading;
	private TextView tvLoading;
	private LinearLayout mLlLoading;
	private LinearLayout ll;
	private ImageView mPoint;
	/**
	 * Bumped on the timer thread each tick and read by the handler as index % 3; starting at 1,
	 * the first tick gives 2 (dot frame 02), then 3 (frame 03), then 4 (frame 01).
	 */
	private int index = 1;
	private TextView tvContent;
	private TextView tvCreateTime;
	private Button btGrab;
	private LinearLayout mLLDetail;
	private TextView tvShuoMing;
	private TextView tvWaybillIncome;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before getDetail, because the handler that receives the detail result
		// uses the views and the animation that initView sets up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waybill_detail);
		XApplication.instance.addActivity(this);
		ctx = this;
		TAG = ReceiveWaybillDetailActivity.class.getSimpleName()+"---";
		// Used unchanged both as the placeholder text and as the waybillId query parameter in both
		// requests.
		waybillId = getIntent().getStringExtra(Constant.WAYBILL_KEY);
		initView();
		getDetail();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Both back paths clear FragmentMain.beanMy; handler case 2 (a successful sign) and a
		// refusal's result set it, so it is left set only after one of those.
		FragmentMain.beanMy = null;
		finish();
	}
	
	@SuppressLint("NewApi")
	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_header_left);
		title = (TextView) findViewById(R.id.tv_header_title);
		// The header's right button is reused here with sign-off text, colour and background.
		btGrab = (Button) findViewById(R.id.bt_header_right);
		btGrab.setVisibility(View.VISIBLE);
		btGrab.setText(R.string.home_qianshou);
		btGrab.setTextColor(ctx.getResources().getColor(R.color.header_receive));
		btGrab.setBackgroundResource(R.drawable.orders_prompt_qs);
		
		ivBack.setImageResource(R.drawable.go_back_select);
		title.setText(ctx.getString(R.string.waybill_detail));
		((View)ivBack.getParent()).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener sits on the arrow's parent view, so that whole area closes the
				// screen the same way as the back key.
				FragmentMain.beanMy = null;
				finish();
			}
		});
		tvCreateTime = (TextView)findViewById(R.id.tv_create_time);
		tvShuoMing = (TextView)findViewById(R.id.tv_peisongshuoming);
		tvWayToConsignee = (TextView)findViewById(R.id.tv_to_consignee);
		tvWayToShop = (TextView)findViewById(R.id.tv_to_shop);
		btReceive = (Button)findViewById(R.id.bt_detail);
		tvHaveProblem = (TextView)findViewById(R.id.tv_receive_problem);
		tvHaveProblem.setVisibility(View.VISIBLE);
		tvContent = (TextView)findViewById(R.id.tv_consignee_content);
		tvWaybillId = (TextView)findViewById(R.id.tv_waybill_id);
		tvWaybillIncome = (TextView)findViewById(R.id.tv_waybill_income);
		ivShopTel = (TextView)findViewById(R.id.iv_shop_tel);
		ivConsigneeTel = (TextView)findViewById(R.id.iv_consignee_tel);
		ivLogo = (TImageView)findViewById(R.id.iv_logo);
		ivYou = (TImageView)findViewById(R.id.iv_you);
		tvTitle = (TextView)findViewById(R.id.tv_title);
		tvDistance = (TextView)findViewById(R.id.tv_distance2);
		tvShopAdd = (TextView)findViewById(R.id.tv_shop_address);
		tvPrice = (TextView)findViewById(R.id.tv_price);
		tvConsigneeAdd = (TextView)findViewById(R.id.tv_consignee_address);
		tvTime = (TextView)findViewById(R.id.tv_time);
		tvLoading = (TextView)findViewById(R.id.tv_loading);
		mLoading = (ImageView) findViewById(R.id.iv_loading);
		mLLDetail = (LinearLayout)findViewById(R.id.ll_detail);
		// The loading image's drawable must be an AnimationDrawable; start() is posted so it runs
		// once the view is attached and laid out.
		ad = (AnimationDrawable) mLoading.getDrawable();
		mLoading.post(new Runnable() {
			@Override
			public void run() {
				ad.start();
			}
		});
		mLlLoading = (LinearLayout)findViewById(R.id.ll_loading);
		ll = (LinearLayout)findViewById(R.id.ll_logining);
		mPoint = (ImageView) findViewById(R.id.iv_point);
		
		// A daemon timer (the true argument), first firing after 500 ms and then every 500 ms; it
		// only bumps index and posts 789, leaving the image change to the main thread.
		timer = new Timer(true);
		timerTask = new TimerTask() {
			@Override
			public void run() {
				index++;
				handler.sendEmptyMessage(789);
			}
		};
		timer.schedule(timerTask, 500, 500);
		// The waybill id is shown until the detail arrives, when case 0 replaces it with the
		// waybill code.
		btReceive.setText(ctx.getString(R.string.bt_waybill_receive_detail));
		tvWaybillId.setText(waybillId);
		
		tvWayToConsignee.setOnClickListener(this);
		tvWayToShop.setOnClickListener(this);
		btReceive.setOnClickListener(this);
		ivShopTel.setOnClickListener(this);
		ivConsigneeTel.setOnClickListener(this);
		tvHaveProblem.setOnClickListener(this);

		// Route planner for the walking distance from the shop to the buyer; it is triggered from
		// handler case 0 and its answer arrives in the listener below.
		mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
            

            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult result) {
            	// A null result or any error first shows the failure text, so an ambiguous-address
            	// result, which returns early, still leaves that text visible.
            	if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            		tvDistance.setText(ctx.getString(R.string.km_failure));
            		tvDistance.setVisibility(View.VISIBLE);
            	}
            	if (result == null) {
            		return;
            	}
                if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
                    //起终点或途经点地址有岐义，通过以下接口获取建议查询信息
                    result.getSuggestAddrInfo();
                    return;
                } 
                if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                	tvDistance.setVisibility(View.VISIBLE);
                    // Distance in metres of the first route line returned.
                    int distance = result.getRouteLines().get(0).getDistance();
                    // Under 1000 m the value is shown in metres; otherwise it is converted to km
                    // with one decimal, rounded half up: 12345 m gives 12.345 and then "12.3".
                    if(distance < 1000){
                    	tvDistance.setText(ctx.getString(R.string.km_about)+distance+"米");
                    } else {
                    	BigDecimal bd1 = new BigDecimal(Double.parseDouble(distance+"")/1000);
                    	final String distance1 = bd1.setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                    	// Only the km branch posts its view changes through runOnUiThread.
                    	runOnUiThread(new Runnable() {
							public void run() {
		                    	tvDistance.setText(ctx.getString(R.string.km_about)+distance1+ctx.getString(R.string.km));
		                    	// The test uses the rounded text, so 4960 m rounds to "5.0" and
		                    	// gets the out-of-range colour and warning icon, while 4940 m
		                    	// shows "4.9" with neither.
		                    	if(Float.parseFloat(distance1) >= 5.0f){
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
        
        // Built once and reused; the bt_detail button shows it, and "完成" hands off to
        // receiveWaybill.
        dlg = new TAlertDialog(ctx, R.layout.alert_dialog_confirm_send_verifycode, false, false);
        dlg.setListener(new HandleViewEvent() {
        	
			@Override
			public void handleView(View view) {
				((TextView)view.findViewById(R.id.tv_dialog_title)).setText("确认签收");
				((TextView)view.findViewById(R.id.tv_number)).setText("是否确认买家已收到货物");
				((Button)view.findViewById(R.id.bt_cancle)).setText("未完成");
				((Button)view.findViewById(R.id.bt_confirm)).setText("完成");
				view.findViewById(R.id.bt_cancle).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dlg.cancel();
					}
				});
				view.findViewById(R.id.bt_confirm).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is closed before the location wait begins, so the loading
						// dialog is the only one on screen.
						dlg.cancel();
						receiveWaybill();
					}
				});
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other result codes, including a cancelled refusal, leave this screen open and unchanged.
		if(resultCode == Activity.RESULT_OK){
			// Result from RefuseReceiveActivity: this waybill is marked status "50" and handed to
			// FragmentMain, which shows it in place, and this screen closes.
			if(requestCode == REQUEST_CODE){
				bean.setStatus("50");
				Constant.JUDGE_WHICH = 0;
				FragmentMain.beanMy = bean;
				// 0 is the value of Activity.RESULT_CANCELED, so the screen that started this one
				// receives that code.
				setResult(0);
				finish();
			}
		}
	}

	/**
	 * Request code for RefuseReceiveActivity, matched again in onActivityResult.
	 */
	private static final int REQUEST_CODE = 100;
	private RoutePlanSearch mSearch = null;	// 搜索模块
	/**
	 * Replaced when a retry switches the loading image back to R.anim.frame.
	 */
	private AnimationDrawable ad;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only reachable from the problem popup, which is built only when bean is set, so bean is
		// non-null here; dismissing the popup also re-enables the problem text through its dismiss
		// listener.
		case R.id.tv_refuse_receive:
			popWindow.dismiss();
			startActivityForResult(new Intent(ctx, RefuseReceiveActivity.class).putExtra(Constant.WAYBILL_KEY,waybillId).putExtra("code", bean.getWayBillCode()),REQUEST_CODE);
			break;
		case R.id.tv_to_shop:// 商家位置
			if (bean != null) {
				startActivity(new Intent(ctx,WaybillDetailMapActivity.class).putExtra("name",bean.getShopName()).putExtra("add",bean.getShopAdd()).putExtra("lat",bean.getShopLat()).putExtra("lon",bean.getShopLon()));
			}
			break;
		case R.id.iv_shop_tel:// 商家电话
			if (bean != null) {
				// The number is split on "-": one part is dialled as is; two parts are joined when
				// the first is 3 or 4 characters ("0571-8888888" gives "05718888888"), otherwise
				// only the first part is kept ("12345-6" gives "12345"); three parts keep the
				// first two ("010-1234567-89" gives "0101234567"); four or more leave the full
				// string.
				String tel = bean.getShopTel();
				String[] str = tel.split("-");
				if(str.length == 1){
					tel = bean.getShopTel();
				} else if(str.length == 2){
					if(str[0].length() == 3 || str[0].length() == 4){
						tel = str[0]+str[1];
					} else {
						tel = str[0];
					}
				} else if(str.length == 3){
					tel = str[0]+str[1];
				}
				// ACTION_DIAL only fills in the dialer; the user still starts the call.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:"+ tel)));
			}
			break;
		case R.id.tv_to_consignee:// 客户位置
			if (bean != null) {
				startActivity(new Intent(ctx,WaybillDetailMapActivity.class).putExtra("name","买家").putExtra("add",bean.getConsigneeAddress()).putExtra("lat",bean.getConsigneeLat()).putExtra("lon",bean.getConsigneeLon()));
			}
			break;
		case R.id.iv_consignee_tel:// 买家电话
			if (bean != null) {
				// Same splitting rules as the shop number above.
				String tel = bean.getConsigneeTel();
				String[] str = tel.split("-");
				if(str.length == 1){
					tel = bean.getConsigneeTel();
				} else if(str.length == 2){
					if(str[0].length() == 3 || str[0].length() == 4){
						tel = str[0]+str[1];
					} else {
						tel = str[0];
					}
				} else if(str.length == 3){
					tel = str[0]+str[1];
				}
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ tel)));
			}
			break;

		case R.id.tv_receive_problem:// 签收问题件
			if (bean != null) {
				// Disabled while the popup is open so a second tap cannot stack another popup; the
				// dismiss listener turns it back on.
				tvHaveProblem.setEnabled(false);
				View view = LayoutInflater.from(ctx).inflate(R.layout.popwindow_receive_problem, null);
				popWindow = new PopUpWindow(view);
				popWindow.setAnimationStyle(R.style.AnimationFromBottomPopUpWindow);
				tvRefuse = (TextView)view.findViewById(R.id.tv_refuse_receive);
				tvRefuse.setOnClickListener(this);
				Utils.hideInputMethod(ctx, tvHaveProblem);
				
				popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						tvHaveProblem.setEnabled(true);
					}
				});
				// Pauses the main thread for 100 ms after hiding the keyboard and before the popup
				// is shown from the bottom.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				popWindow.showPopupWindow(tvHaveProblem, Gravity.BOTTOM, 0, 0,
						ShowType.SHOW_AT_LOCATION);
			}
			break;
		case R.id.bt_detail:
			// Guards against showing the shared confirmation dialog a second time.
			if(!dlg.isShowing()){
				dlg.show();
			}
			break;
			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationTimer != null) {
			locationTimer.cancel();
			locationTimer = null;
		}
		if (locationTask != null) {
			locationTask.cancel();
			locationTask = null;
		}
	}
	
	/**
	 * Polls every 100 ms after a 10 ms delay, but does nothing while time is 0, so ticks before
	 * receiveWaybill stores the start time are ignored. More than 5000 ms without a fix stops the
	 * poll and posts 4; a coordinate still at or below 1 means keep waiting; otherwise the poll
	 * stops and doReceive runs on the timer thread.
	 */
	private void initTimer() {
		locationTimer = new Timer(true);
		locationTask = new TimerTask() {
			@Override
			public void run() {
				if(time != 0){
					if(System.currentTimeMillis() - time > 5000){
						Utils.println("-------------------------签收获取经纬度失败，弹窗---------------------");
						// Resetting time first makes any tick that fires before the cancel take
						// effect a no-op.
						time = 0;
						if (locationTimer != null) {
							locationTimer.cancel();
							locationTimer = null;
						}
						if (locationTask != null) {
							locationTask.cancel();
							locationTask = null;
						}
						handler.sendEmptyMessage(4);
					} else if(Constant.lat <= 1 || Constant.lon <= 1){
						Utils.println("-------------------------签收获取经纬度失败，继续尝试---------------------");
					} else {
						time = 0;
						if (locationTimer != null) {
							locationTimer.cancel();
							locationTimer = null;
						}
						if (locationTask != null) {
							locationTask.cancel();
							locationTask = null;
						}
						Utils.println("-------------------------签收获取经纬度成功---------------------");
						doReceive();
					}
				}
			}
		};
		locationTimer.schedule(locationTask, 10, 100);
	}
	
	/**
	 * The sign confirmation dialog; handler case 4 builds its own local dialog instead of reusing
	 * this one.
	 */
	private TAlertDialog dlg;
	/**
	 * Start of the current location wait in milliseconds; 0 means no wait is running.
	 */
	private long time = 0;
	private void doReceive() {
		// Seconds, not milliseconds; the same visitTime feeds the request key, the result key and
		// the response check, so they must come from this one value.
		long visitTime = System.currentTimeMillis() / 1000;
		String resultKey = Utils.getResultKey("123", visitTime, ctx);
		String key = Utils.getKey("123", visitTime, ctx);
		// The courier's coordinates are read at this moment, after initTimer has confirmed both
		// exceed 1.
		String url = Utils.getMainUrl(key, "123", visitTime, "/phone/psy/receiveJsonPhone.htm",ctx)
				+ "&waybillId="+waybillId
				+ "&courierLongitude="+Constant.lon
				+ "&courierLatitude="+Constant.lat;
		Utils.println(TAG+url);
		HttpGetData httpGet = new HttpGetData();
		httpGet.setCallBack(ctx, new CallBack() {

			@Override
			public void handlerData(String str) {
				if (str == null) {
					// With no server text attached, case 3 falls back to the request_time_out
					// string.
					handler.sendEmptyMessage(3);
				} else {
					Utils.println(TAG+"——RESPONSE——"+str);
					Map<String, String> map = Utils.parseResponseResult(ctx, str, "123", visitTime, resultKey, new NetWorkListener() {
						@Override
						public void needReDo() {
							// A redo runs the whole request again with a new visitTime and keys.
							doReceive();
						}
					});
					// One message carries the optional server text for both outcomes; BACKFLAG "1"
					// gives case 2, anything else case 3.
					Message msg = handler.obtainMessage();
					if (!TextUtils.isEmpty(map.get("BACKMESSAGE"))) {
						msg.obj = map.get("BACKMESSAGE");
					}
					if (map.get("BACKFLAG").equals("1")) {
						Utils.println(TAG+"------------success--------------");
						msg.what = 2;
						handler.sendMessage(msg);
					} else {
						msg.what = 3;
						handler.sendMessage(msg);
					}
				}
			}
		}, url);
	}

	private void receiveWaybill(){
		// Without a network nothing starts, so no loading dialog or poll is left running.
		if(!Utils.showNoNetTips(ctx)){
			return;
		}
		// Zeroing the shared coordinates before polling forces the poll to wait for a fix
		// requested by this sign-off.
		Constant.lat = 0;
		Constant.lon = 0;
		initTimer();
		dialog = Utils.createLoadingDialog(ctx, ctx.getString(R.string.wait), R.drawable.refresh, false);
		dialog.show();
		if(XApplication.instance.mLocationClient != null){
			if(!XApplication.instance.mLocationClient.isStarted()){
				XApplication.instance.mLocationClient.start();
			}
			XApplication.instance.mLocationClient.requestLocation();
		}
		// Set last, after the poll has started; until then the poll's ticks see 0 and skip.
		time = System.currentTimeMillis();
	}
	
	/**
	 * Created on the main thread with the activity, so every case runs on the UI thread even when
	 * posted from timer or network threads. The loading dialog is closed and the text defaults to
	 * request_time_out before the switch, and any server message replaces that text.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(dialog != null){
				dialog.cancel();
				dialog = null;
			}
			String strMsg = ctx.getString(R.string.request_time_out);
			if(msg.obj != null){
				strMsg = msg.obj.toString();
			}
			switch (msg.what) {
			// Detail loaded: the spinner and dot timer stop and the detail area replaces the
			// loading area.
			case 0:
				ad.stop();
				mLoading.setVisibility(View.INVISIBLE);
				mLLDetail.setVisibility(View.VISIBLE);
				ll.setVisibility(View.INVISIBLE);
				if(timer != null){
					timer.cancel();
					timer = null;
				}
				if(timerTask != null){
					timerTask.cancel();
					timerTask = null;
				}
					// A success whose body was "{}" leaves bean null on the first load, so the
					// else branch shows the message and closes the screen three seconds later.
					if(bean != null){
						tvWaybillId.setText(bean.getWayBillCode());
						// Amounts come in hundredths of a yuan: freight "1250" shows as 12.5 (a
						// plain double), while waybillPrice "1250" is rounded half up to two
						// places and shows as "12.50".
						tvWaybillIncome.setText(Double.parseDouble(bean.getFreight())/100+ctx.getString(R.string.yuan));
						tvTitle.setText(bean.getShopName());
						// The sign button is only restyled and enabled when canReceive is 1; any
						// other value leaves its layout state.
						if(bean.getCanReceive() == 1){
							btReceive.setBackgroundResource(R.drawable.login_select);
							btReceive.setTextColor(Color.WHITE);
							btReceive.setEnabled(true);
						}
						tvShopAdd.setText(bean.getShopAdd());
						BigDecimal bd1 = new BigDecimal(Double.parseDouble(bean.getWaybillPrice())/100);
						String price = bd1.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
						tvPrice.setText(price+ctx.getString(R.string.yuan));
						tvConsigneeAdd.setText(bean.getConsigneeAddress());
						tvTime.setText(bean.getNeedTimeRange());
						// The phone row, two levels up from the number view, is made visible only
						// when the number is non-empty.
						if(!TextUtils.isEmpty(bean.getConsigneeTel())){
							((View)ivConsigneeTel.getParent().getParent()).setVisibility(View.VISIBLE);
							ivConsigneeTel.setText(bean.getConsigneeTel());
						}
						if(!TextUtils.isEmpty(bean.getShopTel())){
							((View)ivShopTel.getParent().getParent()).setVisibility(View.VISIBLE);
							ivShopTel.setText(bean.getShopTel());
						}
						Date date = new Date();
						// createTime is in seconds and becomes milliseconds here; the default "0"
						// gives the epoch.
						date.setTime(Long.parseLong(bean.getCreateTime())*1000);
						SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
						tvCreateTime.setText(ctx.getString(R.string.waybill_create_time)+sdf.format(date));
						// The map links need only one coordinate of the pair to be present, while
						// the distance request below needs both buyer coordinates.
						tvWayToConsignee.setVisibility(Utils.isLatLonExist(bean.getConsigneeLat()) || Utils.isLatLonExist(bean.getConsigneeLon()) ? View.VISIBLE : View.GONE);
						tvWayToShop.setVisibility(Utils.isLatLonExist(bean.getShopLat()) || Utils.isLatLonExist(bean.getShopLon()) ? View.VISIBLE : View.GONE);
						tvShuoMing.setText(bean.getShuoming());
						findViewById(R.id.ll_waybill_detail_shuoming).setVisibility(View.VISIBLE);
						if(!TextUtils.isEmpty(bean.getContent())){
							tvContent.setText(bean.getContent());
							findViewById(R.id.ll_consignee_content).setVisibility(View.VISIBLE);
						}
						
						// Shop coordinates default to "0", so they always parse even when the shop
						// has none.
						if(Utils.isLatLonExist(bean.getConsigneeLat()) && Utils.isLatLonExist(bean.getConsigneeLon()))
						Utils.calculateDistanceByWalk(mSearch, Double.parseDouble(bean.getShopLat()), Double.parseDouble(bean.getShopLon()), Double.parseDouble(bean.getConsigneeLat()), Double.parseDouble(bean.getConsigneeLon()), null);
						// Constant.displayedImages is shared across the app, so the fade-in plays
						// only the first time a URL is loaded anywhere; a failed load hides the
						// image and leaves the title padding as it was.
						if(!TextUtils.isEmpty(bean.getYou())){
							ivYou.setImageUrl(bean.getYou(), new SimpleImageLoadingListener(){
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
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
									} else {
										imageView.setVisibility(View.GONE);
									}
								}
							});
						} 
					} else {
						Toast.makeText(ctx, strMsg, Toast.LENGTH_LONG).show();
						postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						}, 3000);
					}
				break;
			// Load failed: the dots and animation stop, the server text is not shown, and the
			// loading area becomes a retry button.
			case 1:
				if(timer != null){
					timer.cancel();
					timer = null;
				}
				if(timerTask != null){
					timerTask.cancel();
					timerTask = null;
				}
				ad.stop();
				mPoint.setVisibility(View.INVISIBLE);
				tvLoading.setText(getString(R.string.load_again));
				mLoading.setImageResource(R.drawable.logo_watermark_home);
				// A retry recreates the dot timer and the frame animation and calls getDetail
				// again; each failure sets a new listener in place of the previous one.
				mLlLoading.setOnClickListener(new OnClickListener() {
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
						timer.schedule(timerTask, 500, 500);
						mLoading.setImageResource(R.anim.frame);
						ad = (AnimationDrawable) mLoading.getDrawable();
						ad.start();
						getDetail();
					}
				});
				break;
			// Case 2 sets JUDGE_WHICH to 1, where a refusal sets 0, and hands the same bean to
			// FragmentMain before closing.
			case 2:
				Constant.JUDGE_WHICH = 1;
				FragmentMain.beanMy = bean;
				Utils.toastShow(ctx, strMsg);
				finish();
				break;
			// The screen stays open, so the courier can confirm again.
			case 3:
				Utils.toastShow(ctx, strMsg);
				break;
			// No location fix within five seconds; the confirm button restarts the wait.
			case 4:
				TAlertDialog dlg = new TAlertDialog(ctx, R.layout.alert_dialog_confirm_send_verifycode, false, false);
				dlg.setListener(new HandleViewEvent() {
					@Override
					public void handleView(View view) {
						((TextView)view.findViewById(R.id.tv_dialog_title)).setText(ctx.getString(R.string.app_start_no_gps_detail));
						((TextView)view.findViewById(R.id.tv_number)).setText(ctx.getString(R.string.app_start_no_gps_detail_msg2));
						((Button)view.findViewById(R.id.bt_confirm)).setText(ctx.getString(R.string.app_start_no_gps_detail_confirm));
						view.findViewById(R.id.bt_cancle).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dlg.cancel();
							}
						});
						view.findViewById(R.id.bt_confirm).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// Here time is stored before initTimer runs, so the five-second
								// window counts from this tap.
								dlg.cancel();
								//---------------------重新获取定位---------------------
								time = System.currentTimeMillis();
								// Location is requested before the coordinates are cleared here,
								// whereas receiveWaybill clears them first.
								if(XApplication.instance.mLocationClient != null){
									if(!XApplication.instance.mLocationClient.isStarted()){
										XApplication.instance.mLocationClient.start();
									}
									XApplication.instance.mLocationClient.requestLocation();
								}
								
								Constant.lat = 0;
								Constant.lon = 0;
								initTimer();
								
								dialog = Utils.createLoadingDialog(ctx, ctx.getString(R.string.wait), R.drawable.refresh, false);
								dialog.show();
							}
						});
					}
				});
				dlg.show();
				break;
			// Three dot frames cycle as index moves from the timer thread.
			case 789:
				switch (index % 3) {
				case 1:
					mPoint.setImageResource(R.drawable.point_progress_loading_01);
					break;
				case 2:
					mPoint.setImageResource(R.drawable.point_progress_loading_02);
					break;
				case 0:
					mPoint.setImageResource(R.drawable.point_progress_loading_03);
					break;
				}
				break;
			}
		}
	};

	/**
	 * Uses the same signed-request pattern as doReceive. A null response posts 1; BACKFLAG "1"
	 * builds the bean and posts 0; any other flag posts 1 with the server message.
	 */
	private void getDetail() {
		if(!Utils.showNoNetTips(ctx)){
			return;
		}
		long visitTime = System.currentTimeMillis() / 1000;
		String resultKey = Utils.getResultKey("123", visitTime, ctx);
		String key = Utils.getKey("123", visitTime, ctx);
		String url = Utils.getMainUrl(key, "123", visitTime, "/phone/psy/toReceiveWaybillDetailJsonPhone.htm",ctx)
				+ "&waybillId="+waybillId;
		Utils.println(TAG+url);
		HttpGetData httpGet = new HttpGetData();
		httpGet.setCallBack(ctx, new CallBack() {
			@Override
			public void handlerData(String str) {
				if (str == null) {
					// No message object is attached, and case 1 does not show text.
					handler.sendEmptyMessage(1);
				} else {
					Utils.println(TAG+"——RESPONSE——"+str);
					Map<String, String> map = Utils.parseResponseResult(ctx, str, "123", visitTime, resultKey, new NetWorkListener() {
						@Override
						public void needReDo() {
							getDetail();
						}
					});
					// Only here is bean replaced; a "{}" body keeps the previous value.
					if (map.get("BACKFLAG").equals("1")) {
						Message msg = handler.obtainMessage();
						msg.what = 0;
						if (!TextUtils.isEmpty(map.get("BACKMESSAGE"))) {
							msg.obj = map.get("BACKMESSAGE");
						}
						Utils.println(TAG+"------------success--------------");
						try {
							JSONObject jBody;
							jBody = new JSONObject(map.get("BACKBODY"));
							if (!TextUtils.isEmpty(jBody.toString()) && !jBody.toString().equals("{}")) {
								// Fields missing or null in the body get defaults: empty text, "0"
								// for coordinates, amounts and time, 2 for the three flags, "2"
								// for quickType and 0 for canReceive and isAppointment.
								bean = new WaybillBean();
								bean.setWayBillId(waybillId);
								// getString returns a JSON number as text, so both 1 and "1" parse
								// here.
								bean.setCanReceive(jBody.isNull("canReceive") ? 0 : Integer.parseInt(jBody.getString("canReceive")));
								bean.setConsigneeAddress(jBody.isNull("consigneeAddress") ? "" : jBody.getString("consigneeAddress"));
								bean.setConsigneeLat(jBody.isNull("consigneeLatitude") ? "0" : jBody.getString("consigneeLatitude"));
								bean.setConsigneeLon(jBody.isNull("consigneeLongitude") ? "0" : jBody.getString("consigneeLongitude"));
								bean.setFreight(jBody.isNull("freight") ? "0" : jBody.getString("freight"));
								bean.setIsCod(jBody.isNull("isCod") ? 2 : Integer.parseInt(jBody.getString("isCod")));
								bean.setIsGenerationOfOperating(jBody.isNull("isGenerationOfOperating") ? 2 : Integer.parseInt(jBody.getString("isGenerationOfOperating")));
								bean.setIsPaidAdvance(jBody.isNull("isPaidAdvance") ? 2 : Integer.parseInt(jBody.getString("isPaidAdvance")));
								bean.setNeedTimeRange(jBody.isNull("needTimeRange") ? "" : jBody.getString("needTimeRange"));
								bean.setShopAdd(jBody.isNull("shopAddress") ? "" : jBody.getString("shopAddress"));
								bean.setShopLat(jBody.isNull("shopLatitude") ? "0" : jBody.getString("shopLatitude"));
								bean.setShopLogo(jBody.isNull("brandIdUrl") ? "" : jBody.getString("brandIdUrl"));
								bean.setShopLon(jBody.isNull("shopLongitude") ? "0" : jBody.getString("shopLongitude"));
								bean.setShopName(jBody.isNull("shopName") ? "" : jBody.getString("shopName"));
								bean.setWayBillCode(jBody.isNull("waybillCode") ? "" : jBody.getString("waybillCode"));
								bean.setWaybillPrice(jBody.isNull("waybillPrice") ? "0" : jBody.getString("waybillPrice"));
								bean.setConsigneeTel(jBody.isNull("consigneeTel") ? "" : jBody.getString("consigneeTel"));
								bean.setShopTel(jBody.isNull("consignorClerkTel") ? "" : jBody.getString("consignorClerkTel"));
								bean.setCreateTime(jBody.isNull("createTime") ? "0" : jBody.getString("createTime"));
								bean.setShopFreight(jBody.isNull("shopFreight") ? "" : jBody.getString("shopFreight"));
								bean.setPlatformFreight(jBody.isNull("platformFreight") ? "" : jBody.getString("platformFreight"));
								bean.setShuoming(jBody.isNull("dispatchingMemo") ? "" : jBody.getString("dispatchingMemo"));
								bean.setContent(jBody.isNull("content") ? "" : jBody.getString("content"));
								bean.setQuickType(jBody.isNull("quickType") ? "2" : jBody.getString("quickType"));
								bean.setYou(jBody.isNull("shopGroupIconUrl") ? "" : jBody.getString("shopGroupIconUrl"));
								bean.setIsAppointment(jBody.isNull("isAppointment") ? 0 : jBody.getInt("isAppointment"));
								
							}
							// Posted only after the bean is complete, so case 0 reads a fully
							// built bean.
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 1;
						if (!TextUtils.isEmpty(map.get("BACKMESSAGE"))) {
							msg.obj = map.get("BACKMESSAGE");
						}
						handler.sendMessage(msg);
					}
				}
			}
		}, url);
	}
}

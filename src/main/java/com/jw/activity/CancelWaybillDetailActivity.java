/*
 * Shows the details of a cancelled waybill and lets the courier confirm that cancellation with the
 * server. onCreate reads the waybill id from the intent, and initView binds the views and starts a
 * loading animation plus a 500 ms timer that cycles three progress-dot images. getDetail then
 * fetches the detail and fills the shared bean from the JSON body. The main-thread handler then
 * either fills the views (message 0) or turns the loading area into a tap-to-reload prompt
 * (message 1). The confirm button opens a dialog whose confirm action calls cancelWaybill, which
 * reports back through messages 2 or 3; network callbacks talk to the views only by posting to
 * that handler.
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
 * Clicks from the five views registered in initView arrive in onClick and are told apart by view
 * id.
 */
public class CancelWaybillDetailActivity extends Activity implements OnClickListener {

	private Context ctx;
	/**
	 * Stays null until getDetail parses a non-empty body; handler case 0 treats null as "no data",
	 * and onClick ignores clicks while it is null.
	 */
	private WaybillBean bean;
	/**
	 * Taken from the intent extra Constant.WAYBILL_KEY and appended to both request URLs.
	 */
	private String waybillId;
	private ImageView ivBack;
	private TextView title;
	private Button btGrab;
	private TextView ivShopTel;
	/**
	 * Its padding is zeroed once the group icon loads.
	 */
	public TextView tvTitle;
	private TextView tvShopAdd, tvPrice, tvConsigneeAdd, tvTime, tvCancelReason, tvWaybillId,
			tvCreateTime, tvDistance, tvContent;
	private Button btCancel;
	private TextView tvWayToConsignee, tvWayToShop, tvWaybillIncome, tvWaybillIncomeTitle, ivConsigneeTel;
	private TImageView ivLogo;
	private TImageView ivYou;
	private TextView tvLoading;
	private ImageView mLoading;
	private LinearLayout mLlLoading, ll;
	private ImageView mPoint;
	/**
	 * Incremented by the timer task every 500 ms; index % 3 picks one of three dot frames, e.g.
	 * index 4 gives 1 and so frame 01.
	 */
	private int index = 1;
	/**
	 * Created in initView and again on each reload tap; cases 0 and 1 cancel and null both this
	 * and timerTask so the dots stop.
	 */
	private Timer timer;
	private TimerTask timerTask;
	private RoutePlanSearch mSearch = null;
	/**
	 * Only cancelWaybill shows this dialog; the handler dismisses it on any incoming message.
	 */
	private Dialog dialog;
	/**
	 * Reassigned on reload because setImageResource replaces the drawable it was read from.
	 */
	private AnimationDrawable ad;
	private LinearLayout mLLDetail;

	private String TAG;

	/**
	 * Built with the no-argument Handler constructor, so it runs on the thread that creates the
	 * activity, the UI thread. Codes: 0 detail loaded, 1 load failed, 2 cancel succeeded, 3 cancel
	 * failed, 789 timer tick.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every message, timer ticks included, so the loading dialog closes on the
			// first one to arrive.
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			// Falls back to the request-timeout text unless the sender put a server message in
			// msg.obj.
			String backmsg = ctx.getString(R.string.request_time_out);

			if (msg.obj != null) {
				backmsg = msg.obj.toString();
			}
			switch (msg.what) {
			case 0: // success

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
				// bean is null when the server body was empty or "{}": show the message, then
				// close after 3 seconds. The Thread is only used as a Runnable, so postDelayed
				// runs its run() on this handler's thread and no thread is started.
				if (bean == null) {
					Toast.makeText(ctx, backmsg, 1).show();
					Thread finishThread = new Thread() {

						@Override
						public void run() {
							super.run();
							finish();
						}
					};
					postDelayed(finishThread, 3000);
					break;
				}

				tvWaybillId.setText(bean.getWayBillCode());
				// Amounts arrive as integers scaled by 100, e.g. freight "1250" shows as 12.5.
				tvWaybillIncome.setText((Double.parseDouble(bean.getFreight()) / 100) + ctx.getString(R.string.yuan));
				tvTitle.setText(bean.getShopName());
				tvShopAdd.setText(bean.getShopAdd());
				// Price is scaled down by 100 and rounded half-up to two decimals, e.g. "1999"
				// gives 19.99 and "5" gives 0.05.
				tvPrice.setText(
						new BigDecimal(Double.parseDouble(bean.getWaybillPrice()) / 100).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
								+ ctx.getString(R.string.yuan));

				tvConsigneeAdd.setText(bean.getConsigneeAddress());
				tvTime.setText(bean.getNeedTimeRange());
				// The confirm button is enabled and restyled only when canCancel is 1.
				if (bean.getCanCancel() == 1) {
					btCancel.setEnabled(true);
					btCancel.setTextColor(Color.WHITE);
					btCancel.setBackgroundResource(R.drawable.login_select);
				}

				// killedReasonId is a 1-based position in the cancel_reason array, so "2" reads
				// element 1.
				if (!TextUtils.isEmpty(bean.getKilledReasonId())) {
					tvCancelReason
							.setText(ctx.getResources().getStringArray(R.array.cancel_reason)[Integer
									.parseInt(bean.getKilledReasonId()) - 1]);
				}
				if (!TextUtils.isEmpty(bean.getConsigneeTel())) {
					((View) ivConsigneeTel.getParent().getParent()).setVisibility(View.VISIBLE);
					ivConsigneeTel.setText(bean.getConsigneeTel());

				}
				if (!TextUtils.isEmpty(bean.getShopTel())) {
					((View) ivShopTel.getParent().getParent()).setVisibility(View.VISIBLE);
					ivShopTel.setText(bean.getShopTel());

				}
				Date d = new Date();
				// createTime is in seconds and is multiplied by 1000 to get Date milliseconds; the
				// default "0" gives the epoch.
				d.setTime(Long.parseLong(bean.getCreateTime()) * 1000);
				SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");

				tvCreateTime.setText(ctx.getString(R.string.waybill_create_time) + sdf.format(d));
				// A route link shows when either of its coordinates passes Utils.isLatLonExist,
				// while the distance request below needs both consignee coordinates.
				tvWayToConsignee.setVisibility(
						(Utils.isLatLonExist(bean.getConsigneeLat()) || Utils.isLatLonExist(bean.getConsigneeLon()))
								? View.VISIBLE : View.GONE);
				tvWayToShop.setVisibility((Utils.isLatLonExist(bean.getShopLat()) || Utils.isLatLonExist(bean.getShopLon()))
						? View.VISIBLE : View.GONE);

				findViewById(R.id.ll_waybill_detail_cancel).setVisibility(View.VISIBLE);

				if (!TextUtils.isEmpty(bean.getContent())) {
					tvContent.setText(bean.getContent());
					findViewById(R.id.ll_consignee_content).setVisibility(View.VISIBLE);
				}
				if (Utils.isLatLonExist(bean.getConsigneeLat()) && Utils.isLatLonExist(bean.getConsigneeLon())) {
					// The walking distance is delivered later to the mSearch listener set up in
					// initView, which fills tvDistance.
					Utils.calculateDistanceByWalk(mSearch, Double.parseDouble(bean.getShopLat()),
							Double.parseDouble(bean.getShopLon()), Double.parseDouble(bean.getConsigneeLat()),
							Double.parseDouble(bean.getConsigneeLon()), null);
				}
				if (!TextUtils.isEmpty(bean.getYou())) {
					// The first time a URL is displayed it fades in over 500 ms and is recorded in
					// Constant.displayedImages, so later displays skip the fade; a failed load
					// hides the view.
					ivYou.setImageUrl(bean.getYou(), new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
				break;
			// Stops the dots and the frame animation and turns the loading area into a reload
			// prompt.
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
				// A reload tap builds a fresh Timer and task, because a cancelled java.util.Timer
				// cannot schedule again. It then restarts the frame animation and calls getDetail.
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
						// The drawable must be read again after setImageResource, or ad would
						// still point at the old one.
						ad = (AnimationDrawable) mLoading.getDrawable();
						ad.start();
						getDetail();
					}
				});

				break;
			case 2:

				// Publishes JUDGE_WHICH = 3 and the loaded bean to FragmentMain before closing;
				// this is the only path that leaves beanMy set.
				Constant.JUDGE_WHICH = 3;
				FragmentMain.beanMy = bean;
				Utils.toastShow(ctx, "取消成功");
				finish();

				break;
			case 3:
				Utils.toastShow(ctx, backmsg);
				break;
			case 789:
				// The tick counter cycles through three frames.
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

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving without a successful cancel clears the bean that FragmentMain may read.
		FragmentMain.beanMy = null;
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waybill_detail);
		// Registers this activity with XApplication.instance.
		XApplication.instance.addActivity(this);
		ctx = this;
		// Prefix for every Utils.println log line from this screen.
		TAG = CancelWaybillDetailActivity.class.getSimpleName() + "---";
		waybillId = getIntent().getStringExtra(Constant.WAYBILL_KEY);
		// Views and the handler's targets must be bound before getDetail, since its reply updates
		// them.
		initView();

		getDetail();
	}

	@SuppressLint("NewApi")
	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_header_left);
		title = (TextView) findViewById(R.id.tv_header_title);
		btGrab = (Button) findViewById(R.id.bt_header_right);
		btGrab.setVisibility(View.VISIBLE);
		btGrab.setText(R.string.detail_quxiao);
		btGrab.setTextColor(ctx.getResources().getColor(R.color.header_quxiao));
		btGrab.setBackgroundResource(R.drawable.orders_prompt_qx);
		ivBack.setImageResource(R.drawable.go_back_select);
		title.setText(ctx.getString(R.string.waybill_detail_cancel));
		((View) ivBack.getParent()).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentMain.beanMy = null;
				finish();
			}
		});
		btCancel = (Button) findViewById(R.id.bt_detail);

		tvCancelReason = (TextView) findViewById(R.id.tv_cancel_reason);
		tvCreateTime = (TextView) findViewById(R.id.tv_create_time);

		tvContent = (TextView) findViewById(R.id.tv_consignee_content);
		tvWayToConsignee = (TextView) findViewById(R.id.tv_to_consignee);
		tvWayToShop = (TextView) findViewById(R.id.tv_to_shop);
		tvWaybillId = (TextView) findViewById(R.id.tv_waybill_id);
		tvWaybillIncome = (TextView) findViewById(R.id.tv_waybill_income);
		tvWaybillIncomeTitle = (TextView) findViewById(R.id.tv_income_title);
		ivShopTel = (TextView) findViewById(R.id.iv_shop_tel);
		ivConsigneeTel = (TextView) findViewById(R.id.iv_consignee_tel);
		ivLogo = (TImageView) findViewById(R.id.iv_logo);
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
		// The frame animation comes from the layout drawable of mLoading; start is posted so it
		// runs once the view is attached.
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
		// Timer(true) makes a daemon thread that does not keep the process alive. After a 500 ms
		// delay it sends 789 every 500 ms from that thread, and the handler moves the work to the
		// UI thread.
		timer = new Timer(true);
		timerTask = new TimerTask() {

			@Override
			public void run() {
				index++;
				handler.sendEmptyMessage(789);

			}
		};

		timer.schedule(timerTask, 500, 500);

		btCancel.setText(ctx.getString(R.string.waybill_cancled_agree));
		// Shows the raw id until the detail arrives and replaces it with the waybill code.
		tvWaybillId.setText(waybillId);
		btCancel.setOnClickListener(this);
		ivShopTel.setOnClickListener(this);
		ivConsigneeTel.setOnClickListener(this);
		tvWayToConsignee.setOnClickListener(this);
		tvWayToShop.setOnClickListener(this);
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {

			@Override
			public void onGetWalkingRouteResult(WalkingRouteResult result) {
				// On a null or failed result the failure text is shown; a null result stops here,
				// while other errors fall through to the checks below.
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					tvDistance.setText(ctx.getString(R.string.km_failure));
					tvDistance.setVisibility(View.VISIBLE);
					if (result == null) {
						return;
					}
				}
				if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
					// 起终点或途经点地址有岐义，通过以下接口获取建议查询信息
					result.getSuggestAddrInfo();
				} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {

					// The first route's distance in meters becomes km rounded half-up to one
					// decimal, e.g. 4260 gives 4.3.
					final String distance = new BigDecimal(
							result.getRouteLines().get(0).getDistance() / 1000.0).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							tvDistance.setText(ctx.getString(R.string.km_about) + distance + ctx.getString(R.string.km));

							tvDistance.setVisibility(View.VISIBLE);
							// Routes of 5 km or more get the warning colour and icon with 10 px
							// padding.
							if (Float.parseFloat(distance) >= 5F) {
								tvDistance.setTextColor(ctx.getResources().getColor(R.color.distance_outof_range));
								tvDistance.setCompoundDrawablesWithIntrinsicBounds(R.drawable.warning_out_of_range, 0,
										0, 0);
								tvDistance.setCompoundDrawablePadding(10);
							}

						}
					});

				}
			}

			// Only walking routes are requested, so the transit and driving results are left
			// empty.
			@Override
			public void onGetTransitRouteResult(TransitRouteResult transitResult) {

			}

			@Override
			public void onGetDrivingRouteResult(DrivingRouteResult drivingResult) {

			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_to_shop:
			if (bean != null)
				startActivity(new Intent(ctx, WaybillDetailMapActivity.class).putExtra("name", bean.getShopName())
						.putExtra("add", bean.getShopAdd()).putExtra("lat", bean.getShopLat())
						.putExtra("lon", bean.getShopLon()));
			break;
		case R.id.iv_shop_tel:
			if (bean != null) {
				String tel = bean.getShopTel();
				// Splits on "-". One part: unchanged. Two parts: joined when the first has 3 or 4
				// characters ("021-5555" gives "0215555"), otherwise only the first is kept
				// ("12345-67" gives "12345"). Three parts: the first two are joined ("021-5555-9"
				// gives "0215555"). Four or more: unchanged.
				String[] str = tel.split("-");
				if (str.length != 1) {
					if (str.length == 2) {
						if (str[0].length() == 3 || str[0].length() == 4) {
							tel = str[0] + str[1];
						} else {
							tel = str[0];
						}
					} else if (str.length == 3) {
						tel = str[0] + str[1];
					}
				}
				// ACTION_DIAL opens the dialer with the number filled in; it does not place the
				// call.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
			}

			break;
		case R.id.tv_to_consignee:
			if (bean != null)
				startActivity(new Intent(ctx, WaybillDetailMapActivity.class).putExtra("name", "买家")
						.putExtra("add", bean.getConsigneeAddress()).putExtra("lat", bean.getConsigneeLat())
						.putExtra("lon", bean.getConsigneeLon()));
			break;
		case R.id.iv_consignee_tel:
			if (bean != null) {
				String tel = bean.getConsigneeTel();
				// Same number cleanup as the shop phone above.
				String[] str = tel.split("-");
				if (str.length != 1) {
					if (str.length == 2) {
						if (str[0].length() == 3 || str[0].length() == 4) {
							tel = str[0] + str[1];
						} else {
							tel = str[0];
						}
					} else if (str.length == 3) {
						tel = str[0] + str[1];
					}
				}
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
			}
			break;
		case R.id.bt_detail:
			// The dialog's cancel button only closes it; confirm closes it and then calls
			// cancelWaybill.
			final TAlertDialog dlg = new TAlertDialog(ctx, R.layout.alert_dialog_confirm_send_verifycode, false,
					false);
			dlg.setListener(new TAlertDialog.HandleViewEvent() {

				@Override
				public void handleView(View view) {
					((TextView) view.findViewById(R.id.tv_dialog_title))
							.setText(ctx.getString(R.string.waybill_cancel_dialog_title));
					((TextView) view.findViewById(R.id.tv_number))
							.setText(ctx.getString(R.string.waybill_cancel_dialog_msg));
					view.findViewById(R.id.bt_cancle).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dlg.cancel();

						}
					});
					view.findViewById(R.id.bt_confirm).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dlg.cancel();
							cancelWaybill();
						}
					});
				}
			});
			dlg.show();

			break;
		}
	}

	private void cancelWaybill() {
		// Runs only when Utils.showNoNetTips returns true. The seconds timestamp and the fixed
		// "123" derive both the request key and resultKey, and the same values are later passed to
		// parseResponseResult.
		if (Utils.showNoNetTips(ctx)) {
			long visitTime = System.currentTimeMillis() / 1000;
			String resultKey = Utils.getResultKey("123", visitTime, ctx);
			String key = Utils.getKey("123", visitTime, ctx);
			// Adds the waybill id and the courier's current position from Constant.lon and
			// Constant.lat.
			String url = Utils.getMainUrl(key, "123", visitTime,
					"/phone/psy/confirmCancelWaybillJsonPhone.htm", ctx)
					+ "&waybillId=" + waybillId + "&courierLongitude=" + Constant.lon + "&courierLatitude="
					+ Constant.lat;
			Utils.println(TAG + url);
			// The wait dialog stays open until the handler receives message 2 or 3.
			dialog = Utils.createLoadingDialog(ctx, ctx.getString(R.string.wait), R.drawable.refresh, false);
			dialog.show();
			new HttpGetData().setCallBack(ctx, new HttpGetData.CallBack() {

				@Override
				public void handlerData(String result) {
					// A null reply sends 3 with no obj, so the timeout text is shown.
					if (result == null) {
						handler.sendEmptyMessage(3);
						return;
					}
					Utils.println(TAG + "——RESPONSE——" + result);
					// If the parser calls needReDo, the whole request repeats with a new timestamp
					// and keys.
					Map<String, String> backMsg = Utils.parseResponseResult(ctx, result, "123", visitTime,
							resultKey, new Utils.NetWorkListener() {

								@Override
								public void needReDo() {
									cancelWaybill();

								}
							});

					Message msg = handler.obtainMessage();
					if (!TextUtils.isEmpty(backMsg.get("BACKMESSAGE"))) {
						msg.obj = backMsg.get("BACKMESSAGE");
					}
					// BACKFLAG "1" sends 2; anything else sends 3, carrying the server message
					// when there is one.
					if (backMsg.get("BACKFLAG").equals("1")) {
						Utils.println(TAG + "------------success--------------");

						msg.what = 2;
						handler.sendMessage(msg);
					} else {
						msg.what = 3;
						handler.sendMessage(msg);
					}
				}
			}, url);
		}
	}

	private void getDetail() {
		// Uses the same key scheme as cancelWaybill but shows no dialog; the animation and dots
		// act as progress.
		if (Utils.showNoNetTips(ctx)) {
			long visitTime = System.currentTimeMillis() / 1000;
			String resultKey = Utils.getResultKey("123", visitTime, ctx);
			String key = Utils.getKey("123", visitTime, ctx);
			String url = Utils.getMainUrl(key, "123", visitTime,
					"/phone/psy/toCancelWaybillDetailJsonPhone.htm", ctx) + "&waybillId=" + waybillId;
			Utils.println(TAG + url);
			new HttpGetData().setCallBack(ctx, new HttpGetData.CallBack() {

				@Override
				public void handlerData(String result) {
					if (result == null) {
						// A null reply turns the loading area into the reload prompt.
						handler.sendEmptyMessage(1);
						return;
					}
					Utils.println(TAG + "——RESPONSE——" + result);
					Map<String, String> backMsg = Utils.parseResponseResult(ctx, result, "123", visitTime,
							resultKey, new Utils.NetWorkListener() {

								@Override
								public void needReDo() {
									getDetail();

								}
							});
					if (backMsg.get("BACKFLAG").equals("1")) {
						Message msg = handler.obtainMessage();
						msg.what = 0;
						if (!TextUtils.isEmpty(backMsg.get("BACKMESSAGE"))) {
							msg.obj = backMsg.get("BACKMESSAGE");
						}

						Utils.println(TAG + "------------success--------------");
						try {
							// The detail object sits under BACKBODY in the parsed reply.
							JSONObject jBody = new JSONObject(backMsg.get("BACKBODY"));
							// Absent or null fields get defaults: "" for text, "0" for
							// coordinates, money and createTime, 2 for the isCod, generation and
							// paid-advance flags, 0 for canCancel and isAppointment, "2" for
							// quickType.
							if (!TextUtils.isEmpty(jBody.toString()) && !jBody.toString().equals("{}")) {
								// A new bean is built only for a non-empty body; otherwise bean
								// keeps its earlier value, null on first load, and message 0 takes
								// the finish path.
								bean = new WaybillBean();

								// The id comes from the intent, not the response.
								bean.setWayBillId(waybillId);
								bean.setKilledReasonId(
										jBody.isNull("killedReasonId") ? "" : jBody.getString("killedReasonId"));
								bean.setConsigneeAddress(
										jBody.isNull("consigneeAddress") ? "" : jBody.getString("consigneeAddress"));
								bean.setFreight(jBody.isNull("freight") ? "0" : jBody.getString("freight"));
								// getString returns numbers in string form, so these flags parse
								// whether sent as 1 or "1".
								bean.setIsCod(jBody.isNull("isCod") ? 2 : Integer.parseInt(jBody.getString("isCod")));
								bean.setIsGenerationOfOperating(jBody.isNull("isGenerationOfOperating") ? 2
										: Integer.parseInt(jBody.getString("isGenerationOfOperating")));
								bean.setIsPaidAdvance(jBody.isNull("isPaidAdvance") ? 2
										: Integer.parseInt(jBody.getString("isPaidAdvance")));
								bean.setNeedTimeRange(
										jBody.isNull("needTimeRange") ? "" : jBody.getString("needTimeRange"));
								bean.setShopAdd(jBody.isNull("shopAddress") ? "" : jBody.getString("shopAddress"));
								bean.setShopLogo(jBody.isNull("brandIdUrl") ? "" : jBody.getString("brandIdUrl"));
								bean.setShopName(jBody.isNull("shopName") ? "" : jBody.getString("shopName"));
								bean.setWayBillCode(jBody.isNull("waybillCode") ? "" : jBody.getString("waybillCode"));
								bean.setWaybillPrice(
										jBody.isNull("waybillPrice") ? "0" : jBody.getString("waybillPrice"));
								bean.setConsigneeTel(jBody.isNull("consigneeTel") ? "" : jBody.getString("consigneeTel"));
								// The shop phone is read from consignorClerkTel.
								bean.setShopTel(
										jBody.isNull("consignorClerkTel") ? "" : jBody.getString("consignorClerkTel"));
								bean.setCanCancel(
										jBody.isNull("canCancel") ? 0 : Integer.parseInt(jBody.getString("canCancel")));
								bean.setCreateTime(jBody.isNull("createTime") ? "0" : jBody.getString("createTime"));
								bean.setShopLat(jBody.isNull("shopLatitude") ? "0" : jBody.getString("shopLatitude"));
								bean.setShopLon(jBody.isNull("shopLongitude") ? "0" : jBody.getString("shopLongitude"));
								bean.setConsigneeLat(
										jBody.isNull("consigneeLatitude") ? "0" : jBody.getString("consigneeLatitude"));
								bean.setConsigneeLon(
										jBody.isNull("consigneeLongitude") ? "0" : jBody.getString("consigneeLongitude"));
								bean.setContent(jBody.isNull("content") ? "" : jBody.getString("content"));
								bean.setQuickType(
										jBody.isNull("quickType") ? "2" : jBody.getString("quickType"));
								bean.setYou(jBody.isNull("shopGroupIconUrl") ? "" : jBody.getString("shopGroupIconUrl"));
								bean.setIsAppointment(
										jBody.isNull("isAppointment") ? 0 : jBody.getInt("isAppointment"));

							}
							// Message 0 is sent even when no bean was built.
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							// Malformed JSON shows the reload prompt.
							handler.sendEmptyMessage(1);
						}
					} else {
						Message msg = handler.obtainMessage();
						// A failed flag also shows the reload prompt; case 1 does not display
						// msg.obj.
						msg.what = 1;
						if (!TextUtils.isEmpty(backMsg.get("BACKMESSAGE"))) {
							msg.obj = backMsg.get("BACKMESSAGE");
						}
						handler.sendMessage(msg);
					}
				}
			}, url);
		}
	}
}

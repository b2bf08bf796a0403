/*
 * Shows the details of one waybill for quick pickup and lets the courier call the shop or buyer,
 * open maps, edit the buyer address or confirm the pickup. getDetail fetches the waybill over HTTP
 * and parses the JSON body into bean, then posts message 0 or 1 to handler, which fills the views
 * or shows a retry prompt. A pickup confirmation runs handoverWaybill, which requests a location
 * fix; initTimer then polls Constant.lat/lon every 100 ms for up to 5 s and either calls
 * doHandover or posts message 4 to ask for GPS. The fields bean, dialog, time and the two timer
 * pairs are shared between these steps, and handler is the only place where their results reach
 * the views.
 */
package com.jw.activity;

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
 * 极速揽收运单详情页面
 */
public class QuickHandoverWaybillDetailActivity extends Activity implements OnClickListener {

	/**
	 * Prefix for log lines, built in onCreate from the simple class name plus "---".
	 */
	private String TAG;
	private TextView tvDistance, tvCreateTime, tvTime, tvPrice;
	/**
	 * Loading dialog shown while a pickup is in progress; handler cancels and clears it at the
	 * start of every message it handles.
	 */
	private Dialog dialog;
	private Context ctx;
	private TextView tvWaybillId, tvShuoMing,
			tvWaybillIncome, tvWayToConsignee, tvWayToShop;
	private ImageView ivBack, ivLogo, mPoint;
	private TextView title, tvShopAdd, tvConsigneeAdd, tvProblem, tvContent,
			ivShopTel, ivConsigneeTel;
	private Button btGrab, btHandover;
	private LinearLayout mLLDetail, mLlLoading, ll;
	private TextView tvLoading;
	/**
	 * Counter that the dot timer bumps every 500 ms; handler uses index % 3 to pick one of three
	 * dot images.
	 */
	private int index = 1;
	private TImageView ivYou;
	public TextView tvTitle;
	/**
	 * 请求码
	 */
	private static final int REQUESTCODE = 100;
	/**
	 * Stays null until a successful response with a non-empty body. Handler case 0 treats null as
	 * "no detail" and closes the page.
	 */
	private WaybillBean bean;
	private ImageView mLoading;
	/**
	 * Read from the intent extra Constant.WAYBILL_KEY; it is sent with both requests and passed on
	 * to InputAddressActivity.
	 */
	private String waybillId;
	/**
	 * Frame animation of the loading image. Retry replaces the image resource, so this field is
	 * fetched again from the new drawable.
	 */
	private AnimationDrawable ad;
	/** 百度路径查询 */
	private RoutePlanSearch mSearch = null; // 搜索模块，

	/**
	 * After the buyer address is edited, restores the loading view, restarts the dot timer and
	 * reloads the detail. Handler case 0 or 1 stops that new timer again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUESTCODE) {
				// Posted rather than started directly so the drawable is attached to the view when
				// start runs.
				mLoading.post(new Runnable() {
					@Override
					public void run() {
						ad.start();
					}
				});
				mLoading.setVisibility(View.VISIBLE);
				mLLDetail.setVisibility(View.INVISIBLE);
				ll.setVisibility(View.VISIBLE);
				// The earlier dot timer was cancelled and cleared in handler case 0, so replacing
				// it here leaves only one running.
				timer = new Timer(true);
				timerTask = new TimerTask() {
					@Override
					public void run() {
						index++;
						// Runs on the timer's own thread, so it only bumps the counter and sends
						// 789; handler then changes the image on its own thread.
						handler.sendEmptyMessage(789);
					}
				};
				timer.schedule(timerTask, 500, 500);
				getDetail();
			}
		}
	}

	/**
	 * locationTimer and locationTask poll for coordinates during a pickup; timer and timerTask
	 * drive the loading dots.
	 */
	private Timer locationTimer, timer;
	private TimerTask locationTask, timerTask;

	/**
	 * Cancels all four so that no task keeps posting to handler after the activity is gone; each
	 * is set to null, matching the null checks used elsewhere.
	 */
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
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waybill_detail);
		XApplication.instance.addActivity(this);
		ctx = this;
		TAG = QuickHandoverWaybillDetailActivity.class.getSimpleName() + "---";

		waybillId = getIntent().getStringExtra(Constant.WAYBILL_KEY);
		initView();
		// Runs after initView because the response handling writes into the views created there.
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
		((View) ivBack.getParent()).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvContent = (TextView) findViewById(R.id.tv_consignee_content);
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
		tvConsigneeAdd.setOnClickListener(this);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvProblem = (TextView) findViewById(R.id.tv_receive_problem);
		// The label is fixed here; handler case 0 makes this view visible only when both buyer
		// coordinates exist.
		tvProblem.setText("修改买家地址");
		tvProblem.setOnClickListener(this);
		// 进度条
		tvLoading = (TextView) findViewById(R.id.tv_loading);
		mLoading = (ImageView) findViewById(R.id.iv_loading);
		mLLDetail = (LinearLayout) findViewById(R.id.ll_detail);
		// The cast requires the layout's iv_loading image to be an animation drawable.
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
		// First tick after 500 ms, then one every 500 ms. Handler cases 0 and 1 cancel it.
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
		// 百度路径搜索模块
		mSearch = RoutePlanSearch.newInstance();
		// Walking route results set the shop-to-buyer distance text; handler case 0 starts the
		// search.
		mSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {

					@Override
					public void onGetWalkingRouteResult(WalkingRouteResult result) {
						// A null result or any error code shows the km_failure text and stops
						// here.
						if (result == null
								|| result.error != SearchResult.ERRORNO.NO_ERROR) {
							tvDistance.setText(ctx
									.getString(R.string.km_failure));
							tvDistance.setVisibility(View.VISIBLE);
							return;
						}
						if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
							result.getSuggestAddrInfo();
						} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
							tvDistance.setVisibility(View.VISIBLE);
							// The first route's distance in meters. Below 1000 it is shown as
							// meters; for example 850 gives km_about + "850米".
							int distance = result.getRouteLines().get(0).getDistance();
							if (distance < 1000) {
								tvDistance.setText(ctx.getString(R.string.km_about) + distance + "米");
							} else {
								// Meters to kilometers rounded half-up to one decimal; for example
								// 4260 gives 4.26, which becomes "4.3".
								final String dis = new BigDecimal(Double.parseDouble(distance + "") / 1000).setScale(1,BigDecimal.ROUND_HALF_UP).toString();
								// The kilometer text and color change are posted to the UI thread
								// through runOnUiThread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										tvDistance.setText(ctx.getString(R.string.km_about) + dis + ctx.getString(R.string.km));
										float f = Float.parseFloat(dis);
										// At 5.0 km or more the text turns to the out-of-range
										// color and gains a warning icon; "4.9" stays plain and
										// "5.0" is flagged.
										if (f >= 5) {
											tvDistance.setTextColor(ctx.getResources().getColor(R.color.distance_outof_range));
											tvDistance.setCompoundDrawablesWithIntrinsicBounds(R.drawable.warning_out_of_range, 0, 0, 0);
											tvDistance.setCompoundDrawablePadding(10);
										}
									}
								});
							}
						}
					}

					// Transit and driving results are ignored.
					@Override
					public void onGetTransitRouteResult(
							TransitRouteResult result) {
					}

					@Override
					public void onGetDrivingRouteResult(
							DrivingRouteResult result) {
					}
				});
	}

	/**
	 * Carries all view updates. The message codes are 0 detail loaded, 1 load failed, 2 pickup
	 * succeeded, 3 show a message, 4 ask for GPS and 789 dot tick.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			// Defaults to the request-timeout text; when present, msg.obj (the server's
			// BACKMESSAGE) replaces it.
			String str = ctx.getString(R.string.request_time_out);
			if (msg.obj != null) {
				str = msg.obj.toString();
			}
			switch (msg.what) {
			case 0:// 信息读取成功
				// Loading is finished, so the animation, the loading panel and the dot timer all
				// stop before the detail is shown.
				ad.stop(); // 停止进度条动画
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
				// 解析返回的对象
				if (bean == null) {
					// No detail to show: the message is toasted and the page closes 3 s later. The
					// Thread object is used only as a Runnable and runs on this handler's thread.
					Toast.makeText(ctx, str, Toast.LENGTH_LONG).show();
					tvConsigneeAdd.setTextColor(ctx.getResources().getColor(
							R.color.home_kuohao));
					// 三秒后关闭
					postDelayed(new Thread() {
						@Override
						public void run() {
							super.run();
							finish();
						}
					}, 3000);
				} else {
					tvWaybillId.setText(bean.getWayBillCode());
					// freight is given in hundredths and divided as a double, so "1250" shows as
					// "12.5" followed by the yuan text.
					tvWaybillIncome
							.setText(Double.parseDouble(bean.getFreight()) / 100
									+ ctx.getString(R.string.yuan));
					tvTitle.setText(bean.getShopName());
					tvShopAdd.setText(bean.getShopAdd());
					// waybillPrice is also in hundredths but is fixed to two decimals; "1250"
					// gives "12.50".
					BigDecimal db = new BigDecimal(
							Double.parseDouble(bean.getWaybillPrice()) / 100);
					String price = db.setScale(2, BigDecimal.ROUND_HALF_UP)
							.toString();
					tvPrice.setText(price + ctx.getString(R.string.yuan));
					// If Utils.isLatLonExist accepts either buyer coordinate, the address is shown
					// in black. Otherwise a prompt to input the address is shown in the
					// detail_input color, and tapping it opens InputAddressActivity.
					if (Utils.isLatLonExist(bean.getConsigneeLat())
							|| Utils.isLatLonExist(bean.getConsigneeLon())) {
						tvConsigneeAdd.setText(bean.getConsigneeAddress());
						tvConsigneeAdd.setTextColor(Color.BLACK);
					} else {
						tvConsigneeAdd.setText(ctx
								.getString(R.string.detail_input_address));
						tvConsigneeAdd.setTextColor(ctx.getResources()
								.getColor(R.color.detail_input));
					}
					tvTime.setText(bean.getNeedTimeRange());
					// 是否可以揽收
					if (bean.getCanHandover() == 1) {
						btHandover.setEnabled(true);
						btHandover.setTextColor(Color.WHITE);
						btHandover.setBackgroundResource(R.drawable.login_select);
					} else {
						tvConsigneeAdd.setEnabled(false);
						tvConsigneeAdd.setTextColor(ctx.getResources()
								.getColor(R.color.home_kuohao));
					}
					// 若没有手机号则不显示具体的电话，否则显示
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
					Date date = new Date();
					// createTime is in seconds since the epoch; it is multiplied by 1000 for
					// Date's milliseconds.
					date.setTime(Long.parseLong(bean.getCreateTime()) * 1000);
					SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
					tvCreateTime.setText(ctx
							.getString(R.string.waybill_create_time)
							+ sdf.format(date));
					// Each map link shows when either of its coordinates exists.
					tvWayToConsignee
							.setVisibility((Utils.isLatLonExist(bean
									.getConsigneeLat()) || Utils
									.isLatLonExist(bean.getConsigneeLon())) ? View.VISIBLE
									: View.GONE);
					tvWayToShop
							.setVisibility((Utils.isLatLonExist(bean
									.getShopLat()) || Utils.isLatLonExist(bean
									.getShopLon())) ? View.VISIBLE
									: View.GONE);
					tvShuoMing.setText(bean.getShuoming());
					findViewById(R.id.ll_waybill_detail_shuoming).setVisibility(
							View.VISIBLE);
					if (!TextUtils.isEmpty(bean.getContent())) {
						tvContent.setText(bean.getContent());
						findViewById(R.id.ll_consignee_content).setVisibility(
								View.VISIBLE);
					}
					// The route distance needs both buyer coordinates. The shop coordinates
					// default to "0" when missing, so parseDouble still gets a number.
					if ((Utils.isLatLonExist(bean.getConsigneeLat()) && Utils.isLatLonExist(bean.getConsigneeLon()))) {
						// 算出路径
						tvProblem.setVisibility(View.VISIBLE);
						Utils.calculateDistanceByWalk(mSearch,
								Double.parseDouble(bean.getShopLat()), Double
										.parseDouble(bean.getShopLon()),
								Double
										.parseDouble(bean.getConsigneeLat()),
								Double
										.parseDouble(bean
												.getConsigneeLon()), null);
					}
					// 商圈
					if (!TextUtils.isEmpty(bean.getYou())) {
						// Constant.displayedImages is shared, so the 500 ms fade-in plays only the
						// first time a URI is shown; a failed load hides the icon.
						ivYou.setImageUrl(bean.getYou(),new SimpleImageLoadingListener() {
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
								} else {
									imageView.setVisibility(View.GONE);
								}
							}
						});
					}
					// Shared state for FragmentMain. The viewed waybill is handed over with status
					// "6"; a successful pickup in case 2 hands it over with "8".
					Constant.JUDGE_WHICH = 0;
					bean.setStatus("6");
					FragmentMain.beanMy = bean;
				}
				break;
			case 1:// 信息加载失败
				// Load failed: stops the dots and shows a watermark with the load-again text;
				// tapping the loading area restarts everything.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				if (timerTask != null) {
					timerTask.cancel();
					timerTask = null;
				}
				ad.stop(); // 关闭进度条动画
				// 展示重新刷新按钮
				mPoint.setVisibility(View.INVISIBLE);
				tvLoading.setText(getString(R.string.load_again));
				mLoading.setImageResource(R.drawable.logo_watermark_home);
				mLlLoading.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// 再次点击,加载重新的动画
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
						// The watermark replaced the frame animation, so it is set again and ad is
						// re-read before start.
						mLoading.setImageResource(R.anim.frame); // 开启动画
						ad = (AnimationDrawable) mLoading.getDrawable();
						ad.start(); // 开始刷新
						getDetail();
					}
				});
				break;
			case 2:// 揽收成功
				Constant.JUDGE_WHICH = 0;
				bean.setStatus("8");
				FragmentMain.beanMy = bean;
				Utils.toastShow(ctx, "揽收成功");
				finish();
				break;
			case 3:
				Utils.toastShow(ctx, str);
				break;
			// Sent by the location poll when no fix arrives within 5 s. Confirming restarts the
			// same location request and poll that handoverWaybill uses.
			case 4:// 弹出框提示开启GPS
				final TAlertDialog dlg = new TAlertDialog(ctx,
						R.layout.alert_dialog_confirm_send_verifycode, false,
						false);
				dlg.setListener(new HandleViewEvent() {
					@Override
					public void handleView(View view) {
						((TextView) view.findViewById(R.id.tv_dialog_title))
								.setText(ctx.getString(R.string.app_start_no_gps_detail));
						((TextView) view.findViewById(R.id.tv_number))
								.setText(ctx.getString(R.string.app_start_no_gps_detail_msg));
						((Button) view.findViewById(R.id.bt_confirm))
								.setText(ctx.getString(R.string.app_start_no_gps_detail_confirm));
						view.findViewById(R.id.bt_cancle).setOnClickListener(
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										dlg.cancel();
									}
								});
						view.findViewById(R.id.bt_confirm).setOnClickListener(
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										dlg.cancel();
										// Marks the start of the new wait so the poll's 5 s window
										// counts from this press.
										time = System.currentTimeMillis();
										// 获取坐标
										if (XApplication.instance.mLocationClient != null) {
											if (!XApplication.instance.mLocationClient.isStarted()) {
												XApplication.instance.mLocationClient
														.start();
											}
											XApplication.instance.mLocationClient
													.requestLocation();
										}
										// Zeroed so an older fix is not reused; the poll accepts
										// only values above 1.
										Constant.lat = 0;
										Constant.lon = 0;
										// 结合获取坐标
										initTimer();
										// 启动loading
										dialog = Utils
												.createLoadingDialog(
														ctx,
														ctx
																.getString(R.string.wait),
														R.drawable.refresh,
														false);
										dialog.show();
									}
								});
					}
				});
				dlg.show();
				break;
			case 789:
				// Cycles the three dot images; for example index 2 shows 02, 3 shows 03 and 4
				// shows 01.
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
	 * Start time in milliseconds of the current wait for a location; 0 means no wait, and the poll
	 * does nothing while it is 0.
	 */
	private long time = 0;
	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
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
				String str = bean.getShopTel();
				// Dash handling: "010-12345678" has a 3-character head, so it dials "01012345678".
				// "12345678-123" dials only "12345678". "0755-1234-56" joins the first two parts
				// into "07551234". A number without a dash is dialed unchanged.
				String[] strs = str.split("-");
				if (strs.length != 1) {
					if (strs.length == 2) {
						if (strs[0].length() == 3 || strs[0].length() == 4) {
							str = strs[0] + strs[1];
						} else {
							str = strs[0];
						}
					} else if (strs.length == 3) {
						str = strs[0] + strs[1];
					}
				}
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + str));
				startActivity(intent);
			}
			break;
		case R.id.tv_to_consignee:
			if (bean != null) {
				startActivity(new Intent(ctx, WaybillDetailMapActivity.class)
						.putExtra("name", "买家")
						.putExtra("add", bean.getConsigneeAddress())
						.putExtra("lat", bean.getConsigneeLat())
						.putExtra("lon", bean.getConsigneeLon()));
			}
			break;
		// Opens address input only when neither buyer coordinate exists; the reply is handled in
		// onActivityResult.
		case R.id.tv_consignee_address:
			// 买家经纬度不存在,调取输入地址界面
			if (!(Utils.isLatLonExist(bean
					.getConsigneeLat()) || Utils.isLatLonExist(bean
					.getConsigneeLon()))) {
				startActivityForResult(
						new Intent(ctx, InputAddressActivity.class).putExtra(
								Constant.WAYBILL_KEY, waybillId), REQUESTCODE);
			}
			break;
		case R.id.iv_consignee_tel:
			if (bean != null) {
				String str = bean.getConsigneeTel();
				String[] strs = str.split("-");
				if (strs.length != 1) {
					if (strs.length == 2) {
						if (strs[0].length() == 3 || strs[0].length() == 4) {
							str = strs[0] + strs[1];
						} else {
							str = strs[0];
						}
					} else if (strs.length == 3) {
						str = strs[0] + strs[1];
					}
				}
				intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + str));
				startActivity(intent);
			}
			break;
		case R.id.tv_receive_problem:
			// Passes the current address, phone and name so the input page can start from them.
			startActivityForResult(new Intent(ctx, InputAddressActivity.class)
					.putExtra(Constant.WAYBILL_KEY, waybillId)
					.putExtra("ADD", bean.getConsigneeAddress())
					.putExtra("TEL", bean.getConsigneeTel())
					.putExtra("NAME", bean.getConsigneeName()),REQUESTCODE);
			break;
		case R.id.bt_detail:// 揽收
			// A pickup needs at least one buyer coordinate; otherwise a toast asks for the buyer's
			// details first.
			if (Utils.isLatLonExist(bean.getConsigneeLat())
					|| Utils.isLatLonExist(bean.getConsigneeLon())) {
				final TAlertDialog dlg1 = new TAlertDialog(ctx,
						R.layout.alert_dialog_confirm_send_verifycode, false,false);
				dlg1.setListener(new HandleViewEvent() {
					@Override
					public void handleView(View view) {
						((TextView) view.findViewById(R.id.tv_dialog_title))
								.setText(ctx.getString(R.string.detail_lanshou_title));
						((TextView) view.findViewById(R.id.tv_number))
								.setText(ctx.getString(R.string.detail_lanshou_msg));
						view.findViewById(R.id.bt_cancle).setOnClickListener(
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										dlg1.cancel();
									}
								});
						view.findViewById(R.id.bt_confirm).setOnClickListener(
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										dlg1.cancel();
										handoverWaybill();
									}
								});
					}
				});
				dlg1.show();
			} else {
				Utils.toastShow(ctx, "揽收前，请先输入买家信息");
			}
			break;
		}
	}
	/**
	 * 初始化timer
	 */
	private void initTimer() {
		// Ticks start after 10 ms and repeat every 100 ms. A fix by about 1.2 s triggers
		// doHandover; no fix by 5000 ms posts message 4.
		locationTimer = new Timer(true);
		locationTask = new TimerTask() {
			@Override
			public void run() {
				if (time != 0) {
					if (System.currentTimeMillis() - time <= 5000) {
						// Values of 1 or less count as no fix yet; Constant.lat/lon are filled
						// outside this class.
						if (Constant.lat <= 1 || Constant.lon <= 1) {
							// 获取经纬度失败，继续尝试
							Utils.println("-------------------------极速揽收获取经纬度失败，继续尝试---------------------");
						} else {
							// 获取经纬度成功
							Utils.println("-------------------------极速揽收获取经纬度成功---------------------");
							// time is reset and both timer fields are cancelled before doHandover,
							// so later ticks cannot send a second request. doHandover is called
							// from the timer thread.
							time = 0;
							if (locationTimer != null) {
								locationTimer.cancel();
								locationTimer = null;
							}
							if (locationTask != null) {
								locationTask.cancel();
								locationTask = null;
							}
							doHandover();
						}
					} else {
						Utils.println("-------------------------极速揽收获取经纬度失败，弹窗---------------------");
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
					}
				}
			}
		};
		locationTimer.schedule(locationTask, 10, 100);
	}

	/**
	 * 真正发送请求
	 */
	private void doHandover() {
		// Seconds since the epoch. The same visitTime is used to build the key and resultKey and
		// to parse the response.
		final long visitTime = System.currentTimeMillis() / 1000;
		final String resultKey = Utils
				.getResultKey("123", visitTime, ctx);
		String key = Utils.getKey("123", visitTime,
				ctx);
		// Adds the waybill and the courier coordinates taken from the poll to the signed base URL.
		String url = Utils.getMainUrl(key, "123", visitTime,
				"/phone/psy/handoverWaybillJsonPhone.htm", ctx)
				+ "&waybillId="
				+ waybillId
				+ "&courierLongitude="
				+ Constant.lon
				+ "&courierLatitude=" + Constant.lat;
		Utils.println(TAG + url);
		new HttpGetData().setCallBack(ctx, new CallBack() {
			@Override
			public void handlerData(String s) {
				if (s == null) {
					// 没有响应
					handler.sendEmptyMessage(3);
				} else {
					Utils.println(TAG + "——RESPONSE——" + s);
					Map<String, String> backMsg = Utils
							.parseResponseResult(ctx, s, "123",
									visitTime, resultKey,
									new NetWorkListener() {
										@Override
										public void needReDo() {
											// When the parser asks for a retry, the whole request
											// is rebuilt with a fresh visitTime.
											doHandover();
										}
									});
					Message msg = handler.obtainMessage();
					if (!TextUtils.isEmpty(backMsg.get("BACKMESSAGE"))) {
						msg.obj = backMsg.get("BACKMESSAGE");
					}
					String result = backMsg.get("BACKFLAG");
					// BACKFLAG "1" leads to message 2, which closes the page. Any other flag leads
					// to message 3 with the server's message.
					if (result.equals("1")) {
						Utils.println(TAG + "------------success--------------");
						msg.what = 2;
						handler.sendMessage(msg);
					} else {
						// 失败
						msg.what = 3;
						handler.sendMessage(msg);
					}
				}
			}
		}, url);
	}

	/**
	 * 去揽收
	 */
	private void handoverWaybill() {
		// Continues only when Utils.showNoNetTips returns true. The poll is started before time is
		// set, so its early ticks see 0 and do nothing.
		if (Utils.showNoNetTips(ctx)) {
			Constant.lat = 0;
			Constant.lon = 0;
			initTimer();
			dialog = Utils
					.createLoadingDialog(ctx, ctx.getString(R.string.wait),R.drawable.refresh, false);
			dialog.show();
			// 获取坐标
			if (XApplication.instance.mLocationClient != null) {
				if (!XApplication.instance.mLocationClient.isStarted()) {
					XApplication.instance.mLocationClient.start();
				}
				XApplication.instance.mLocationClient.requestLocation();
			}
			time = System.currentTimeMillis();
		}
	}

	/**
	 * 获取运单详情
	 */
	private void getDetail() {
		// Runs only when Utils.showNoNetTips returns true; otherwise no message is posted and the
		// loading view stays.
		if (Utils.showNoNetTips(ctx)) {
			final long visitTime = System.currentTimeMillis() / 1000;
			final String resultKey = Utils
					.getResultKey("123", visitTime, ctx);
			String key = Utils.getKey("123", visitTime,
					ctx);
			String url = Utils.getMainUrl(key, "123", visitTime,
					"/phone/psy/toHandoverWaybillDetailJsonPhone.htm", ctx)
					+ "&waybillId=" + waybillId;
			Utils.println(TAG + url);
			new HttpGetData().setCallBack(ctx, new CallBack() {
				@Override
				public void handlerData(String s) {
					if (s == null) {
						handler.sendEmptyMessage(1);
					} else {
						Utils.println(TAG + "——RESPONSE——" + s);
						Map<String, String> backMsg = Utils
								.parseResponseResult(ctx, s, "123",
										visitTime, resultKey,
										new NetWorkListener() {
											@Override
											public void needReDo() {
												getDetail();
											}
										});
						String result = backMsg.get("BACKFLAG");
						if (result.equals("1")) {
							Message msg = handler.obtainMessage();
							msg.what = 0;
							if (!TextUtils.isEmpty(backMsg.get("BACKMESSAGE"))) {
								msg.obj = backMsg.get("BACKMESSAGE");
							}
							Utils.println(TAG + "------------success--------------");
							try {
								// An empty body or "{}" leaves bean as it was: null on first load,
								// which case 0 turns into a toast and a close.
								JSONObject jBody = new JSONObject(backMsg.get("BACKBODY"));
								if (!(TextUtils.isEmpty(jBody.toString()) || jBody.toString().equals("{}"))) {
									bean = new WaybillBean();
									bean.setWayBillId(waybillId);
									// Missing fields get defaults: "0" for coordinates and
									// amounts, 2 for the three flags, 0 for canHandover and
									// isAppointment, and "2" for quickType.
									bean.setCanHandover(jBody.isNull("canHandover") ? 0 : Integer.parseInt(jBody.getString("canHandover")));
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
									bean.setWaybillPrice(jBody.isNull("waybillPrice") ? "0": jBody.getString("waybillPrice"));
									bean.setConsigneeTel(jBody.isNull("consigneeTel") ? "" : jBody.getString("consigneeTel"));
									bean.setShopTel(jBody.isNull("consignorClerkTel") ? "" : jBody.getString("consignorClerkTel"));
									bean.setCreateTime(jBody.isNull("createTime") ? "0" : jBody.getString("createTime"));
									bean.setShopFreight(jBody.isNull("shopFreight") ? "" : jBody.getString("shopFreight"));
									bean.setPlatformFreight(jBody.isNull("platformFreight") ? "" : jBody.getString("platformFreight"));
									bean.setShuoming(jBody.isNull("dispatchingMemo") ? "" : jBody.getString("dispatchingMemo"));
									bean.setContent(jBody.isNull("content") ? "" : jBody.getString("content"));
									bean.setQuickType(jBody.isNull("quickType") ? "2" : jBody.getString("quickType"));
									bean.setConsigneeName(jBody.isNull("consigneeNameOnly") ? "" : jBody.getString("consigneeNameOnly")); 
									bean.setYou(jBody.isNull("shopGroupIconUrl") ? "" : jBody.getString("shopGroupIconUrl"));
									bean.setIsAppointment(jBody.isNull("isAppointment") ? 0 : jBody.getInt("isAppointment"));
								}
								// Message 0 is sent only after parsing; a JSONException skips it
								// and only prints the stack trace.
								handler.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// A failed flag leads to case 1, which shows the retry view with any
							// server message.
							Message msg = handler.obtainMessage();
							msg.what = 1;
							if (!TextUtils.isEmpty(backMsg.get("BACKMESSAGE"))) {
								msg.obj = backMsg.get("BACKMESSAGE");
							}
							handler.sendMessage(msg);
						}
					}
				}
			}, url);
		}
	}
}

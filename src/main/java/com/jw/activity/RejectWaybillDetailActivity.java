/*
 * Shows the details of one rejected waybill: shop and consignee data, the rejection reason, the
 * memo and up to two rejection photos. onCreate reads the waybill id from the Intent, initView
 * binds the views and starts a looping loading indicator, and getDetail requests the detail JSON
 * and fills the shared bean field. All results go to the handler: message 0 fills the screen,
 * message 1 offers a tap-to-retry, and message 789 steps the loading dots. Once the bean is
 * filled, taps on the route links, phone numbers and photo thumbnails read from it.
 */
package com.jw.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.jw.bean.WaybillBean;
import com.jw.net.HttpGetData;
import com.jw.peisongyuan.R;
import com.jw.util.Constant;
import com.jw.util.Utils;
import com.jw.widget.PopUpWindow;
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

public class RejectWaybillDetailActivity extends Activity implements
		OnClickListener {

	private Context ctx;
	private String TAG;
	private Timer refreshTimer;
	private TextView tvWaybillId, tvWaybillIncome, tvWaybillIncomeTitle,
			tvCancelReason, tvMark, tvContent;

	private AnimationDrawable loadingAnimation;
	private TextView tvWayToShop, tvCreateTime;
	private TextView tvWayToConsignee;

	private TimerTask refreshTimerTask;
	/**
	 * Tick counter for the loading dots. It starts at 1 and each timer tick adds one before it
	 * posts message 789, so the first tick shows dot image 02.
	 */
	private int index = 1;

	private RoutePlanSearch mSearch = null;
	private TImageView photoView1, photoView2;
	/**
	 * Stays null until a detail response with a non-empty body is parsed. Every click branch that
	 * uses it checks for null first, so taps made before loading ends do nothing.
	 */
	private WaybillBean bean;

	private TImageView lookPhotoView;
	private PopUpWindow popWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waybill_detail);
		XApplication.instance.addActivity(this);
		ctx = this;
		TAG = RejectWaybillDetailActivity.class.getSimpleName() + "---";

		// The id arrives under Constant.WAYBILL_KEY. initView shows it at once, and getDetail adds
		// it to both the detail URL and the photo URLs.
		waybillId = getIntent().getStringExtra(Constant.WAYBILL_KEY);
		initView();
		getDetail();
	}

	/**
	 * Binds the views and sets the header to a back area plus a right-hand button with the reject
	 * label. It starts the frame animation and the dot timer, and it registers the walking-route
	 * listener that later fills tvDistance.
	 */
	@SuppressLint("NewApi")
	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_header_left);
		title = (TextView) findViewById(R.id.tv_header_title);
		btGrab = (Button) findViewById(R.id.bt_header_right);

		btGrab.setVisibility(View.VISIBLE);

		btGrab.setText(R.string.detail_jushou);
		btGrab.setTextColor(ctx.getResources().getColor(R.color.map));
		btGrab.setBackgroundResource(R.drawable.orders_prompt_js);

		ivBack.setImageResource(R.drawable.go_back_select);
		title.setText(ctx.getString(R.string.waybill_detail_reject));

		((View) ivBack.getParent()).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tvContent = (TextView) findViewById(R.id.tv_consignee_content);
		tvCancelReason = (TextView) findViewById(R.id.tv_reject_reason);
		tvMark = (TextView) findViewById(R.id.tv_reject_mark);
		photoView1 = (TImageView) findViewById(R.id.iv1);
		photoView2 = (TImageView) findViewById(R.id.iv2);
		photoView1.setOnClickListener(this);
		photoView2.setOnClickListener(this);
		tvWayToConsignee = (TextView) findViewById(R.id.tv_to_consignee);
		tvWayToShop = (TextView) findViewById(R.id.tv_to_shop);
		tvCreateTime = (TextView) findViewById(R.id.tv_create_time);
		tvWaybillId = (TextView) findViewById(R.id.tv_waybill_id);
		tvWaybillIncome = (TextView) findViewById(R.id.tv_waybill_income);
		tvWaybillIncomeTitle = (TextView) findViewById(R.id.tv_income_title);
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

		loadingAnimation = (AnimationDrawable) mLoading.getDrawable();
		// The animation starts in a posted Runnable, so it runs after the view is attached rather
		// than inside onCreate.
		mLoading.post(new Runnable() {
			@Override
			public void run() {
				loadingAnimation.start();
			}
		});

		mLlLoading = (LinearLayout) findViewById(R.id.ll_loading);
		loginLayout = (LinearLayout) findViewById(R.id.ll_logining);

		mPoint = (ImageView) findViewById(R.id.iv_point);
		// A daemon timer, so it does not keep the process alive. Handler messages 0 and 1 cancel
		// it and set it to null.
		refreshTimer = new Timer(true);
		refreshTimerTask = new TimerTask() {

			@Override
			public void run() {
				index++;
				handler.sendEmptyMessage(789);

			}
		};
		// The first tick comes after 500 ms and then one every 500 ms. Each tick runs on the timer
		// thread, so it only bumps index and posts 789 for the handler to draw.
		refreshTimer.schedule(refreshTimerTask, 500, 500);

		((View) findViewById(R.id.bt_detail).getParent())
				.setVisibility(View.GONE);

		// Shows the raw id from the Intent as a placeholder. On success, message 0 replaces it
		// with the waybill code.
		tvWaybillId.setText(waybillId);

		ivShopTel.setOnClickListener(this);
		ivConsigneeTel.setOnClickListener(this);
		tvWayToShop.setOnClickListener(this);
		tvWayToConsignee.setOnClickListener(this);

		// The search object is created here but only queried from message 0, through
		// Utils.calculateDistanceByWalk. Its walking results arrive at the listener below.
		mSearch = RoutePlanSearch.newInstance();

		mSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
			public void onGetWalkingRouteResult(WalkingRouteResult result) {
				// On a null or failed result the distance label shows the failure text. A null
				// result returns early because the error checks below would dereference it.
				if (result == null
						|| result.error != SearchResult.ERRORNO.NO_ERROR) {
					tvDistance.setText(ctx.getString(R.string.km_failure));
					tvDistance.setVisibility(View.VISIBLE);
					if (result == null) {
						return;
					}
				}
				if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
					result.getSuggestAddrInfo();
				} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					// Takes the first route line's distance in metres and converts it to
					// kilometres, rounded half-up to one decimal. For example, 5250 m becomes 5.25
					// and then "5.3".
					final String distance = new BigDecimal(
							Double.parseDouble(new StringBuilder(String
									.valueOf(result.getRouteLines().get(0)
											.getDistance())).toString())
									/ 1000).setScale(1, BigDecimal.ROUND_HALF_UP)
							.toString();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							tvDistance.setText(new StringBuilder(
									String.valueOf(ctx
											.getString(R.string.km_about)))
									.append(distance)
									.append(ctx.getString(R.string.km))
									.toString());
							tvDistance.setVisibility(View.VISIBLE);
							// Distances of 5 km or more get the out-of-range colour and a warning
							// icon on the left, with 10 px padding. For example, "5.3" triggers it
							// and "4.8" does not.
							if (Float.parseFloat(distance) >= 5) {
								tvDistance.setTextColor(ctx.getResources()
										.getColor(R.color.distance_outof_range));
								tvDistance
										.setCompoundDrawablesWithIntrinsicBounds(
												R.drawable.warning_out_of_range,
												0, 0, 0);
								tvDistance.setCompoundDrawablePadding(10);
							}
						}
					});
				}
			}

			// Only walking routes are requested, so the transit and driving callbacks are left
			// empty.
			public void onGetTransitRouteResult(TransitRouteResult result) {

			}

			public void onGetDrivingRouteResult(DrivingRouteResult result) {

			}
		});

	}

	/**
	 * Dispatches taps on the map links, phone numbers and photo thumbnails. The map and phone
	 * branches read from bean, and the photo branches build their URL from waybillId.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_to_shop:
			if (bean != null) {
				// Opens the map screen with the shop's name, address and coordinates as string
				// extras. Missing coordinates were stored as "0" during parsing.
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
				// keep area code and number, drop any extension
				String[] str = tel.split("-");
				// Worked cases: "010-12345678" becomes "01012345678", "12345678-601" keeps only
				// "12345678" because the first part is not 3 or 4 characters long, and
				// "010-1234567-89" becomes "0101234567". A value with no dash is dialled
				// unchanged.
				if (str.length == 1) {
				} else if (str.length == 2) {
					if (str[0].length() == 3 || str[0].length() == 4) {
						tel = str[0] + str[1];
					} else {
						tel = str[0];
					}
				} else if (str.length == 3) {
					tel = str[0] + str[1];
				}
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call itself.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ tel)));
			}
			break;
		case R.id.tv_to_consignee:
			if (bean != null) {
				// Same map screen as the shop link, but with a fixed label as the name and the
				// consignee's address and coordinates.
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
				// Uses the same dash rules as the shop number above.
				String[] str = tel.split("-");
				if (str.length == 1) {
				} else if (str.length == 2) {
					if (str[0].length() == 3 || str[0].length() == 4) {
						tel = str[0] + str[1];
					} else {
						tel = str[0];
					}
				} else if (str.length == 3) {
					tel = str[0] + str[1];
				}
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ tel)));
			}
			break;
		case R.id.iv1:
			lookPhoto(1);
			break;
		case R.id.iv2:
			lookPhoto(2);
			break;
		}
	}

	/**
	 * Builds a fresh popup each time a thumbnail is tapped, loads the full photo for index 1 or 2
	 * into it, and shows it at the bottom, anchored to the tapped thumbnail.
	 */
	private void lookPhoto(int flag) {
		View viewShoot = LayoutInflater.from(ctx).inflate(
				R.layout.popwindow_look_pic, null);
		popWindow = new PopUpWindow(viewShoot);
		popWindow.setAnimationStyle(R.style.AnimationLookPicPopUpWindow);
		lookPhotoView = (TImageView) viewShoot.findViewById(R.id.iv);

		getWindowManager().getDefaultDisplay().getHeight();
		int w = getWindowManager().getDefaultDisplay().getWidth();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lookPhotoView
				.getLayoutParams();

		// The photo width is the screen width less 40 px, and its height is three fifths of that.
		// On a 1080 px screen this gives 1040 × 624.
		lp.width = w - 40;

		View tempView = null;

		// The server numbers photos from 1, so "1" or "2" is appended to this prefix to match the
		// thumbnail tapped.
		String url = "http://api.example:8081/phone/psy/downloadRejectedPhoto.htm?waybillId="
				+ waybillId + "&index=";
		switch (flag) {
		case 1:
			tempView = photoView1;
			lookPhotoView
					.setImageUrl(url + "1");
			lp.height = lp.width * 3 / 5;
			lookPhotoView.setLayoutParams(lp);
			lookPhotoView.invalidate();
			break;
		case 2:
			tempView = photoView2;
			lookPhotoView
					.setImageUrl(url + "2");
			lp.height = lp.width * 3 / 5;
			lookPhotoView.setLayoutParams(lp);
			lookPhotoView.invalidate();
			break;
		}

		// The input method is hidden using the tapped thumbnail, then a 100 ms pause runs on the
		// calling thread before the popup opens.
		Utils.hideInputMethod(ctx, tempView);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// SHOW_AT_LOCATION with Gravity.BOTTOM and zero offsets places the popup at the bottom,
		// using the thumbnail as the parent view.
		popWindow.showPopupWindow(tempView, Gravity.BOTTOM, 0, 0,
				PopUpWindow.ShowType.SHOW_AT_LOCATION);

	}

	private ImageView mPoint, mLoading;

	private String waybillId;

	private TextView tvLoading;

	private LinearLayout mLLDetail;

	private LinearLayout loginLayout;

	private ImageView ivLogo;
	private TImageView ivYou;

	public TextView tvTitle;

	private TextView tvDistance;

	private TextView tvShopAdd;

	private TextView tvConsigneeAdd;
	private TextView ivShopTel, ivConsigneeTel, title, tvPrice;

	private TextView tvTime;

	private ImageView ivBack;

	private LinearLayout mLlLoading;

	private Button btGrab;

	/**
	 * Runs only when Utils.showNoNetTips reports a network. It signs the request with a key from
	 * the current time in seconds, then passes the parsed result to the handler as message 0 on
	 * success or message 1 on failure.
	 */
	private void getDetail() {
		if (Utils.showNoNetTips(ctx)) {

			final long visitTime = System.currentTimeMillis() / 1000;
			final String sourseKey = "123";
			// The same sourseKey and visitTime are given to parseResponseResult together with
			// resultKey, so the response is checked with the values used to build this request.
			final String resultKey = Utils.getResultKey(sourseKey, visitTime,
					ctx);
			String key = Utils.getKey(sourseKey, visitTime, ctx);
			String url = Utils.getMainUrl(key, sourseKey, visitTime,
					"/phone/psy/toDealWaybillDetailJsonPhone.htm", ctx)
					+ "&waybillId="
					+ waybillId;
			
			Utils.println(TAG + url);

			new HttpGetData().setCallBack(ctx, new HttpGetData.CallBack() {

				@Override
				public void handlerData(String result) {
					// A null body from HttpGetData counts as a failure. Message 1 carries no obj,
					// so the handler shows the default time-out text.
					if (result == null) {
						handler.sendEmptyMessage(1);
					} else {
						Utils.println(TAG + "——RESPONSE——" + result);
						Map<String, String> backMsg = Utils
								.parseResponseResult(ctx, result, sourseKey,
										visitTime, resultKey,
										new Utils.NetWorkListener() {

											@Override
											public void needReDo() {
												// When parseResponseResult asks for a redo, the
												// whole request is rebuilt with a new visitTime and
												// sent again.
												getDetail();
											}
										});

						// BACKFLAG "1" means success. Any BACKMESSAGE goes along as msg.obj, and
						// the handler shows it in place of the default text.
						if (backMsg.get("BACKFLAG").equals("1")) {
							Message msg = handler.obtainMessage();
							msg.what = 0;
							if (!TextUtils
									.isEmpty(backMsg.get("BACKMESSAGE"))) {
								msg.obj = backMsg.get("BACKMESSAGE");
							}
							Utils.println(TAG
									+ "------------success--------------");
							try {
								JSONObject jBody = new JSONObject(backMsg
										.get("BACKBODY"));
								// An empty JSON body leaves bean null. Message 0 is still sent,
								// and the handler then shows a toast and closes the screen.
								if (!TextUtils.isEmpty(jBody.toString())
										&& !jBody.toString().equals("{}")) {
									// Each missing field gets a default the handler can parse: "0"
									// for numbers and coordinates, "" for text, and 2 for the
									// three flag fields.
									bean = new WaybillBean();
									bean.setWayBillId(waybillId);
									bean.setKilledReasonId(jBody
											.isNull("killedReasonId") ? ""
											: jBody.getString("killedReasonId"));
									bean.setConsigneeAddress(jBody
											.isNull("consigneeAddress") ? ""
											: jBody.getString("consigneeAddress"));
									bean.setRejectPhoto(jBody
											.isNull("rejectedPhoto") ? ""
											: jBody.getString("rejectedPhoto"));
									// The flags arrive as strings and are parsed with
									// Integer.parseInt. A non-numeric value throws
									// NumberFormatException, which the JSONException catch does
									// not handle.
									bean.setIsCod(jBody.isNull("isCod") ? 2
											: Integer.parseInt(jBody
													.getString("isCod")));
									bean.setIsGenerationOfOperating(jBody
											.isNull("isGenerationOfOperating") ? 2
											: Integer
													.parseInt(jBody
															.getString("isGenerationOfOperating")));
									bean.setIsPaidAdvance(jBody
											.isNull("isPaidAdvance") ? 2 : Integer
											.parseInt(jBody
													.getString("isPaidAdvance")));
									bean.setNeedTimeRange(jBody
											.isNull("needTimeRange") ? ""
											: jBody.getString("needTimeRange"));
									bean.setShopAdd(jBody
											.isNull("shopAddress") ? ""
											: jBody.getString("shopAddress"));

									bean.setFreight(jBody.isNull("freight") ? "0"
											: jBody.getString("freight"));

									bean.setShopLogo(jBody
											.isNull("brandIdUrl") ? ""
											: jBody.getString("brandIdUrl"));

									bean.setShopName(jBody.isNull("shopName") ? ""
											: jBody.getString("shopName"));

									bean.setWayBillCode(jBody
											.isNull("waybillCode") ? ""
											: jBody.getString("waybillCode"));

									bean.setWaybillPrice(jBody
											.isNull("waybillPrice") ? "0"
											: jBody.getString("waybillPrice"));

									bean.setConsigneeTel(jBody
											.isNull("consigneeTel") ? ""
											: jBody.getString("consigneeTel"));

									bean.setShopTel(jBody
											.isNull("consignorClerkTel") ? ""
											: jBody.getString("consignorClerkTel"));
									bean.setMark(jBody.isNull("killedMemo") ? ""
											: jBody.getString("killedMemo"));

									bean.setCreateTime(jBody
											.isNull("createTime") ? "0"
											: jBody.getString("createTime"));

									bean.setShopLon(jBody
											.isNull("shopLongitude") ? "0"
											: jBody.getString("shopLongitude"));

									bean.setShopLat(jBody
											.isNull("shopLatitude") ? "0"
											: jBody.getString("shopLatitude"));

									bean.setConsigneeLat(jBody
											.isNull("consigneeLatitude") ? "0"
											: jBody.getString("consigneeLatitude"));

									bean.setConsigneeLon(jBody
											.isNull("consigneeLongitude") ? "0"
											: jBody.getString("consigneeLongitude"));

									bean.setContent(jBody
											.isNull("content") ? ""
											: jBody.getString("content"));
									bean.setQuickType(jBody
											.isNull("quickType") ? "2"
											: jBody.getString("quickType"));
									bean.setYou(jBody
											.isNull("shopGroupIconUrl") ? ""
											: jBody.getString("shopGroupIconUrl"));
									bean.setIsAppointment(jBody
											.isNull("isAppointment") ? 0
											: jBody.getInt("isAppointment"));
								}
								// Sent after parsing whether or not the body was empty. The
								// handler tells the two cases apart by whether bean is null.
								handler.sendMessage(msg);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 1;
							if (!TextUtils
									.isEmpty(backMsg.get("BACKMESSAGE"))) {
								msg.obj = backMsg.get("BACKMESSAGE");
							}
							handler.sendMessage(msg);
						}
					}
				}
			}, url);
		}
	}

	/**
	 * Created on the main thread, so messages posted from the timer, the HTTP callback and the
	 * click listeners are handled on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The time-out text is the default for both toasts and is replaced by msg.obj when the
			// server sent a message.
			String str = ctx.getString(R.string.request_time_out);
			if (msg.obj != null) {
				str = msg.obj.toString();
			}
			switch (msg.what) {
			case 0:
				loadingAnimation.stop();
				mLoading.setVisibility(View.INVISIBLE);
				mLLDetail.setVisibility(View.VISIBLE);
				loginLayout.setVisibility(View.INVISIBLE);

				// Loading has finished, so the dot timer and its task are cancelled and set to
				// null. A later tap to retry can then create new ones.
				if (refreshTimer != null) {
					refreshTimer.cancel();
					refreshTimer = null;
				}
				if (refreshTimerTask != null) {
					refreshTimerTask.cancel();
					refreshTimerTask = null;
				}
				// The toast stays up while finish runs 3000 ms later. Only run() of the posted
				// Thread object is used; the thread itself is never started.
				if (bean == null) {
					Toast.makeText(ctx, str, Toast.LENGTH_LONG).show();
					handler.postDelayed(new Thread() {
						@Override
						public void run() {
							super.run();
							finish();
						}
					}, 3000);
				} else {
					tvWaybillId.setText(bean.getWayBillCode());
					// Freight is stored in fen. For example, "1250" divided by 100 shows as "12.5"
					// plus the yuan label.
					if (!TextUtils.isEmpty(bean.getFreight()))
						tvWaybillIncome.setText(new StringBuilder(String
								.valueOf(Double.parseDouble(bean.getFreight())
										/ 100)).append(ctx.getString(R.string.yuan))
								.toString());
					tvTitle.setText(bean.getShopName());
					tvShopAdd.setText(bean.getShopAdd());
					// The price is also in fen but is rounded half-up to two decimals. For
					// example, "1999" shows as "19.99".
					tvPrice.setText(new BigDecimal(Double.parseDouble(bean.getWaybillPrice()) / 100).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + ctx.getString(R.string.yuan));
					tvConsigneeAdd.setText(bean.getConsigneeAddress());
					tvTime.setText(bean.getNeedTimeRange());

					// killedReasonId is 1-based, so "2" picks the second entry of refuse_reason.
					// An empty id leaves the label as it is in the layout.
					if (!TextUtils.isEmpty(bean.getKilledReasonId())) {
						tvCancelReason.setText(ctx.getResources()
								.getStringArray(R.array.refuse_reason)[Integer
								.parseInt(bean.getKilledReasonId()) - 1]);
					}

					tvMark.setText(bean.getMark());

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
					// createTime is in seconds, so it is multiplied by 1000 for Date. The parse
					// default of "0" shows the epoch in local time.
					d.setTime(Long.parseLong(bean.getCreateTime()) * 1000);
					tvCreateTime.setText(new StringBuilder(String
							.valueOf(ctx.getString(R.string.waybill_create_time)))
							.append(new SimpleDateFormat("MM月dd日 HH:mm")
									.format(d)).toString());

					// A route link is shown when either coordinate of that end is present. The
					// walking-distance call below needs both consignee coordinates.
					tvWayToConsignee
							.setVisibility(Utils.isLatLonExist(bean
									.getConsigneeLat())
									|| Utils.isLatLonExist(bean
											.getConsigneeLon()) ? View.VISIBLE
									: View.GONE);
					tvWayToShop
							.setVisibility(Utils.isLatLonExist(bean
									.getShopLat())
									|| Utils.isLatLonExist(bean.getShopLon()) ? View.VISIBLE
									: View.GONE);

					findViewById(R.id.ll_waybill_detail_refuse_receive)
							.setVisibility(View.VISIBLE);
					
					String url = "http://api.example:8081/phone/psy/downloadRejectedPhoto.htm?waybillId=" + waybillId + "&index=";
					// rejectPhoto holds the photo count: "1" loads the first thumbnail and "2"
					// loads both. "0" or an empty value hides the photo row further down.
					if (bean.getRejectPhoto().equals("1")) {
						photoView1.setImageUrl(new StringBuilder(String
								.valueOf(url)).append("1").toString());
					} else if (bean.getRejectPhoto().equals("2")) {
						photoView1.setImageUrl(new StringBuilder(String
								.valueOf(url)).append("1").toString());
						photoView2.setImageUrl(new StringBuilder(String
								.valueOf(url)).append("2").toString());
					}

					if (TextUtils.isEmpty(bean.getMark())) {
						findViewById(R.id.ll_reject_mark).setVisibility(
								View.GONE);
					}
					if (TextUtils.isEmpty(bean.getRejectPhoto())) {
						findViewById(R.id.ll_reject_photo).setVisibility(
								View.GONE);
					} else {
						if (bean.getRejectPhoto().equals("0")) {
							findViewById(R.id.ll_reject_photo).setVisibility(
									View.GONE);
						}
					}

					if (!TextUtils.isEmpty(bean.getContent())) {
						tvContent.setText(bean.getContent());
						findViewById(R.id.ll_consignee_content).setVisibility(
								View.VISIBLE);
					}

					// The walk starts from the shop coordinates, which may be the "0" default, and
					// ends at the consignee. The result arrives at the route listener set up in
					// initView.
					if (Utils.isLatLonExist(bean.getConsigneeLat())
							&& Utils.isLatLonExist(bean.getConsigneeLon())) {
						Utils.calculateDistanceByWalk(mSearch,
								Double.parseDouble(bean.getShopLat()),
								Double.parseDouble(bean.getShopLon()),
								Double.parseDouble(bean.getConsigneeLat()),
								Double.parseDouble(bean.getConsigneeLon()),
								null);
					}
					if (!TextUtils.isEmpty(bean.getYou())) {
						ivYou.setImageUrl(bean.getYou(),
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										ImageView imageView = (ImageView) view;
										if (loadedImage != null) {
											// Constant.displayedImages is shared across the app,
											// so the 500 ms fade-in plays only the first time a
											// given URI is shown. Later loads display the image
											// directly.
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
											// Clearing the title padding happens only when the
											// icon loaded. A failed load hides the icon and keeps
											// the padding.
											tvTitle.setPadding(0, 0, 0, 0);
										} else {
											imageView.setVisibility(View.GONE);
										}
									}
								});
					}
				}
				break;
			// Failure: stops the dots and animation and swaps in a watermark image with the
			// load-again text. The loading area then becomes a button to try again.
			case 1:
				if (refreshTimer != null) {
					refreshTimer.cancel();
					refreshTimer = null;
				}
				if (refreshTimerTask != null) {
					refreshTimerTask.cancel();
					refreshTimerTask = null;
				}
				loadingAnimation.stop();
				mPoint.setVisibility(View.INVISIBLE);
				tvLoading.setText(getString(R.string.load_again));
				mLoading.setImageResource(R.drawable.logo_watermark_home);
				mLlLoading.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mPoint.setVisibility(View.VISIBLE);
						tvLoading.setText(getString(R.string.loading));
						// Repeats the startup sequence: a new daemon timer with ticks every 500
						// ms, the frame animation restored and started again, then a new request.
						refreshTimer = new Timer(true);
						refreshTimerTask = new TimerTask() {

							@Override
							public void run() {
								index++;
								handler.sendEmptyMessage(789);

							}
						};
						refreshTimer.schedule(refreshTimerTask, 500, 500);
						mLoading.setImageResource(R.anim.frame);
						loadingAnimation = (AnimationDrawable) mLoading.getDrawable();
						loadingAnimation.start();
						getDetail();
					}
				});
				break;
			case 789:
				// cycle the three loading dots
				switch (index % 3) {
				// index % 3 maps 1 to dot 01, 2 to 02 and 0 to 03. Since each tick increments
				// index, the images go 02, 03, 01 and repeat.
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
		};
	};
}

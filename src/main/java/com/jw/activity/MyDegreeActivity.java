/*
 * Shows the courier's rank screen, with two tiered progress bars: one for monthly completed
 * waybills and one for monthly served shops. getMyDegree builds a signed request and hands a
 * callback to HttpGetData. The callback parses the reply, updates global Constant fields and a
 * saved profile, fills pb and the threshold strings, then posts message 1 (success) or 0 (failure)
 * to the handler. On message 1 the handler calls setInfo, which needs those fields already filled.
 * setInfo places the progress labels through calculatePosition, which depends on viewWidth being
 * measured by the one-shot layout listener registered in initView.
 */
package com.jw.activity;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jw.bean.PersonalInfoBean;
import com.jw.bean.SavedPersonalInfo;
import com.jw.net.HttpGetData;
import com.jw.peisongyuan.R;
import com.jw.progressview.ProgressBottomView;
import com.jw.progressview.ProgressTopView;
import com.jw.util.Constant;
import com.jw.util.LogUtil;
import com.jw.util.Utils;
import com.jw.widget.TImageView;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDegreeActivity extends Activity {
	private ImageView mBack;
	private TextView mTitle;
	private PersonalInfoBean pb;
	private String backJYD;
	private String backDegree;
	private Context mContext;
	private LinearLayout llJYD;
	private LinearLayout llBLDS;
	private ProgressTopView ptvjf;
	private ProgressTopView ptvjyd;
	private ProgressBottomView pbvjf;
	private ProgressBottomView pbvjyd;
	private TImageView tiv;
	private TextView tvDegreeName;
	private TextView tvBeilv;
	private TextView tvDanshu;
	private TextView tvDanshu2;
	private TextView tvTequan;
	private TextView tvImprove;
	private TextView tvJFTitle;
	private TextView tvJFPro;
	private TextView tvJYDTitle;
	private TextView tvJYDPro;
	private LinearLayout mLoading, ll;
	private TextView mReload;
	private TextView tvdegree1;
	private TextView tvdegree2;
	private TextView tvdegree3;
	private TextView tvdegree4;
	private TextView tvdegree5;
	private TextView tvpro1;
	private TextView tvpro2;
	private TextView tvpro3;
	private TextView tvpro4;
	private TextView tvpro5;
	private TextView tvdegree11;
	private TextView tvdegree22;
	private TextView tvdegree33;
	private TextView tvdegree44;
	private TextView tvdegree55;
	private TextView tvpro11;
	private TextView tvpro22;
	private TextView tvpro33;
	private TextView tvpro44;
	private TextView tvpro55;
	private String resultKey,cmdCode;
	private long visitTime;
	private boolean isShowServeredShops = false; // 是否显示已服务商铺
	private boolean isShowPayTimes = false; // 是否显示倍率

	/**
	 * Holds six entries: five thresholds read from the server plus a sixth end point that setInfo
	 * extrapolates, so calculatePosition has a bound for its last segment.
	 */
	private int[] positionsJFYD = new int[6]; // 经验豆的标准
	private int[] degreeJFYD = new int[5]; // 经验豆的等级
	private int[] positionsJIFEN = new int[6]; // 积分的标准
	private int[] degreeJIFEN = new int[5]; // 积分的等级
	private TextView tvjf;
	private TextView tvjyd;
	/**
	 * Width in pixels of tvjf's parent, set once after the first layout pass; while it is still 0,
	 * calculatePosition returns 0 for every count.
	 */
	private int viewWidth;
	/**
	 * Counts parsed from pb in setInfo; the JFYD value is the served-shops bar and the JIFEN value
	 * is the completed-waybills bar.
	 */
	private int currentProgressJFYD;
	private int currentProgressJIFEN;
	private static final long ANIM_TIME = 1000;
	/**
	 * Created on the activity's thread, so setInfo and all view changes run there no matter where
	 * the network callback fires; what 0 means failure and what 1 means data ready.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String handlerMsg = "";
			// On failure, obj carries the server's BACKMESSAGE when getMyDegree attached one.
			if (msg.obj != null) {
				handlerMsg = msg.obj.toString();
			}
			switch (msg.what) {
			case 0:
				mLoading.setVisibility(View.GONE);
				mReload.setVisibility(View.VISIBLE);
				// The listener is replaced on every failure; tapping it swaps back to the loading
				// view and repeats the whole request.
				mReload.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mLoading.setVisibility(View.VISIBLE);
						mReload.setVisibility(View.GONE);
						getMyDegree();
					}
				});
				// Empty messages from a null response or a JSONException fall back to the timeout
				// text.
				if (TextUtils.isEmpty(handlerMsg)) {
					handlerMsg = mContext.getString(R.string.request_time_out);
				}
				Utils.toastShow(mContext, handlerMsg);
				break;
			case 1:
				setInfo();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_degree);
		XApplication.instance.addActivity(this);
		mContext = this;
		initView();
		// Views are bound first because the handler and setInfo touch them as soon as a reply
		// arrives.
		getMyDegree();
	}

	@Override
	public void onBackPressed() {
		// The result is set to RESULT_OK before leaving, matching the header back button.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	private void initView() {
		mBack = (ImageView) findViewById(R.id.degree_header).findViewById(
				R.id.iv_header_left);
		mTitle = (TextView) findViewById(R.id.degree_header).findViewById(
				R.id.tv_header_title);
		mTitle.setText(getString(R.string.personal_degree));
		mBack.setImageResource(R.drawable.go_back_select);
		((View) mBack.getParent()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		llJYD = (LinearLayout) findViewById(R.id.ll_jyd);
		llBLDS = (LinearLayout) findViewById(R.id.ll_beilv_danshu);
		tvDanshu2 = (TextView) findViewById(R.id.tv_danshu2);
		tiv = (TImageView) findViewById(R.id.iv_rank);
		tvDegreeName = (TextView) findViewById(R.id.tv_degree);
		tvBeilv = (TextView) findViewById(R.id.tv_beilv);
		tvDanshu = (TextView) findViewById(R.id.tv_danshu);
		tvTequan = (TextView) findViewById(R.id.tv_tequan);
		tvImprove = (TextView) findViewById(R.id.tv_improve);
		tvTequan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens WebActivity with a fixed title and a site-relative page path as extras.
				startActivity(new Intent(MyDegreeActivity.this,
						WebActivity.class).putExtra("TITLE", "等级特权").putExtra(
						"URL", "/phone/psy/rankPrivilege.htm"));
			}
		});
		tvImprove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyDegreeActivity.this,
						WebActivity.class).putExtra("TITLE", "提升等级").putExtra(
						"URL", "/phone/psy/howImproveRank.htm"));
			}
		});
		ll = (LinearLayout) findViewById(R.id.ll);
		mLoading = (LinearLayout) findViewById(R.id.ll_loading);
		mReload = (TextView) findViewById(R.id.tv_reload);
		ptvjf = (ProgressTopView) findViewById(R.id.ptv);
		ptvjyd = (ProgressTopView) findViewById(R.id.ptv1);
		pbvjf = (ProgressBottomView) findViewById(R.id.pbv);
		pbvjyd = (ProgressBottomView) findViewById(R.id.pbv1);
		tvjf = (TextView) findViewById(R.id.tv_progress1);
		tvjyd = (TextView) findViewById(R.id.tv_progress11);
		tvJFTitle = (TextView) findViewById(R.id.tv_jifen_title);
		tvJFPro = (TextView) findViewById(R.id.tv_jifen);
		tvJYDTitle = (TextView) findViewById(R.id.tv_jingyandou_title);
		tvJYDPro = (TextView) findViewById(R.id.tv_jingyandou);
		tvdegree1 = (TextView) findViewById(R.id.tv_degree1);
		tvdegree2 = (TextView) findViewById(R.id.tv_degree2);
		tvdegree3 = (TextView) findViewById(R.id.tv_degree3);
		tvdegree4 = (TextView) findViewById(R.id.tv_degree4);
		tvdegree5 = (TextView) findViewById(R.id.tv_degree5);
		tvdegree11 = (TextView) findViewById(R.id.tv_degree11);
		tvdegree22 = (TextView) findViewById(R.id.tv_degree22);
		tvdegree33 = (TextView) findViewById(R.id.tv_degree33);
		tvdegree44 = (TextView) findViewById(R.id.tv_degree44);
		tvdegree55 = (TextView) findViewById(R.id.tv_degree55);
		tvpro1 = (TextView) findViewById(R.id.tv_pro1);
		tvpro2 = (TextView) findViewById(R.id.tv_pro2);
		tvpro3 = (TextView) findViewById(R.id.tv_pro3);
		tvpro4 = (TextView) findViewById(R.id.tv_pro4);
		tvpro5 = (TextView) findViewById(R.id.tv_pro5);
		tvpro11 = (TextView) findViewById(R.id.tv_pro11);
		tvpro22 = (TextView) findViewById(R.id.tv_pro22);
		tvpro33 = (TextView) findViewById(R.id.tv_pro33);
		tvpro44 = (TextView) findViewById(R.id.tv_pro44);
		tvpro55 = (TextView) findViewById(R.id.tv_pro55);

		// Only the served-shops bottom bar gets a custom colour; the waybill bar keeps the view's
		// default.
		pbvjyd.setLineColor(getResources().getColor(R.color.degree_jingyandou));
		ViewTreeObserver vto = tvjf.getViewTreeObserver();
		// Removes itself after the first callback, so viewWidth is measured once; a result that
		// arrives before this runs would be laid out against a width of 0.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				viewWidth = ((View) tvjf.getParent()).getWidth();
				tvjf.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	private void setInfo() {
		// A value of "2", set by getMyDegree from the server, closes the screen with the server's
		// message before any of pb is read.
		if (Constant.canMyCourierRank.equals("2")) {
			Utils.toastShow(mContext, Constant.canNotMyCourierRankMessage);
			setResult(RESULT_OK);
			finish();
			return;
		}

		// With pay times shown, the combined rate and order-count row appears and the standalone
		// order-count line is hidden; otherwise the reverse.
		if(isShowPayTimes){
			llBLDS.setVisibility(View.VISIBLE);
			tvDanshu2.setVisibility(View.GONE);
		}else{
			llBLDS.setVisibility(View.GONE);
			tvDanshu2.setVisibility(View.VISIBLE);
		}
		if(isShowServeredShops){
			llJYD.setVisibility(View.VISIBLE);
		}else{
			llJYD.setVisibility(View.GONE);
		}
		tvDanshu2.setText("可同时接单数  " + pb.getCourierCanPackgeCountDoing() + "单");
		mLoading.setVisibility(View.GONE);
		mReload.setVisibility(View.GONE);
		ll.setVisibility(View.VISIBLE);
		tiv.setImageUrl(pb.getDegreeBigUrl());
		tvDegreeName.setText(pb.getDegreeName());
		tvBeilv.setText(pb.getPayTimes() + "倍");
		tvDanshu.setText(pb.getCourierCanPackgeCountDoing() + "单");
		tvJFPro.setText("(" + pb.getMonthCompletedWaybills() + "分)");
		tvJYDPro.setText("(" + pb.getMonthServeredShops() + "个)");

		// Expects "levels;thresholds" with at least five comma-separated integers in each part;
		// only the first five are read because every loop is bounded by degreeJIFEN.length, and
		// shorter or non-numeric input throws.
		String[] s1 = backDegree.split(";")[0].split(",");
		for (int i = 0; i < degreeJIFEN.length; i++) {
			degreeJIFEN[i] = Integer.parseInt(s1[i]);
		}
		String[] s2 = backDegree.split(";")[1].split(",");
		for (int i = 0; i < degreeJIFEN.length; i++) {
			positionsJIFEN[i] = Integer.parseInt(s2[i]);
		}
		// Extends the scale by twice the last gap; for example, thresholds 0,50,100,200,400 give
		// 400 + (400 - 200) * 2 = 800.
		positionsJIFEN[5] = positionsJIFEN[4] + (positionsJIFEN[4] - positionsJIFEN[3]) * 2;

		// Same format and parsing as backDegree, feeding the served-shops scale.
		String[] s3 = backJYD.split(";")[0].split(",");
		for (int i = 0; i < degreeJIFEN.length; i++) {
			degreeJFYD[i] = Integer.parseInt(s3[i]);
		}
		String[] s4 = backJYD.split(";")[1].split(",");
		for (int i = 0; i < degreeJIFEN.length; i++) {
			positionsJFYD[i] = Integer.parseInt(s4[i]);
		}
		positionsJFYD[5] = positionsJFYD[4] + (positionsJFYD[4] - positionsJFYD[3]) * 2;

		tvdegree1.setText(degreeJIFEN[0] + "级");
		tvdegree2.setText(degreeJIFEN[1] + "级");
		tvdegree3.setText(degreeJIFEN[2] + "级");
		tvdegree4.setText(degreeJIFEN[3] + "级");
		tvdegree5.setText(degreeJIFEN[4] + "级");
		// The first threshold is shown without a unit, unlike the other four.
		tvpro1.setText(positionsJIFEN[0] + "");
		tvpro2.setText(positionsJIFEN[1] + "分");
		tvpro3.setText(positionsJIFEN[2] + "分");
		tvpro4.setText(positionsJIFEN[3] + "分");
		tvpro5.setText(positionsJIFEN[4] + "分");
		tvdegree11.setText(degreeJFYD[0] + "级");
		tvdegree22.setText(degreeJFYD[1] + "级");
		tvdegree33.setText(degreeJFYD[2] + "级");
		tvdegree44.setText(degreeJFYD[3] + "级");
		tvdegree55.setText(degreeJFYD[4] + "级");
		tvpro11.setText(positionsJFYD[0] + "");
		tvpro22.setText(positionsJFYD[1] + "个");
		tvpro33.setText(positionsJFYD[2] + "个");
		tvpro44.setText(positionsJFYD[3] + "个");
		tvpro55.setText(positionsJFYD[4] + "个");

		// These strings default to "0" in getMyDegree; a non-numeric value throws
		// NumberFormatException here.
		currentProgressJIFEN = Integer.parseInt(pb.getMonthCompletedWaybills());
		currentProgressJFYD = Integer.parseInt(pb.getMonthServeredShops());

		// Highlights the tier whose threshold range holds the count. With thresholds
		// 0,50,100,200,400, a count of 120 fails the <50 and <100 checks and passes <200, so
		// tvdegree3 is enlarged. A count at or below the first threshold highlights nothing, and a
		// count of 400 or more highlights tvdegree5.
		if (currentProgressJIFEN > positionsJIFEN[0]) {
			if (currentProgressJIFEN < positionsJIFEN[1]) {
				tvdegree1.setTextColor(getResources().getColor(R.color.main_black));
				tvdegree1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimension(R.dimen.text_title));
			} else if (currentProgressJIFEN < positionsJIFEN[2]) {
				tvdegree2.setTextColor(getResources().getColor(R.color.main_black));
				tvdegree2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimension(R.dimen.text_title));
			} else if (currentProgressJIFEN < positionsJIFEN[3]) {
				tvdegree3.setTextColor(getResources().getColor(R.color.main_black));
				tvdegree3.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimension(R.dimen.text_title));
			} else if (currentProgressJIFEN < positionsJIFEN[4]) {
				tvdegree4.setTextColor(getResources().getColor(R.color.main_black));
				tvdegree4.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimension(R.dimen.text_title));
			} else {
				tvdegree5.setTextColor(getResources().getColor(R.color.main_black));
				tvdegree5.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimension(R.dimen.text_title));
			}
		}
		// Same tier highlighting as above, applied to the served-shops labels.
		if (currentProgressJFYD > positionsJFYD[0]) {
			if (currentProgressJFYD < positionsJFYD[1]) {
				tvdegree11.setTextColor(getResources().getColor(R.color.main_black));
				tvdegree11.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
						.getDimension(R.dimen.text_title));
			} else if (currentProgressJFYD < positionsJFYD[2]) {
				tvdegree22.setTextColor(getResources().getColor(R.color.main_black));
				tvdegree22.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
						.getDimension(R.dimen.text_title));
			} else if (currentProgressJFYD < positionsJFYD[3]) {
				tvdegree33.setTextColor(getResources().getColor(R.color.main_black));
				tvdegree33.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
						.getDimension(R.dimen.text_title));
			} else if (currentProgressJFYD < positionsJFYD[4]) {
				tvdegree44.setTextColor(getResources().getColor(R.color.main_black));
				tvdegree44.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
						.getDimension(R.dimen.text_title));
			} else {
				tvdegree55.setTextColor(getResources().getColor(R.color.main_black));
				tvdegree55.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
						.getDimension(R.dimen.text_title));
			}
		}
		// A zero count hides the label, but the else branch below still runs its animation on the
		// hidden view.
		if (Integer.parseInt(pb.getMonthCompletedWaybills()) == 0) {
			tvjf.setVisibility(View.GONE);
		}
		// A negative count skips the animation entirely and tints the title and value with the
		// fujifen colour instead.
		if (Integer.parseInt(pb.getMonthCompletedWaybills()) < 0) {
			tvjf.setVisibility(View.GONE);
			tvJFPro.setTextColor(getResources().getColor(R.color.fujifen));
			tvJFTitle.setTextColor(getResources().getColor(R.color.fujifen));
		} else {
			// pos is a pixel offset. At or past the extrapolated end it gains 1; otherwise any
			// positive count gains 10. Example: viewWidth 500 gives perLength 100, and a count of
			// 120 on 0,50,100,200,400,800 gives (2 + 20/100) * 100 = 220, then 230.
			int pos = calculatePosition(currentProgressJIFEN, positionsJIFEN);
			if(currentProgressJIFEN >= positionsJIFEN[positionsJIFEN.length - 1]){
				pos++;
			}else if(currentProgressJIFEN > 0){
				pos += 10;
			}
			// Animates from the label's current width to pos while ptvjf draws the matching number
			// of top segments.
			performAnimate(tvjf, tvjf.getWidth(), pos, ptvjf);
		}
		if (Integer.parseInt(pb.getMonthServeredShops()) == 0) {
			tvjyd.setVisibility(View.GONE);
		}
		if (Integer.parseInt(pb.getMonthServeredShops()) < 0) {
			tvjyd.setVisibility(View.GONE);
			tvJYDPro.setTextColor(getResources().getColor(R.color.fujifen));
			tvJYDTitle.setTextColor(getResources().getColor(R.color.fujifen));
		} else {
			// Same placement rules as the waybill bar, using the served-shops thresholds.
			int pos = calculatePosition(currentProgressJFYD, positionsJFYD);
			if(currentProgressJFYD >= positionsJFYD[positionsJFYD.length - 1]){
				pos++;
			}else if(currentProgressJFYD > 0){
				pos += 10;
			}
			performAnimate(tvjyd, tvjyd.getWidth(), pos, ptvjyd);
		}

	}

	/**
	 * cmdCode, visitTime and resultKey are kept in fields because parseResponseResult needs the
	 * same values that signed the request. A needReDo retry calls this method again, which
	 * regenerates all three.
	 */
	private void getMyDegree() {
		cmdCode = "123";
		// Timestamp in whole seconds, used for both the request key and the result key.
		visitTime = System.currentTimeMillis() / 1000;
		resultKey = Utils.getResultKey(cmdCode, visitTime, mContext);
		String key = Utils.getKey(cmdCode, visitTime, mContext);
		String url = Utils.getMainUrl(key, cmdCode, visitTime,
				"/phone/psy/myCourierRankInfoJsonPhone.htm", mContext);
		LogUtil.d(url);
		// Hands the context, callback and URL to the shared HttpGetData instance; a null result is
		// treated as a failed request.
		HttpGetData.getInstance().setCallBack(mContext, new HttpGetData.CallBack() {

			@Override
			public void handlerData(String result) {
				if (result == null) {
					handler.sendEmptyMessage(0);
				} else {
					LogUtil.d("-----RESPONSE------" + result);
					Map<String, String> backMsg = Utils.parseResponseResult(mContext, result, cmdCode, visitTime, resultKey, new Utils.NetWorkListener() {

						@Override
						public void needReDo() {
							getMyDegree();
						}
						
					});
					// The message is obtained before the flag check so the server text can ride
					// along on the failure path.
					Message msg = handler.obtainMessage();
					if (!TextUtils.isEmpty(backMsg.get("BACKMESSAGE"))) {
						msg.obj = backMsg.get("BACKMESSAGE");
					}
					// Only BACKFLAG "1" is parsed; any other flag posts what 0 carrying the
					// server's message.
					if (backMsg.get("BACKFLAG").equals("1")) {
						try {
							JSONObject jBody = new JSONObject(backMsg
									.get("BACKBODY"));
							// A missing courierRank becomes "1" and an empty one becomes rank 1,
							// so Integer.parseInt sees neither case.
							String rank = jBody.isNull("courierRank") ? "1" : jBody
									.getString("courierRank");
							
							Constant.COURIER_RANK = TextUtils.isEmpty(rank)?1:Integer
									.parseInt(rank);
							Constant.COURIER_RANK_NAME = jBody
									.isNull("courierRankName") ? "一级鲜锋官" : jBody
									.getString("courierRankName");
							Constant.COURIER_RANK_URL = jBody
									.isNull("courierRankSmallUrl") ? "" : jBody
									.getString("courierRankSmallUrl");
							// Defaults to "1" when absent; setInfo reads it later to decide
							// whether the screen may stay open.
							Constant.canMyCourierRank = jBody.isNull("canMyCourierRank")?"1":jBody.getString("canMyCourierRank");
							Constant.canNotMyCourierRankMessage = jBody.isNull("canNotMyCourierRankMessage")?"":jBody.getString("canNotMyCourierRankMessage");
							// Snapshots the global profile fields, including the rank values just
							// updated, and saves them under the phone number stored in
							// preferences, or under "" if none is stored.
							Serializable ser= new SavedPersonalInfo(Constant.STATUS_ID, Constant.PROVINCE_CODE,
									Constant.PROVINCE_NAME, Constant.CITY_CODE, Constant.CITY_NAME,
									Constant.TEL_CODE, Constant.COUNTY_CODE, Constant.COUNTY_NAME,
									Constant.COURIER_CODE, Constant.COURIER_NAME,
									Constant.ID_NUMBER, Constant.VEHICLE, Constant.WORK_EXPERIENCE,
									Constant.HEADPORTRAIT_URL, Constant.IDPIC1_URL,
									Constant.IDPIC2_URL, Constant.REASON, Constant.SHARE_URL,
									Constant.COURIER_RANK, Constant.COURIER_RANK_NAME,
									Constant.COURIER_RANK_URL);
							SharedPreferences dataRemember = mContext.getSharedPreferences(
									"zxdpsydata", Context.MODE_PRIVATE);
							Utils.saveObject(
									mContext,
									ser,
									dataRemember.getString("PHONE_NUMBER", ""));

							// Missing fields get defaults: both counts "0", concurrent orders "1",
							// and pay multiplier "1".
							pb = new PersonalInfoBean();
							pb.setMonthCompletedWaybills(jBody
									.isNull("monthCompletedWaybills") ? "0"
									: jBody.getString("monthCompletedWaybills"));
							pb.setMonthServeredShops(jBody
									.isNull("monthServeredShops") ? "0" : jBody
									.getString("monthServeredShops"));
							pb.setCourierCanPackgeCountDoing(jBody
									.isNull("courierCanPackgeCountDoing") ? "1"
									: jBody.getString("courierCanPackgeCountDoing"));
							pb.setCourierRank(TextUtils.isEmpty(rank)?1:Integer
									.parseInt(rank));
							pb.setDegreeName(jBody.isNull("courierRankName") ? "一级鲜锋官"
									: jBody.getString("courierRankName"));
							pb.setDegreeBigUrl(jBody
									.isNull("courierRankBigUrl") ? "" : jBody
									.getString("courierRankBigUrl"));
							pb.setPayTimes(jBody.isNull("payTimes") ? "1"
									: jBody.getString("payTimes"));
							// Both rank strings default to empty when absent, and setInfo splits
							// them without further checks.
							backJYD = jBody.isNull("experienceBeanRankString")?"":jBody.getString("experienceBeanRankString");
							backDegree = jBody.isNull("integrationRankString")?"":jBody.getString("integrationRankString");

							// getString is called without an isNull guard, so a missing key throws
							// JSONException and leads to the failure message.
							if(jBody.getString("isShowServeredShops").equals("true")){
								isShowServeredShops = true;
							}else{
								isShowServeredShops = false;
							}
							if(jBody.getString("isShowPayTimes").equals("true")){
								isShowPayTimes = true;
							}else{
								isShowPayTimes = false;
							}
							LogUtil.d("------------success--------------");
							// Posted only after every field is assigned, so setInfo never sees a
							// partly filled pb.
							handler.sendEmptyMessage(1);
						} catch (JSONException e) {
							handler.sendEmptyMessage(0);
							e.printStackTrace();
						}
					} else {
						msg.what = 0;
						handler.sendMessage(msg);
					}
				}
			}

		}, url);
	}
	
	/**
	 * Counts from 1 to end over ANIM_TIME. Each frame chooses how many top-line segments to draw
	 * from the value's position among the fifths of viewWidth, and sets the target width with
	 * IntEvaluator as start + fraction * (end - start).
	 */
	@SuppressLint("NewApi")
	private void performAnimate(final View target, final int start,final int end,final ProgressTopView ptv) {
		ValueAnimator valueAnimator = ValueAnimator.ofInt(1, end);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			private IntEvaluator mEvaluator = new IntEvaluator();

			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				int currentValue = (Integer) animator.getAnimatedValue();
				// below the first fifth no segment of the top line is drawn
				if(currentValue<viewWidth * 1f/5){
				}else if(currentValue < viewWidth *2f / 5){
					ptv.drawLine(1);
				}else if(currentValue < viewWidth * 3f / 5){
					ptv.drawLine(2);
				}else if(currentValue < viewWidth * 4f / 5){
					ptv.drawLine(3);
				}else {
					ptv.drawLine(4);
				}
				
				// fraction reaches 1 only on the last frame. For example, with end 230 and a value
				// of 115, fraction is 0.5 and the width lies halfway between start and 230; at 230
				// with viewWidth 500, the value is past 2/5 but under 3/5, so drawLine(2) is
				// called.
				float fraction = currentValue / (float) end;
				target.getLayoutParams().width = mEvaluator.evaluate(fraction, start, end);
				target.requestLayout();
			}
		});
		valueAnimator.setDuration(ANIM_TIME).start();
	}

	/**
	 * Maps a count to pixels across five equal segments, each spanning two consecutive thresholds
	 * with linear interpolation inside it. Counts at or below spos[0] map to 0, counts at or above
	 * spos[5] map to the full 5 * perLength, and arrays shorter than six entries always give 0.
	 */
	private int calculatePosition (int progress,int[] spos) {
		if (spos.length >= 6) {
			// viewWidth / 5 is integer division before widening, so a width of 503 yields 100.0.
			float perLength = viewWidth / 5;
			if (progress <= spos[0]) {
				return 0;
			} else if (progress < spos[1]) {
				return (int) (((float) (progress - spos[0]) / (spos[1] - spos[0])) * perLength);
			} else if (progress < spos[2]) {
				// Example: with spos 0,50,100,200,400,800, a count of 75 gives (1 + 25/50) *
				// perLength = 1.5 segments.
				return (int) ((1 + (progress - spos[1]) /((float) (spos[2] - spos[1]))) * perLength);
			} else if (progress < spos[3]) {
				return (int) ((2 + (progress - spos[2]) / ((float) (spos[3] - spos[2]))) * perLength);
			} else if (progress < spos[4]) {
				return (int) ((3 + (progress - spos[3]) / ((float) (spos[4] - spos[3]))) * perLength);
			} else if (progress < spos[5]) {
				return (int) ((4 + (progress - spos[4]) / ((float) (spos[5] - spos[4]))) * perLength);
			} else {
				return (int) (5 * perLength);
			}
		}
	return 0;
	}
}

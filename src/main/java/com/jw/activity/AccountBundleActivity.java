/*
 * Lets the user bind a withdrawal account, either a bank card or a non-bank account, together with
 * an opening-bank province and city, and post it to the server. Setup takes one of two paths. If
 * the launching intent carries an account, the form is prefilled from its extras; otherwise the
 * list of account types is fetched from the server. Network callbacks only post codes to a
 * main-thread Handler, which updates the layout and publishes the type list as
 * Constant.accountTypeList for the type picker. The wheel pickers store the selected names and
 * codes in fields that doVerify later posts. The shared isBank flag drives the input mode, the
 * length limit and the card-number spacing.
 */
package com.jw.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.jw.net.HttpGetData;
import com.jw.net.HttpPostData;
import com.jw.net.HttpPostData.CallBack;
import com.jw.peisongyuan.R;
import com.jw.util.Constant;
import com.jw.util.LogUtil;
import com.jw.util.SpUtil;
import com.jw.util.Utils;
import com.jw.wheel.city.ArrayWheelAdapter;
import com.jw.wheel.city.BankModel;
import com.jw.wheel.city.CityModel;
import com.jw.wheel.city.OnWheelScrollListener;
import com.jw.wheel.city.ProvinceModel;
import com.jw.wheel.city.WheelView;
import com.jw.wheel.city.XmlParserHandler;
import com.jw.widget.PopUpWindow;
import com.jw.widget.PopUpWindow.ShowType;
import com.jw.widget.TAlertDialog;
import com.jw.widget.XEditText;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountBundleActivity extends Activity {
	private Context mContext;
	private TextView mNameTip;
	private TextView mAccountTip;
	private TextView tvCityProvince;
	private XEditText mAlipayAccount;
	private Button mBundleBtn;
	private LinearLayout mLlHint;
	private LinearLayout mLlHint2;
	private LinearLayout mLoading;
	private LinearLayout mLlBundle;
	private ImageView mAuthentic;
	private View line;
	private TextView mName, mTitle, mHint, mHintDay;
	private ImageView mBack;
	private TextView mReload;
	private String mCurrentProviceName;// 当前省的名称
	/**
	 * Code of the selected province, taken from the same index of mProvinceDatasCode as
	 * mCurrentProviceName; it is posted as openingBankProvinceCode and used as the key into
	 * mCitisDatasMapCode.
	 */
	private String mCurrentProviceNum;
	private String mCurrentCityName;// 当前市的名称
	/**
	 * Code of the selected city, read from the province's code array at the city wheel's index; it
	 * is posted as openingBankCityCode.
	 */
	private String mCurrentCityNum;
	private String[] mProvinceDatas;// 所有省
	/**
	 * Parallel to mProvinceDatas by index, so index i gives both the name and the code of one
	 * province.
	 */
	private String[] mProvinceDatasCode;
	private String[] mBanks;// 所有银行类型全称
	// key - 省 value - 市
	private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/**
	 * Keyed by province code, unlike mCitisDatasMap, which is keyed by name; each value array is
	 * parallel by index to the city-name array of the same province.
	 */
	private Map<String, String[]> mCitisDatasMapCode = new HashMap<String, String[]>();
	/**
	 * cmdCode, visitTime and resultKey are overwritten by both fillData and doVerify before each
	 * request, and are read back when that request's response is parsed.
	 */
	private String resultKey;
	private String cmdCode;
	private long visitTime;
	private PopUpWindow popWindow;
	private WheelView mViewProvince, mViewCity, mViewBankList;
	private ArrayWheelAdapter<String> provinceAdapter;
	private ArrayWheelAdapter<String> cityAdapter;
	private ArrayWheelAdapter<String> bankAdapter;
	/**
	 * The color and size are read once in initView and applied to the province, city and bank
	 * wheel adapters alike.
	 */
	private int cityColor;
	private Dialog mDialog;
	private float citySize;
	private SharedPreferences sp;
	/**
	 * Holds only the login phone number, which selects the preferences object kept in sp; sp
	 * stores the isFirstPassAccount flag.
	 */
	private SharedPreferences sp1;
	private String phone;
	private String bundledAccount;// 提现账号
	private String accountStatus; // 账号认证状态
	/**
	 * Stays "alipay" until a type is chosen from the server list, from intent extras, from the
	 * bank wheel or from onActivityResult; doVerify trims it and posts it as cashOutAccountType.
	 */
	private String accountType = "alipay"; // 账号类型英文
	private String accountTypeName; // 账号类型中文简称
	private String accountTypeFullName; // 账号类型中文全称
	/**
	 * Decides the input mode in showAccountField, whether the text watcher groups digits, and
	 * whether verify applies the 16 to 19 digit check.
	 */
	private boolean isBank = true;
	/**
	 * One map per account type from the server, with keys isBank, bankTypeName, bankTypeFullName,
	 * bankTypeLogoUrl, bankType and isChoose; on success it becomes Constant.accountTypeList.
	 */
	private List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();
	private List<BankModel> mBankDatas;
	/**
	 * Set when the watcher itself rewrites the text. The afterTextChanged that this setText causes
	 * then only records the new digit count instead of formatting again.
	 */
	private boolean spacesInserted = false; // a flag indicating any spaces in
											// the EditText
	private String constructionBankWithdrawNeedDate = "1";
	private String otherBankWithdrawNeedDate = "2";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView for the title bar to be removed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account_bundle);
		XApplication.instance.addActivity(this);
		mContext = this;
		initView();
	}

	/**
	 * Binds the views, installs the listeners and reads the phone number, then starts either the
	 * prefill path or the server fetch through getBundledAccount.
	 */
	private void initView() {
		mAlipayAccount = (XEditText) findViewById(R.id.et_alipay);
		mAlipayAccount.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Starts in bank-card mode to match the isBank default; the limit of 23 matches the bank
		// branch of showAccountField.
		mAlipayAccount.setFilters(new InputFilter[] { new InputFilter.LengthFilter(23) });
		mAlipayAccount.addTextChangedListener(mTextWatcher);
		// The back arrow sits inside the shared header layout, and the click target is its parent,
		// so the whole left area closes the screen.
		mBack = (ImageView) findViewById(R.id.account_bundle_header).findViewById(R.id.iv_header_left);
		mTitle = (TextView) findViewById(R.id.account_bundle_header).findViewById(R.id.tv_header_title);
		mHint = (TextView) findViewById(R.id.tv_hint);
		mHintDay = (TextView) findViewById(R.id.tvHint);
		mName = (TextView) findViewById(R.id.tv_name);
		tvCityProvince = (TextView) findViewById(R.id.tv_city_province);
		mNameTip = (TextView) findViewById(R.id.tv_name_tip);
		mAccountTip = (TextView)findViewById(R.id.tv_account_tip);
		mAuthentic = (ImageView) findViewById(R.id.iv_authentic);
		mLlHint = (LinearLayout) findViewById(R.id.ll_authentic);
		mLlHint2 = (LinearLayout) findViewById(R.id.ll_hint);
		mLoading = (LinearLayout) findViewById(R.id.ll_loading);
		mLlBundle = (LinearLayout) findViewById(R.id.ll_bundle);
		mReload = (TextView) findViewById(R.id.tv_reload);
		line = findViewById(R.id.line);
		mBundleBtn = (Button) findViewById(R.id.bt_verify);
		mTitle.setText(getString(R.string.add_account));

		mBack.setImageResource(R.drawable.go_back_select);
		((View) mBack.getParent()).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mBundleBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				verify();
			}
		});

		citySize = getResources().getDimension(R.dimen.header_text);
		cityColor = getResources().getColor(R.color.main_black);
		tvCityProvince.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The arrow is switched to the open-state drawable here, and the dismiss listener
				// below restores it.
				tvCityProvince.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drop_down_triangle2, 0);
				View view = LayoutInflater.from(mContext).inflate(R.layout.city_province, null);
				popWindow = new PopUpWindow(view, 0);
				mViewProvince = (WheelView) view.findViewById(R.id.id_province);
				mViewCity = (WheelView) view.findViewById(R.id.id_city);
			    mViewProvince.addScrollingListener(onWheelScroll);
			    mViewCity.addScrollingListener(onWheelScroll);
			    // Parses the province asset again each time the picker opens. It must run before
			    // the adapter is built because it fills mProvinceDatas and the two city maps.
			    initProvinceDatas();
			    provinceAdapter = new ArrayWheelAdapter<String>(mContext, mProvinceDatas);
			    mViewProvince.setViewAdapter(provinceAdapter);
			    provinceAdapter.setTextColor(cityColor);
			    provinceAdapter.setTextSize(citySize);
			    // 设置可见条目数量
			    mViewProvince.setVisibleItems(5);
			    mViewCity.setVisibleItems(5);
			    // Moves the city wheel to the first city of the current province and writes
			    // "province-city" into the label, so opening the picker alone already makes a
			    // selection.
			    updateCities();
			    
			    popWindow.setAnimationStyle(R.style.AnimationFromBottomPopUpWindow);
			    Utils.hideInputMethod(mContext, tvCityProvince);
				popWindow.setOnDismissListener(new OnDismissListener() {
					
					@Override
					public void onDismiss() {
						tvCityProvince.setEnabled(true);
						tvCityProvince.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drop_down_triangle, 0);
					}
				});
				// Blocks the calling thread for 100 ms between hiding the keyboard and showing the
				// popup; an interrupt is only printed.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				popWindow.showPopupWindow(tvCityProvince,  Gravity.BOTTOM, 0, 0, ShowType.SHOW_AT_LOCATION);
			}
		});
		
		// Any change to the province-city label re-checks whether the submit button can be
		// enabled.
		tvCityProvince.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				checkButtonCanClick();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		// The phone number comes from the "zxdpsydata" file under PHONE_NUMBER, or is empty if
		// that key is missing, and is then passed to SpUtil to obtain sp.
		sp1 = getSharedPreferences("zxdpsydata", MODE_PRIVATE);
		phone = sp1.getString("PHONE_NUMBER", "");
		sp = SpUtil.getInstance().getSharePerference(phone, mContext);
		mName.setText(Constant.COURIER_NAME);
		getBundledAccount();
	}
	
	/**
	 * 根据当前的省，更新市WheelView的信息
	 */
	private void updateCities()
	{
	    // Requires initProvinceDatas to have filled the arrays and maps. If the province wheel is
	    // at index 2, the name and code come from index 2 of both arrays, and the city falls back
	    // to index 0.
	    int pCurrent = mViewProvince.getCurrentItem();
	    mCurrentProviceName = mProvinceDatas[pCurrent];
	    mCurrentProviceNum = mProvinceDatasCode[pCurrent];
	    String[] cities = mCitisDatasMap.get(mCurrentProviceName);
	    cityAdapter = new ArrayWheelAdapter<String>(this, cities);
	    cityAdapter.setTextColor(cityColor);
	    cityAdapter.setTextSize(citySize);
	    mViewCity.setViewAdapter(cityAdapter);
	    mViewCity.setCurrentItem(0);
	    // Requires the selected province to have at least one city, because index 0 is read
	    // directly from both the name array and the code array.
	    mCurrentCityName = cities[0];
	    mCurrentCityNum = mCitisDatasMapCode.get(mCurrentProviceNum)[0];
	    tvCityProvince.setText(mCurrentProviceName + "-" + mCurrentCityName);
	}
	
	/**
	 * 解析省市的XML数据
	 */
	private void initProvinceDatas()
	{
		AssetManager assetManager = getAssets();
		try {
			// The asset is parsed with SAX through XmlParserHandler, which yields one
			// ProvinceModel per province, each carrying its CityModel list.
			InputStream input = assetManager.open("province_data.xml");
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser parser = spf.newSAXParser();
			XmlParserHandler handler = new XmlParserHandler();
			parser.parse(input, handler);
			input.close();
			// 获取解析出来的数据
			List<ProvinceModel> provinceList = handler.getDataList();
			// 初始化默认选中的省、市
			if (provinceList!= null && !provinceList.isEmpty()) {
				mCurrentProviceName = provinceList.get(0).getName();
				mCurrentProviceNum = provinceList.get(0).getCode();
				List<CityModel> cityList = provinceList.get(0).getCityList();
				if (cityList!= null && !cityList.isEmpty()) {
					mCurrentCityName = cityList.get(0).getName();
					mCurrentCityNum = cityList.get(0).getCode();
				}
			}
			mProvinceDatas = new String[provinceList.size()];
			mProvinceDatasCode = new String[provinceList.size()];
	        for (int i=0; i< provinceList.size(); i++) {
	        	// 遍历所有省的数据
	        	mProvinceDatas[i] = provinceList.get(i).getName();
	        	mProvinceDatasCode[i] = provinceList.get(i).getCode();
	        	List<CityModel> cityList = provinceList.get(i).getCityList();
	        	String[] cityNames = new String[cityList.size()];
	        	String[] cityCodes = new String[cityList.size()];
	        	for (int j=0; j < cityList.size(); j++) {
	        		// 遍历省下面的所有市的数据
	        		cityNames[j] = cityList.get(j).getName();
	        		cityCodes[j] = cityList.get(j).getCode();
	        	}
	        	// City names are stored under the province name and city codes under the province
	        	// code. Because both puts use the same keys, parsing again on each open replaces
	        	// the entries instead of adding new ones.
	        	mCitisDatasMap.put(provinceList.get(i).getName(), cityNames);
	        	mCitisDatasMapCode.put(provinceList.get(i).getCode(), cityCodes);
	        }
		} catch (Throwable e) {
			e.printStackTrace();
		}     
	}
	
	/**
	 * Builds mBankDatas and mBanks in the order of Constant.accountTypeList, so wheel index i
	 * refers to the same type in all three. Each time the picker opens, the selection is reset to
	 * the first type, which requires that list to be non-empty.
	 */
	private void initBankDatas() {
		mBankDatas = new ArrayList<BankModel>();
		mBanks = new String[Constant.accountTypeList.size()];
		for (int i = 0; i < Constant.accountTypeList.size(); i++) {
			Map<String, ?> map = Constant.accountTypeList.get(i);
			BankModel bm = new BankModel();
			bm.setName(map.get("bankTypeFullName").toString());
			bm.setType(map.get("bankType").toString());
			mBankDatas.add(bm);
			mBanks[i] = map.get("bankTypeFullName").toString();
		}
		accountTypeFullName = mBankDatas.get(0).getName();
		accountType = mBankDatas.get(0).getType();
		mAccountTip.setText(accountTypeFullName);
		isBank = (Boolean) Constant.accountTypeList.get(0).get("isBank");
		showAccountField();
	}
	
	private void fillData() {
		// When Utils.showNoNetTips returns false, the request is skipped and the handler's failure
		// branch shows the reload control.
		boolean connect = Utils.showNoNetTips(mContext);
		if (!connect) {
			handler.sendEmptyMessage(Constant.HANDLER_GET_ALL_ACCOUNT_FAIL);
		} else {
			cmdCode = "123";
			// visitTime is in whole seconds; Utils derives both the request key and the key used
			// to check the response from it and from cmdCode.
			visitTime = System.currentTimeMillis() / 1000;
			resultKey = Utils.getResultKey(cmdCode, visitTime, mContext);
			String key = Utils.getKey(cmdCode, visitTime, mContext);
			String url = Utils.getMainUrl(key, cmdCode, visitTime,
					"/phone/psy/getAllAccountTypeJsonPhone.htm", mContext);
			LogUtil.d(url);
			new HttpGetData().setCallBack(mContext,
					new HttpGetData.CallBack() {
						@Override
						public void handlerData(String result) {
							LogUtil.d("-----RESPONSE------" + result);
							if (result == null) {
								handler.sendEmptyMessage(Constant.HANDLER_GET_ALL_ACCOUNT_FAIL);
							} else {
								// parseResponseResult receives a listener whose needReDo runs
								// fillData again, so Utils can request the whole fetch a second
								// time.
								Map<String, String> backMsg = Utils
										.parseResponseResult(
												mContext,
												result,
												cmdCode,
												visitTime,
												resultKey,
												new Utils.NetWorkListener() {
													@Override
													public void needReDo() {
														fillData();
													}
												});
								if (backMsg.get("BACKFLAG").equals("1")) {
									String body = backMsg.get("BACKBODY");
									try {
										JSONObject jsonBody = new JSONObject(
												body);
										constructionBankWithdrawNeedDate = jsonBody
												.getString("constructionBankWithdrawNeedDate");
										otherBankWithdrawNeedDate = jsonBody
												.getString("otherBankWithdrawNeedDate");
										// dispatchBanktypeList arrives as a string that holds a
										// JSON array, so it is read with getString and then parsed
										// a second time.
										JSONArray jsonArray = new JSONArray(
												jsonBody.getString("dispatchBanktypeList"));
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject jsonObject = (JSONObject) jsonArray
													.opt(i);
											String accountFullName = jsonObject.getString("bankTypeFullName");
											String accountName = jsonObject.getString("bankTypeName");
											String iconUrl = jsonObject.getString("bankTypeLogoUrl");
											String accountType = jsonObject.getString("bankType");
											// The server's integer flag becomes a Boolean: 1 gives
											// true and every other value gives false.
											int isBank = jsonObject.getInt("isBank");
											Map<String, Object> map = new HashMap<String, Object>();
											if (isBank == 1) {
												map.put("isBank", true);
											} else {
												map.put("isBank", false);
											}
											map.put("bankTypeName", accountName);
											map.put("bankTypeFullName",accountFullName);
											map.put("bankTypeLogoUrl", iconUrl);
											map.put("bankType", accountType);
											// If no type is chosen yet, the first entry's full
											// name becomes the chosen one. For entries "A", "B",
											// "C", only "A" then gets isChoose true, unless a
											// later entry has the same full name.
											if (accountTypeFullName == null) {
												accountTypeFullName = accountFullName;
												}
											if (accountTypeFullName.equals(accountFullName)) {
												map.put("isChoose", true);
											} else {
												map.put("isChoose", false);
											}
											list.add(map);
										}
										// The callback only posts a message; all view changes
										// happen in the handler.
										handler.sendEmptyMessage(Constant.HANDLER_GET_ALL_ACCOUNT_SUCCESS);
										LogUtil.d("------------success--------------");
									} catch (JSONException e) {
										handler.sendEmptyMessage(Constant.HANDLER_GET_ALL_ACCOUNT_FAIL);
										e.printStackTrace();
									}
								} else {
									handler.sendEmptyMessage(Constant.HANDLER_GET_ALL_ACCOUNT_FAIL);
								}
							}
						}
					}, url);
		}
	}

	private void getBundledAccount() {
		Intent intent = getIntent();
		// A non-empty bankAccount extra selects the reverify path. That path fills everything from
		// extras, makes no server call, removes the type arrow and sets no click listener on the
		// type label, so the type cannot be changed.
		bundledAccount = intent.getStringExtra("bankAccount");
		if (bundledAccount != null && !bundledAccount.equals("")) {
			mTitle.setText(getString(R.string.reverify_account));
			isBank = intent.getBooleanExtra("isBank", true);
			bundledAccount = intent.getStringExtra("bankAccount");
			accountType = intent.getStringExtra("bankType");
			accountTypeName = intent.getStringExtra("bankTypeName");
			accountTypeFullName = intent.getStringExtra("bankTypeFullName");
			mAccountTip.setText(accountTypeFullName);
			mAccountTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			// The working-day counts here come from the intent extras, not from the server.
			mHintDay.setText("提示：使用中国建设银行卡，" + intent.getStringExtra("constructionBankWithdrawNeedDate")
					+ "个工作日极速到账，其他银行" + intent.getStringExtra("otherBankWithdrawNeedDate") + "个工作日到账。");
			showAccountField();
			mLoading.setVisibility(View.INVISIBLE);
			mLlBundle.setVisibility(View.VISIBLE);
		} else {
			// This branch is also re-entered from the reload button, and each entry sets a fresh
			// click listener on the type label.
			fillData();
			
			mAccountTip.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mAccountTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drop_down_triangle2, 0);
					View view = LayoutInflater.from(mContext).inflate(R.layout.bank_list, null);
					popWindow = new PopUpWindow(view, 0);
					mViewBankList = (WheelView) view.findViewById(R.id.id_bank);
					mViewBankList.addScrollingListener(onWheelScroll);
					// Reads Constant.accountTypeList, which is filled only when the account-type
					// fetch succeeds.
					initBankDatas();
					bankAdapter = new ArrayWheelAdapter<String>(mContext, mBanks);
					mViewBankList.setViewAdapter(bankAdapter);
					bankAdapter.setTextColor(cityColor);
				    bankAdapter.setTextSize(citySize);
					mViewBankList.setVisibleItems(5);
					popWindow.setAnimationStyle(R.style.AnimationFromBottomPopUpWindow);
				    Utils.hideInputMethod(mContext, mAccountTip);
					popWindow.setOnDismissListener(new OnDismissListener() {
						
						@Override
						public void onDismiss() {
							mAccountTip.setEnabled(true);
							mAccountTip.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drop_down_triangle, 0);
						}
					});
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					popWindow.showPopupWindow(mAccountTip,  Gravity.BOTTOM, 0, 0, ShowType.SHOW_AT_LOCATION);
				}
			});
		}
	}

	/**
	 * Enables the button only when both the province-city label and the account text are
	 * non-empty. The account text is checked as typed, spaces included.
	 */
	private void checkButtonCanClick() {
		if (!TextUtils.isEmpty(tvCityProvince.getText().toString())
				&& !TextUtils.isEmpty(mAlipayAccount.getText().toString())) {
			mBundleBtn.setEnabled(true);
			Drawable d = mContext.getResources().getDrawable(
					R.drawable.login_select);
			mBundleBtn.setBackgroundDrawable(d);
		} else {
			mBundleBtn.setEnabled(false);
			Drawable d = mContext.getResources().getDrawable(
					R.drawable.button_disable);
			mBundleBtn.setBackgroundDrawable(d);
		}
	}

	/**
	 * Created while the activity is constructed, so messages are handled on the main thread, where
	 * view updates are allowed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Falls back to the request_time_out text unless the message carries an object, such
			// as the server's BACKMESSAGE.
			String handlerMsg = mContext.getString(R.string.request_time_out);
			if (msg.obj != null) {
				handlerMsg = msg.obj.toString();
			}
			switch (msg.what) {
			// Code 10 is posted by doVerify when the POST returns a null result; the loading
			// dialog opened there is dismissed first.
			case 10:
				mDialog.cancel();
				Utils.toastShow(mContext,
						mContext.getString(R.string.request_time_out));
				break;
			// With status "0" the account stays editable and the hint is hidden. Any other status
			// fills in the account. Statuses other than "4" lock the field: "3" turns the button
			// into a balance link, while the rest disable the button.
			case Constant.HANDLER_GET_BUNDLED_ACCOUNT:
				if (accountStatus.equals("0")) {
					mLlHint.setVisibility(View.GONE);
				} else {
					mAlipayAccount.setText(bundledAccount);
					if (!accountStatus.equals("4")) {
						mAlipayAccount.setEnabled(false);
						mAlipayAccount.setClearIconVisible(false);
						if (accountStatus.equals("3")) {
							mLlHint2.setVisibility(View.INVISIBLE);
							line.setVisibility(View.INVISIBLE);
							mBundleBtn.setText(getString(R.string.view_account_balance));
						} else {
							mBundleBtn.setEnabled(false);
						}
					}
					if (accountStatus.equals("1") || accountStatus.equals("2")) {
						mLlHint.setVisibility(View.VISIBLE);
						Drawable d = mContext.getResources().getDrawable(R.drawable.wait_callout);
						mAuthentic.setBackgroundDrawable(d);
						mHint.setText(getString(R.string.verifying));
					} else if (accountStatus.equals("3")) {//认证成功
						// The success callout is shown only while isFirstPassAccount is still
						// true, and the flag is then cleared, so later visits hide the hint.
						boolean isFirst = SpUtil.getBooleanSharedPerference(sp, "isFirstPassAccount", true);
						if (isFirst) {// 个人账户认证成功后提示一次
							mLlHint.setVisibility(View.VISIBLE);
							Drawable d = mContext.getResources().getDrawable(R.drawable.success_callout);
							mAuthentic.setBackgroundDrawable(d);
							mHint.setText(getString(R.string.verify_success));
							SpUtil.setBooleanSharedPerference(sp, "isFirstPassAccount", false);
							}else {
								mLlHint.setVisibility(View.GONE);
						}
					} else if (accountStatus.equals("4")) {
						mLlHint.setVisibility(View.VISIBLE);
						Drawable d = mContext.getResources().getDrawable(
								R.drawable.fail_callout);
						mAuthentic.setBackgroundDrawable(d);
						mHint.setText(getString(R.string.verify_fail));
					}
				}
				break;
			case Constant.HANDLER_SUBMIT_APPLY_SUCCESS:
				mDialog.cancel();
				// Sets a static flag on AccountBundleFailActivity before this screen finishes.
				AccountBundleFailActivity.isSubmit = true;
				Utils.toastShow(mContext,
						mContext.getString(R.string.bundle_apply_success));
				finish();
				break;
			case Constant.HANDLER_SUBMIT_APPLY_FAIL:
				mDialog.cancel();
				// An empty BACKMESSAGE falls back to the generic bundle_apply_fail text; a null
				// one has already become request_time_out above.
				if (!handlerMsg.equals("")) {
					Utils.toastShow(mContext, handlerMsg);
				} else {
					Utils.toastShow(mContext,
							mContext.getString(R.string.bundle_apply_fail));
				}
				break;
			case Constant.HANDLER_GET_ALL_ACCOUNT_SUCCESS:
				mLoading.setVisibility(View.INVISIBLE);
				mLlBundle.setVisibility(View.VISIBLE);
				if (list.size() != 0) {
					// Publishes the fetched list for initBankDatas and the wheel, and selects the
					// first entry whatever its isChoose value.
					Constant.accountTypeList = list;
					HashMap<String, Object> hashMap = (HashMap<String, Object>) list.get(0);
						isBank = (Boolean) hashMap.get("isBank");
						accountTypeFullName = (String) hashMap.get("bankTypeFullName");
						accountType = (String) hashMap.get("bankType");
						accountTypeName = (String) hashMap.get("bankTypeName");
						mAccountTip.setText(accountTypeFullName);
					showAccountField();
					
					mHintDay.setText("提示：使用中国建设银行卡，" + constructionBankWithdrawNeedDate
							+ "个工作日极速到账，其他银行" + otherBankWithdrawNeedDate + "个工作日到账。");
				}
				break;
			case Constant.HANDLER_GET_ALL_ACCOUNT_FAIL:
				mLoading.setVisibility(View.INVISIBLE);
				mReload.setVisibility(View.VISIBLE);
				// Reload hides itself, shows the spinner and re-runs getBundledAccount.
				mReload.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mLoading.setVisibility(View.VISIBLE);
						mReload.setVisibility(View.INVISIBLE);
						getBundledAccount();
					}
				});
				// The toast is skipped when Utils.isConnect reports no connection.
				boolean connect = Utils.isConnect(mContext);
				if (connect) {
					Utils.toastShow(mContext, handlerMsg);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Only the end of a scroll updates the selection; the wheel is identified by reference, so the
	 * fields must still hold the wheels that are showing.
	 */
	private OnWheelScrollListener onWheelScroll = new OnWheelScrollListener() {
		
		@Override
		public void onScrollingStarted(WheelView wheel) {
		}
		
		@Override
		public void onScrollingFinished(WheelView wheel) {
			if (wheel == mViewProvince) {
				updateCities();
			} else if (wheel == mViewCity) {
				mCurrentCityName = (String) cityAdapter.getItemText(mViewCity.getCurrentItem());
				// Uses the same index for the city name array and the code array of the current
				// province code, which relies on both arrays being built in the same loop.
				mCurrentCityNum = mCitisDatasMapCode.get(mCurrentProviceNum)[mViewCity.getCurrentItem()];
				tvCityProvince.setText(mCurrentProviceName + "-" + mCurrentCityName);
			} else if (wheel == mViewBankList) {
				// One index is read into bankAdapter, mBankDatas and Constant.accountTypeList, all
				// built in the same order by initBankDatas. accountTypeName is not changed here.
				accountTypeFullName = (String) bankAdapter.getItemText(mViewBankList.getCurrentItem());
				accountType = mBankDatas.get(mViewBankList.getCurrentItem()).getType();
				mAccountTip.setText(accountTypeFullName);
				isBank = (Boolean) Constant.accountTypeList.get(mViewBankList.getCurrentItem()).get("isBank");
				showAccountField();
			}
		}
	};

	/** The account field follows the type: a bank card number or any text. */
	private void showAccountField() {
		if (isBank) {
			mNameTip.setText(getString(R.string.card_owner));
			mAlipayAccount.setHint(getString(R.string.input_bank_account));
			mAlipayAccount.setInputType(InputType.TYPE_CLASS_NUMBER);
			// 23 characters allow a 19-digit card plus the 4 spaces the watcher inserts after
			// digits 4, 8, 12 and 16.
			mAlipayAccount.setFilters(new InputFilter[] { new InputFilter.LengthFilter(23) });
		} else {
			mNameTip.setText(getString(R.string.name));
			mAlipayAccount.setHint(getString(R.string.input_alipay_account));
			mAlipayAccount.setInputType(InputType.TYPE_CLASS_TEXT);
			mAlipayAccount.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1000) });
		}
	}

	private void doVerify() {
		// Shows a loading dialog that the handler cancels on success, on failure or on code 10.
		mDialog = Utils.createLoadingDialog(mContext,
				mContext.getString(R.string.wait), R.drawable.refresh, false);
		mDialog.show();
		cmdCode = "123";
		visitTime = System.currentTimeMillis() / 1000;
		resultKey = Utils.getResultKey(cmdCode, visitTime, mContext);
		String key = Utils.getKey(cmdCode, visitTime, mContext);
		String url = Utils.getMainUrl(
				key,
				cmdCode,
				visitTime,
				"/phone/psy/bindingInfoJsonPhone.htm",
				mContext);
		LogUtil.d(url);

		// Posts the type, the trimmed account text and the selected province and city names and
		// codes as form fields.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("cashOutAccountType", accountType
				.trim()));
		list.add(new BasicNameValuePair("cashOutAccount", mAlipayAccount
				.getText().toString().trim()));
		list.add(new BasicNameValuePair("openingBankProvinceCode",
				mCurrentProviceNum));
		list.add(new BasicNameValuePair("openingBankProvinceName", mCurrentProviceName));
		list.add(new BasicNameValuePair("openingBankCityCode", mCurrentCityNum));
		list.add(new BasicNameValuePair("openingBankCityName", mCurrentCityName));
		new HttpPostData().setCallBack(mContext, new CallBack() {
			@Override
			public void handlerData(String result) {
				LogUtil.d("——RESPONSE——" + result);
				if (result == null) {
					handler.sendEmptyMessage(10);
				} else {
					Map<String, String> backMsg = Utils.parseResponseResult(
							mContext, result, cmdCode, visitTime, resultKey,
							new Utils.NetWorkListener() {
								@Override
								public void needReDo() {
									// A redo runs the whole submission again, which opens a new
									// loading dialog and computes new keys.
									doVerify();
								}
							});
					if (backMsg.get("BACKFLAG").equals("1")) {
						handler.sendEmptyMessage(Constant.HANDLER_SUBMIT_APPLY_SUCCESS);
						LogUtil.d("------------success--------------");
					} else {
						// The server's BACKMESSAGE rides in msg.obj, so the handler can show it
						// instead of the generic text.
						Message message = handler.obtainMessage();
						message.what = Constant.HANDLER_SUBMIT_APPLY_FAIL;
						message.obj = backMsg.get("BACKMESSAGE");
						handler.sendMessage(message);
					}
				}
			}
		}, url, list);
	}

	public void verify() {
		// Spaces are removed before checking, so the grouping added by the watcher does not count
		// toward the length.
		final String account = mAlipayAccount.getText().toString()
				.replace(" ", "").trim();
		if (account.equals("")) {
			Utils.toastShow(mContext,
					mContext.getString(R.string.account_empty));
		} else {
			// Only bank cards get the length check. "6222 0000 1111 2222" becomes 16 digits and
			// passes, while a 15-digit number is rejected; non-bank accounts only need to be
			// non-empty.
			if (isBank && (account.length() < 16 || account.length() > 19)) {
				Utils.toastShow(mContext,
						mContext.getString(R.string.account_wrong));
			} else {
				// Asks for confirmation first and shows the account as typed. Only the confirm
				// button calls doVerify, after cancelling the dialog.
				final TAlertDialog dlg = new TAlertDialog(mContext,
						R.layout.alert_dialog_confirm_send_verifycode, false,
						false);
				dlg.setListener(new TAlertDialog.HandleViewEvent() {
					@Override
					public void handleView(final View view) {
						String hint = "";
						if (isBank) {
							hint = mContext
									.getString(R.string.verify_bank_hint);
						} else {
							hint = mContext
									.getString(R.string.verify_alipay_hint);
						}
						((TextView) view.findViewById(R.id.tv_number))
								.setGravity(Gravity.CENTER_HORIZONTAL);
						((TextView) view.findViewById(R.id.tv_dialog_title))
								.setText(mContext
										.getString(R.string.verify_account));
						((TextView) view.findViewById(R.id.tv_number))
								.setText(hint
										+ mAlipayAccount.getText().toString());
						((Button) view.findViewById(R.id.bt_confirm))
								.setText(getString(R.string.confirm));
						view.findViewById(R.id.bt_confirm)
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										dlg.cancel();
										doVerify();
									}
								});
						view.findViewById(R.id.bt_cancle).setOnClickListener(
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										dlg.cancel();
									}
								});
					}
				});
				dlg.show();
			}
		}
	}

	//点空白处隐藏键盘事件
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	// On each ACTION_DOWN the keyboard of the focused view is hidden, and the event is still
	// passed on normally.
	if (ev.getAction() == MotionEvent.ACTION_DOWN)
	{
	if (getCurrentFocus() != null)
	{
	CloseSoftInput(getCurrentFocus());
	}
	}
	return super.dispatchTouchEvent(ev);
	}
	//主要是看View是否已经创建并且连接到窗口了
	protected void CloseSoftInput(View view) {
	// Hiding requires a window token, which exists only while the view is attached to a window.
	if (view != null && view.getWindowToken() != null)
	{
	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}
	}
	
	TextWatcher mTextWatcher = new TextWatcher() {

		private CharSequence temp;
		// The space-free length at the last formatting pass; a new length at least this large is
		// treated as typing, and a smaller one as deletion.
		private int lastlen = 0;
		private String lastString = "";
		private int myend = 0;
		private StringBuilder sb = null;
		
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
			// Emoji are removed by setting filtered text, which starts this watcher again with the
			// cleaned value.
			if (Utils.containsEmoji(s.toString())) {
				mAlipayAccount.setText(Utils.filterEmoji(s.toString()));
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
			checkButtonCanClick();
			if (isBank) {
				if (spacesInserted) {
					// This callback comes from the watcher's own setText, so only the digit count
					// is recorded, and the flag is cleared for the next real edit.
					lastlen = mAlipayAccount.getText().toString().replaceAll(" ", "").length();
					spacesInserted = false;
				} else {
					sb = new StringBuilder();
					myend = mAlipayAccount.getSelectionEnd();
					String strtrim = mAlipayAccount.getText().toString().replaceAll(" ", "");
					sb.append(strtrim);
					int len = strtrim.length();
					int j = 0;
					if (len >= lastlen) {// 输入文字状态
						lastString = mAlipayAccount.getText().toString();
						lastlen = len;
						// Loops up to len - 2, which gives no trailing space after a full group.
						// For "12345", i = 3 inserts at index 4 to give "1234 5", while "1234"
						// stays without a space. The offset j accounts for spaces already
						// inserted.
						for (int i = 0; i < len - 1; i++) {
							if (i == 3 || i == 7 || i == 11 || i == 15) {
								j++;
								 sb.insert(i + j, " ");
								spacesInserted = true;
							}
						}
						if (spacesInserted) {
							mAlipayAccount.setText(sb.toString());
							// Traced example: typing a fifth digit after "1234" gives myend 5 and
							// sb "1234 5". charAt(4) is a space, so the cursor moves to 6, after
							// the new digit.
							if (sb.charAt(myend - 1) == ' ') { //这个是看光标当前位置的字符是不是空格如果是空格向前推进一位，如果不是空格不推进
								mAlipayAccount.setSelection(myend + 1);
							} else {
								mAlipayAccount.setSelection(myend);
							}
						}
					} else {// 删除文字状态
						lastString = mAlipayAccount.getText().toString();

						lastlen = len;
						// Traced example: deleting "5" from "1234 5" leaves "1234 " with 4 digits.
						// The text is reset to "1234", and because charAt(3) of the old text is
						// '4', the cursor stays at 4.
						if (len == 4) { // 只保留4个数字时候，光标会走到空格后致使空格被删除，所以当光标到4时候必须推进一位
							spacesInserted = true;
							myend = 4;
						} else {
							for (int i = 0; i < len - 1; i++) {
								if (i == 3 || i == 7 || i == 11 || i == 15) {
									j++;
									sb.insert(i + j, " ");
									spacesInserted = true;
								}
							}
						}
						if (spacesInserted) {
							mAlipayAccount.setText(sb.toString());
							// Traced example: deleting "9" from "1234 5678 9" leaves "1234 5678 "
							// with the cursor at 10. Regrouping gives "1234 5678", and since the
							// old text has a space at index 9, the cursor moves back to 9.
							if (myend > 0 && lastString.charAt(myend - 1) == ' ') {
								mAlipayAccount.setSelection(myend - 1);
							} else
								mAlipayAccount.setSelection(myend);
						}
					}
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Result code 20 carries the chosen type. Its extras replace the selection, and the entry
		// at index is marked isChoose while every other entry is cleared; index defaults to 0.
		if (20 == resultCode) {
			int index = data.getIntExtra("index", 0);
			isBank = data.getBooleanExtra("isBank", true);
			accountType = data.getStringExtra("bankType");
			accountTypeName = data.getStringExtra("bankTypeName");
			accountTypeFullName = data.getStringExtra("bankTypeFullName");
			mAccountTip.setText(accountTypeFullName);
			showAccountField();
			for (int i = 0; i < list.size(); i++) {
				// The cast holds because fillData builds every entry of list as a HashMap.
				HashMap<String, Object> hashMap = (HashMap<String, Object>) list.get(i);
				if (i == index) {
					hashMap.put("isChoose", true);
				} else {
					hashMap.put("isChoose", false);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}

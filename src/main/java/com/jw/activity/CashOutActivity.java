/*
 * Runs the withdrawal screen: it loads withdrawal limits and the user's bound payout accounts,
 * lets the user pick an account and type an amount, asks for confirmation, and then posts the
 * withdrawal. Each network callback reports back only through `handler`, which switches between
 * the loading, no-account, reload and form views and shows the result toasts. Amounts from the
 * server are strings in cents; the code divides them by 100 for display and for checks, and
 * multiplies the input by 100 before sending. `getBundledAccount` must succeed before the form is
 * shown and before the limit fields hold server values.
 */
package com.jw.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jw.net.HttpGetData;
import com.jw.net.HttpPostData;
import com.jw.peisongyuan.R;
import com.jw.util.Constant;
import com.jw.util.LogUtil;
import com.jw.util.Utils;
import com.jw.util.Utils.NetWorkListener;
import com.jw.widget.TAlertDialog;
import com.jw.widget.TImageView;
import com.jw.widget.XEditText;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现 Activity
 */
public class CashOutActivity extends Activity {

	private ImageView mBack;
	private TextView mTitle;
	private TextView mMaxCash;
	private TextView mBankName;
	private TextView mAccount;
	private TextView mCashHint;
	private TextView mTvNoAccount;
	private TextView mReload;

	private XEditText mCashNum;
	private Button mCashBtn;
	private LinearLayout mLlAccount;
	private LinearLayout mNoAccount;
	private LinearLayout mLoading;
	private LinearLayout mLlCash;
	private TImageView mIcon;

	private Context mContext;
	private Dialog mDialog;

	private String bankTypeFullName;
	private String bankTypeName;
	private String bundledAccount;
	/**
	 * Default payout type, used until an account from the server is selected.
	 */
	private String accountType = "alipay";
	/**
	 * Withdrawal limits in cents, kept as strings and replaced by the server values. Until then
	 * the amount cap is 0 and the minimum is 10000, which shows as 100.
	 */
	private String maxCash = "0";
	private String constructionBankWithdrawNeedDate = "1";
	private String otherBankWithdrawNeedDate = "2";
	private String withDrawLimitTime = "08:00-23:00";
	private String minWithdrawCash = "10000";

	private String cmdCode;
	private String resultKey;
	private long visitTime;
	
	/**
	 * Tells whether the selected account is a bank card. It only chooses the "card number" or
	 * "account" label.
	 */
	private boolean isBank;

	private int total = 0;

	/**
	 * Holds one HashMap per bound account, in server order. Its `isChoose` flags mark the selected
	 * entry, and `onActivityResult` looks entries up here by index.
	 */
	private List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cash_out);
		XApplication.instance.addActivity(this);
		mContext = this;
		initView();
	}

	private void initView() {
		mCashNum = (XEditText) findViewById(R.id.et_cash_count);
		mBack = (ImageView) findViewById(R.id.cash_out_header).findViewById(
				R.id.iv_header_left);
		mTitle = (TextView) findViewById(R.id.cash_out_header).findViewById(
				R.id.tv_header_title);
		mMaxCash = (TextView) findViewById(R.id.tv_max_cash);
		mBankName = (TextView) findViewById(R.id.tv_account_name);
		mAccount = (TextView) findViewById(R.id.tv_account_hint);
		mCashHint = (TextView) findViewById(R.id.tv_cash_hint);
		mTvNoAccount = (TextView) findViewById(R.id.tv_no_account);
		mReload = (TextView) findViewById(R.id.tv_reload);

		mCashBtn = (Button) findViewById(R.id.bt_cash_out);
		mLlAccount = (LinearLayout) findViewById(R.id.ll_account);
		mNoAccount = (LinearLayout) findViewById(R.id.ll_no_account);
		mLoading = (LinearLayout) findViewById(R.id.ll_loading);
		mLlCash = (LinearLayout) findViewById(R.id.ll_cash);

		mIcon = (TImageView) findViewById(R.id.iv_icon);

		// The watcher turns the cash button on only while there is text. It also clamps and trims
		// the input.
		mCashNum.addTextChangedListener(mTextWatcher);

		mTitle.setText(getString(R.string.cash_out));
		mBack.setImageResource(R.drawable.go_back_select);

		((View) mBack.getParent()).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Checks run in order: empty, then zero, then below the minimum. For example, with a
		// minimum of "10000", an input of "50" is refused with "≥100元". Only input that passes all
		// three opens the confirmation dialog.
		mCashBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String cashNum = mCashNum.getText().toString();
				// An input of "0." parses to 0.0, so it is caught by the zero check that follows.
				if (cashNum.equals("")) {
					Utils.toastShow(mContext,
							mContext.getString(R.string.cash_num_empty));
					mCashNum.requestFocus();
				} else if (Float.parseFloat(cashNum) == 0) {
					Utils.toastShow(mContext,
							mContext.getString(R.string.cash_num_zero));
					mCashNum.requestFocus();
				} else if (Float.parseFloat(cashNum) < (Float
						.parseFloat(minWithdrawCash) / 100)) {
					Utils.toastShow(mContext, "为了提高您的到账效率，每次提现金额必须≥"
							+ (int) (Float.parseFloat(minWithdrawCash) / 100)
							+ "元");
					mCashNum.requestFocus();
				} else {
					final TAlertDialog dlg = new TAlertDialog(mContext,
							R.layout.alert_dialog_confirm_send_verifycode,
							false, false);
					dlg.setListener(new TAlertDialog.HandleViewEvent() {
						// Builds the confirmation text. The amount is rounded to two places
						// half-up, so "5" reads "5.00". The account is labelled "账户" for 支付宝 and
						// "卡号" for everything else.
						public void handleView(View view) {
							((TextView) view.findViewById(R.id.tv_dialog_title))
									.setText("提现确认信息");
							((TextView) view.findViewById(R.id.tv_number))
									.setText("确定申请提现"
											+ new BigDecimal(
													Double.parseDouble(mCashNum
															.getText()
															.toString()))
													.setScale(2,
															BigDecimal.ROUND_HALF_UP)
													.toString()
											+ "元到"
											+ bankTypeFullName
											+ "("
											+ (bankTypeName
													.equals("支付宝") ? "账户"
													: "卡号") + bundledAccount
											+ ")");
							((Button) view.findViewById(R.id.bt_confirm))
									.setText("确认提现");
							view.findViewById(R.id.bt_confirm)
									.setOnClickListener(
											new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													// The dialog is closed before `cashOut` opens its
													// own loading dialog.
													dlg.cancel();
													cashOut();
												}
											});
							view.findViewById(R.id.bt_cancle)
									.setOnClickListener(
											new View.OnClickListener() {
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
		});

		mLlAccount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BundledAccountList.class);
				// Request code 100 opens the account picker. The choice comes back in
				// `onActivityResult` with result code 20 and an "index" extra.
				startActivityForResult(intent, 100);
			}
		});

		// Starts the first load. The form stays hidden until the handler gets a success message.
		getBundledAccount();
	}

	/**
	 * Created as a field while the Activity is built, so it handles messages on the main thread.
	 * That lets the network callbacks change views safely by posting here.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);
			// A message with no object leaves `handlerMsg` as "", so the default texts below are
			// used.
			String handlerMsg = "";
			if (msg.obj != null)
				handlerMsg = msg.obj.toString();
			switch (msg.what) {
			// The submit results and code 10 only come from `cashOut`, which always sets `mDialog`
			// before sending, so these cases can cancel it.
			case Constant.HANDLER_SUBMIT_APPLY_SUCCESS:
				mDialog.cancel();
				if (TextUtils.isEmpty(handlerMsg))
					handlerMsg = mContext
							.getString(R.string.cash_apply_success);
				Utils.toastShow(mContext, handlerMsg);
				finish();
				break;
			case Constant.HANDLER_SUBMIT_APPLY_FAIL:
				mDialog.cancel();
				if (handlerMsg.equals(""))
					Utils.toastShow(mContext,
							mContext.getString(R.string.cash_apply_fail));
				else
					Utils.toastShow(mContext, handlerMsg);
				break;
			// Code 10 is sent by `cashOut` when the POST returns no response at all.
			case 10:
				mDialog.cancel();
				Utils.toastShow(mContext,
						mContext.getString(R.string.request_time_out));
				break;
			case Constant.HANDLER_GET_ALL_ACCOUNT_SUCCESS: {
				mLoading.setVisibility(View.INVISIBLE);
				// An empty list shows the no-account view with a link to bind an account, in place
				// of the form.
				if (list.size() == 0) {
					mNoAccount.setVisibility(View.VISIBLE);
					mLlCash.setVisibility(View.INVISIBLE);
					mTvNoAccount.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,
									AccountBundleMain.class);
							startActivity(intent);
						}
					});
				} else {
					mNoAccount.setVisibility(View.INVISIBLE);
					mLlCash.setVisibility(View.VISIBLE);

					// Publishes this same list object, not a copy. Later changes to the `isChoose`
					// flags are therefore seen through `Constant.accountList` too.
					Constant.accountList = list;

					// The first account becomes the selected one. The cast holds because
					// `getBundledAccount` stores HashMaps.
					HashMap<String, ?> map = (HashMap<String, ?>) list.get(0);

					isBank = (Boolean) map.get("isBank");
					bundledAccount = (String) map.get("bankAccount");
					bankTypeFullName = (String) map.get("bankTypeFullName");
					bankTypeName = (String) map.get("bankTypeName");
					accountType = (String) map.get("bankType");

					if(isBank) {
						mAccount.setText(mContext.getString(R.string.card_num) + bundledAccount);
					} else {
						mAccount.setText(mContext.getString(R.string.account) + bundledAccount);
					}
					mBankName.setText(bankTypeFullName);
					mIcon.setImageUrl((String) map.get("bankTypeLogoUrl"));

					// Shows the cap in yuan. For example, "12345" is shown as "123.45".
					mMaxCash.setText(new BigDecimal(Double
							.parseDouble(maxCash) / 100).setScale(2,
							BigDecimal.ROUND_HALF_UP).toString());
					// The minimum is cut to a whole number for the hint. "10000" shows as 100.
					mCashHint.setText("提示：\n1.每次最低提现金额必须≥"
							+ (int) (Double.parseDouble(minWithdrawCash) / 100)
							+ "元\n2.提现受理时间为每天 " + withDrawLimitTime
							+ "\n3.中国建设银行卡" + constructionBankWithdrawNeedDate
							+ "个工作日极速到账，其他银行" + otherBankWithdrawNeedDate
							+ "个工作日到账");

				}
				break;
			}
			// A failure hides the form and shows a reload link. Tapping the link puts the loading
			// view back and requests the data again.
			case Constant.HANDLER_GET_ALL_ACCOUNT_FAIL:
				mLoading.setVisibility(View.INVISIBLE);
				mReload.setVisibility(View.VISIBLE);
				mReload.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						mLoading.setVisibility(View.VISIBLE);
						mReload.setVisibility(View.INVISIBLE);
						getBundledAccount();
					}
				});
				mLlCash.setVisibility(View.INVISIBLE);
				Utils.toastShow(mContext,
						mContext.getString(R.string.request_time_out));
				break;
			}
		};
	};

	private void getBundledAccount() {
		// With no network it fails at once through the handler, which shows the reload link.
		if (!Utils.showNoNetTips(mContext)) {
			handler.sendEmptyMessage(Constant.HANDLER_GET_ALL_ACCOUNT_FAIL);
			return;
		}
		cmdCode = "123"; // 接口编号
		visitTime = System.currentTimeMillis() / 1000; // 时间
		// `cmdCode` and `visitTime` are fields, so `parseResponseResult` is later checked against
		// the same values used to sign this request.
		resultKey = Utils.getResultKey(cmdCode, visitTime, mContext);
		String key = Utils.getKey(cmdCode, visitTime, mContext);

		String url = Utils.getMainUrl(key, cmdCode, visitTime,
				"/phone/psy/getWithdrawInfoJsonPhone.htm", mContext);
		LogUtil.d(url);
		new HttpGetData().setCallBack(mContext, new HttpGetData.CallBack() {
			@Override
			public void handlerData(String result) {
				LogUtil.d("-----RESPONSE------" + result);
				if (result == null) {
					handler.sendEmptyMessage(Constant.HANDLER_GET_ALL_ACCOUNT_FAIL);
				} else {
					// If the parser asks for a redo, the whole load runs again with a new
					// `visitTime`.
					Map<String, String> backMsg = Utils.parseResponseResult(
							mContext, result, cmdCode, visitTime, resultKey,
							new NetWorkListener() {
								@Override
								public void needReDo() {
									getBundledAccount();
								}
							});
					// Only "1" counts as success. Any other flag ends in the failure view.
					if (backMsg.get("BACKFLAG").equals("1")) {
						String body = backMsg.get("BACKBODY");
						JSONObject jsonBody;
						try {
							jsonBody = new JSONObject(body);
							// These values overwrite the field defaults, so later limit checks and
							// hints use the server's numbers.
							maxCash = jsonBody.getString("maxCanWithdrawCash");
							constructionBankWithdrawNeedDate = jsonBody
									.getString("constructionBankWithdrawNeedDate");
							otherBankWithdrawNeedDate = jsonBody
									.getString("otherBankWithdrawNeedDate");
							withDrawLimitTime = jsonBody
									.getString("withDrawLimitTime");
							minWithdrawCash = jsonBody.getString("minWithdrawCash");
							JSONArray jsonArray = new JSONArray(
									jsonBody.getString("validUserAccountList"));
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = (JSONObject) jsonArray
										.opt(i);
								String accountFullName = jsonObject
										.getString("bankTypeFullName");
								String accountName = jsonObject
										.getString("bankTypeName");
								String iconUrl = jsonObject
										.getString("bankTypeLogoUrl");
								String accountType = jsonObject
										.getString("bankType");
								String account = jsonObject
										.getString("bankAccount");
								// The server's 0/1 `isBank` integer is stored as a Boolean,
								// because the handler and `onActivityResult` cast it to Boolean.
								int isBank = jsonObject.getInt("isBank");

								Map<String, Object> map = new HashMap<String, Object>();
								if(isBank == 1) {
									map.put("isBank", true);
								} else {
									map.put("isBank", false);
								}
								map.put("bankTypeName", accountName);
								map.put("bankTypeFullName", accountFullName);
								map.put("bankTypeLogoUrl", iconUrl);
								map.put("bankType", accountType);
								map.put("bankAccount", account);

								// On the first load `bankTypeFullName` is still null, so it takes
								// the first account's `bankTypeName`. Entries whose `bankTypeName`
								// equals it are then marked as chosen.
								if (bankTypeFullName == null) {
									bankTypeFullName = accountName;
								}
								if (bankTypeFullName.equals(accountName)) {
									map.put("isChoose", true);
								} else {
									map.put("isChoose", false);
								}

								list.add(map);
							}
							// The success message is sent only after every account has been added,
							// so the handler sees the full list.
							handler.sendEmptyMessage(Constant.HANDLER_GET_ALL_ACCOUNT_SUCCESS);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						LogUtil.d("------------success--------------");

					} else {
						handler.sendEmptyMessage(Constant.HANDLER_GET_ALL_ACCOUNT_FAIL);
					}
				}
			}
		}, url);
	}

	private void cashOut() {
		String cashNum = mCashNum.getText().toString();

		// The loading dialog is stored in `mDialog` so that each handler result case can close it.
		mDialog = Utils.createLoadingDialog(mContext,
				mContext.getString(R.string.wait), R.drawable.refresh, false);
		mDialog.show();
		// `cmdCode`, `visitTime` and `resultKey` are reset here and shared with the response check
		// below.
		cmdCode = "123"; // 接口编号
		visitTime = System.currentTimeMillis() / 1000; // 时间
		resultKey = Utils.getResultKey(cmdCode, visitTime, mContext);
		String key = Utils.getKey(cmdCode, visitTime, mContext);
		String url = Utils
				.getMainUrl(
						key,
						cmdCode,
						visitTime,
						"/phone/psy/withdrawWithOutAccountJsonPhone.htm",
						mContext);
		LogUtil.d(url);
		// This local list holds the POST form fields and shadows the account list field.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("cashOutAccountType", accountType.trim()));
		// The server takes whole cents, rounded to the nearest: "2.10" is sent as "210".
		list.add(new BasicNameValuePair("realCashOut", String.valueOf(Math.round(Float
				.parseFloat(cashNum) * 100))));
		new HttpPostData().setCallBack(mContext, new HttpPostData.CallBack() {
			@Override
			public void handlerData(String result) {
				LogUtil.d("——RESPONSE——" + result);
				if (result == null) {
					// A null result is reported as a timeout through message code 10.
					handler.sendEmptyMessage(10);
				} else {
					Map<String, String> backMsg = Utils.parseResponseResult(
							mContext, result, cmdCode, visitTime, resultKey,
							new NetWorkListener() {
								@Override
								public void needReDo() {
									cashOut();
								}
							});
					// The server's BACKMESSAGE is passed on, and the handler falls back to the
					// default text when it is empty.
					if (backMsg.get("BACKFLAG").equals("1")) {
						Message message = handler.obtainMessage();
						message.what = Constant.HANDLER_SUBMIT_APPLY_SUCCESS;
						message.obj = backMsg.get("BACKMESSAGE");
						handler.sendMessage(message);

						LogUtil.d("------------success--------------");
					} else {
						Message message = handler.obtainMessage();
						message.what = Constant.HANDLER_SUBMIT_APPLY_FAIL;
						message.obj = backMsg.get("BACKMESSAGE");
						handler.sendMessage(message);
					}
				}
			}
		}, url, list);
	}

	/**
	 * `temp` captures the text in `onTextChanged`, so `afterTextChanged` can check its length and
	 * decimal point.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The button is enabled only while there is text, and its background is swapped to
			// match.
			if (temp.length() > 0) {
				mCashBtn.setEnabled(true);
				Drawable d = mContext.getResources().getDrawable(
						R.drawable.login_select);
				mCashBtn.setBackgroundDrawable(d);
			} else {
				mCashBtn.setEnabled(false);
				Drawable d = mContext.getResources().getDrawable(
						R.drawable.button_disable);
				mCashBtn.setBackgroundDrawable(d);
			}

			String cashNum = mCashNum.getText().toString();
			// A leading dot becomes "0.". The `setText` call runs this watcher again on the new
			// text.
			if (cashNum.startsWith(".")) {
				mCashNum.setText("0.");
				cashNum = "0.";
			}
			// Input above the cap is replaced by the cap. With a cap of "12345", typing "150"
			// becomes "123.45".
			if (!TextUtils.isEmpty(cashNum)
					&& Float.parseFloat(cashNum) > Float.parseFloat(maxCash) / 100) {
				mCashNum.setText(String.valueOf(Float.parseFloat(maxCash) / 100));

				// Puts the cursor at the end after the text is replaced.
				mCashNum.setSelection(mCashNum.getText().toString().length());
			}

			// at most two digits after the decimal point
			int posDot = temp.toString().indexOf(".");
			// A result of -1 means there is no dot. A result of 0 cannot happen here, because a
			// leading dot was rewritten above.
			if (posDot <= 0) {

			} else {
				if (temp.length() - posDot - 1 > 2) {
					// Removes the third decimal digit. For "12.345", `posDot` is 2 and the length
					// is 6, so `delete(5,6)` leaves "12.34".
					s.delete(posDot + 3, posDot + 4);
				}
			}
		};
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each touch-down hides the keyboard of the focused view, then the event is dispatched as
		// usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null)
				CloseSoftInput(getCurrentFocus());
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 关闭键盘
	 */
	protected void CloseSoftInput(View view) {
		// Without a window token there is no window to hide the keyboard from, so the call is
		// skipped.
		if (view != null && view.getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only result code 20 from the picker changes the selection. The index defaults to 0 when
		// the extra is missing.
		if (20 == resultCode) {
			int index = data.getIntExtra("index", 0);

			// Loads the chosen account into the same fields the handler fills, so the confirmation
			// dialog and `cashOut` use it.
			HashMap<String, ?> map = (HashMap<String, ?>) list.get(index);

			isBank = (Boolean) map.get("isBank");
			bundledAccount = (String) map.get("bankAccount");
			bankTypeFullName = (String) map.get("bankTypeFullName");
			accountType = (String) map.get("bankType");
			bankTypeName = (String) map.get("bankTypeName");
			
			if(isBank) {
				mAccount.setText(mContext.getString(R.string.card_num) + bundledAccount);
			} else {
				mAccount.setText(mContext.getString(R.string.account) + bundledAccount);
			}
			mBankName.setText(bankTypeFullName);
			mIcon.setImageUrl((String) map.get("bankTypeLogoUrl"));

			// Marks exactly one entry as chosen, the returned index, and clears the flag on all
			// the others.
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, Object> map2 = (HashMap<String, Object>) list
						.get(i);
				if (i == index) {
					map2.put("isChoose", true);
				} else {
					map2.put("isChoose", false);
				}
			}
		}
		// The superclass is called for every result, whether or not the selection changed.
		super.onActivityResult(requestCode, resultCode, data);
	}
}

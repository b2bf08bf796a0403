/*
 * An activity where the user types a delivery address and submits it together with the kitId and
 * kitMemo extras from the launching intent. submitApply shows a loading dialog and sends the
 * values as a POST request. The network callback reports only through handler messages, and the
 * handler closes the dialog, shows a toast and closes the screen on success. Any touch-down
 * anywhere on the screen first hides the soft keyboard.
 */
package com.jw.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jw.net.HttpPostData;
import com.jw.peisongyuan.R;
import com.jw.util.Constant;
import com.jw.util.LogUtil;
import com.jw.util.Utils;
import com.jw.widget.XEditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 输入收货地址界面
 *
 */
public class SendAddressActivity extends Activity {
	private Context mContext;
	private Dialog mDialog;
	private String cmdCode;
	private long visitTime;
	private String resultKey;
	private TextView mTitle;
	private ImageView mBack;
	private Button mSubmitBtn;
	private XEditText mAddress;
	/**
	 * Tied to the main thread because it is created during activity construction. Both cases
	 * cancel mDialog, which submitApply creates before sending, so a message is only valid after a
	 * submit. Other message codes are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String result = "";
			if (msg.obj != null) {
				result = msg.obj.toString();
			}
			switch (msg.what) {
			case Constant.HANDLER_SUBMIT_APPLY_FAIL:
				mDialog.cancel();
				Utils.toastShow(mContext, mContext.getString(R.string.apply_fail));
				break;
			case Constant.HANDLER_SUBMIT_APPLY_SUCCESS:
				mDialog.cancel();
				Utils.toastShow(mContext, mContext.getString(R.string.apply_success));
				// Only success closes the screen; on failure the user stays on it and can submit
				// again.
				finish();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android refuses window features once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.send_address);
		XApplication.instance.addActivity(this);
		mContext = this;
		initView();
	}
	
	private void initView() {
		mAddress = (XEditText) this.findViewById(R.id.et_send_address);
		mBack = (ImageView) this.findViewById(R.id.send_address_header).findViewById(R.id.iv_header_left);
		mTitle = (TextView) this.findViewById(R.id.send_address_header).findViewById(R.id.tv_header_title);
		mSubmitBtn = (Button) this.findViewById(R.id.bt_submit);
		mTitle.setText(getString(R.string.choose_send));
		mBack.setImageResource(R.drawable.go_back_select);
		((View) mBack.getParent()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSubmitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitApply();
			}
		});
	}
	
	public void submitApply() {
		// The text is checked trimmed, as it is sent, so an address of only spaces is refused.
		if (mAddress.getText().toString().trim().equals("")) {
			Utils.toastShow(mContext, mContext.getString(R.string.address_empty));
		} else {
			// A new dialog is created on every submit and stored in mDialog so the handler can
			// cancel it.
			mDialog = Utils.createLoadingDialog(mContext, mContext.getString(R.string.wait), R.drawable.refresh, false);
			mDialog.show();
			Intent intent = getIntent();
			// If the caller did not put these extras they are null, and they are logged and sent
			// as they are.
			String kitId = intent.getStringExtra("kitId");
			String kitMemo = intent.getStringExtra("kitMemo");
			LogUtil.d(kitId + " " + kitMemo);
			cmdCode = "123";
			// Whole seconds: for example, 12,345,678 ms becomes 12,345.
			visitTime = System.currentTimeMillis() / 1000;
			// cmdCode, visitTime and resultKey are kept in fields because the callback passes the
			// same values to parseResponseResult. A new submit overwrites them.
			resultKey = Utils.getResultKey(cmdCode, visitTime, mContext);
			String returnParam = Utils.getKey(cmdCode, visitTime, mContext);
			String submitUrl = Utils.getMainUrl(returnParam, cmdCode, visitTime,
					"/phone/psy/courierKitClaimJsonPhone.htm", mContext);
			LogUtil.d(submitUrl);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("kitId", kitId));
			params.add(new BasicNameValuePair("kitMemo", kitMemo));
			params.add(new BasicNameValuePair("provideType", "2"));
			params.add(new BasicNameValuePair("address", mAddress.getText().toString().trim()));
			new HttpPostData().setCallBack(mContext, new HttpPostData.CallBack() {	
				@Override
				public void handlerData(String result) {
					LogUtil.d("——RESPONSE——" + result);
					// No response at all is treated the same as a rejected submit.
					if (result == null) {
						handler.sendEmptyMessage(Constant.HANDLER_SUBMIT_APPLY_FAIL);
					} else {
						// needReDo calls submitApply again, which re-reads the address and builds
						// a fresh dialog, timestamp and key.
						String BACKFLAG = Utils.parseResponseResult(mContext, result, cmdCode, visitTime, resultKey, new Utils.NetWorkListener() {
							@Override
							public void needReDo() {
								submitApply();
							}
						}).get("BACKFLAG");
						// Only the exact string "1" counts as success; any other flag is reported
						// as failure.
						if (BACKFLAG.equals("1")) {
							handler.sendEmptyMessage(Constant.HANDLER_SUBMIT_APPLY_SUCCESS);
							LogUtil.d("------------success--------------");
						} else {
							handler.sendEmptyMessage(Constant.HANDLER_SUBMIT_APPLY_FAIL);
						}
					}
				}
			}, submitUrl, params);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Hiding happens before normal dispatch, and super is still returned, so the touch still
		// reaches the views.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null)
                CloseSoftInput(getCurrentFocus());
        }
        return super.dispatchTouchEvent(ev);
	 }
	 /**
	  * Returns early for a view that is not attached to a window, since it has no window token.
	  */
	 protected void CloseSoftInput(View view) {
        if (view == null || view.getWindowToken() == null)
            return;

        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.getCurrentFocus()
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	 }
}

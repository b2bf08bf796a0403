/*
 * Lets the user type feedback of at most 150 characters and post it to the server. A TextWatcher
 * strips emoji, updates the remaining-character counter and trims overlong text. Submitting builds
 * a signed URL from a command code and a time in seconds, posts the text as feedbackContent, and
 * the network callback reports success or failure through a Handler that closes the loading dialog
 * and shows a toast. Any touch-down on the screen hides the soft keyboard.
 */
package com.jw.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jw.net.HttpPostData;
import com.jw.peisongyuan.R;
import com.jw.util.Constant;
import com.jw.util.LogUtil;
import com.jw.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SuggestionActivity extends Activity {

	/**
	 * Character limit; the counter shows MAX_COUNT minus the current length, so it starts at 150.
	 */
	private static final int MAX_COUNT = 150;
	private ImageView mBack;
	private ImageView mSubmit;
	private TextView mCount;
	private EditText mContent;
	private TextView mTitle;
	private Dialog mDialog;

	private Context mContext;

	/**
	 * These three are saved in fields because the response callback passes the same values to
	 * Utils.parseResponseResult to check the reply.
	 */
	private String cmdCode ;
	private long visitTime;
	private String resultKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggestion);
		XApplication.instance.addActivity(this);
		mContext = this;
		initView();
	}

	private void initView() {
		mBack = (ImageView) findViewById(R.id.suggestion_header).findViewById(R.id.iv_header_left);
		mSubmit = (ImageView) findViewById(R.id.suggestion_header).findViewById(R.id.iv_header_right);
		mTitle = (TextView) findViewById(R.id.suggestion_header).findViewById(R.id.tv_header_title);
		mCount = (TextView) findViewById(R.id.tv_suggestion_count);
		mContent = (EditText) findViewById(R.id.suggestion_content);
		mContent.addTextChangedListener(mTextWatcher);

		mTitle.setText(getString(R.string.suggestion_and_feedback));
		mCount.setText(String.valueOf(MAX_COUNT));
		mBack.setImageResource(R.drawable.go_back_select);
		((View) mBack.getParent()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SuggestionActivity.this.finish();
			}
		});

		mSubmit.setImageResource(R.drawable.send_suggestion);
		mSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitSuggestion();
			}
		});

	}

	// post suggestion to server
	private void submitSuggestion() {
		// Only a totally empty box is rejected; text of just spaces is sent.
		if (mContent.getText().toString().equals("")) {
			Utils.toastShow(mContext, mContext.getString(R.string.suggestion_empty));
		} else {
			mDialog = Utils.createLoadingDialog(mContext, mContext.getString(R.string.wait), R.drawable.refresh, false);
			mDialog.show();
			cmdCode = "123";
			// Seconds since the epoch; the same value goes into the result key, the request key
			// and the URL.
			visitTime = System.currentTimeMillis() / 1000;
			resultKey = Utils.getResultKey(cmdCode, visitTime, mContext);
			String key = Utils.getKey(cmdCode, visitTime, mContext);
			String url = Utils
					.getMainUrl(key, cmdCode, visitTime, "/phone/psy/feedBackJsonPhone.htm", mContext);
			LogUtil.d(url);

			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("feedbackContent", mContent.getText().toString()));
			HttpPostData tempPostData = new HttpPostData();

			tempPostData.setCallBack(mContext, new HttpPostData.CallBack() {
				@Override
				public void handlerData(String content) {
					LogUtil.d("——RESPONSE——" + content);
					// A null body is treated as a failed send.
					if (content == null) {
						handler.sendEmptyMessage(Constant.HANDLER_SUBMIT_SUGGESTION_FAIL);
					} else {
						Map<?, ?> returnList = Utils.parseResponseResult(mContext, content, cmdCode, visitTime, resultKey, new Utils.NetWorkListener() {
							@Override
							public void needReDo() {
								// When the parser asks for a retry, the whole submit runs again,
								// building new keys and showing a new loading dialog.
								submitSuggestion();
							}
						});
						// Only a BACKFLAG of exactly "1" counts as success; any other value is
						// reported as a failure.
						String backFlag = (String) returnList.get("BACKFLAG");
						if(backFlag.equals("1")){
							handler.sendEmptyMessage(Constant.HANDLER_SUBMIT_SUGGESTION_SUCCESS);
							LogUtil.d("------------success--------------");
						}else
							handler.sendEmptyMessage(Constant.HANDLER_SUBMIT_SUGGESTION_FAIL);
					}

				}
			}, url, list);
		}
	}

	/**
	 * The HTTP callback reaches the UI only through these messages, and both outcomes cancel the
	 * dialog shown in submitSuggestion.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String result;
			if (msg.obj != null) {
				result = msg.obj.toString();
			}
			switch (msg.what) {
				case Constant.HANDLER_SUBMIT_SUGGESTION_SUCCESS:
					mDialog.cancel();
					Utils.toastShow(mContext, mContext.getString(R.string.submit_success));
					// The screen closes only after a successful send, so after a failure the text
					// stays for another try.
					finish();
					break;

				case Constant.HANDLER_SUBMIT_SUGGESTION_FAIL:
					mDialog.cancel();
					Utils.toastShow(mContext, mContext.getString(R.string.submit_fail));
					break;
				default:
					break;
			}
		}
	};

	TextWatcher mTextWatcher = new TextWatcher() {

		// Last text seen by onTextChanged, read by afterTextChanged for the counter and the length
		// check.
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
			if (Utils.containsEmoji(s.toString())) {
				// setText with the filtered string fires this watcher again on the new text.
				mContent.setText(Utils.filterEmoji(s.toString()));
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = mContent.getSelectionStart();
			editEnd = mContent.getSelectionEnd();
			// The counter can go negative for a moment, e.g. 152 characters shows -2 before the
			// trim below runs.
			mCount.setText(String.valueOf(MAX_COUNT - temp.length()));
			if (temp.length() > MAX_COUNT) {
				// Deletes the character just before the cursor; that edit fires the watcher again,
				// so a paste that goes past 150 is cut back one character per pass until it fits.
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				mContent.setSelection(tempSelection);
			}
			if (s instanceof Spannable) {
				Spannable spanText = (Spannable) s;
				// Moves the cursor to the end of the text after every change.
				Selection.setSelection(spanText, s.length());
			}
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Hides the keyboard on any touch-down while a view has focus, then passes the event on as
		// usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null) {
				CloseSoftInput(getCurrentFocus());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	protected void CloseSoftInput(View view) {
		if (view != null && view.getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// The window token comes from the current focus rather than from view, which
			// dispatchTouchEvent passes as that same focused view.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}

/*
 * Shows one message's title, content and time, taken from the launching Intent or, when the title
 * extra is null or empty, fetched from the server by message id. The fetch and the mark-read
 * request both build a signed URL from a command code and the time in seconds, and check the reply
 * with Utils.parseResponseResult, which can call needReDo to resend. The fetch callback stores the
 * parsed fields and posts to handler, which fills the views and marks an unread message read, or
 * shows a reload label. A successful mark-read sends a "changeReadStatus" broadcast carrying the
 * isSystem extra.
 */
package com.jw.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jw.net.HttpGetData;
import com.jw.peisongyuan.R;
import com.jw.util.Constant;
import com.jw.util.LogUtil;
import com.jw.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailActivity extends Activity {
	private String messageTitle;

	private String messageContent;

	private String messageTime;

	private String messageId;

	/**
	 * Defaults to true when the extra is absent, so no mark-read request is sent unless the sender
	 * passes false or a fetch reports the message unread.
	 */
	private boolean ifRead;

	private Context mContext;

	private TextView mMessageDate;

	private TextView mMessageTitle;

	private TextView mMessageContent;

	private ImageView mBack;

	private LinearLayout mLoading;
	
	private LinearLayout mLlDetail;

	private TextView mReload;

	private TextView title;

	private String resultKey;

	private String cmdCode;

	private long visitTime;

	/**
	 * Views are updated here, on the thread that created the activity, and not in the network
	 * callbacks, which only post what codes.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constant.HANDLER_GET_MESSAGE_DETAIL: // 详情加载成功
				mMessageTitle.setText(messageTitle);

				mMessageContent.setText(messageContent);

				mMessageDate.setText(messageTime);

				// After a fetch, ifRead holds the server's isRead value, so an unread message is
				// marked read once its detail has loaded.
				if (!ifRead) {
					changeReadStatus(messageId);
				}
					mLoading.setVisibility(View.INVISIBLE);
					mLlDetail.setVisibility(View.VISIBLE);
				mReload.setVisibility(View.INVISIBLE);
				break;
			case Constant.HANDLER_GET_MESSAGE_DETAIL_FAIL: // 详情加载失败
				mLoading.setVisibility(View.INVISIBLE);
				mReload.setVisibility(View.VISIBLE);
				mLlDetail.setVisibility(View.INVISIBLE);
				// The reload click fetches the same messageId again; each failure installs a new
				// listener in place of the old one.
				mReload.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mLoading.setVisibility(View.VISIBLE);
						mReload.setVisibility(View.INVISIBLE);

						getMessageDetail(messageId);
					}
				});
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail);
		XApplication.instance.addActivity(this);

		mContext = this;

		this.title = ((TextView) findViewById(R.id.message_detail_header)
				.findViewById(R.id.tv_header_title));
		this.mBack = ((ImageView) findViewById(R.id.message_detail_header)
				.findViewById(R.id.iv_header_left));

		this.mMessageDate = ((TextView) findViewById(R.id.message_detail_date));
		this.mMessageTitle = ((TextView) findViewById(R.id.message_detail_title));
		this.mMessageContent = ((TextView) findViewById(R.id.message_detail_content));

		this.mLoading = ((LinearLayout) findViewById(R.id.ll_loading));
		this.mLlDetail = ((LinearLayout) findViewById(R.id.ll_detail));
		this.mReload = ((TextView) findViewById(R.id.tv_reload));

		this.mBack.setImageResource(R.drawable.go_back_select);
		((View) this.mBack.getParent()).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Intent intent = getIntent();

		this.messageTitle = intent.getStringExtra("messageTitle");
		this.messageContent = intent.getStringExtra("messageContent");
		this.messageTime = intent.getStringExtra("messageTime");
		this.messageId = intent.getStringExtra("messageId");
		this.ifRead = intent.getBooleanExtra("ifRead", true);

		// isSystem defaults to true and picks the system message title; changeReadStatus forwards
		// the same extra in its broadcast.
		title.setText(intent.getBooleanExtra("isSystem", true) ? mContext
				.getString(R.string.system_message) : mContext
				.getString(R.string.order_message));

		this.mMessageTitle.setText(this.messageTitle);
		this.mMessageContent.setText(this.messageContent);
		this.mMessageDate.setText(this.messageTime);

		if (!this.ifRead) {
			changeReadStatus(this.messageId);
		}

		// Only a null or empty title triggers a fetch; otherwise the extras are shown as they are
		// and the loading view is hidden at once.
		if (this.messageTitle == null
				|| this.messageTitle.equals("")) {
			getMessageDetail(this.messageId);
		} else {
				mLoading.setVisibility(View.INVISIBLE);
				mLlDetail.setVisibility(View.VISIBLE);
		}

	}

	private void changeReadStatus(final String id) {
		// When this returns false the read mark is skipped and nothing retries it later.
		if (Utils.showNoNetTips(mContext)) {
			// The callback checks the reply against this request's own values, kept in copies,
			// as the detail request sets the fields again.
			this.cmdCode = "123";
			this.visitTime = System.currentTimeMillis() / 1000;
			this.resultKey = Utils.getResultKey(this.cmdCode, this.visitTime,
					mContext);
			final long sentTime = this.visitTime;
			final String sentKey = this.resultKey;

			String key = Utils.getKey(this.cmdCode, this.visitTime, mContext);

			String url = Utils.getMainUrl(key, this.cmdCode, this.visitTime,
					"/phone/psy/readNotifyJsonPhone.htm", mContext) + "&notifyId=" + id;

			LogUtil.d(url);
			new HttpGetData().setCallBack(mContext, new HttpGetData.CallBack() {

				@Override
				public void handlerData(String data) {
					LogUtil.d("-----RESPONSE------" + data);

					Map<String, String> backMsg = Utils.parseResponseResult(
							mContext, data, cmdCode, sentTime, sentKey,
							new Utils.NetWorkListener() {
								@Override
								public void needReDo() {
									// A resend rebuilds the whole request with a fresh time and
									// key.
									changeReadStatus(id);
								}
							});

					// Only BACKFLAG "1" sends the broadcast; any other value does nothing.
					if (backMsg.get("BACKFLAG").equals("1")) {
						Intent i = new Intent();
						i.setAction("changeReadStatus");
						i.putExtra("isSystem", getIntent().getBooleanExtra(
								"isSystem", true));
						mContext.sendBroadcast(i);
						LogUtil.d("------------success--------------");
					}
				}
			}, url);

		}
	}

	private void getMessageDetail(final String id) {
		// With no network the failure message is posted at once, which shows the reload label.
		if (!Utils.showNoNetTips(mContext)) {
			handler.sendEmptyMessage(Constant.HANDLER_GET_MESSAGE_DETAIL_FAIL);
		} else {
			this.cmdCode = "123";
			this.visitTime = System.currentTimeMillis() / 1000;
			this.resultKey = Utils.getResultKey(this.cmdCode, this.visitTime,
					mContext);

			String key = Utils.getKey(this.cmdCode, this.visitTime, mContext);

			String url = Utils.getMainUrl(key, this.cmdCode, this.visitTime,
					"/phone/psy/notifyDetailJsonPhone.htm", mContext) + "&notifyId=" + id;

			LogUtil.d(url);
			new HttpGetData().setCallBack(mContext, new HttpGetData.CallBack() {

				@Override
				public void handlerData(String data) {
					// A null reply is treated as a failed load.
					if (data == null) {
						handler.sendEmptyMessage(Constant.HANDLER_GET_MESSAGE_DETAIL_FAIL);
					} else {

						LogUtil.d("-----RESPONSE------" + data);

						// The fields are read when the reply arrives, so they must still hold the
						// values this request set.
						Map<String, String> backMsg = Utils
								.parseResponseResult(mContext, data, cmdCode,
										visitTime, resultKey,
										new Utils.NetWorkListener() {
											@Override
											public void needReDo() {
												getMessageDetail(id);
											}
										});
						if (backMsg.get("BACKFLAG").equals("1")) {
							String body = backMsg.get("BACKBODY");
							try {
								JSONObject json = new JSONObject(body);
								messageTitle = json.getString("title");
								messageContent = json.getString("content");
								// createTime is in seconds and becomes milliseconds, e.g. 1234
								// gives 1234000, then is formatted as yyyy-MM-dd HH:mm in the
								// default time zone.
								long operTime = json.getLong("createTime") * 1000;
								Date date = new Date(operTime);
								SimpleDateFormat dateFm = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm");
								messageTime = dateFm.format(date);

								// "0" means unread; any other string counts as read.
								if (json.getString("isRead").equals("0")) {
									ifRead = false;
								} else {
									ifRead = true;
								}
								// The success message is posted only after every field parsed; a
								// missing key or a bad body lands in the catch and posts the
								// failure instead.
								handler.sendEmptyMessage(Constant.HANDLER_GET_MESSAGE_DETAIL);
							} catch (JSONException e) {
								e.printStackTrace();

								handler.sendEmptyMessage(Constant.HANDLER_GET_MESSAGE_DETAIL_FAIL);
							}

							LogUtil.d("------------success--------------");

						} else {
							// Any BACKFLAG other than "1" counts as a failed load.
							handler.sendEmptyMessage(Constant.HANDLER_GET_MESSAGE_DETAIL_FAIL);
						}
					}
				}
			}, url);
		}
	}
}

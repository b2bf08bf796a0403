/*
 * Shows the app's about screen and asks the server whether a newer version exists, once when the
 * screen is built and again each time the check row is tapped. checkVersion sends a signed request
 * and stores the parsed hasNewVersion, needUpgrade and downloadUrl values in fields. It then posts
 * message 32 on success or 33 on failure to the handler. The handler runs on the thread that
 * created the activity and uses the shared flags ifNew, ifNeed and flag to choose between the
 * new-version marker, a toast and the update dialog. The dialog either starts DownloadService with
 * the stored URL and exits the app, or closes.
 */
package com.jw.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jw.net.HttpGetData;
import com.jw.peisongyuan.R;
import com.jw.service.DownloadService;
import com.jw.util.Constant;
import com.jw.util.LogUtil;
import com.jw.util.Utils;
import com.jw.widget.TAlertDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends Activity {
	private String cmdCode;
	private long visitTime;
	private String resultKey;
	private Context mContext;
	private ImageView mBack;
	private TextView mTitle;
	private TextView mCheckVersion;
	private TextView mVersion;
	private LinearLayout mCheck;
	private TextView mProvision;
	private ImageView mNew;
	/**
	 * Set from hasNewVersion in the last successful response; it decides whether the mNew marker
	 * is shown.
	 */
	private boolean ifNew;
	/**
	 * Set from needUpgrade. When true, the dialog appears even on the automatic check, and
	 * cancelling it exits the app.
	 */
	private boolean ifNeed = false;
	private String downloadUrl;
	/**
	 * Becomes true at the first tap on the check row and is never reset, so only results from
	 * before that tap stay silent.
	 */
	private boolean flag = false;
	
	private TAlertDialog dlg ;
	
	 @Override
	 protected void onDestroy() {
	   super.onDestroy();
	   // Nulling dlg also makes the handler's null checks ignore results that arrive after the
	   // activity is destroyed.
	   if(dlg!=null){
	    dlg.cancel();
	    dlg = null;
	   }
	  }

	/**
	 * 重写handler类处理消息
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Object object = msg.obj;
			String result = null;
			if (object != null) {
				result = object.toString();
			}
			
			switch (msg.what) {
			// A required upgrade wins over everything: needUpgrade "1" shows the dialog even when
			// hasNewVersion is "0". Otherwise a new version shows the marker, and also the dialog
			// only after a user tap.
			case 32:
				if(ifNeed){
					if(dlg != null){
						dlg.show();
					}
				}else{
					if(ifNew){
						mNew.setVisibility(View.VISIBLE);
						if(flag){
							if(dlg!=null){
								dlg.show();
							}
						}
					}else{
						if(flag){
							Utils.toastShow(mContext, mContext.getString(R.string.version_newest));
						}
						mNew.setVisibility(View.GONE);
					}
				}
				break;

				
			// Here dlg being non-null only means the activity is not yet destroyed, so a late
			// failure shows no toast.
			case 33:
				if(dlg!=null){
					Utils.toastShow(mContext, mContext.getString(R.string.check_fail));
				}
				break;
				
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		XApplication.instance.addActivity(this);
		mContext = this;
		initView();
	}

	private void initView() {
		dlg = new TAlertDialog(mContext, R.layout.alert_dialog_confirm_send_verifycode, false, false);
		
		dlg.setListener(new TAlertDialog.HandleViewEvent() {
			
			public void handleView(View view) {
				((TextView)view.findViewById(R.id.tv_number)).setText(" 检测到最新版本，请及时更新");
				((TextView)view.findViewById(R.id.tv_dialog_title)).setText("版本更新");
				((TextView)view.findViewById(R.id.bt_cancle)).setText("放弃");
				((TextView)view.findViewById(R.id.bt_confirm)).setText("更新");
				view.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						dlg.cancel();
						// downloadUrl is the value stored by the last successful check; the app
						// then exits through XApplication.
						startService(new Intent(mContext,DownloadService.class)
						.putExtra("URL",downloadUrl));
						XApplication.instance.exit();
					}
				});
				
				view.findViewById(R.id.bt_cancle).setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						dlg.cancel();
						// Declining a required upgrade exits the app; declining an optional one
						// only closes the dialog.
						if(ifNeed){
						  XApplication.instance.exit();
						}
					}
				});
			}
		});
		
		//header
		mBack = (ImageView) findViewById(R.id.about_header).findViewById(R.id.iv_header_left);
		mTitle = (TextView) findViewById(R.id.about_header).findViewById(R.id.tv_header_title);
		mVersion = (TextView) findViewById(R.id.tv_version);
		mCheckVersion = (TextView) findViewById(R.id.tv_check_version);
		mCheck = (LinearLayout) findViewById(R.id.ll_check_version);
		
		mProvision = (TextView) findViewById(R.id.tv_provision);
		mNew = (ImageView) findViewById(R.id.iv_new);
		mTitle.setText(getString(R.string.about));
		mVersion.setText(getString(R.string.version) + Utils.getVersion(mContext));
		mBack.setImageResource(R.drawable.go_back_select);
		((View)mBack.getParent()).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				flag = true;
				checkVersion();
			}
		});
		
		mProvision.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(AboutActivity.this,WebActivity.class);
				it.putExtra("URL", "/phone/psy/toPolicy.htm")
				.putExtra("TITLE", mContext.getString(R.string.provision_and_private));
				startActivity(it);
			}
		});
		
		// This first check runs with flag still false, so an up-to-date version gives no toast and
		// only hides the marker.
		checkVersion();
	}
	
	private void checkVersion() {
		// The request is built and sent only when Utils.showNoNetTips returns true.
		if(Utils.showNoNetTips(mContext)){
			cmdCode = "123";
			// Time is in whole seconds. cmdCode, visitTime and resultKey are fields because the
			// callback passes the same values to Utils.parseResponseResult, and a new check
			// overwrites them.
			visitTime = (System.currentTimeMillis() / 1000);
			resultKey = Utils.getResultKey(cmdCode, visitTime, mContext);
			String md5key = Utils.getKey(cmdCode, visitTime, mContext);
			String inputData = Utils.getMainUrl(md5key, cmdCode, visitTime, "/phone/psy/hasNewVersionJsonPhone.htm", mContext);
			// The installed version from Utils.getVersion is appended as the version query
			// parameter.
			inputData = inputData+"&version="+Utils.getVersion(mContext);
			LogUtil.d(inputData);
			HttpGetData httpGetData = new HttpGetData();
			
			httpGetData.setCallBack(mContext, new HttpGetData.CallBack() {
				
				@Override
				public void handlerData(String result) {
					LogUtil.d("-----RESPONSE------" + result);
					Map<String, String> backMsg = Utils.parseResponseResult(mContext, result, cmdCode, visitTime, resultKey, new Utils.NetWorkListener() {
						// A retry requested by parseResponseResult rebuilds the time and keys from
						// scratch.
						public void needReDo() {
							checkVersion();
						}
					});
					
					if (backMsg.get("BACKFLAG").equals("1")) {
						//1 请求数据成功
						String BACKBODY = backMsg.get("BACKBODY");
					try {
						JSONObject json = new JSONObject(BACKBODY);
						// Any value other than "1" counts as false. A missing key throws
						// JSONException, which skips message 32, so the screen keeps its previous
						// state.
						if(json.getString("hasNewVersion").equals("1")){
							ifNew = true;
						}else{
							ifNew = false;
						}
						
						if(json.getString("needUpgrade").equals("1")){
							ifNeed = true;
						}else{
							ifNeed = false;
						}
						downloadUrl = json.getString("downloadUrl");
						handler.sendEmptyMessage(32);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
						LogUtil.d("------------success--------------");
					} else {
						//0 表示失败
						handler.sendEmptyMessage(33);
					}
				}
			}, inputData);
		}
	}

}

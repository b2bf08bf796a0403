/*
 * Lets the user pick one stage from a server-supplied list and then submit a claim tied to that
 * stage. fillData sends a signed GET request built from cmdCode and a timestamp in seconds, turns
 * the "nearestStages" reply into row maps, and posts a message so the handler attaches the
 * adapter. Tapping a row marks only that row and records its stageId. The submit button either
 * confirms through a dialog or calls submitApply directly; submitApply posts the claim with values
 * from the launching intent. The handler then closes the loading dialog, shows a toast, and
 * finishes the activity on success.
 */
package com.jw.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jw.adapter.GetStageListAdapter;
import com.jw.net.HttpGetData;
import com.jw.net.HttpPostData;
import com.jw.peisongyuan.R;
import com.jw.util.Constant;
import com.jw.util.LogUtil;
import com.jw.util.Utils;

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

public class GetStageActivity extends ListActivity {
	private GetStageListAdapter stageAdapter;
	private Context mContext;
	private ImageView mBack;
	private Button mSubmit;
	private TextView mTitle;
	private Dialog mDialog;
	
	private ListView stageList;
	private List<Map<String, ?>> stages;
	
	private String cmdCode;
	private long  visitTime;
	private String	resultKey;
	private String stageId;
	
	/**
	 * Receives the outcome of the network callbacks as message codes. Both apply codes cancel
	 * mDialog, which only submitApply creates, so they rely on submitApply having run first. On
	 * failure the activity stays open, so the user can submit again.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			@SuppressWarnings("unused")
			String result = msg.obj == null ? "" : msg.obj.toString();
			switch (msg.what) {
			case Constant.HANDLER_GET_STAGE_LIST:
				setListAdapter(stageAdapter);
				break;
			case Constant.HANDLER_SUBMIT_APPLY_SUCCESS:
				mDialog.cancel();
				Utils.toastShow(mContext, mContext.getString(R.string.apply_success));
				finish();
				break;
			case Constant.HANDLER_SUBMIT_APPLY_FAIL:
				mDialog.cancel();
				Utils.toastShow(mContext, mContext.getString(R.string.apply_fail));
				break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.get_stage);
        XApplication.instance.addActivity(this);
        mContext = this;
        // android.R.id.list is the id ListActivity requires, so stageList is the same view that
        // setListAdapter fills and getListView returns.
        stageList = (ListView) findViewById(android.R.id.list);
        
        mBack = (ImageView) findViewById(R.id.get_stage_header).findViewById(R.id.iv_header_left);
        mTitle =(TextView) findViewById(R.id.get_stage_header).findViewById(R.id.tv_header_title);
        // The header's right-hand button is reused as the submit button.
        mSubmit = (Button) findViewById(R.id.get_stage_header).findViewById(R.id.bt_header_right);
        mSubmit.setVisibility(View.VISIBLE);
        mSubmit.setText(R.string.bt_submit);
        mSubmit.setTextColor(getResources().getColor(R.color.white));
        mSubmit.setBackgroundResource(R.drawable.login_select);
        
        fillData();
        
        registerForContextMenu(getListView());
        stageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clearing every isChoose flag before setting the tapped one keeps at most one row
				// selected. The HashMap cast holds because fillData stores HashMap rows.
				for(int i=0; i<stages.size(); i++){
					HashMap<String, Object> bus = (HashMap<String, Object>) stages.get(i);
					if((Boolean)bus.get("isChoose"))
						bus.put("isChoose", false);
				}
				
				HashMap<String, Object> item = (HashMap<String, Object>) stages.get(position);
				// stageId keeps its value until another row is tapped; submitApply sends whatever
				// it holds at that moment.
				stageId = (String) item.get("id");
				item.put("isChoose", true);
				// Redraws the rows so the isChoose check images match the new flags.
				stageAdapter.notifyDataSetChanged();
			}
		});
        
        mTitle.setText(getString(R.string.choose_stage));
        mBack.setImageResource(R.drawable.go_back_select);
        
        ((View)mBack.getParent()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        mSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = getIntent().getStringExtra("message");
				// a non-empty message is shown for confirmation before applying
				if(!message.equals(""))
					openAlertDialog(message);
				else
					submitApply();
			}
		});
        
	}

	private void fillData() {
		// If showNoNetTips returns false, no request is made and the list stays empty.
		if(!Utils.showNoNetTips(mContext)) return;
		
		// cmdCode and visitTime (in seconds) feed the key, the URL and resultKey together. These
		// fields are shared with submitApply, so the reply is checked against copies of them.
		cmdCode = "123";
		visitTime= System.currentTimeMillis()/1000;
		resultKey = Utils.getResultKey(cmdCode, visitTime,mContext);
		final long sentTime = visitTime;
		final String sentKey = resultKey;
		String key = Utils.getKey(cmdCode, visitTime, mContext);
		String urlStr = Utils.getMainUrl(key, cmdCode, visitTime,"/phone/psy/needCourierStageListJsonPhone.htm",mContext);
		urlStr += "&longitude="+Constant.lon+"&latitude="+Constant.lat;
		LogUtil.d(urlStr);
		new HttpGetData().setCallBack(mContext, new HttpGetData.CallBack() {
			@Override
			public void handlerData(String result) {
				LogUtil.d("-----RESPONSE------"+result);
				Map<String, String> map = Utils
						.parseResponseResult(mContext, result, cmdCode,
								sentTime, sentKey,
								new Utils.NetWorkListener() {

									@Override
									public void needReDo() {
										// A retry reruns fillData from the start, so the timestamp
										// and both keys are computed again.
										fillData();
									}
								});
				String backFlag = map.get("BACKFLAG");
				// Only BACKFLAG "1" is parsed; any other flag leaves the list as it was.
				if (backFlag.equals("1")) {
					String backBody = map.get("BACKBODY");
					String[] from = {"isChoose","name", "distance", "address"};
					int[] to = {R.id.iv_isChoose, R.id.stage_business_name, R.id.stage_distance, R.id.stage_address};
			        
					stages = new ArrayList<Map<String,?>>();
					Map<String,Object> item = null;
					try{
						JSONObject jsonObject = new JSONObject(backBody);
						// "nearestStages" is read as a string and then parsed again as an array.
						JSONArray jsonArray = new JSONArray(jsonObject.getString("nearestStages"));
					
						for(int i=0; i<jsonArray.length(); i++){
							JSONObject objItem = (JSONObject) jsonArray.opt(i);
							
							// getString and getDouble throw if a field is missing, which ends the
							// loop for every entry.
							String longitude = objItem.getString("longitude");//经度
							String latitude = objItem.getString("latitude");	  //纬度
							double distance = objItem.getDouble("distance"); //距离米
							
							item = new HashMap<String, Object>();
							item.put("isChoose", false);
							item.put("name", objItem.getString("stageName"));
							item.put("address", objItem.getString("address"));
							// The distance comes in metres and is shown in kilometres to one
							// decimal place, rounded half up. For example, 1250 becomes 1.25 and
							// is shown as "1.3KM"; 1234 is shown as "1.2KM".
							BigDecimal b1 = new BigDecimal(distance/1000);
							item.put("distance", b1.setScale(1, BigDecimal.ROUND_HALF_UP).toString()+"KM");
							item.put("id", objItem.getString("stageId"));
							stages.add(item);
						}
						
						// The adapter is only built here; setListAdapter runs later, when the
						// handler receives HANDLER_GET_STAGE_LIST.
						stageAdapter = new GetStageListAdapter(mContext, stages, R.layout.get_stage_item, from, to);
						handler.sendEmptyMessage(Constant.HANDLER_GET_STAGE_LIST);
					}catch(JSONException ex){
						ex.printStackTrace();
					}
					LogUtil.d("------------success--------------");
				}
			}
		}, urlStr);
	}
	
	
	
	protected void openAlertDialog(String message) {
		// setCancelable(false) means only the confirm and cancel buttons can close this dialog.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = LayoutInflater.from(this); // 填充器
		View v = inflater.inflate(R.layout.alert_dialog_confirm_send_verifycode, null);
		dlg.setView(v, 0, 0, 0, 0);
		dlg.setCancelable(false);
		
		dlg.show();
		
		((TextView)v.findViewById(R.id.tv_dialog_title)).setText(getString(R.string.make_sure_apply));
		((TextView)v.findViewById(R.id.tv_number)).setText(message);
		
		v.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The confirm dialog is closed before the request starts, so submitApply's loading
				// dialog is the only one showing.
				dlg.cancel();
				submitApply();
			}
		});
		v.findViewById(R.id.bt_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.cancel();
			}
		});
	}

	public void submitApply() {
		// Each call, including a needReDo retry, replaces mDialog, and the handler cancels
		// whichever dialog is newest.
		mDialog = Utils.createLoadingDialog(mContext, mContext.getString(R.string.wait), R.drawable.refresh, false);
		mDialog.show();
		
		Intent intent = getIntent();
		String kitId = intent.getStringExtra("kitId");
		String kitMemo = intent.getStringExtra("kitMemo");
		
		// A new timestamp and key are computed on every call, overwriting the fields that fillData
		// also writes. The callback reads cmdCode, visitTime and resultKey when the reply arrives,
		// not when the request is sent.
		cmdCode = "123";
		visitTime= System.currentTimeMillis()/1000;
		resultKey = Utils.getResultKey(cmdCode, visitTime,mContext);
		String key = Utils.getKey(cmdCode, visitTime, mContext);
		String urlStr = Utils.getMainUrl(key, cmdCode, visitTime,"/phone/psy/courierKitClaimJsonPhone.htm",mContext);
		LogUtil.d(urlStr);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>(); 
		nvps.add(new BasicNameValuePair("kitId", kitId));
		nvps.add(new BasicNameValuePair("kitMemo", kitMemo));
		// provideType is always sent as "1"; stageId is whatever the last tapped row set.
		nvps.add(new BasicNameValuePair("provideType", "1"));
		nvps.add(new BasicNameValuePair("stageId", stageId));
		
		new HttpPostData().setCallBack(mContext, new HttpPostData.CallBack() {
			@Override
			public void handlerData(String result) {
				LogUtil.d("——RESPONSE——"+result);
				// A null result, meaning no response body, is reported as a failed claim without
				// being parsed.
				if (result==null) {
					handler.sendEmptyMessage(Constant.HANDLER_SUBMIT_APPLY_FAIL);
				}else{
					Map<String, String> map = Utils.parseResponseResult(mContext, result,
								cmdCode,visitTime, resultKey,new Utils.NetWorkListener() {
							@Override
							public void needReDo() {
								submitApply();
							}
					});
					String backFlag = map.get("BACKFLAG");
					// Any flag other than "1" counts as failure and sends
					// HANDLER_SUBMIT_APPLY_FAIL.
					if (backFlag.equals("1")) {
						handler.sendEmptyMessage(Constant.HANDLER_SUBMIT_APPLY_SUCCESS);
						LogUtil.d("------------success--------------");
					}else {
						handler.sendEmptyMessage(Constant.HANDLER_SUBMIT_APPLY_FAIL);				
					}
				}
			}
		}, urlStr,nvps);
	}
	
}

package com.jw.fragment;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jw.activity.HomeActivity;
import com.jw.activity.MessageDetailActivity;
import com.jw.adapter.MsgListAdapter;
import com.jw.net.HttpGetData;
import com.jw.peisongyuan.R;
import com.jw.util.Constant;
import com.jw.util.LogUtil;
import com.jw.util.Utils;
import com.jw.widget.TAlertDialog;
import com.jw.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MessageListFragment extends Fragment implements
		XListView.IXListViewListener {

	private FragmentManager manager;
	private FragmentTransaction transaction;
	private XListView lv;
	private Context mContext;
	private BroadcastReceiver receiver;
	private MsgListAdapter messages;
	private TextView mHint;
	private boolean isLoading = false;
	private boolean isRefreshing = false;
	private int total;
	/**
	 * This page's own counter; onRefresh resets it to 1.
	 */
	private int mPage = 1;
	private String mType;
	private String resultKey;
	private String cmdCode;
	private long visitTime;
	 
	/**
	 * Filled by the network callback and copied into msgList only on the handler's thread, so the
	 * adapter's data changes only during handleMessage. onRefresh clears it and onLoadMore
	 * appends, so it holds every page loaded so far.
	 */
	private List<Map<String,?>> msgList=new  ArrayList<Map<String,?>>();
	private List<Map<String,?>> list=new  ArrayList<Map<String,?>>();
	private int index = 0;

	/**
	 * what 28 repaints the list and unread counts from a finished load; what 43 shows a failure
	 * toast and the retry hint. Both paths then clear the loading flags and stop the list's
	 * refresh and load-more states.
	 */
	private Handler handler = new  Handler(){
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Returns early once the fragment is detached, since getActivity() is needed for
			// strings and the toast check below.
			if(getActivity() == null){
				return;
			}
			lv.setPullLoadEnable(true);
			
			String handlerMsg = getActivity().getString(R.string.request_time_out);
			if(msg.obj != null)
				handlerMsg = msg.obj.toString();
				
			switch (msg.what) {
			case Constant.HANDLER_GET_MESSAGE_LIST_SUCCESS:
				msgList.clear();
				msgList.addAll(list);
				messages.notifyDataSetChanged();
				if(total == 0){
					mHint.setText(getActivity().getString(R.string.no_message));
				}
				// 更新消息未读数
				if(FragmentMessage.unReadSystemCount>0){
					FragmentMessage.mTvSystemMsg.setText(getString(R.string.system_message)+"("+FragmentMessage.unReadSystemCount+")");
				}else{
					FragmentMessage.mTvSystemMsg.setText(getString(R.string.system_message));
				}
				if(FragmentMessage.unReadOrderCount>0){
					FragmentMessage.mTvOrderMsg.setText(getString(R.string.order_message)+"("+FragmentMessage.unReadOrderCount+")");
				}else{
					FragmentMessage.mTvOrderMsg.setText(getString(R.string.order_message));
				}
				// The home tip hides only when both unread counts are zero.
				if(FragmentMessage.unReadOrderCount + FragmentMessage.unReadSystemCount == 0){
					HomeActivity.setUnreadTipsIsShow(View.GONE);
				}else{
					HomeActivity.setUnreadTipsIsShow(View.VISIBLE);
				}
				break;
			case Constant.HANDLER_GET_MESSAGE_LIST_FAIL:
				// a failed load-more asks for the same page next time
				if(isLoading){
					mPage--;
				}
				if(Utils.isConnect(getActivity())){		
					Utils.toastShow(mContext, handlerMsg);
				}else{
					Utils.toastShow(mContext, mContext.getString(R.string.no_net));				
				}
				mHint.setText(getActivity().getString(R.string.load_again));
				mHint.setVisibility(View.VISIBLE);
				break;
			}
			isLoading = false;
			isRefreshing = false;
			lv.stopRefresh();
			lv.stopLoadMore();
			
			// Runs after either outcome, so an empty list always shows the hint.
			if(msgList.size()==0){
				mHint.setVisibility(View.VISIBLE);
			}else{
				mHint.setVisibility(View.INVISIBLE);
			}
		}

		
	};
	
	
	
	/**
	 * The type goes into the arguments so onCreate can read it back when the fragment is
	 * recreated.
	 */
	public static MessageListFragment newInstance(String type) {

		MessageListFragment newFragment = new MessageListFragment();

		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		newFragment.setArguments(bundle);

		return newFragment;

	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getActivity();
		mType = getArguments().getString("type");

		receiver = new MyBroadcastReciver();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("changeReadStatus");
		// Unregistered in onDestroy; the two calls must stay paired.
		getActivity().registerReceiver(receiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.message_list, container, false);
		mHint = (TextView) view.findViewById(R.id.tv_hint);
		lv = (XListView) view.findViewById(R.id.lv);
		lv.setPullRefreshEnable(true);
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(this);
		String[] from = {"ifRead","title","content","date"};
		mHint.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the retry hint and starts a fresh load from page 1.
				mHint.setVisibility(View.GONE);
				lv.autoRefresh();
			}
		});
		messages = new MsgListAdapter(getActivity(),msgList,R.layout.message_list_item,
				from,
				new int[]{R.id.iv_ifread,R.id.tv_message_title,R.id.tv_message_content,R.id.tv_message_date,R.id.view});
		lv.setAdapter(messages);

		// Only the "system" list loads on its own; the post runs the refresh after the view is
		// attached.
		if(mType.equals("system")){
			lv.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					lv.autoRefresh();
				}
			}, 1);
		}
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List position 1 maps to msgList index 0, hence the minus one. The index is kept
				// so the read-status broadcast can mark this message as read.
				HashMap<String,Object> map = (HashMap<String, Object>) msgList.get(position-1);
				String messageTitle = (String) map.get("title");
				String messageContent = (String) map.get("content");
				String messageDate = (String) map.get("date");
				String messageTime  = (String) map.get("time");
				String messageId  = (String) map.get("id");
				boolean ifRead  = (Boolean) map.get("ifRead");
				Intent intent = new Intent(getActivity(),MessageDetailActivity.class);
				intent.putExtra("messageTitle", messageTitle);
				intent.putExtra("messageContent", messageContent);
				intent.putExtra("messageDate", messageDate);
				intent.putExtra("messageTime", messageTime);
				intent.putExtra("messageId", messageId);
				intent.putExtra("ifRead", ifRead);
				index = position-1;
				if(mType.equals("system")){
					intent.putExtra("isSystem", true);
				}else{
					intent.putExtra("isSystem", false);
				}
				startActivity(intent);
			}
		});
		return view;
	}
	
	private void showDeleteDialog(){
		
		final TAlertDialog dlg1 = new TAlertDialog(getActivity(), R.layout.alert_dialog_confirm_send_verifycode, false, false);
		dlg1.setListener(new TAlertDialog.HandleViewEvent() {
			@Override
			public void handleView(View view) {
				((TextView) view.findViewById(R.id.tv_number)).setText("确认删除此消息？");
				((TextView) view.findViewById(R.id.tv_dialog_title)).setText("删除消息");
				((TextView) view.findViewById(R.id.bt_confirm)).setText("确认");
				view.findViewById(R.id.bt_cancle).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dlg1.cancel();
					}
				});
				view.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dlg1.cancel();
					}
				});
			}
		});
		dlg1.show();
	}

	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each page acts only on a message of its own type.
			if(intent.getAction().equals("changeReadStatus")
					&& intent.getBooleanExtra("isSystem", false) == mType.equals("system")){
				// Skips the update when index is past the current list, e.g. after a refresh
				// returned fewer rows.
				if(msgList.size() > index){
					HashMap<String,Object> map = (HashMap<String, Object>) msgList.get(index);
					map.put("ifRead", true);
				}
				messages.notifyDataSetChanged();
			}
		}
	}

	/**
	 * lv is null before onCreateView, so a call made earlier does nothing.
	 */
	public void autoRefresh(){
		if(lv != null){
			lv.autoRefresh();
		}
	}

	private void fillData(final String type){
		
		if(!Utils.isConnect(mContext)){
			
			handler.sendEmptyMessage(Constant.HANDLER_GET_MESSAGE_LIST_FAIL);
		}else{
			cmdCode = "123";
			
			// Seconds since the epoch, the same value passed to the key helpers and to
			// parseResponseResult.
			visitTime = System.currentTimeMillis() / 1000;
			
			// 对 cmdCode 和 visitTime 加密
			resultKey = Utils.getResultKey(cmdCode, visitTime, mContext);
			
			String key = Utils.getKey(cmdCode, visitTime, mContext);
			
			String url = Utils.getMainUrl(key, cmdCode, visitTime, "/phone/psy/notifyListWithNotifyUnreadCountJsonPhone.htm", mContext);
			
			// rows is 15 and must match the 15 used for the page count in onLoadMore.
			url += "&type="+type+"&page="+mPage+"&rows="+15;
			final int page = mPage;
			
			LogUtil.d(url);
			
			new HttpGetData().setCallBack(mContext, new HttpGetData.CallBack() {
				
				@Override
				public void handlerData(String result) {

					LogUtil.d("-----RESPONSE------" + result);
					if(result == null){
						handler.sendEmptyMessage(Constant.HANDLER_GET_MESSAGE_LIST_FAIL);
					}else{
						Map<String,String> backMsg=Utils.parseResponseResult(mContext, result, cmdCode, visitTime, resultKey, new Utils.NetWorkListener()
						{
							@Override
							public void needReDo()
							{
								// Reissues the same request with the same type and page.
								mPage = page;
								fillData(type);
							}
						});
						
						
						if(backMsg.get("BACKFLAG").equals("1")){
							String body = backMsg.get("BACKBODY");
							JSONObject  jsonBody;
							try {
								jsonBody = new JSONObject(body);
								FragmentMessage.unReadSystemCount = jsonBody.getInt("count1");
								FragmentMessage.unReadOrderCount = jsonBody.getInt("count2");
						        JSONObject s1 =new JSONObject(jsonBody.getString("notifyList"));
						        total = Integer.parseInt(s1.getString("total"));
						       
						        JSONArray jsonArray = new JSONArray(s1.getString("rows"));
						      
								for(int i=0;i<jsonArray.length();i++){
									JSONObject jsonObject = (JSONObject)jsonArray.opt(i);
									Map<String,Object> map = new  HashMap<String,Object>();
									String isRead =  jsonObject.getString("isRead");
									boolean ifRead ;
									// Only "0" means unread; any other value counts as read.
									if(isRead.equals("0")){
										ifRead = false;
									}else{
										ifRead = true;
									}
									
									// createTime is in seconds; Date needs milliseconds, so 1
									// becomes 1000.
									long operTime = jsonObject.getLong("createTime")*1000 ;
									Date date = new Date(operTime);
									String dateTime = new SimpleDateFormat("yyyy-MM-dd").format(date);
									SimpleDateFormat timeFm = new SimpleDateFormat("yyyy年MM月dd日 HH:mm"); 
									String time = timeFm.format(date);
									map.put("ifRead", ifRead);
									map.put("title", jsonObject.getString("title"));
									map.put("content", jsonObject.getString("content"));
									map.put("date", dateTime);									
									map.put("id", jsonObject.getString("id"));
									map.put("time", time);
									list.add(map);
								}
								handler.sendEmptyMessage(Constant.HANDLER_GET_MESSAGE_LIST_SUCCESS);
								LogUtil.d("------------success--------------");
							} catch (JSONException e) {
								handler.sendEmptyMessage(Constant.HANDLER_GET_MESSAGE_LIST_FAIL);
								e.printStackTrace();
							}
						}else{
							handler.sendEmptyMessage(Constant.HANDLER_GET_MESSAGE_LIST_FAIL);
						}
					}
				}
			},url);
		}
	}


	@Override
	public void onRefresh() {
		// The flag blocks a second refresh until the handler clears it; load-more stays off
		// meanwhile and the handler turns it back on.
		if(!isRefreshing){
			isRefreshing = true;
			lv.setPullLoadEnable(false);
			mPage = 1;
			list.clear();
			// The server type is "1" for the system list and "2" for any other.
			if(mType.equals("system")){
				fillData("1");
			}else {
				fillData("2");
			}
		}
	}

	@Override
	public void onLoadMore() {
		LogUtil.d(String.valueOf(Math.ceil(total/15.0f)));
		if(!isLoading){
			// Page count is total over 15, rounded up: total 31 gives 3 pages, so loading stops
			// once mPage reaches 3.
			if(Math.ceil(total/15.0f) <= mPage){
				lv.stopLoadMore();
			}else{
				isLoading = true;
				mPage++;
				if(mType.equals("system")){
					fillData("1");
				}else {
					fillData("2");
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(receiver != null)
			getActivity().unregisterReceiver(receiver);
	}
	
}

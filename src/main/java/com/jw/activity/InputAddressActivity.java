/*
 * Collects a consignee address, phone number and optional name for a waybill, posts them to the
 * server, and returns RESULT_OK once the server accepts them. Typing in the address field sends
 * keywords to a SuggestionSearch, whose results fill the shared list shown in a ListView; picking
 * an entry writes it back into the field. The number field is reformatted on every change
 * according to isPhone: mobile numbers are grouped as 3-4-4 with spaces, and landlines use a
 * separate area-code field plus a hyphen after the eighth character. checkInfo runs after edits to
 * enable the submit button; the button validates the input and calls checkAddress, whose network
 * callback reports back through the Handler.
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
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.jw.net.HttpPostData;
import com.jw.peisongyuan.R;
import com.jw.util.Constant;
import com.jw.util.Utils;
import com.jw.util.Utils.NetWorkListener;
import com.jw.widget.XEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class InputAddressActivity extends Activity implements OnClickListener{
	private String TAG;
	private Context ctx;
	private ImageView ivBack;
	private TextView title;
	private XEditText etAdd;
	private XEditText etName;
	private XEditText etNum;
	private TextView tv,tv2,tv3;
	private EditText etArea;
	private Button bt;
	/**
	 * Suggestion entries formatted as "district-key", shared by the suggestion listener, the
	 * adapter and the item click; cleared when an entry is picked or when Next is pressed on the
	 * address field.
	 */
	private List<String> list = new ArrayList<String>();

	private Dialog dialog;
	private ListView lv;
	private MyAdapter adapter;
	/**
	 * True means mobile mode. tv_qubie toggles it, and it selects the formatting in the number
	 * watcher, the delete handling, the validation and how the sent phone string is built.
	 */
	private boolean isPhone = true;
    
	/**
	 * 建议检索
	 */
	private SuggestionSearch mSuggestionSearch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_consignee_address);
		XApplication.instance.addActivity(this);
		ctx = this;
		TAG = InputAddressActivity.class.getSimpleName()+"---";
		
		initView();
	}

	private void initView() {
		// Both header views are looked up inside the included header layout, not the whole content
		// view.
		ivBack = (ImageView) findViewById(R.id.input_consignee_address_header).findViewById(R.id.iv_header_left);
		title = (TextView) findViewById(R.id.input_consignee_address_header).findViewById(R.id.tv_header_title);
		ivBack.setImageResource(R.drawable.go_back_select);
		title.setText(ctx.getString(R.string.input_consignee_address_title));
		((View) ivBack.getParent()).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the caller with RESULT_CANCELED.
				InputAddressActivity.this.finish();
			}
		});
		
		etAdd = (XEditText) findViewById(R.id.et_add); 
		bt = (Button) findViewById(R.id.bt_ok);
		etArea = (EditText) findViewById(R.id.et_number_area);
		etNum = (XEditText) findViewById(R.id.et_number);
		etName = (XEditText) findViewById(R.id.et_name);
		tv = (TextView) findViewById(R.id.tv_qubie);
		tv.setOnClickListener(this);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.t);
		tv2.setOnClickListener(this);
		bt.setOnClickListener(this);
		
		// Prefill from the extras; the address and number are restored only when TEL is non-empty,
		// and the name is restored independently.
		String add = getIntent().getStringExtra("ADD");
		String tel = getIntent().getStringExtra("TEL");
		if (!TextUtils.isEmpty(tel)) {
			// Drops everything from the last hyphen on, e.g. "Haidian-Road 1-Gate" becomes
			// "Haidian-Road 1".
			if (add.contains("-")) {
				etAdd.setText(add.substring(0, add.lastIndexOf("-")));
			}else {
				etAdd.setText(add);
			}
			// A hyphenated TEL is a landline. performClick must come first because switching modes
			// overwrites the area field and clears the number; e.g. "010-12345678" then gives area
			// "010" and number "12345678".
			if (tel.contains("-")) {
				tv.performClick();
				etArea.setText(tel.split("-")[0]);
				etNum.setText(tel.substring(tel.indexOf("-")+1,tel.length()));
			}else {
				// Mobile numbers are split 3-4-rest, e.g. "13812345678" becomes "138 1234 5678".
				etNum.setText(tel.substring(0, 3) + " "+ tel.substring(3, 7)+" "+  tel.substring(7));
			}
			// The fields are already filled, so the button is enabled directly instead of waiting
			// for checkInfo.
			bt.setEnabled(true);
			bt.setBackgroundResource(R.drawable.login_select);
		}
		String name = getIntent().getStringExtra("NAME");
		if (!TextUtils.isEmpty(name)) {
			etName.setText(name);
		}
		
		lv = (ListView) findViewById(R.id.lv);
		adapter = new MyAdapter();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// setText on the next line fires the address watcher, which re-attaches the
				// listener and requests suggestions for the chosen text. Detaching the listener
				// afterwards drops that result, so the list does not reopen. Hyphens are removed,
				// e.g. "Haidian-Zhongguancun" becomes "HaidianZhongguancun".
				lv.setVisibility(View.GONE);
				etAdd.setText(list.get(position).replace("-", ""));
				list.clear();
				mSuggestionSearch.setOnGetSuggestionResultListener(null);
			}
		});
		
		//地址的自动搜索
	    OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
			
			@Override
			public void onGetSuggestionResult(SuggestionResult res) {
				// A null result or a null suggestion list leaves the current list and its
				// visibility unchanged.
				if (res == null || res.getAllSuggestions() == null) {
					return;
				}
				List<SuggestionResult.SuggestionInfo> infoLists=res.getAllSuggestions();
				list.clear();
				for(int i=0;i<infoLists.size();i++){
					 list.add(infoLists.get(i).district+"-"+infoLists.get(i).key);
				}
				lv.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			}

		};
		
		
		// 初始化地址搜索模块
		mSuggestionSearch = SuggestionSearch.newInstance();
		
		// Re-attaches the suggestion listener on each change, undoing the detach done when an
		// entry is picked. It then queries the whole text within Constant.GRAB_CITY_NAME, or hides
		// the list when the field is empty.
		etAdd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mSuggestionSearch.setOnGetSuggestionResultListener(listener);
				etAdd.setCursorVisible(s.length() > 0);
				if (s.length() >0) {
					mSuggestionSearch.requestSuggestion((new SuggestionSearchOption()).keyword(s.toString()).city(Constant.GRAB_CITY_NAME));
				}else {
					lv.setVisibility(View.GONE);
				}
				checkInfo();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Moves the caret to the end after every change, including programmatic setText,
				// so editing in the middle leaves the caret at the end.
				if(s instanceof Spannable){
		            Spannable spanText = (Spannable)s;
		            Selection.setSelection(spanText, s.length());
		        }
				etAdd.requestFocus();
				etAdd.setCursorVisible(true);
			}
		});
		
		etName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				etName.setCursorVisible(s.length() > 0);
				// setText with the filtered text re-enters this watcher; the recursion ends once
				// containsEmoji reports nothing.
				if (Utils.containsEmoji(s.toString())) {
					etName.setText(Utils.filterEmoji(s.toString()));
				}
				etName.requestFocus();
				etName.setCursorVisible(true);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s instanceof Spannable){
		            Spannable spanText = (Spannable)s;
		            Selection.setSelection(spanText, s.length());
		        }
			}
		});
		
		etArea.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// In landline mode the area code is capped at four characters: a fifth character
				// triggers deletion of the character before the caret, and that deletion re-enters
				// the watcher with length 4. In mobile mode the field holds a label, so no cap
				// applies.
				if (s.length() == 0) {
					etArea.setHint("区号");
				}
				if (s.length() > 4 && !isPhone) {
					int index = etArea.getSelectionStart();
					Editable editable = etArea.getText();
		            editable.delete(index-1, index);
				}
				checkInfo();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(s instanceof Spannable){
		            Spannable spanText = (Spannable)s;
		            Selection.setSelection(spanText, s.length());
		        }
			}
		});
		
		etNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each setText here re-enters this watcher with the reformatted text, which hits
				// none of the length branches, so the recursion stops after one pass.
				contents = s.toString(); 
				int length = contents.length(); 	
				etNum.setCursorVisible(s.length() > 0);
				
				int index = etNum.getSelectionStart();
				// A caret at 0 on non-empty text is treated as being at the end, so the branch for
				// typing at the end is taken.
				if(index == 0 && length != 0){
					index = length;
				}
				
				if (isPhone) {
					// Typing at the end in mobile mode: at length 4 a space is inserted ("1381"
					// becomes "138 1"), or a trailing space is dropped ("138 " becomes "138").
					// Length 9 does the same for the second gap ("138 12345" becomes "138 1234
					// 5"), and length 14 is trimmed to 13, i.e. 11 digits plus two spaces.
					if (length == index) {
						if (length==4) {
							if (contents.substring(3).equals(new String(" "))) {
								contents = contents.substring(0,3);
								etNum.setText(contents);
								etNum.setSelection(contents.length());
							}else {
								contents = contents.substring(0,3)+" "+contents.substring(3);
								etNum.setText(contents);
								etNum.setSelection(contents.length());
							}
						}else if (length==9) {
							if (contents.substring(8).equals(new String(" "))) {
								contents = contents.substring(0,8);
								etNum.setText(contents);
								etNum.setSelection(contents.length());
							}else {
								contents = contents.substring(0,8)+" "+contents.substring(8);
								etNum.setText(contents);
								etNum.setSelection(contents.length());
							}
						}else if (length==14) {
							contents = contents.substring(0,13);
							etNum.setText(contents);
							etNum.setSelection(contents.length());
						}
					}else {
						// An edit in the middle that reaches 14 characters deletes the character
						// before the caret. All spaces are then stripped and the digits regrouped:
						// 4–7 digits as 3+rest, 8–11 as 3+4+rest, e.g. "1381234" becomes "138
						// 1234".
						if (length >= 14) {
							Editable editable = etNum.getText();
							editable.delete(index-1, index);
						}
						contents = contents.replace(" ", "");
						if (contents.length() == 7||contents.length() == 4||contents.length() == 5||contents.length() == 6) {
							contents = contents.substring(0,3)+" "+contents.substring(3);
						}else if (contents.length() == 8||contents.length() == 9||contents.length() == 10||contents.length() == 11) {
							contents = contents.substring(0,3)+" "+contents.substring(3,7)+" "+contents.substring(7);
						}
						etNum.setText(contents);
						etNum.setSelection(contents.length());
					}
				}else {
					// In landline mode a hyphen goes after the eighth character, e.g. "123456789"
					// becomes "12345678-9"; a trailing hyphen is removed and length 14 is trimmed
					// to 13.
					if (length == index) {
						if (length==9) {
							if (contents.substring(8).equals(new String("-"))) {
								contents = contents.substring(0,8);
								etNum.setText(contents);
								etNum.setSelection(contents.length());
							}else {
								contents = contents.substring(0,8)+"-"+contents.substring(8);
								etNum.setText(contents);
								etNum.setSelection(contents.length());
							}
						}else if (length==14) {
							contents = contents.substring(0,13);
							etNum.setText(contents);
							etNum.setSelection(contents.length());
						}
					}else {
						if (length >= 14) {
							Editable editable = etNum.getText();
							editable.delete(index-1, index);
						}
						// Middle edits strip hyphens and re-insert one after character 8 when
						// there are at least eight characters.
						contents = contents.replace("-", "");
						if (contents.length() >= 8) {
							contents = contents.substring(0,8)+"-"+contents.substring(8);
						}
						etNum.setText(contents);
						etNum.setSelection(contents.length());
					}
				}
				checkInfo();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if(s instanceof Spannable){
		            Spannable spanText = (Spannable)s;
		            Selection.setSelection(spanText, s.length());
		        }
				etNum.requestFocus();		
				etNum.setCursorVisible(true);
			}
		});
		
		// dispatchKeyEvent consumes every DEL event except ACTION_UP, so this listener sees one
		// event per press and performs the deletion itself by rebuilding the text. The
		// afterTextChanged handler then moves the caret to the end.
		etAdd.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				String str = etAdd.getText().toString();
				if (keyCode == KeyEvent.KEYCODE_DEL && etAdd.getSelectionStart() > 0) {
					str = str.substring(0, etAdd.getSelectionStart() - 1)+str.substring(etAdd.getSelectionStart());
					etAdd.setText(str);
					flag = true;
				}
				return flag;
			}
		});
		
		etArea.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				String str = etArea.getText().toString();
				if (keyCode == KeyEvent.KEYCODE_DEL && etArea.getSelectionStart() > 0) {
					str = str.substring(0, etArea.getSelectionStart() - 1)+str.substring(etArea.getSelectionStart());
					etArea.setText(str);
					flag = true;
				}
				return flag;
			}
		});
		
		etName.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				String str = etName.getText().toString();
				if (keyCode == KeyEvent.KEYCODE_DEL && etName.getSelectionStart() > 0) {
					str = str.substring(0, etName.getSelectionStart() - 1)+str.substring(etName.getSelectionStart());
					etName.setText(str);
					flag = true;
				}
				return flag;
			}
		});
		
		
		etNum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				etNum.requestFocus();
				etNum.setCursorVisible(true);
			}
		});
		etName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				etName.requestFocus();
				etName.setCursorVisible(true);
			}
		});
		etAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				etAdd.requestFocus();
				etAdd.setCursorVisible(true);
			}
		});
		
		// Consumes DEL in every case except landline mode with the caret at 0, and leaves every
		// other key to the default handling.
		etNum.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = true;
				String str = etNum.getText().toString();
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					if (isPhone) {
						// A caret right after a group space (position 4 or 9) removes both the
						// space and the digit before it, then regroups. E.g. "138 1234" with the
						// caret at 4 becomes "131234" and then "131 234". In mobile mode the text
						// is regrouped and the event consumed even when the caret is at 0.
						if (etNum.getSelectionStart() == 4||etNum.getSelectionStart()==9) {
							str = str.substring(0, etNum.getSelectionStart() - 2)+str.substring(etNum.getSelectionStart());
						}else if (etNum.getSelectionStart() > 0){
							str = str.substring(0, etNum.getSelectionStart() - 1)+str.substring(etNum.getSelectionStart());
						}
						str = str.replace(" ", "");
						if (str.length() == 7||str.length() == 4||str.length() == 5||str.length() == 6) {
							str = str.substring(0,3)+" "+str.substring(3);
						}else if (str.length() == 11||str.length() == 8||str.length() == 9||str.length() == 10) {
							str = str.substring(0,3)+" "+str.substring(3,7)+" "+str.substring(7);
						}
						etNum.setText(str);
						etNum.setSelection(etNum.getText().toString().length());
					}else {
						// Landline deletion removes one character; the text watcher then
						// re-inserts the hyphen if needed.
						if (etNum.getSelectionStart() > 0){
							str = str.substring(0, etNum.getSelectionStart() - 1)+str.substring(etNum.getSelectionStart());
							etNum.setText(str);
						}else {
							flag = false;
						}
					}
				}else {
					flag = false;
				}
				return flag;
			}
		});
		
		etNum.setImeOptions(EditorInfo.IME_ACTION_NEXT); //设置键盘上Enter键的说明是：下一步
		etNum.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean status = false;
				// Next jumps to the name field only in mobile mode; in landline mode returning
				// false leaves the action to the default handling.
				if (actionId == EditorInfo.IME_ACTION_NEXT && isPhone) {
					etName.requestFocus();
					status = true;
				}else {
					status = false;
				}
				return status;
			}
		});
		
		etAdd.setImeOptions(EditorInfo.IME_ACTION_NEXT); //设置键盘上Enter键的说明是：下一步
		etAdd.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean status = false;
				// Moving on from the address also hides and empties the suggestion list.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					etNum.requestFocus();
					lv.setVisibility(View.GONE);
					list.clear();
					status = true;
				}else {
					status = false;
				}
				return status;
			}
		});
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Swallows DEL key-down and repeat events before they reach any view, so the DEL key
		// listeners act only on ACTION_UP.
		if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() != KeyEvent.ACTION_UP) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 4 is KEYCODE_BACK. Back first closes a visible suggestion list and only a
		// second Back finishes. Returning true for every key also blocks the default handling of
		// other key-downs.
		if (keyCode == 4) {
			if (lv.getVisibility() == View.VISIBLE) {
				lv.setVisibility(View.GONE);
			} else {
				finish();
			}
		}
		return true;
	}
	
	/**
	 * Scratch text shared across the re-entrant calls of the number watcher.
	 */
	protected String contents;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_qubie:
			// In landline mode the area field is enabled and prefilled with Constant.TEL_CODE. In
			// mobile mode it is disabled and shows a label, which keeps checkInfo's non-empty area
			// check satisfied. Clearing the number runs its watcher and checkInfo.
			if(isPhone){
				tv.setText("填写手机");
				isPhone = false;
				etArea.setEnabled(true);
				etArea.setText(Constant.TEL_CODE);
				etNum.setText("");
				etNum.setHint("请输入座机号码");
				tv3.setVisibility(View.VISIBLE);
			}else{
				tv.setText("填写座机");
				isPhone = true;
				etArea.setEnabled(false);
				etArea.setText("手机号码");
				etNum.setText("");
				etNum.setHint("请输入手机号码");
				tv3.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.bt_ok:
			if (isPhone) {
				// Mobile numbers are checked with spaces removed; landlines as "area-number".
				if (!Utils.verifyPhoneNumber(etNum.getText().toString().trim().replace(" ", ""))) {
					Utils.toastShow(ctx, ctx.getString(R.string.number_wrong2));
					return;
				}
			}else{
				String area = etArea.getText().toString().trim();
				String num = etNum.getText().toString().trim();
				if (!Utils.verifyPhoneNumber2(area+"-"+num)) {
					Utils.toastShow(ctx, ctx.getString(R.string.number_wrong2));
					return;
				}
			}
			int length = etName.getText().toString().length();
			// The name is optional: an empty name passes, but a single character is rejected.
			if (length > 0&&length < 2) {
				Utils.toastShow(ctx, "姓名长度不得少于2");
				return;
			}
			checkAddress();
			break;
		case R.id.tv2:
			if (lv.getVisibility() == View.VISIBLE) {
				lv.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Enables the button only when the address, area and number fields are all non-empty after
	 * trimming; the name is not required.
	 */
	private void checkInfo(){
		boolean ok = false;
        if(!TextUtils.isEmpty(etAdd.getText().toString().trim())){
        	if(!TextUtils.isEmpty(etArea.getText().toString().trim())){
        		if(!TextUtils.isEmpty(etNum.getText().toString().trim())){
        			ok = true;
        		}
        	}
        }
		if(ok) {
			bt.setBackgroundResource(R.drawable.login_select);
			bt.setEnabled(true);
		}else {
			bt.setBackgroundResource(R.drawable.btn_disable_round_rect_shape);
			bt.setEnabled(false);
		}
	}
	
	/**
	 * Any message closes the loading dialog. what 0 returns RESULT_OK and finishes; what 1 shows
	 * msg.obj, or the timeout text when obj is null.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			String message = ctx.getString(R.string.request_time_out);
			if(msg.obj != null) {
				message = msg.obj.toString();
			}
			switch (msg.what) {
			case 0:
				InputAddressActivity.this.setResult(RESULT_OK);
				InputAddressActivity.this.finish();
				break;
			case 1:
				Utils.toastShow(ctx, message);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sends the request only when Utils.showNoNetTips returns true.
	 */
	private void checkAddress() {
		if(Utils.showNoNetTips(ctx)) {
			String tel;
			// The phone number is sent as bare digits in mobile mode, e.g. "13812345678", and as
			// "area-number" in landline mode.
			if (isPhone) {
				tel = etNum.getText().toString().trim().replace(" ", "");
			}else {
				tel = etArea.getText().toString().trim()+"-"+etNum.getText().toString().trim();
			}
			// The timestamp in seconds and the fixed platform id feed the key, the URL signature
			// and the expected result key; the same stamp and result key are later passed to
			// parseResponseResult.
			long stamp = System.currentTimeMillis() / 1000l;
			String platformId = "123";
			String result = Utils.getResultKey(platformId, stamp, ctx);
			String key = Utils.getKey(platformId, stamp, ctx);
			String url = Utils.getMainUrl(key, platformId, stamp, "/phone/psy/doSetWaybillAddressAndPhoneJsonPhone.htm", ctx);

			// The waybill id and phone go in the query string, while the address (hyphens removed)
			// and the name go in the POST body.
			url += "&waybillId="+getIntent().getStringExtra(Constant.WAYBILL_KEY)+"&consigneeTel="+tel;
			
			Utils.println(TAG +url);
			dialog = Utils.createLoadingDialog(ctx, "请稍候，正在计算距离...", R.drawable.refresh, false);
			dialog.show();
			
			List<NameValuePair> listNameValuePair = new ArrayList<NameValuePair>();
			listNameValuePair.add(new BasicNameValuePair("consigneeAddress", etAdd.getText().toString().trim().replace("-", "")));
			listNameValuePair.add(new BasicNameValuePair("consigneeName", etName.getText().toString().trim()));
			new HttpPostData().setCallBack(ctx,new HttpPostData.CallBack() {
				@Override
				public void handlerData(String data) {
					// A null response sends what 1 without obj, so the timeout message is shown.
					if(data == null){
						handler.sendEmptyMessage(1);
					}else{
						Utils.println(TAG+"——RESPONSE——"+data);
						Map<String, String> map = Utils.parseResponseResult(ctx, data, platformId, stamp, result, new NetWorkListener() {
							@Override
							public void needReDo() {
								// When the parser asks for a retry, the whole request is rebuilt
								// with a fresh timestamp.
								checkAddress();
							}
						});
						// BACKFLAG "1" means success; any other value reports BACKMESSAGE when it
						// is non-empty, or the timeout text otherwise.
						if (map.get("BACKFLAG").equals("1")) {
							Utils.println(TAG+"------------success--------------");
							handler.sendEmptyMessage(0);
						}else {
							Message msg = handler.obtainMessage();
							msg.what = 1;
							if (!TextUtils.isEmpty(map.get("BACKMESSAGE"))) {
								msg.obj = map.get("BACKMESSAGE");
							}
							handler.sendMessage(msg);
						}
					}
				}
			}, url, listNameValuePair ,20000,20000);
		}
	}

	/**
	 * Shows the shared suggestion list. Recycled rows reuse the TextView cached in their
	 * ViewHolder tag.
	 */
	private class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(ctx, R.layout.address_item, null);
				holder = new ViewHolder();
				holder.tAddName = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tAddName.setText(list.get(position));
			return convertView;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the suggestion search created in initView.
		mSuggestionSearch.destroy();
	}

	class ViewHolder {
		private TextView tAddName;
	}
}

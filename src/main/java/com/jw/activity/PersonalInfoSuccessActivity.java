/*
 * Shows an approved courier's profile: name, work number, masked phone and ID numbers, work area
 * and means of transport, with a head portrait that can be enlarged. Most values come from static
 * fields of Constant. The phone number is the exception: initView reads it from the zxdpsydata
 * preferences before calling getPersonalInfo, which masks it, so that order matters. Tapping the
 * portrait calls lookPhoto, which shows the same image address in a popup sized to the screen
 * width.
 */
package com.jw.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jw.bean.PersonalInfoBean;
import com.jw.peisongyuan.R;
import com.jw.util.Constant;
import com.jw.util.SpUtil;
import com.jw.widget.PopUpWindow;
import com.jw.widget.PopUpWindow.ShowType;
import com.jw.widget.TImageView;

public class PersonalInfoSuccessActivity extends Activity{
	private ImageView mBack;
	private TextView mTitle,mName,mPhone,mCard,mWorkNum,mWorkArea,mTool;
	private TImageView mPhoto;
	private Context mContext;
	private PopUpWindow popWindow;
	private TImageView civ;
	private PersonalInfoBean personalInfo=new PersonalInfoBean();
	private SharedPreferences sp,sp1;
	/**
	 * phone is a field because initView loads it and getPersonalInfo later masks it for display.
	 */
	private String resultKey,phone,cmdCode,photoUrl;
	private long visitTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_info_success);
		XApplication.instance.addActivity(this);
		mContext=this;
		initView();
	}

	/**
	 * 初始化view界面
	 */
	private void initView() {
		
		// Header controls are searched inside the personal_header container, and the back listener
		// goes on the icon's parent so the whole container responds.
		mBack=(ImageView) findViewById(R.id.personal_header).findViewById(R.id.iv_header_left);
		mTitle=(TextView) findViewById(R.id.personal_header).findViewById(R.id.tv_header_title);
		
		mName=(TextView) findViewById(R.id.tv_person_name);
		mPhone=(TextView) findViewById(R.id.tv_phone_number);
		mCard=(TextView) findViewById(R.id.tv_card_number);
		mWorkNum=(TextView) findViewById(R.id.tv_work_number);
		mWorkArea=(TextView) findViewById(R.id.tv_work_area);
		mTool=(TextView) findViewById(R.id.tv_work_tools);
		mPhoto=(TImageView) findViewById(R.id.iv_person_photo);
		
		mTitle.setText(getString(R.string.personal_info));
		mBack.setImageResource(R.drawable.go_back_select);
		((View)mBack.getParent()).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPhoto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				lookPhoto();
				
			}
		});
		
		// getPersonalInfo reads phone, so it has to be loaded here before that call.
		sp1 = getSharedPreferences("zxdpsydata",Context.MODE_PRIVATE);
		phone = sp1.getString("PHONE_NUMBER", "");
		sp = SpUtil.getSharePerference(phone, mContext);
		getPersonalInfo();
		
		
	}

	/**
	 * 获取个人信息数据
	 */
	private void getPersonalInfo() {
		// The address is kept in photoUrl so lookPhoto can show the same portrait enlarged.
		photoUrl="http://courier.example:8081/phone/psy/headPortrait.htm?courierId=" + Constant.HEADPORTRAIT_URL;
		mPhoto.setImageUrl(photoUrl);
		mName.setText(Constant.COURIER_NAME);
		mWorkNum.setText(Constant.COURIER_CODE);
		// Keeps the first 3 characters and everything from index 7, so an 11-digit number shows 3
		// digits, 4 stars and its last 4. Fewer than 7 characters makes substring throw.
		mPhone.setText(phone.substring(0, 3) + "****" + phone.substring(7));
		String cardNum = Constant.ID_NUMBER;
		// Same ID mask as the rejected-profile screen: the first 6 characters and everything from
		// index 14, which needs at least 14 characters.
		mCard.setText(cardNum.substring(0, 6) + "********"
				+ cardNum.substring(14));
		// Province and city names are joined with no separator.
		mWorkArea.setText(Constant.GRAB_PROVINCE_NAME + Constant.GRAB_CITY_NAME);
		String [] tools=getResources().getStringArray(R.array.work_tool);
		// VEHICLE is treated as 1-based: a value of 1 picks the first entry of work_tool, while 0
		// or a value past the array length throws.
		mTool.setText(tools[Constant.VEHICLE-1]);
	}
	
	/**
	 * 查看个人照片
	 */
	private void lookPhoto() {
		View viewShoot = LayoutInflater.from(mContext).inflate(R.layout.popwindow_look_pic,null);
		popWindow = new PopUpWindow(viewShoot);
		popWindow.setAnimationStyle(R.style.AnimationLookPicPopUpWindow);
		civ = (TImageView) viewShoot.findViewById(R.id.iv);
		getWindowManager().getDefaultDisplay().getHeight();
		int w = getWindowManager().getDefaultDisplay().getWidth();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) civ.getLayoutParams();
		// The popup image is square at the display width minus 40; for example, 1080 gives 1040 by
		// 1040.
		lp.width = w - 40;
		View tempView = mPhoto;
		civ.setImageUrl(photoUrl);
		lp.height = lp.width;
		civ.setLayoutParams(lp);
		civ.invalidate();
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Anchored to the portrait's window at the bottom of the screen with no offset.
		popWindow.showPopupWindow(tempView, Gravity.BOTTOM, 0, 0,
				ShowType.SHOW_AT_LOCATION);
	}
}

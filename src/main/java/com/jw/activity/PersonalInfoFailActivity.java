/*
 * Shows a courier's personal details together with the reason they were rejected, all read from
 * static fields of Constant rather than fetched here. initView binds the header and detail views
 * and wires the click handlers, then calls getPersonalInfo, which builds the three image addresses
 * and masks the ID number. Tapping one of the three images stores a selector in imgSelectFlag and
 * calls lookPhoto, which shows that image enlarged in a popup. The edit icon opens
 * PersonalInfoEditActivity. If the static isSubmit flag is set when this screen resumes, onResume
 * passes it on to FragmentMy and closes the screen.
 */
package com.jw.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.jw.fragment.FragmentMy;
import com.jw.peisongyuan.R;
import com.jw.util.Constant;
import com.jw.util.SpUtil;
import com.jw.widget.PopUpWindow;
import com.jw.widget.PopUpWindow.ShowType;
import com.jw.widget.TImageView;

public class PersonalInfoFailActivity extends Activity {
	private ImageView mBack, mEdit;
	private TextView mTitle, mName, mCard, mReason;
	private TImageView mPhoto, mCardObverse, mCardBack;
	private Context mContext;
	/**
	 * Chooses which image lookPhoto enlarges: 1 selects photoUrl, 2 cardObUrl and 3 cardBackUrl; 0
	 * means nothing has been tapped yet.
	 */
	private int imgSelectFlag = 0; // 查看图片状态标识
	private PopUpWindow popWindow;
	private TImageView civ;
	private String cardObUrl, cardBackUrl, photoUrl;
	private PersonalInfoBean personalInfo = new PersonalInfoBean();
	private SharedPreferences sp, sp1;
	private String resultKey;
	private long visitTime;
	private String cmdCode;
	/**
	 * Static, so its value outlives this instance; package access lets other classes in
	 * com.jw.activity raise it, and onResume consumes and resets it.
	 */
	static boolean isSubmit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_info_fail);
		XApplication.instance.addActivity(this);
		mContext = this;
		initView();
	}

	/**
	 * 初始化view界面
	 */
	private void initView() {
		// The header controls are looked up inside the personal_header container rather than
		// across the whole layout.
		mBack = (ImageView) findViewById(R.id.personal_header).findViewById(
				R.id.iv_header_left);
		mEdit = (ImageView) findViewById(R.id.personal_header).findViewById(
				R.id.iv_header_right);
		mTitle = (TextView) findViewById(R.id.personal_header).findViewById(
				R.id.tv_header_title);
		mName = (TextView) findViewById(R.id.tv_person_name);
		mCard = (TextView) findViewById(R.id.tv_person_card);
		mReason = (TextView) findViewById(R.id.tv_fail_reason);
		mCardObverse = (TImageView) findViewById(R.id.iv_card_ob);
		mCardBack = (TImageView) findViewById(R.id.iv_card_back);
		mPhoto = (TImageView) findViewById(R.id.iv_photo);

		mTitle.setText(getString(R.string.personal_info));
		// The back listener below is attached to the icon's parent view, so a tap anywhere in that
		// container closes the screen.
		mBack.setImageResource(R.drawable.go_back_select);
		((View) mBack.getParent()).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		mEdit.setImageResource(R.drawable.edit_actionbar_n);
		mEdit.setOnClickListener(new View.OnClickListener() {// 编辑
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PersonalInfoFailActivity.this,PersonalInfoEditActivity.class);
				// With a negative request code Android never delivers onActivityResult for this
				// launch; the edit outcome is picked up through isSubmit in onResume instead.
				startActivityForResult(intent, -1);
			}
		});
		mCardObverse.setOnClickListener(new OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				imgSelectFlag = 2;
				lookPhoto(imgSelectFlag);
			}
		});
		mCardBack.setOnClickListener(new OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				imgSelectFlag = 3;
				lookPhoto(imgSelectFlag);
			}
		});
		mPhoto.setOnClickListener(new OnClickListener() { 
			
			@Override
			public void onClick(View v) {
				imgSelectFlag = 1;
				lookPhoto(imgSelectFlag);
			}
		});

		// The stored PHONE_NUMBER selects the per-user preferences file that SpUtil returns.
		sp1 = mContext.getSharedPreferences("zxdpsydata",
				Context.MODE_PRIVATE);
		String phone = sp1.getString("PHONE_NUMBER", "");
		sp = SpUtil.getSharePerference(phone, mContext);
		getPersonalInfo();
	}

	/**
	 * 获取个人信息数据
	 */
	private void getPersonalInfo() {
		// Each address is a fixed endpoint plus an id held in Constant. The addresses are kept in
		// fields so lookPhoto can load the same image at full size.
		photoUrl="http://courier.example:8081/phone/psy/headPortrait.htm?courierId=" + Constant.HEADPORTRAIT_URL;
		mPhoto.setImageUrl(photoUrl);
		cardObUrl="http://courier.example:8081/phone/psy/idPic1.htm?courierId=" + Constant.IDPIC1_URL;
		mCardObverse.setImageUrl(cardObUrl);
		cardBackUrl="http://courier.example:8081/phone/psy/idPic2.htm?courierId=" + Constant.IDPIC2_URL;
		mCardBack.setImageUrl(cardBackUrl);
		mName.setText(Constant.COURIER_NAME);
		String cardNum=Constant.ID_NUMBER;
		// Keeps the first 6 characters and everything from index 14, so an 18-character number
		// shows 6 digits, 8 stars and its last 4. The number needs at least 14 characters, or
		// substring throws.
		mCard.setText(cardNum.substring(0, 6) + "********" + cardNum.substring(14));
		mReason.setText(Constant.REASON);
		
	}

	/**
	 * 查看大图
	 * @param flag
	 */
	private void lookPhoto(int flag) {
		View viewShoot = LayoutInflater.from(mContext).inflate(R.layout.popwindow_look_pic,null);
		popWindow = new PopUpWindow(viewShoot);
		popWindow.setAnimationStyle(R.style.AnimationLookPicPopUpWindow);
		civ = (TImageView) viewShoot.findViewById(R.id.iv);
		getWindowManager().getDefaultDisplay().getHeight();
		int w = getWindowManager().getDefaultDisplay().getWidth();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) civ.getLayoutParams();
		// The enlarged image takes the display width minus 40 pixels; for example, a width of 720
		// gives 680.
		lp.width = w - 40;
		// The popup is anchored to mPhoto's window whichever image was tapped.
		View tempView = mPhoto;
		// The portrait is shown square, and ID images at a 5:3 ratio: 680 wide gives 680*3/5 = 408
		// high. The multiplication comes before the division, so integer division loses less.
		switch (flag) {
		case 1:
			civ.setImageUrl(photoUrl);
			lp.height = lp.width;
			civ.setLayoutParams(lp);
			civ.invalidate();
			break;
		case 2:
			civ.setImageUrl(cardObUrl);
			lp.height = lp.width * 3 / 5;
			civ.setLayoutParams(lp);
			civ.invalidate();
			break;
		case 3:
			civ.setImageUrl(cardBackUrl);
			lp.height = lp.width * 3 / 5;
			civ.setLayoutParams(lp);
			civ.invalidate();
			break;
		}

		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Shown at the bottom of the screen with no offset.
		popWindow.showPopupWindow(tempView, Gravity.BOTTOM, 0, 0,
				ShowType.SHOW_AT_LOCATION);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The local copy is reset before finishing, so a later instance of this screen does not
		// close itself on resume.
		if (isSubmit) {
			FragmentMy.isSubmit = true;
			isSubmit = false;
			finish();
		}

	}
}

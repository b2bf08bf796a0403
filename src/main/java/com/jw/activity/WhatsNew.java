/*
 * Shows three full-screen intro images in a vertical pager and reveals the "go" image, with an
 * animation, only while the last page is selected. startbutton takes a View so it can serve as
 * that image's click handler; it opens HomeActivity when a phone number and password are saved and
 * LoginActivity otherwise, then closes the intro. The back key does nothing here.
 */
package com.jw.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.jw.peisongyuan.R;
import com.jw.widget.VerticalViewPager;

public class WhatsNew  extends Activity {
	private VerticalViewPager mViewPager;
	private ImageView go;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whatsnew_viewpager);
		XApplication.instance.addActivity(this);
		mViewPager = (VerticalViewPager) findViewById(R.id.viewpager);
		go = (ImageView) findViewById(R.id.iv);
		// One FILL_PARENT layout object is shared by all three images.
		ViewGroup.LayoutParams lp= new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		ImageView v1 = new ImageView(this);
		v1.setImageResource(R.drawable.p1);
		v1.setLayoutParams(lp);
		
		ImageView v2 = new ImageView(this);
		v2.setImageResource(R.drawable.p2);
		v2.setLayoutParams(lp);
		
		ImageView v3 = new ImageView(this);
		v3.setImageResource(R.drawable.p3);
		v3.setLayoutParams(lp);
		
		// Three children, so the last page index is 2.
		mViewPager.addView(v1);
		mViewPager.addView(v2);
		mViewPager.addView(v3);
		
		mViewPager.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pos) {
				// getChildCount() - 1 is the last page, 2 with three images.
				if (pos == mViewPager.getChildCount()-1) {
					// Clickable also serves as a flag that the delayed runnable checks before
					// showing the button.
					go.setClickable(true);
					go.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// 200 毫秒内已翻离最后一页时不显示
							if (go.isClickable()) {
								go.startAnimation(AnimationUtils.loadAnimation(WhatsNew.this,R.anim.what_new));
								go.setVisibility(View.VISIBLE);
							}
						}
					}, 200);
				}else {
					// Leaving the last page clears the flag and hides the button at once.
					go.setClickable(false);
					go.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * 用于拦截返回键事件
	 */
	@Override
	public void onBackPressed() {}
	
	/**
	 * Both values are read from the "zxdpsydata" preferences and default to empty strings.
	 */
	public void startbutton(View v) {
		String phone = getSharedPreferences("zxdpsydata", Context.MODE_PRIVATE).getString(
				"PHONE_NUMBER", "");
		String pwd = getSharedPreferences("zxdpsydata", Context.MODE_PRIVATE).getString(
				"PASSWORD", "");

		Intent intent = new Intent();
		// Both must be non-empty; if either is missing the login screen opens.
		if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(pwd)) {
			// 主界面
			intent.setClass(WhatsNew.this, HomeActivity.class);
		} else { // 跳到登陆界面
			intent.setClass(WhatsNew.this, LoginActivity.class);
		}
		startActivity(intent);
		// Finishing means back from the next screen does not return to the intro.
		finish();
	}
}

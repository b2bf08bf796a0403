/*
 * Shows the courier's "my" page: a header with photo, rank name and work number read from
 * Constant, and rows that open the degree, profile, account binding and post screens or a bottom
 * share panel. One onClick handles both the page rows and the share panel's items, because
 * showShare registers the fragment as the listener for those items. The header is redrawn on
 * creation, on resume when the static isSubmit flag is set, and when the degree screen returns
 * RESULT_OK. The panel is held in static fields, so the hosting activity can close it through
 * onBackPressed without holding the fragment.
 */
package com.jw.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jw.activity.AccountBundleMain;
import com.jw.activity.MyDegreeActivity;
import com.jw.activity.PersonalInfoFailActivity;
import com.jw.activity.PersonalInfoSuccessActivity;
import com.jw.activity.PostActivity;
import com.jw.peisongyuan.R;
import com.jw.util.Constant;
import com.jw.util.Utils;
import com.jw.widget.TImageView;

/**
 * 我的：头像、等级、工号，及等级、资料、账户、驿站、分享等入口
 */
public class FragmentMy extends Fragment implements View.OnClickListener {
	/**
	 * Request code that lets onActivityResult tell the degree screen's result apart from any other
	 * result.
	 */
	private static final int REQUEST_DEGREE = 1;
	/**
	 * 资料重新提交后为true：回到本页时刷新头部
	 */
	public static boolean isSubmit;
	/**
	 * 分享面板是否打开
	 */
	public static boolean isShow;
	/**
	 * Static so the static onBackPressed can reach it; each showShare call replaces it with a new
	 * window.
	 */
	private static PopupWindow sharePopup;
	/**
	 * Header views, bound in onCreateView and filled by showHeader, which must not run before they
	 * are found.
	 */
	private TImageView mPhoto;
	private TextView mRankName;
	private TextView mWorkNumber;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_centre, container, false);
		mPhoto = (TImageView) view.findViewById(R.id.iv_my_photo);
		mRankName = (TextView) view.findViewById(R.id.tv_rank_name);
		mWorkNumber = (TextView) view.findViewById(R.id.tv_work_number);
		view.findViewById(R.id.rl_degree).setOnClickListener(this);
		view.findViewById(R.id.rl_info).setOnClickListener(this);
		view.findViewById(R.id.rl_account_bundle).setOnClickListener(this);
		view.findViewById(R.id.rl_post).setOnClickListener(this);
		view.findViewById(R.id.rl_share).setOnClickListener(this);
		// Fills the header at once so the page does not show the layout's empty defaults.
		showHeader();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before redrawing, so the header is refreshed once per resubmission
		// and not on every later resume.
		if (isSubmit) {
			isSubmit = false;
			showHeader();
		}
	}

	private void showHeader() {
		// The photo address carries Constant.HEADPORTRAIT_URL as its courierId value; rank and
		// number are copied from Constant as they stand.
		mPhoto.setImageUrl("http://courier.example:8081/phone/psy/headPortrait.htm?courierId=" + Constant.HEADPORTRAIT_URL);
		mRankName.setText(Constant.COURIER_RANK_NAME);
		mWorkNumber.setText("工号：" + Constant.COURIER_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled degree screen leaves the header as it is.
		if (requestCode == REQUEST_DEGREE && resultCode == Activity.RESULT_OK) {
			showHeader();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_degree:
			startActivityForResult(new Intent(getActivity(), MyDegreeActivity.class), REQUEST_DEGREE);
			break;
		case R.id.rl_info:
			// The profile entry depends on the registration status: 3 opens the success page, 4
			// opens the fail page, 1 or 2 and 5 and 6 each show a toast, and any other value does
			// nothing.
			if (Constant.STATUS_ID == 3) {
				startActivity(new Intent(getActivity(), PersonalInfoSuccessActivity.class));
			} else if (Constant.STATUS_ID == 4) {
				startActivity(new Intent(getActivity(), PersonalInfoFailActivity.class));
			} else if (Constant.STATUS_ID == 2 || Constant.STATUS_ID == 1) {
				Utils.toastShow(getActivity(), getString(R.string.register_not_success_tips));
			} else if (Constant.STATUS_ID == 5) {
				Utils.toastShow(getActivity(), getString(R.string.register_not_success_tips_dongjie));
			} else if (Constant.STATUS_ID == 6) {
				Utils.toastShow(getActivity(), getString(R.string.register_not_success_tips_heimingdan));
			}
			break;
		case R.id.rl_account_bundle:
			startActivity(new Intent(getActivity(), AccountBundleMain.class));
			break;
		case R.id.rl_post:
			startActivity(new Intent(getActivity(), PostActivity.class));
			break;
		case R.id.rl_share:
			showShare(v);
			break;
		// These three items come from the popup layout, not the page, and each builds an intent
		// that share() runs after closing the panel.
		case R.id.tv_weichat:
			// A plain-text send wrapped in the system chooser, so the user picks the target app.
			share(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
					.putExtra(Intent.EXTRA_TEXT, Constant.SHARE_URL), getString(R.string.share_to_friends)));
			break;
		case R.id.tv_sms:
			// The empty smsto: and mailto: addresses leave the recipient for the user to fill in.
			share(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", Constant.SHARE_URL));
			break;
		case R.id.tv_mail:
			share(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
					.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
					.putExtra(Intent.EXTRA_TEXT, Constant.SHARE_URL));
			break;
		}
	}

	private void showShare(View anchor) {
		// Inflated with no parent, because the popup window hosts it rather than a view group.
		View content = LayoutInflater.from(getActivity()).inflate(R.layout.share_popup_window, null);
		content.findViewById(R.id.tv_weichat).setOnClickListener(this);
		content.findViewById(R.id.tv_sms).setOnClickListener(this);
		content.findViewById(R.id.tv_mail).setOnClickListener(this);
		// Full width, as tall as its content, and focusable so it takes input while open.
		sharePopup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		sharePopup.setAnimationStyle(R.style.AnimationFromBottomPopUpWindow);
		// Keeps isShow false however the window is dismissed.
		sharePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				isShow = false;
			}
		});
		// Placed at the bottom of the anchor's window, matching the slide-up animation style.
		sharePopup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
		isShow = true;
	}

	private void share(Intent intent) {
		// The panel is closed first so it is not left open over or behind the started activity.
		onBackPressed();
		try {
			startActivity(intent);
		} catch (android.content.ActivityNotFoundException e) {
			Utils.toastShow(getActivity(), "没有可分享的应用");
		}
	}

	/**
	 * 关闭分享面板（HomeActivity的返回键）
	 */
	public static void onBackPressed() {
		// Null-checked because this may run before any panel was ever shown; isShow is reset
		// either way.
		if (sharePopup != null && sharePopup.isShowing()) {
			sharePopup.dismiss();
		}
		isShow = false;
	}
}

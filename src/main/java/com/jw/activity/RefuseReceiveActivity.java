/*
 * Lets a courier refuse delivery of one waybill: pick a refusal reason from a popup list,
 * optionally attach up to two photos and type a memo, then post the refusal to the server. A photo
 * comes from the camera or the gallery and is always cropped to 4:3 by ClipImageActivity. The crop
 * result is decoded, saved as the slot's "Saved" file, and the raw file is deleted. Whether a
 * "Saved" file exists is the shared state that checkBack, submit, the preview and the delete
 * buttons test. The server reply goes through the handler, which either finishes with RESULT_OK or
 * shows a toast.
 */
package com.jw.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jw.net.HttpPostData;
import com.jw.peisongyuan.R;
import com.jw.util.Constant;
import com.jw.util.Utils;
import com.jw.widget.PopUpWindow;
import com.jw.widget.TAlertDialog;
import com.jw.widget.TImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as the click listener for the reason field, submit button and both photo slots; the back
 * arrow and the hardware back key both go through checkBack.
 */
public class RefuseReceiveActivity extends Activity implements View.OnClickListener {
	private Context ctx;
	private ImageView ivBack;
	private TextView title;
	private String TAG;
	private TextView tvWaybillId, tvRefuse;
	private EditText etMark;
	private Button btSubmit;
	private Dialog dialog;
	private ImageView iv1, iv2;
	private TextView tvPhotoTitle, tvMarkTitle;
	private PopUpWindow popWindow;
	private ListView lv;
	private TImageView civ;
	private FrameLayout fl;
	private Bitmap photo;
	private File file;
	private ImageButton ibDel1, ibDel2, ibShoot1, ibShoot2;
	/**
	 * Tells which slot (1 or 2) a pending camera, gallery or crop result belongs to. onClick sets
	 * it before getPhoto and onActivityResult reads it. Being static, it is shared by every
	 * instance of this screen.
	 */
	public static int photoSelectFlag = 0;
	private String waybillId, waybillCode;
	// -1：未选中
	private int rejectReasonId = -1;
	/**
	 * Slot last tapped for preview; only passed straight into lookPhoto.
	 */
	private int imgSelectFlag = 0;
	/**
	 * The three request codes tell onActivityResult which step of the camera, gallery and crop
	 * chain has just returned.
	 */
	private final int MEDIA_CAMERA_REQUEST_CODE = 203949;
	private final int MEDIA_IMAGE_REQUEST_CODE = 203948;
	private final int MEDIA_CROP_REQUEST_CODE = 203947;
	/**
	 * The plain names are raw files written by the camera or crop step; the "Saved" names are the
	 * processed copies whose existence marks a photo as attached.
	 */
	private String photo1 = "refuseReason1.jpg";
	private String photo1Saved = "refuseReason1Saved.jpg";
	private String photo2 = "refuseReason1.jpg";
	private String photo2Saved = "refuseReason2Saved.jpg";
	private File fp1, fp1Saved, fp2, fp2Saved;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receive_refuse);
		XApplication.instance.addActivity(RefuseReceiveActivity.this);
		ctx = RefuseReceiveActivity.this;
		TAG = RefuseReceiveActivity.class.getSimpleName() + "---";
		// waybillId is what submit posts; waybillCode is only shown on screen.
		waybillId = this.getIntent().getStringExtra(Constant.WAYBILL_KEY);
		waybillCode = this.getIntent().getStringExtra("code");
		initView();
		SharedPreferences data = getSharedPreferences("zxdpsydata", MODE_PRIVATE);
		// Photos live in a directory named after the phone number stored in preferences; it is
		// created here if missing.
		file = new File("mnt/sdcard/zxdpsy/" + data.getString("PHONE_NUMBER", ""));
		if (!file.exists()) {
			file.mkdirs();
		}
		fp1 = new File(file.getAbsolutePath() + "/" + photo1);
		fp1Saved = new File(file.getAbsolutePath() + "/" + photo1Saved);
		fp2 = new File(file.getAbsolutePath() + "/" + photo2);
		fp2Saved = new File(file.getAbsolutePath() + "/" + photo2Saved);
		// Saved copies left over from an earlier visit are removed, so they don't count as
		// attachments in checkBack or submit.
		if (fp1Saved.exists()) {
			fp1Saved.delete();
		}
		if (fp2Saved.exists()) {
			fp2Saved.delete();
		}
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.receive_refuse_header).findViewById(R.id.iv_header_left);
		title = (TextView) findViewById(R.id.receive_refuse_header).findViewById(R.id.tv_header_title);
		ivBack.setImageResource(R.drawable.go_back_select);
		title.setText(ctx.getString(R.string.waybill_receive_refuse_header_title));
		((View) ivBack.getParent()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				checkBack();
			}
		});
		tvWaybillId = (TextView) findViewById(R.id.tv_waybill_id);
		tvRefuse = (TextView) findViewById(R.id.tv_refuse_reason);
		etMark = (EditText) findViewById(R.id.et_mark);
		btSubmit = (Button) findViewById(R.id.bt_submit);
		// Stays disabled until checkInfo sees a chosen reason.
		btSubmit.setEnabled(false);
		iv1 = (ImageView) findViewById(R.id.iv_card1);
		iv2 = (ImageView) findViewById(R.id.iv_card2);
		ibDel1 = (ImageButton) findViewById(R.id.iv_del1);
		ibDel2 = (ImageButton) findViewById(R.id.iv_del2);
		ibShoot1 = (ImageButton) findViewById(R.id.iv_shooting1);
		ibShoot2 = (ImageButton) findViewById(R.id.iv_shooting2);
		fl = (FrameLayout) findViewById(R.id.fl);
		tvPhotoTitle = (TextView) findViewById(R.id.tv_photo_title);
		tvMarkTitle = (TextView) findViewById(R.id.tv_mark_title);

		tvRefuse.setOnClickListener(this);
		btSubmit.setOnClickListener(this);
		iv1.setOnClickListener(this);
		iv2.setOnClickListener(this);
		ibDel1.setOnClickListener(this);
		ibDel2.setOnClickListener(this);
		ibShoot1.setOnClickListener(this);
		ibShoot2.setOnClickListener(this);

		tvWaybillId.setText(waybillCode);

		etMark.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// setText here fires this watcher again, but the filtered text has no emoji left,
				// so the second pass changes nothing and the cycle stops.
				if (Utils.containsEmoji(s.toString())) {
					etMark.setText(Utils.filterEmoji(s.toString()));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// setText puts the cursor at the start; moving the selection to the end after each
				// change keeps typing in order.
				if (s instanceof Spannable) {
					Spannable spanText = (Spannable) s;
					Selection.setSelection(spanText, s.length());
				}
			}

		});
	}

	/**
	 * Fills a popup list from a string-array resource. The item layout must hold a TextView with
	 * id text_adapter_item, which the reason click handler reads.
	 */
	private void setAdapter(ListView lv, int arrayId) {
		lv.setAdapter(ArrayAdapter.createFromResource(this, arrayId, R.layout.list_province_adapter_item));
	}

	private void checkBack() {
		// Leaves at once only when nothing was entered: no reason, no saved photo and an empty
		// memo. Anything else asks for confirmation first.
		if (TextUtils.isEmpty(tvRefuse.getText().toString()) && !fp1Saved.exists() && !fp2Saved.exists() && TextUtils.isEmpty(etMark.getText().toString())) {
			RefuseReceiveActivity.this.finish();
		} else {
			final TAlertDialog dlg = new TAlertDialog(ctx, R.layout.alert_dialog_confirm_send_verifycode, false, false);
			dlg.setListener(new TAlertDialog.HandleViewEvent() {
				@Override
				public void handleView(final View view) {
					TextView tvDialogTitle = (TextView) view.findViewById(R.id.tv_dialog_title);
					// The dialog reuses a layout with extra views; the number and its divider are
					// hidden so only the title and the two buttons show.
					view.findViewById(R.id.tv_number).setVisibility(View.GONE);
					view.findViewById(R.id.line1).setVisibility(View.GONE);
					tvDialogTitle.setText(ctx.getString(R.string.waybill_receive_refuse_dialog));

					view.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dlg.cancel();
							RefuseReceiveActivity.this.finish();
						}
					});

					view.findViewById(R.id.bt_cancle).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dlg.cancel();
						}
					});

				}
			});
			dlg.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// The back key is consumed (returns true) so checkBack alone decides whether the screen
		// closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			checkBack();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_submit:
			submit();
			break;

		case R.id.tv_refuse_reason:
			// The reason field is disabled while its popup is open, so repeated taps can't stack
			// popups; onDismiss enables it again.
			tvRefuse.setEnabled(false);
			View viewRefuse = LayoutInflater.from(ctx).inflate(R.layout.popwindow_list, null);
			popWindow = new PopUpWindow(viewRefuse);
			popWindow.setAnimationStyle(R.style.AnimationFromBottomPopUpWindow);
			// A touch anywhere on the popup's root dismisses it without changing the reason, and
			// checkInfo refreshes the submit button.
			viewRefuse.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					popWindow.dismiss();
					checkInfo();
					return true;
				}
			});
			popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					tvRefuse.setEnabled(true);
				}
			});
			lv = (ListView) viewRefuse.findViewById(R.id.lv);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// A zero-based position becomes a one-based id: tapping the third row gives
					// rejectReasonId 3.
					rejectReasonId = arg2 + 1;
					TextView textView = (TextView) arg1.findViewById(R.id.text_adapter_item);
					tvRefuse.setText(textView.getText().toString());
					popWindow.dismiss();
					checkInfo();
				}
			});
			setAdapter(lv, R.array.refuse_reason);
			// Asks for the keyboard to hide and pauses 100 ms on the calling thread before showing
			// the popup.
			Utils.hideInputMethod(ctx, tvRefuse);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			popWindow.showPopupWindow(tvRefuse, Gravity.BOTTOM, 0, 0, PopUpWindow.ShowType.SHOW_AT_LOCATION);
			break;

		case R.id.iv_card1:
			// Tapping an empty slot does nothing; the preview opens only when that slot has a
			// saved photo.
			imgSelectFlag = 1;
			if (fp1Saved.exists()) {
				lookPhoto(imgSelectFlag);
			}
			break;
		case R.id.iv_del1:
			// Deleting the saved file is what detaches the photo; the slot then shows the shoot
			// button again.
			if (fp1Saved.exists()) {
				fp1Saved.delete();
			}
			iv1.setImageBitmap(null);
			ibDel1.setVisibility(View.GONE);
			ibShoot1.setVisibility(View.VISIBLE);
			checkInfo();
			break;
		case R.id.iv_shooting1:
			// Disabled until the chooser popup is dismissed, which blocks a second popup from a
			// quick double tap.
			ibShoot1.setEnabled(false);
			photoSelectFlag = 1;
			getPhoto(photoSelectFlag);
			break;
		case R.id.iv_card2:
			imgSelectFlag = 2;
			if (fp2Saved.exists()) {
				lookPhoto(imgSelectFlag);
			}
			break;
		case R.id.iv_del2:
			if (fp2Saved.exists()) {
				fp2Saved.delete();
			}
			iv2.setImageBitmap(null);
			ibDel2.setVisibility(View.GONE);
			ibShoot2.setVisibility(View.VISIBLE);
			checkInfo();
			break;
		case R.id.iv_shooting2:
			ibShoot2.setEnabled(false);
			photoSelectFlag = 2;
			getPhoto(photoSelectFlag);
			break;
		default:
			break;
		}
	}

	private void submit() {
		// Reason 1 needs at least one saved photo. Reason 6 needs a memo of at least 10
		// characters, so a 9-character memo is refused. Other reasons post with no extra checks.
		if (rejectReasonId == 1) { // 需上传图片
			if (!fp1Saved.exists() && !fp2Saved.exists()) {
				Utils.toastShow(ctx, "请上传图片");
				return;
			}
		} else if (rejectReasonId == 6) {// 文字备注不少于10个字
			if (TextUtils.isEmpty(etMark.getText().toString())) {
				Utils.toastShow(ctx, "备注不能为空");
				return;
			} else if (etMark.getText().toString().length() < 10) {
				Utils.toastShow(ctx, "请填写不少于10个字的备注");
				return;
			}
		}

		// visitTime is in seconds. The same visitTime and resultKey are passed to
		// parseResponseResult later, so the reply is checked against the values used to build this
		// request.
		final long visitTime = System.currentTimeMillis() / 1000;
		final String resultKey = Utils.getResultKey("123", visitTime, ctx);
		String key = Utils.getKey("123", visitTime, ctx);
		String url = Utils.getMainUrl(key, "123", visitTime, "/phone/psy/rejectJsonPhone.htm", ctx);
		Utils.println(TAG + url);

		dialog = Utils.createLoadingDialog(ctx, ctx.getString(R.string.wait), R.drawable.refresh, false);
		dialog.show();

		final List<NameValuePair> listPost = new ArrayList<NameValuePair>();
		listPost.add(new BasicNameValuePair("waybillId", waybillId));
		listPost.add(new BasicNameValuePair("rejectReasonId", rejectReasonId + ""));
		listPost.add(new BasicNameValuePair("memo", etMark.getText().toString()));
		listPost.add(new BasicNameValuePair("courierLongitude", Constant.lon + ""));
		listPost.add(new BasicNameValuePair("courierLatitude", Constant.lat + ""));
		// Both photo entries carry a file path and a ";img" suffix in their names. Both are added
		// whether or not the file exists.
		listPost.add(new BasicNameValuePair("rejectPhoto1;img", fp1Saved.getAbsolutePath()));
		listPost.add(new BasicNameValuePair("rejectPhoto2;img", fp2Saved.getAbsolutePath()));

		// Both timeouts are 30000 ms. If the parser asks for a redo, submit runs again from the
		// start with a new visitTime and a new loading dialog.
		new HttpPostData().setCallBack(ctx, new HttpPostData.CallBack() {
			@Override
			public void handlerData(String result) {
				Utils.println(TAG + "——RESPONSE——" + result);
				Map<String, String> backMsg = Utils.parseResponseResult(ctx, result, "123", visitTime, resultKey, new Utils.NetWorkListener() {
					public void needReDo() {
						submit();
					}
				});
				Message message = handler.obtainMessage();
				// BACKMESSAGE, when present, becomes the text the handler shows. BACKFLAG "1" maps
				// to what 0 (success) and anything else maps to what 1.
				if (!TextUtils.isEmpty(backMsg.get("BACKMESSAGE"))) {
					message.obj = backMsg.get("BACKMESSAGE");
				}
				if (backMsg.get("BACKFLAG").equals("1")) {
					Utils.println(TAG + "------------success--------------");
					message.what = 0;
					handler.sendMessage(message);
				} else {
					message.what = 1;
					handler.sendMessage(message);
				}
			}
		}, url, listPost, 30000, 30000);
	}

	/**
	 * Created on the main thread, so the network callback's messages are handled there. It always
	 * closes the loading dialog first. The request-timeout text is shown only when the reply
	 * carried no message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			String str = ctx.getString(R.string.request_time_out);
			if (msg.obj != null) {
				str = msg.obj.toString();
			}
			switch (msg.what) {
			case 0:
				setResult(RESULT_OK);
				RefuseReceiveActivity.this.finish();
				break;
			case 1:
				Utils.toastShow(ctx, str);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows a saved photo in a popup scaled to the screen width minus 40 px, at 3:5 height; a 1080
	 * px wide screen gives 1040 by 624.
	 */
	private void lookPhoto(int flag) {
		View viewShoot = (View) LayoutInflater.from(ctx).inflate(R.layout.popwindow_look_pic, null);
		popWindow = new PopUpWindow(viewShoot);
		popWindow.setAnimationStyle(R.style.AnimationLookPicPopUpWindow);
		civ = (TImageView) viewShoot.findViewById(R.id.iv);
		int w = this.getWindowManager().getDefaultDisplay().getWidth();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) civ.getLayoutParams();
		lp.width = w - 40;

		View tempView = null;
		switch (flag) {
		case 1:
			tempView = ibShoot1;
			civ.setImageBitmap(BitmapFactory.decodeFile(fp1Saved.getAbsolutePath()));
			// Uses integer division: 1040 * 3 / 5 = 624.
			lp.height = lp.width * 3 / 5;
			civ.setLayoutParams(lp);
			civ.invalidate();
			break;
		case 2:
			tempView = ibShoot1;
			civ.setImageBitmap(BitmapFactory.decodeFile(fp2Saved.getAbsolutePath()));
			lp.height = lp.width * 3 / 5;
			civ.setLayoutParams(lp);
			civ.invalidate();
			break;
		default:
			break;
		}

		Utils.hideInputMethod(ctx, tempView);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		popWindow.showPopupWindow(tempView, Gravity.BOTTOM, 0, 0, PopUpWindow.ShowType.SHOW_AT_LOCATION);
	}

	/**
	 * Offers a two-row chooser. Row 0 starts the camera, writing to the slot's raw file through
	 * the "output" extra. Row 1 opens the gallery picker. Both return through onActivityResult.
	 */
	private void getPhoto(final int flag) {
		View viewShoot = (View) LayoutInflater.from(ctx).inflate(R.layout.popwindow_list, null);
		popWindow = new PopUpWindow(viewShoot);
		popWindow.setAnimationStyle(R.style.AnimationFromBottomPopUpWindow);
		lv = (ListView) viewShoot.findViewById(R.id.lv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				popWindow.dismiss();

				if (arg2 == 0) {// 拍照
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					Uri uri = null;
					// The target file comes from the static photoSelectFlag, not the flag
					// parameter; onClick sets both to the same value before calling.
					switch (photoSelectFlag) {
					case 1:
						uri = Uri.fromFile(fp1);
						break;
					case 2:
						uri = Uri.fromFile(fp2);
						break;
					default:
						break;
					}
					intent.putExtra("output", uri);
					startActivityForResult(intent, MEDIA_CAMERA_REQUEST_CODE);
				} else if (arg2 == 1) {// 选择照片
					Intent getImageFromGalleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(getImageFromGalleryIntent, MEDIA_IMAGE_REQUEST_CODE);
				}
			}
		});
		// Runs whether or not a row was picked, so the shoot button is usable again even after the
		// chooser is cancelled.
		popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (flag == 1) {
					ibShoot1.setEnabled(true);
				} else if (flag == 2) {
					ibShoot2.setEnabled(true);
				}
			}
		});

		setAdapter(lv, R.array.get_photo);
		View tempView = null;
		switch (flag) {
		case 1:
			tempView = ibShoot1;
			break;
		case 2:
			tempView = ibShoot2;
			break;
		default:
			break;
		}
		Utils.hideInputMethod(ctx, tempView);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		popWindow.showPopupWindow(tempView, Gravity.BOTTOM, 0, 0, PopUpWindow.ShowType.SHOW_AT_LOCATION);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (fp1Saved.exists()) {
			fp1Saved.delete();
		}
		if (fp2Saved.exists()) {
			fp2Saved.delete();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Camera and gallery results both go to ClipImageActivity with the slot's raw file as
		// imagePath. A gallery pick also passes the chosen image's path as realPath. Only a crop
		// result fills the slot.
		if (resultCode == RESULT_OK) {
			if (requestCode == MEDIA_CROP_REQUEST_CODE) {
				switch (photoSelectFlag) {
				case 1:
					// The crop output is decoded at the ImageView's layout size, written to the
					// Saved file, and the raw file is deleted. After that only the Saved file
					// marks the slot as filled.
					photo = Utils.decodeSampledBitmapFromFile(fp1.getAbsolutePath(), iv1.getLayoutParams().width, iv1.getLayoutParams().height);
					Utils.savePhoto(fp1Saved, photo, true, 20);
					fp1.delete();
					iv1.setImageBitmap(photo);
					ibDel1.setVisibility(View.VISIBLE);
					ibShoot1.setVisibility(View.GONE);
					fl.setVisibility(View.VISIBLE);
					break;
				case 2:
					photo = Utils.decodeSampledBitmapFromFile(fp2.getAbsolutePath(), iv2.getLayoutParams().width, iv2.getLayoutParams().height);
					Utils.savePhoto(fp2Saved, photo, true, 20);
					fp2.delete();
					iv2.setImageBitmap(photo);
					ibDel2.setVisibility(View.VISIBLE);
					ibShoot2.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			} else if (requestCode == MEDIA_IMAGE_REQUEST_CODE) {
				// A gallery result without data is ignored and the slot stays as it was.
				if (data != null) {
					switch (photoSelectFlag) {
					case 1:
						startActivityForResult(new Intent(ctx, ClipImageActivity.class).putExtra("imagePath", fp1.getAbsolutePath())
								.putExtra("realPath", Utils.getSDPathFromURI(data.getData(), ctx)).putExtra("width", 4).putExtra("height", 3),
								MEDIA_CROP_REQUEST_CODE);
						break;
					case 2:
						startActivityForResult(new Intent(ctx, ClipImageActivity.class).putExtra("imagePath", fp2.getAbsolutePath())
								.putExtra("realPath", Utils.getSDPathFromURI(data.getData(), ctx)).putExtra("width", 4).putExtra("height", 3),
								MEDIA_CROP_REQUEST_CODE);
						break;
					default:
						break;
					}
				}
			} else if (requestCode == MEDIA_CAMERA_REQUEST_CODE) {
				switch (photoSelectFlag) {
				case 1:
					startActivityForResult(new Intent(ctx, ClipImageActivity.class).putExtra("imagePath", fp1.getAbsolutePath()).putExtra("width", 4)
							.putExtra("height", 3), MEDIA_CROP_REQUEST_CODE);
					break;
				case 2:
					startActivityForResult(new Intent(ctx, ClipImageActivity.class).putExtra("imagePath", fp2.getAbsolutePath()).putExtra("width", 4)
							.putExtra("height", 3), MEDIA_CROP_REQUEST_CODE);
					break;
				default:
					break;
				}
			}
		} else {
			// Any cancelled or failed step removes both raw files; Saved copies are untouched, so
			// existing attachments stay.
			if (fp1.exists()) {
				fp1.delete();
			}
			if (fp2.exists()) {
				fp2.delete();
			}
		}
		// Runs after every result, successful or not, to refresh the submit button.
		checkInfo();
	}

	private void checkInfo() {
		// Only the reason decides whether submit is enabled; a reason made only of whitespace
		// counts as empty. Photo and memo rules are checked later in submit.
		if (!TextUtils.isEmpty(tvRefuse.getText().toString().trim())) {
			btSubmit.setEnabled(true);
			btSubmit.setBackgroundResource(R.drawable.login_select);
		} else {
			btSubmit.setEnabled(false);
			btSubmit.setBackgroundResource(R.drawable.button_disable);
		}
	}

	// 点击空白处收起键盘
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The keyboard is hidden on every touch down while a view has focus. The event is still
		// dispatched normally, so the touched view gets it too.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null) {
				CloseSoftInput(getCurrentFocus());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	// 收起键盘
	protected void CloseSoftInput(View view) {
		// hideSoftInputFromWindow needs a window token, so nothing is done for a view not yet
		// attached to a window.
		if (view != null) {
			if (view.getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(RefuseReceiveActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

}

/*
 * Lets the user crop a picture file inside a clip frame and writes the crop back to disk. onCreate
 * reads the intent extras to pick either a round frame or a fixed-ratio frame, then decodes the
 * picture, downsampled to the screen size and turned upright from its EXIF orientation, into the
 * ClipImageView. The done button saves the clipped bitmap over the file named by imagePath and
 * finishes with RESULT_OK. onDestroy recycles the decoded bitmap.
 */
package com.jw.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;

import com.jw.clipimage.ClipImageView;
import com.jw.clipimage.ClipView;
import com.jw.peisongyuan.R;
import com.jw.util.Utils;

import java.io.File;
import java.io.IOException;

/***
 * 图片裁剪
 * 
 */
public class ClipImageActivity extends Activity {
	/**
	 * Used with heightOfScreen only as the bounds for downsampled decoding.
	 */
	private int widthOfScreen;				// 屏幕宽度	
	private int heightOfScreen;			// 屏幕高度
	private ClipImageView clip;				// 裁剪图片
	private ClipView cv;					// 裁剪框
	private Button btCancel;				// 取消按钮
	private String path;					// 图片路径
	private Button bt;						// 完成按钮
	/**
	 * The decoded and possibly rotated bitmap shown in clip; it is owned here and recycled in
	 * onDestroy.
	 */
	private Bitmap bit;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bit != null && !bit.isRecycled()) {
			bit.recycle();
			bit = null;
			System.gc();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clipimage);
		clip = (ClipImageView) findViewById(R.id.clip_iv);
		cv = (ClipView) findViewById(R.id.clipview);
		// 裁边宽度
		final int width = getIntent().getIntExtra("width", 1);
		// 裁边高度
		final int height = getIntent().getIntExtra("height", 1);
		
		// 是否是圆形
		if (getIntent().getBooleanExtra("round", false)) {
			cv.setRound(true);
			// The view's size is 0 until the first layout pass, so the round area is set only once
			// layout has run.
			cv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					cv.setRoundArea(cv.getWidth(), cv.getHeight());
					// Removed after the first call so the round area is computed once and not on
					// every later layout.
					cv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
		}
		else {
			cv.setLineHeight(height);
			cv.setLineWidth(width);
		}

		bt = (Button) findViewById(R.id.bt_clip);
		btCancel = (Button) findViewById(R.id.bt_cancel);
		btCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		path = getIntent().getStringExtra("imagePath");
		widthOfScreen = getWindowManager().getDefaultDisplay().getWidth();
		heightOfScreen = getWindowManager().getDefaultDisplay().getHeight();
		// A non-empty realPath is preferred as the decode source, but the crop is still saved to
		// imagePath.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("realPath"))) {
			bit = Utils.decodeSampledBitmapFromFile(getIntent().getStringExtra("realPath"), widthOfScreen, heightOfScreen);
			if (this.readPictureDegree(getIntent().getStringExtra("realPath")) != 0) {
				// Replaces bit with the rotated copy; the unrotated bitmap is recycled inside the
				// call.
				bit = rotaingImageBitmap(readPictureDegree(getIntent().getStringExtra("realPath")), bit);
			}
		}
		else {
			bit = Utils.decodeSampledBitmapFromFile(path, widthOfScreen, heightOfScreen);
			if (this.readPictureDegree(path) != 0) {
				bit = rotaingImageBitmap(readPictureDegree(path), bit);
			}
		}
		
		clip.setImageBitmap(bit);
		bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Writes the clipped bitmap over the file at imagePath.
				Utils.savePhoto(new File(path), ClipImageActivity.this.clip.clip(), false, 0);
				ClipImageActivity.this.setResult(RESULT_OK);
				ClipImageActivity.this.finish();
			}
		});
	}
	
	/**
	 * Returns a new bitmap rotated by angle degrees, with filtering, and recycles the source, so
	 * the caller must use only the returned bitmap. For example, 90 degrees on a 400x300 source
	 * gives 300x400.
	 */
	public static Bitmap rotaingImageBitmap(int angle, Bitmap mBitmap) {         
		//旋转图片 动作         
		Matrix matrix = new Matrix();;         
		matrix.postRotate(angle);         
		// 创建新的图片         
		Bitmap b = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		return b; 
	}  
	
	/**
	 * Maps the EXIF orientation tag to degrees of clockwise rotation. Only the three pure
	 * rotations give 90, 180 or 270, while any other tag value, a missing tag or an IOException
	 * gives 0.
	 */
	public static int readPictureDegree(String imagePath) {
		int imageDegree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(imagePath);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					imageDegree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180 :
					imageDegree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270 : 
					imageDegree = 270;
					break;
			}
			
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return imageDegree;
	}
}

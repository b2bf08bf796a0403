/*
 * Draws num evenly spaced vertical lines onto a transparent cached bitmap. onDraw records the
 * measured width and blits that bitmap if one exists; drawLine(num) rebuilds the bitmap and
 * invalidates to show it. Width stays zero until the first onDraw, so drawLine does nothing if it
 * is called before then.
 */
package com.jw.progressview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jw.peisongyuan.R;

public class ProgressTopView extends View {
	private int lineColor = 0xFFFFFFFF;
	private Paint mPaint;
	private Canvas mCanvas;
	private Bitmap mBitmap;
	private float width;
	public final static int duanNum = 5;
	private float penWidth = getResources().getDimension(R.dimen.penwidth);
	private float height = getResources().getDimension(R.dimen.height);

	public ProgressTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ProgressTopView(Context context) {
		this(context, null);
	}

	public ProgressTopView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		width = getMeasuredWidth();
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}
	}

	public void drawLine(int num) {
		if (width <= 0 || height <= 0) {
			return;
		}
		mPaint = new Paint();
		mPaint.setColor(lineColor);
		mPaint.setStrokeWidth(penWidth);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);
		mBitmap = Bitmap.createBitmap((int) width, (int) height,
				Bitmap.Config.ARGB_4444);
		mCanvas = new Canvas(mBitmap);
		// Line i goes at x = width*(i+1)/5; with a width of 500 and num 3, lines land at x = 100,
		// 200 and 300.
		for (int i = 0; i < num; i++) {
			mCanvas.drawLine(width * (i + 1) / 5, 0, width * (i + 1) / 5,
					height, mPaint);
		}
		invalidate();
	}

}

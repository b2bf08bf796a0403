/*
 * Draws a rounded capsule outline split into five parts by four vertical dividers. Each onDraw
 * builds a new paint and offscreen bitmap sized to the measured width and the height dimension,
 * strokes the outline there, then copies it onto the view canvas; setLineColor stores the colour
 * and invalidates so the next onDraw uses it.
 */
package com.jw.progressview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jw.peisongyuan.R;

public class ProgressBottomView extends View {
	private int lineColor = 0xFFA0DB58;
	private Paint mPaint;
	private Canvas mCanvas;
	private Bitmap mBitmap;
	private float width;

	private float rad = getResources().getDimension(R.dimen.dpradius);
	private float penWidth = getResources().getDimension(R.dimen.penwidth);
	private float height = getResources().getDimension(R.dimen.height);

	public ProgressBottomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ProgressBottomView(Context context) {
		this(context, null);
	}

	public ProgressBottomView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		width = getMeasuredWidth();
		mPaint = new Paint();
		mPaint.setColor(lineColor);
		mPaint.setStrokeWidth(penWidth);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);
		mBitmap = Bitmap.createBitmap((int) width, (int) height,
				Bitmap.Config.ARGB_4444);
		mCanvas = new Canvas(mBitmap);

		// The left cap's oval is rad wide, so its arc ends at x = rad/2, which is where the top
		// and bottom lines start.
		RectF rf = new RectF(0, 0, rad, height);
		mCanvas.drawArc(rf, 90, 180, false, mPaint);
		mCanvas.drawLine(rad / 2, 0, width - rad / 2, 0, mPaint);
		mCanvas.drawLine(rad / 2, height, width - rad / 2, height, mPaint);
		// Dividers fall at fifths of the width; for a width of 500 they are at x = 100, 200, 300
		// and 400.
		for (int i = 0; i < 4; i++) {
			mCanvas.drawLine(width * (i + 1) / 5, 0, width * (i + 1) / 5,
					height, mPaint);
		}
		RectF rf1 = new RectF(width - rad, 0, width, height);
		mCanvas.drawArc(rf1, -90, 180, false, mPaint);
		canvas.drawBitmap(mBitmap, 0, 0, null);
	}

	public void setLineColor(int color) {
		this.lineColor = color;
		this.invalidate();
	}
}

/*
 * Draws the crop overlay: a translucent dark mask over the whole view with a hole for the frame,
 * plus a white outline. getFrame centers the frame with MARGIN_DP margins. In rectangle mode the
 * frame keeps the lineWidth:lineHeight ratio; in round mode it is a square, optionally sized from
 * setRoundArea. ClipImageView reads getFrame to know what to cut.
 */
package com.jw.clipimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 裁剪框：居中的矩形或圆形框，框外半透明遮罩
 */
public class ClipView extends View {
	/** 裁剪框到左右边缘的距离（dp） */
	private static final int MARGIN_DP = 20;
	/**
	 * Width and height terms of the rectangle's ratio, default 1:1; the setters keep both at least
	 * 1 because getFrame divides by them.
	 */
	private int lineWidth = 1;
	private int lineHeight = 1;
	private boolean round;
	/**
	 * 0 means use the view's own width or height.
	 */
	private int roundWidth;
	private int roundHeight;
	/** 框外遮罩：半透明黑 */
	private static final int MASK_COLOR = 0xAA000000;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public ClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRound(boolean round) {
		this.round = round;
		invalidate();
	}

	/**
	 * 圆形框所在区域的大小
	 */
	public void setRoundArea(int width, int height) {
		roundWidth = width;
		roundHeight = height;
		invalidate();
	}

	public void setLineWidth(int lineWidth) {
		this.lineWidth = Math.max(1, lineWidth);
		invalidate();
	}

	public void setLineHeight(int lineHeight) {
		this.lineHeight = Math.max(1, lineHeight);
		invalidate();
	}

	/**
	 * 裁剪框在本View中的位置
	 */
	public Rect getFrame() {
		// Converts the dp margin to pixels, e.g. 20 dp at density 3 gives 60 px.
		int margin = (int) (MARGIN_DP * getResources().getDisplayMetrics().density);
		int w = (round && roundWidth > 0 ? roundWidth : getWidth()) - 2 * margin;
		int h = round ? Math.min(w, (roundHeight > 0 ? roundHeight : getHeight()) - 2 * margin)
				: w * lineHeight / lineWidth;
		if (round) {
			// A circle uses a square frame whose side is the smaller of the two available lengths.
			w = h;
		}
		// If the frame is too tall, the height is capped at the view height minus margins and the
		// width is recomputed from the ratio.
		if (h > getHeight() - 2 * margin) {
			h = getHeight() - 2 * margin;
			w = round ? h : h * lineWidth / lineHeight;
		}
		int left = (getWidth() - w) / 2;
		int top = (getHeight() - h) / 2;
		// Negative sizes are clamped to 0, giving an empty frame at the center.
		return new Rect(left, top, left + Math.max(0, w), top + Math.max(0, h));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect frame = getFrame();
		path.reset();
		// EVEN_ODD makes the inner shape a hole in the outer rectangle, so only the area outside
		// the frame is filled.
		path.setFillType(Path.FillType.EVEN_ODD);
		path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
		if (round) {
			path.addCircle(frame.exactCenterX(), frame.exactCenterY(), frame.width() / 2f, Path.Direction.CW);
		} else {
			path.addRect(frame.left, frame.top, frame.right, frame.bottom, Path.Direction.CW);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		canvas.drawPath(path, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(0xFFFFFFFF);
		if (round) {
			canvas.drawCircle(frame.exactCenterX(), frame.exactCenterY(), frame.width() / 2f, paint);
		} else {
			canvas.drawRect(frame, paint);
		}
	}
}

/*
 * Shows an image the user can drag and pinch-zoom through one Matrix, and clip() renders the part
 * under the crop frame into a new bitmap. The frame comes from a ClipView in the same parent,
 * mapped into this view's coordinates. place() fits the image to the frame once per bitmap, lazily
 * at draw or clip time, since the frame has a size only after layout. setImageBitmap clears placed
 * so the next bitmap is fitted again.
 */
package com.jw.clipimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 可拖动、缩放的图片，clip()取出同一父布局中ClipView裁剪框内的部分
 */
public class ClipImageView extends ImageView {
	/**
	 * Holds the initial fit plus every drag and zoom; each change is applied with setImageMatrix.
	 */
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	/**
	 * True once place() has fitted the current bitmap.
	 */
	private boolean placed;
	private float lastX;
	private float lastY;

	public ClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// MATRIX scale type is what makes setImageMatrix take effect.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Multiplies the scale around the fingers' focus point, on top of earlier changes.
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(),
						detector.getFocusY());
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		placed = false;
	}

	/**
	 * 第一次使用时把图片按比例缩放到刚好盖住裁剪框，居中（裁剪框要在布局后才有大小）
	 */
	private void place() {
		Rect frame = frame();
		if (placed || getDrawable() == null || frame.isEmpty()) {
			return;
		}
		placed = true;
		Drawable d = getDrawable();
		// The larger ratio makes the image cover the frame. Frame 600x600 at the origin, image
		// 1200x800: max(0.5, 0.75) = 0.75, giving 900x600, shifted by (300 - 450, 300 - 300) =
		// (-150, 0) to center it.
		float scale = Math.max(frame.width() / (float) d.getIntrinsicWidth(),
				frame.height() / (float) d.getIntrinsicHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate(frame.exactCenterX() - d.getIntrinsicWidth() * scale / 2,
				frame.exactCenterY() - d.getIntrinsicHeight() * scale / 2);
		setImageMatrix(matrix);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		place();
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// No panning during a pinch, but the last point is still updated so the image does not
			// jump when the pinch ends.
			if (!scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(matrix);
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		// Always consumes the event, so the view keeps getting the rest of the gesture.
		return true;
	}

	/**
	 * 裁剪框在本View中的位置：同一父布局中的ClipView的框，没有时为整个View
	 */
	private Rect frame() {
		ViewGroup parent = (ViewGroup) getParent();
		for (int i = 0; parent != null && i < parent.getChildCount(); i++) {
			View v = parent.getChildAt(i);
			if (v instanceof ClipView) {
				Rect r = ((ClipView) v).getFrame();
				// getFrame is in ClipView coordinates; the difference in left/top between the two
				// siblings converts it to this view's coordinates.
				r.offset(v.getLeft() - getLeft(), v.getTop() - getTop());
				return r;
			}
		}
		return new Rect(0, 0, getWidth(), getHeight());
	}

	/**
	 * 裁剪框内的图片
	 */
	public Bitmap clip() {
		Drawable d = getDrawable();
		if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) {
			return null;
		}
		Bitmap source = ((BitmapDrawable) d).getBitmap();
		place();
		Rect frame = frame();
		if (frame.width() <= 0 || frame.height() <= 0) {
			// An empty frame returns the source bitmap itself.
			return source;
		}
		// 框在原图中的大小，避免把小图放大保存
		RectF inImage = new RectF(frame);
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		inverse.mapRect(inImage);
		// factor = frame width in image pixels / frame width on screen, capped at 1 and floored at
		// 0.01. Frame 600 wide over an image drawn at 0.75 covers 800 source px, so factor = 1 and
		// the output is 600x600; zoomed to 3x it covers 200 px, so factor = 1/3 and the output is
		// 200x200.
		float factor = Math.min(1f, Math.max(inImage.width() / frame.width(), 0.01f));
		int w = Math.max(1, Math.round(frame.width() * factor));
		int h = Math.max(1, Math.round(frame.height() * factor));
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		// Scale first, then move the frame's corner to the origin, so drawing through the same
		// matrix reproduces what is on screen inside the frame, at the reduced size.
		canvas.scale(factor, factor);
		canvas.translate(-frame.left, -frame.top);
		canvas.drawBitmap(source, matrix, null);
		return out;
	}
}

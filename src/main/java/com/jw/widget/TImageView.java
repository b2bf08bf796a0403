package com.jw.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jw.peisongyuan.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 加载网络图片的ImageView：可为圆形或圆角，可带边框
 */
public class TImageView extends ImageView {
	private final boolean round;
	private final boolean roundCorner;
	private final float radii;
	private final float borderWidth;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clipPath = new Path();
	private final RectF bounds = new RectF();

	public TImageView(Context context) {
		this(context, null);
	}

	public TImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TImageView);
		round = a.getBoolean(R.styleable.TImageView_round, false);
		// rect为true时按直角显示
		roundCorner = a.getBoolean(R.styleable.TImageView_round_corner, false)
				&& !a.getBoolean(R.styleable.TImageView_rect, false);
		radii = a.getDimension(R.styleable.TImageView_radii, 0);
		borderWidth = a.getDimension(R.styleable.TImageView_border_width, 0);
		borderPaint.setColor(a.getColor(R.styleable.TImageView_border_color, 0xFFFFFFFF));
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
	}

	public void setImageUrl(String url) {
		ImageLoader.getInstance().displayImage(url, this);
	}

	public void setImageUrl(String url, ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(url, this, listener);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		bounds.set(borderWidth / 2, borderWidth / 2, getWidth() - borderWidth / 2, getHeight() - borderWidth / 2);
		clipPath.reset();
		if (round) {
			clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(bounds.width(), bounds.height()) / 2,
					Path.Direction.CW);
		} else if (roundCorner) {
			clipPath.addRoundRect(bounds, radii, radii, Path.Direction.CW);
		} else {
			clipPath.addRect(bounds, Path.Direction.CW);
		}
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) {
			canvas.drawPath(clipPath, borderPaint);
		}
	}
}

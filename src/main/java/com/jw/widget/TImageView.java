/*
 * An ImageView that loads images from a URL through the shared ImageLoader, which must be
 * initialized first; the second overload also reports loading events to a listener.
 */
package com.jw.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 加载网络图片的ImageView
 */
public class TImageView extends ImageView {

    public TImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrl(String url) {
        ImageLoader.getInstance().displayImage(url, this);
    }

    public void setImageUrl(String url, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, this, listener);
    }
}

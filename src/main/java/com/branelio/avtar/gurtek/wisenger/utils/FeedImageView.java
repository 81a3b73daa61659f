package com.branelio.avtar.gurtek.wisenger.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.branelio.avtar.gurtek.wisenger.interfacess.ImageLoader;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Feed picture that keeps the width/height ratio given by setAspects, loads its URL with Glide
 * and tells the ResponseObserver (read when the load ends, so it may be set after setImageUrl)
 * whether the load worked.
 */
public class FeedImageView extends AppCompatImageView {
    private int mWidth, mHeight;
    private ResponseObserver mObserver;

    public interface ResponseObserver {
        void onError();

        void onSuccess();
    }

    public FeedImageView(Context context) {
        super(context);
    }

    public FeedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * width and height give the picture's ratio; the view takes the width it is offered (the
     * screen width when unconstrained) and the height that keeps the ratio.
     */
    public void setAspects(int width, int height, int screenWidth) {
        mWidth = width > 0 ? width : screenWidth;
        mHeight = height;
        requestLayout();
    }

    public void setResponseObserver(ResponseObserver observer) {
        mObserver = observer;
    }

    /**
     * Loads url at the given pixel width. The project's ImageLoader has no completion callback,
     * so Glide is called directly here.
     */
    public void setImageUrl(String url, ImageLoader imageLoader, int width) {
        DrawableRequestBuilder<String> load = Glide.with(getContext()).load(url)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        if (mObserver != null) mObserver.onError();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (mObserver != null) mObserver.onSuccess();
                        return false;
                    }
                });
        if (width > 0 && mWidth > 0 && mHeight > 0) {
            load.override(width, width * mHeight / mWidth);
        }
        load.into(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mWidth > 0 && mHeight > 0) {
            int w = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? mWidth : MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(w, w * mHeight / mWidth);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

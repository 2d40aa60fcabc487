/*
 * Collects the options for one image load (URL, target view, size limits, placeholder and error
 * drawables, listener and cache use) and hands itself to ImageViewDownloadManager when into is
 * called. Setters return this for chaining. The package-private and protected getters are read
 * back by the manager during and after the load, so changing an option after into may affect a
 * load still in flight.
 */
package com.nornera.android.ads.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nornera.android.core.internal.ResultCallback2;

public class ImageRequest
{

    @SuppressWarnings("PointlessBooleanExpression")
    private static final boolean DEFAULT_SHOW_PLACEHOLDER = false;

    @SuppressWarnings("PointlessBooleanExpression")
    private static final boolean DEFAULT_SHOW_ERROR = false;

    /**
     * Stays null until load is called; the manager reads it when into runs.
     */
    private String mUrl = null;
    private Drawable mPlaceholderDrawable = null;
    private Drawable mErrorDrawable = null;
    private final Context mContext;
    private ImageView mTarget;
    private boolean mShowPlaceholderImage = DEFAULT_SHOW_PLACEHOLDER;
    private boolean mShowErrorImage = DEFAULT_SHOW_ERROR;
    private ResultCallback2<Void> mListener = null;
    /**
     * Start at the display size in pixels, or Integer.MAX_VALUE with no context; they are passed
     * to the image loader as size limits.
     */
    private int mMaxWidth;
    private int mMaxHeight;
    /**
     * Defaults to true, so results are read from and written to the shared bitmap cache unless
     * turned off.
     */
    private boolean mMemoryCacheEnable;

    /**
     * Package-private so instances come from ImageViewDownloadManager.with. A non-null context
     * must provide a WindowManager, since its default display is queried here.
     */
    ImageRequest(Context context)
    {
        mContext = context;
        mMemoryCacheEnable = true;

        // When context is null, the defaults are set to max.
        if (context != null)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);

            mMaxWidth = metrics.widthPixels;
            mMaxHeight = metrics.heightPixels;
        }
        else
        {
            mMaxWidth = Integer.MAX_VALUE;
            mMaxHeight = Integer.MAX_VALUE;
        }
    }

    public ImageRequest load(String url)
    {
        // Blank URLs are rejected here so the manager can call equals on the URL without a null
        // check.
        if (url == null || url.trim().length() == 0)
        {
            throw new IllegalArgumentException("Url must not be empty.");
        }

        mUrl = url;
        return this;
    }

    public ImageRequest maxHeight(int maxHeight)
    {
        mMaxHeight = maxHeight;
        return this;
    }

    public ImageRequest maxWidth(int maxWidth)
    {
        mMaxWidth = maxWidth;
        return this;
    }

    public ImageRequest placeholderDrawable(Drawable placeholderDrawable)
    {
        mPlaceholderDrawable = placeholderDrawable;
        return this;
    }

    public ImageRequest errorDrawable(Drawable errorDrawable)
    {
        mErrorDrawable = errorDrawable;
        return this;
    }

    public ImageRequest showPlaceholderImage(boolean showPlaceholderImage)
    {
        mShowPlaceholderImage = showPlaceholderImage;
        return this;
    }

    public ImageRequest showErrorImage(boolean showErrorImage)
    {
        mShowErrorImage = showErrorImage;
        return this;
    }

    /**
     * Triggers the load; returns true only when a network load was started, and false for a cache
     * hit, a failure, or when this view is already loading the same URL.
     */
    public boolean into(ImageView imageView)
    {
        mTarget = imageView;
        return ImageViewDownloadManager.downloadAndSet(this);
    }

    public ImageRequest listener(ResultCallback2<Void> listener)
    {
        mListener = listener;
        return this;
    }

    public ImageRequest memoryCacheEnable(boolean memoryCacheEnable)
    {
        mMemoryCacheEnable = memoryCacheEnable;
        return this;
    }

    public ImageView getImageView()
    {
        return mTarget;
    }

    public int getMaxWidth()
    {
        return mMaxWidth;
    }

    public int getMaxHeight()
    {
        return mMaxHeight;
    }

    Drawable getPlaceholderDrawable()
    {
        return mPlaceholderDrawable;
    }

    Drawable getErrorDrawable()
    {
        return mErrorDrawable;
    }

    /**
     * Tells whether the placeholder should be shown, not whether a drawable was given; a true flag
     * with no drawable clears the view to null.
     */
    boolean hasPlaceholderImage()
    {
        return mShowPlaceholderImage;
    }

    boolean hasErrorImage()
    {
        return mShowErrorImage;
    }

    // ------------------------------------------- Protected
    // ---------------------------------------------------------

    protected String getUrl()
    {
        return mUrl;
    }

    protected ResultCallback2<Void> getListener()
    {
        return mListener;
    }

    protected Context getContext()
    {
        return mContext;
    }

    boolean isMemoryCacheEnabled()
    {
        return mMemoryCacheEnable;
    }

}

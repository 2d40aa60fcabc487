/*
 * Loads images from URLs into ImageViews, keeping each view's load state in view tags keyed by
 * private resource ids: the URL in flight, the loader request, its listener, the user's listener,
 * a recycled marker and the original drawable. downloadAndSet cancels the view's previous load,
 * records the new one, then either sets a cached bitmap at once or starts a load whose
 * BitmapLoadListener later sets the bitmap or the error image. Because the state lives on the
 * view, a newer request for the same view makes older callbacks drop their results. View changes
 * and user callbacks run on the main thread.
 */
package com.nornera.android.ads.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import java.util.concurrent.atomic.AtomicBoolean;

import com.nornera.android.ads.tracking.AdServiceLocator;
import com.nornera.android.core.DebugSettings;
import com.nornera.android.core.R;
import com.nornera.android.core.internal.DataException;
import com.nornera.android.core.internal.ErrorBlock;
import com.nornera.android.core.internal.LoadRequest;
import com.nornera.android.core.internal.ResultCallback2;
import com.nornera.android.core.internal.Task;
import com.nornera.android.core.internal.ThreadPools;
import com.nornera.android.core.internal.VoidBlock;
import com.nornera.android.core.internal.WrappedException;
import com.nornera.android.core.log.Logger;

@TargetApi(14)
public final class ImageViewDownloadManager
{

    // ------------------------------------------- Constants
    // -----------------------------------------------------------

    private static final String TAG = Logger.getTag(ImageViewDownloadManager.class);
    /**
     * Tag keys are resource ids so these entries cannot collide with tags the app sets on the same
     * view.
     */
    private static final int TAG_KEY_URL = R.id.ilm_private_id_url;
    private static final int TAG_KEY_IS_RECYCLED = R.id.ilm_private_id_recycled;
    private static final int TAG_KEY_PLACEHOLDER = R.id.ilm_private_id_placeholder;
    private static final int TAG_KEY_REQUEST = R.id.ilm_private_id_request;
    private static final int TAG_KEY_BITMAP_REQUEST_LISTENER = R.id.ilm_private_id_request_listener;
    private static final int TAG_KEY_USER_LISTENER = R.id.ilm_private_id_user_listener;

    // ------------------------------------------- API
    // -----------------------------------------------------------

    /**
     * Creates an ImageRequest with the provided context. The ImageRequest encapsulates the url and properties
     * that will be used for the image loading operation.
     *
     * @param context context for the request
     * @return a new ImageRequest.
     */
    public static ImageRequest with(Context context)
    {
        return new ImageRequest(context);
    }

    /**
     * Defines the max bitmap cache size in memory.
     *
     * @param maxCacheSize the max cache size.
     */
    public static void setMaxMemoryCacheSize(int maxCacheSize)
    {
        AdServiceLocator.getUtilities().setMaxCacheSize(maxCacheSize);
    }

    /**
     * Clears the bitmap cache.
     */
    public static void clearMemoryCache()
    {
        AdServiceLocator.getUtilities().clearCache();
    }

    // ------------------------------------------- Private / Package Access
    // -----------------------------------------

    /**
     * Tries to recycle view and sets a valid bitmap from url into ImageView asynchronously.
     *
     * @param request builder {@link com.nornera.android.ads.util.ImageRequest} used to construct the load request and the params.
     * @return true if a download was started, false otherwise.
     */
    static boolean downloadAndSet(ImageRequest request)
    {
        // Any failure is logged and reported as false, so callers never see an exception from
        // here.
        try
        {
            final ImageView imageView = request.getImageView();
            String url = request.getUrl();
            final ResultCallback2<Void> listener = request.getListener();

            // Skip if this url is already being loaded
            if (url.equals(imageView.getTag(TAG_KEY_URL)))
            {
                // The URL tag is cleared when a load succeeds or fails, so only a load still in
                // flight is skipped. A cache hit leaves the tag set, so a later call for the same
                // URL on this view also returns here.
                return false;
            }

            // Lets the main-thread reset below stand down: if it runs after the cache lookup and a
            // hit was found, it returns without clearing the bitmap already set.
            final AtomicBoolean cacheHit = new AtomicBoolean(false);
            Task.newBuilder()
                    .withExecutor(ThreadPools.getMainThread())
                    .withBlock(new VoidBlock()
                    {
                        @Override
                        public void execute() throws Throwable
                        {
                            if (cacheHit.get())
                            {
                                return;
                            }
                            imageView.setImageDrawable(null);
                            // measure(0, 0) uses unspecified specs, giving the view a measured
                            // size from its content; the cache check compares bitmap sizes against
                            // getMeasuredWidth and getMeasuredHeight.
                            imageView.measure(0, 0);

                            if (request.hasPlaceholderImage())
                            {
                                displayInProgressPlaceholder(imageView, request.getPlaceholderDrawable());
                            }
                        }
                    }).start();

            // Cancel previous download
            cancelPotentialDownload(imageView);

            // The old load is cancelled before the new URL and listener are stored, because
            // cancellation reads the previous tags.
            saveUrl(imageView, url);

            // Save user listener
            saveUserListener(imageView, listener);

            savePlaceholderIfNecessary(imageView);

            // Try to use cached bitmap when it exists.
            Bitmap bitmap = null;
            if (request.isMemoryCacheEnabled())
            {
                bitmap = AdServiceLocator.getUtilities().getBitmap(url);
            }

            // A cached bitmap is used only if it is at least as large as the view's measured size
            // on both axes. A 200 by 100 bitmap for a view measured at 300 by 100 fails the width
            // test and is loaded again.
            if (bitmap != null && bitmap.getWidth() >= imageView.getMeasuredWidth() && bitmap.getHeight() >= imageView.getMeasuredHeight())
            {
                cacheHit.set(true);
                imageView.setImageBitmap(bitmap);

                if (listener != null)
                {
                    // On a hit the listener is called directly on the calling thread, not posted,
                    // and the method returns false because no download was started.
                    listener.onSuccess(null);
                }
            }
            else
            {
                BitmapLoadListener loadListener = new BitmapLoadListener(request, url);

                // Both tags are stored so the next call for this view can find and cancel this
                // load.
                imageView.setTag(TAG_KEY_BITMAP_REQUEST_LISTENER, loadListener);
                imageView.setTag(TAG_KEY_REQUEST, AdServiceLocator.getAdsSettings()
                        .loadImage(url, loadListener, url, null, request.getImageView(), request.getMaxWidth(), request.getMaxHeight()));

                return true;
            }
        }
        catch (Throwable e)
        {
            AdServiceLocator.getLogger().logError(TAG, e, DebugSettings.ErrorType.UNHANDLED);
        }

        return false;
    }

    /**
     * Cancels any pending bitmap load.
     *
     * @param view view whose pending load is cancelled
     */
    private static void cancelPotentialDownload(final ImageView view)
    {
        // Cancellation is best effort, and any error is swallowed so a new load can still start.
        try
        {
            // Find old request and cancel
            final LoadRequest loadRequest = (LoadRequest) view.getTag(TAG_KEY_REQUEST);
            if (loadRequest != null)
            {
                // Cancel through the background pool
                Task.newBuilder()
                        .withExecutor(ThreadPools.getBackgroundPool())
                        .withBlock(new VoidBlock()
                        {
                            @Override
                            public void execute() throws Throwable
                            {
                                // The loader request is cancelled on the background pool rather
                                // than on the caller's thread.
                                loadRequest.cancel();
                            }
                        }).start();
            }

            BitmapLoadListener bitmapListener = (BitmapLoadListener) view.getTag(TAG_KEY_BITMAP_REQUEST_LISTENER);
            if (bitmapListener != null)
            {
                // Marking the listener cancelled makes any late result be dropped even if the
                // loader still delivers it.
                bitmapListener.cancel();
            }
        }
        catch (Throwable e)
        {
            // Ignored.
        }
    }

    private static void saveUserListener(ImageView view, ResultCallback2<Void> listener)
    {
        view.setTag(TAG_KEY_USER_LISTENER, listener);
    }

    private static void saveUrl(ImageView view, String url)
    {
        view.setTag(TAG_KEY_URL, url);
    }

    /**
     * Runs only on a view's first use: it sets the recycled marker, then stores the constant state
     * of the view's current drawable under the placeholder key.
     */
    private static void savePlaceholderIfNecessary(ImageView view)
    {
        try
        {
            // Save placeholder when view is not recycled.
            boolean recycled = view.getTag(TAG_KEY_IS_RECYCLED) != null;
            if (!recycled)
            {
                // Make sure we know we are using this view.
                view.setTag(TAG_KEY_IS_RECYCLED, true);

                // Try to get a constant state.
                Drawable existingDrawable = view.getDrawable();
                if (existingDrawable != null)
                {
                    view.setTag(TAG_KEY_PLACEHOLDER, existingDrawable.getConstantState());
                }
            }
        }
        catch (Throwable e)
        {
            // Ignored.
        }
    }

    /**
     * The placeholder is made visible by setting alpha to 1 with no animation, and any error
     * during this hides the view by setting alpha to 0.
     */
    private static void displayInProgressPlaceholder(final ImageView imageView, final Drawable placeholder)
    {
        Task.newBuilder()
                .withExecutor(ThreadPools.getMainThread())
                .withBlock(new VoidBlock()
                {
                    @Override
                    public void execute() throws Throwable
                    {
                        // Show placeholder while loading.
                        imageView.setImageDrawable(placeholder);
                        showImageView(imageView, false);
                    }
                })
                .withErrorBlock(new ErrorBlock()
                {
                    @Override
                    public void handle(Throwable error) throws Throwable
                    {
                        // Hide on error.
                        hideImageView(imageView, false);
                    }
                }).start();
    }

    /**
     * With the error image enabled, the error drawable is shown; otherwise the view is hidden by
     * alpha 0 and keeps its current drawable. Any failure also hides the view.
     */
    private static void displayErrorPlaceholderIfExists(final ImageRequest request)
    {
        Task.newBuilder()
                .withExecutor(ThreadPools.getMainThread())
                .withBlock(new VoidBlock()
                {
                    @Override
                    public void execute() throws Throwable
                    {
                        final ImageView view = request.getImageView();
                        if (request.hasErrorImage())
                        {
                            view.setImageDrawable(request.getErrorDrawable());
                            showImageView(view, false);
                        }
                        else
                        {
                            hideImageView(view, false);
                        }
                    }
                }).withErrorBlock(new ErrorBlock()
        {
            @Override
            public void handle(Throwable error) throws Throwable
            {
                final ImageView view = request.getImageView();
                hideImageView(view, false);
            }
        }).start();
    }

    /**
     * Visibility is handled through alpha only, so the view keeps its layout space. With
     * animation, any running animation is cancelled and the fade starts from fully transparent.
     */
    private static void showImageView(ImageView view, boolean shouldAnimate)
    {
        if (shouldAnimate)
        {
            ViewPropertyAnimator animator = view.animate();
            animator.cancel();

            // Start fully transparent before fading in.
            view.setAlpha(0);
            animator.alpha(1).start();
        }
        else
        {
            view.setAlpha(1);
        }
    }

    /**
     * With animation, fades from the current alpha to 0 after cancelling any running animation.
     */
    private static void hideImageView(ImageView view, boolean shouldAnimate)
    {
        if (shouldAnimate)
        {
            ViewPropertyAnimator animator = view.animate();
            animator.cancel();

            animator.alpha(0).start();
        }
        else
        {
            view.setAlpha(0);
        }
    }

    /**
     * Receives one load's result and applies it only if this listener was not cancelled and the
     * view's URL tag still names its URL.
     */
    private static class BitmapLoadListener implements ResultCallback2<Bitmap>
    {

        private final String url;
        private final ImageRequest imageRequest;
        /**
         * Set by cancelPotentialDownload when a newer request replaces this one, and checked both
         * when the result arrives and again on the main thread before the bitmap is set.
         */
        private boolean cancelled;

        BitmapLoadListener(ImageRequest imageRequest, String url)
        {
            this.imageRequest = imageRequest;
            this.url = url;
            this.cancelled = false;
        }

        @Override
        public void onSuccess(final Bitmap bitmap)
        {
            if (cancelled)
            {
                // Nothing to handle
                return;
            }

            try
            {
                final ImageView imageView = imageRequest.getImageView();
                // A different or missing URL tag means a newer request has taken over the view or
                // this one already finished, so the result is discarded without caching it.
                if (imageView == null || imageView.getTag(TAG_KEY_URL) == null || !imageView.getTag(TAG_KEY_URL).equals(url))
                {
                    return;
                }

                // Set URL to null, to notify we are done with this download request
                imageView.setTag(TAG_KEY_URL, null);

                // Cached before the main-thread set, so a later request for the same URL can hit
                // the cache even if this one is cancelled before display.
                if (imageRequest.isMemoryCacheEnabled())
                {
                    AdServiceLocator.getUtilities().putBitmap(url, bitmap);
                }

                Task.newBuilder()
                        .withExecutor(ThreadPools.getMainThread())
                        .withBlock(new VoidBlock()
                        {
                            @Override
                            public void execute()
                            {
                                // Here handles the case when we should not use bitmap anymore.
                                if (cancelled)
                                {
                                    return;
                                }

                                imageView.setImageBitmap(bitmap);

                                notifyRequestFinished(imageView);
                            }
                        }).withErrorBlock(new ErrorBlock()
                        {
                            @Override
                            public void handle(Throwable error)
                            {
                                // Log error
                                Log.w(TAG, "Cannot set bitmap. MainQueue.execute() has failed: " + DataException.describe(error));
                                // When the main-thread task fails, the error image is shown but
                                // the user listener still receives onSuccess.
                                displayErrorPlaceholderIfExists(imageRequest);
                                notifyRequestFinished(imageView);
                            }
                        }).start();
            }
            catch (Throwable e)
            {
                final ImageView imageView = imageRequest.getImageView();
                if (imageView != null)
                {
                    displayErrorPlaceholderIfExists(imageRequest);
                    notifyRequestFailure(imageView, new DataException("Unhandled error in ImageView loading", e));
                    AdServiceLocator.getLogger().logError(TAG, e, DebugSettings.ErrorType.UNHANDLED);
                }
            }
        }

        @Override
        public void onError(final DataException error)
        {
            if (cancelled)
            {
                // Nothing to handle
                return;
            }

            // Report wrapped exceptions
            if (error instanceof WrappedException && imageRequest != null)
            {
                AdServiceLocator.getLogger().logError(TAG, error, DebugSettings.ErrorType.UNHANDLED);
            }

            if (imageRequest != null)
            {
                final ImageView imageView = imageRequest.getImageView();
                if (imageView != null && url.equals(imageView.getTag(TAG_KEY_URL)))
                {
                    imageView.setTag(TAG_KEY_URL, null);
                }
                displayErrorPlaceholderIfExists(imageRequest);
                notifyRequestFailure(imageRequest.getImageView(), error);
            }
        }

        private void cancel()
        {
            cancelled = true;
        }
    }

    /**
     * The user listener is read from the view's tag when the task runs, so it belongs to whichever
     * request owns the view at that moment.
     */
    @SuppressWarnings("unchecked")
    private static void notifyRequestFailure(final ImageView imageView, final DataException exception)
    {
        Task.newBuilder()
                .withExecutor(ThreadPools.getMainThread())
                .withBlock(new VoidBlock()
                {
                    @Override
                    public void execute() throws Throwable
                    {
                        final ResultCallback2<Void> userListener = (ResultCallback2<Void>) imageView.getTag(TAG_KEY_USER_LISTENER);
                        if (userListener != null)
                        {
                            userListener.onError(exception);
                        }
                    }
                }).start();
    }

    /**
     * Like notifyRequestFailure, reads the current listener from the view on the main thread and
     * calls onSuccess with null.
     */
    private static void notifyRequestFinished(final ImageView imageView)
    {
        Task.newBuilder()
                .withExecutor(ThreadPools.getMainThread())
                .withBlock(new VoidBlock()
                {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void execute() throws Throwable
                    {
                        final ResultCallback2<Void> userListener = (ResultCallback2<Void>) imageView.getTag(TAG_KEY_USER_LISTENER);
                        if (userListener != null)
                        {
                            userListener.onSuccess(null);
                        }
                    }
                }).start();
    }
}

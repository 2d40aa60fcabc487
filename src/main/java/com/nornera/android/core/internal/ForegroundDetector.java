package com.nornera.android.core.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.CancellableTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Utility class to determine if an app is in background or foreground. Register it as a listener on Activity lifecycle events to be able to know about the current state of the app.
 * <p>
 * If method {@code #isResumed} is called at application start, it will return false, it will only return true if app was already in the foreground.
 */
public class ForegroundDetector implements Application.ActivityLifecycleCallbacks
{
	/** Fixed tag for logs */
	private static final String TAG = Logger.createTag(ForegroundDetector.class);

    /**
     * Posted BACKGROUND_DELAY_MS after each pause and cancelled on resume, so switching between
     * activities does not count as going to background.
     */
    private CancellableTask backgroundCheck;

    /**
     * Time between the current activity being paused and the app transitioning to background state.
     */
    private static final long BACKGROUND_DELAY_MS = 500L;

    /**
     * compareAndSet in getInstance and reset keeps concurrent callers on a single instance.
     */
    @RuntimeMarker
    private static AtomicReference<ForegroundDetector> instance;

    private ForegroundDetector()
    {
        backgroundCheck = new CancellableTask() {
            @Override
            public void execute() {
                // Fires only if a resume was seen and none followed the pause; clearing resumed
                // lets the next resume report foreground again.
                if (resumed && paused) {
                    resumed = false;

                    for (ForegroundListener listener : listeners) {
                        listener.onBackground();
                    }
                }
            }
        };
    }

	static
	{
		instance = new AtomicReference<>();
	}

	/**
	 * Indicates whether an activity is resumed.
	 */
	boolean resumed = false;

    /**
     * Indicates whether an activity is paused.
     */
    boolean paused = true;

	/**
	 * Copy-on-write lets listeners be added or removed from any thread while the main thread
	 * iterates.
	 */
	List<ForegroundListener> listeners = new CopyOnWriteArrayList<>();

	/**
	 * Obtains the singleton instance.
     *
	 * @return  Detector object
	 */
	public static ForegroundDetector getInstance()
	{
        ForegroundDetector detector = instance.get();
        if (detector == null) {
            // If another thread won the race, its instance is kept and this new one is discarded.
            instance.compareAndSet(null, new ForegroundDetector());
            detector = instance.get();
        }

        return detector;
	}

	/**
	 * Use this method to make the updates to the application context
	 *
	 * @param context application context
	 */
	public void attach(Context context)
	{
		AppContext.set(context);

		Context applicationContext = context.getApplicationContext();
		// Without an Application context no callbacks are registered and isResumed stays false.
		if (applicationContext instanceof Application)
		{
			registerCallbacks((Application) applicationContext);
		}
	}

	/**
	 * Registers this as Activities's lifecyle callback.
	 * <p>
	 * Add this call in the implementation of Application class's onCreate().
	 *
	 * @param application Application object
	 */
	public void registerCallbacks(Application application)
	{
		// Registers the current singleton, which need not be this object.
		application.registerActivityLifecycleCallbacks(instance.get());
	}

	/**
	 * Indicates whether an activity is resumed.
	 * <p>
	 * Will be false if on application or activity launch.
	 *
	 * @return true if the activity lifecycle method #onResume() has been called
	 */
	public boolean isResumed()
	{
		return resumed;
	}

	/**
	 * Adds a foreground listener for background/foreground run changes.
	 *
	 * @param listener The foreground listener to be added
	 */
	public void addListener(ForegroundListener listener)
	{
		listeners.add(listener);
	}

	/**
	 * Removes a foreground listener.
	 *
	 * @param listener the foreground listener to be removed
	 */
	public void removeListener(ForegroundListener listener)
	{
        listeners.remove(listener);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState)
	{
	}

	@Override
	public void onActivityDestroyed(Activity activity)
	{
	}

	/**
	 * Method called when an activity enters the foreground.
	 *
	 * @param activity the current activity
	 */
	@Override
	public void onActivityResumed(Activity activity)
	{
        // Runs on the main thread, the same thread as backgroundCheck, so the two never
        // interleave. Errors are ignored.
        Task.newBuilder()
                .executeOn(ThreadPools.getMainThread())
                .withRunnable(new Runnable() {
                    @Override
                    public void run() {
                        paused = false;

                        // True only for the first resume after background or launch, so activity
                        // switches do not repeat onForeground.
                        boolean entered = !resumed;
                        resumed = true;

                        if (backgroundCheck != null)
                        {
                            // A resume within 500 ms of a pause cancels the pending background
                            // report.
                            backgroundCheck.cancel();
                        }

                        if (entered)
                        {
                            for (ForegroundListener listener : listeners) {
                                listener.onForeground();
                            }
                        }
                    }
                })
                .onError(new ErrorBlock() {
                    @Override
                    public void handle(Throwable err) {
                    }
                })
                .post();
	}

	@Override
	public void onActivityPaused(Activity activity)
	{
		// Set at once on the callback thread; backgroundCheck reads it after the delay.
		paused = true;

        Task.newBuilder()
                .executeOn(ThreadPools.getMainThread())
                .withRunnable(backgroundCheck)
                .withDelay(BACKGROUND_DELAY_MS)
                .onError(new ErrorBlock() {
                    @Override
                    public void handle(Throwable err) {
                    }
                })
                .submit();
	}

	@Override
	public void onActivityStopped(Activity activity)
	{
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState)
	{
	}

    public static void reset() {
        ForegroundDetector detector = instance.get();
        if (detector != null) {
            CancellableTask task = detector.backgroundCheck;
            if (task != null) {
                task.cancel();
            }
        }
        // Clears only if the instance was not replaced meanwhile; the next getInstance builds a
        // fresh detector without the old listeners.
        instance.compareAndSet(detector, null);
    }

	/**
	 * Listen this interface to get notified when the application background/foreground state changes
	 */
	public interface ForegroundListener
	{
		/**
		 * Notifies that the application has resumed and is in the foreground
		 */
		void onForeground();

		/**
		 * Notifies that the application is going to the background
		 */
		void onBackground();
	}

	@Override
	public void onActivityStarted(Activity activity)
	{
	}
}

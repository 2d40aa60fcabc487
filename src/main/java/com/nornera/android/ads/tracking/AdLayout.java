package com.nornera.android.ads.tracking;

import android.content.Context;
import android.graphics.Rect;

import com.nornera.android.core.internal.Size;
import com.nornera.android.core.util.ScreenMetrics;

/**
 * Class for defining the AdLayout.
 * Stores information about the size, bounds, and max bounds of an AdWebView, both in scaled and unscaled values.
 * Besides that, it stores the current bounds of the AdWebView, that represents where the AdWebView is on the screen in the moment.
 * (Can be different to the AdWebView bounds during expanding, for example).
 *
 */
public class AdLayout {

	/**
	 * Only the application context is kept, so the layout does not hold on to an Activity.
	 */
	public AdLayout(Context context, ScreenMetrics scaler) {
		this.context = context.getApplicationContext();
		this.scaler = scaler;

		this.size = new Size();
		this.scaledSize = new Size();

		this.bounds = new Rect();
		this.scaledBounds = new Rect();

		this.maxBounds = new Rect();
		this.scaledMaxBounds = new Rect();

		this.currentBounds = new Rect();
		this.scaledCurrentBounds = new Rect();
	}

	/**
	 * Each setter updates the pixel value and its dp copy together, so the two never go out of
	 * step.
	 */
	public void setSize(int width, int height) {
		this.size.setSize(width, height);
		this.scaler.pxToDpSize(this.size, this.scaledSize);
	}

	/**
	 * Getter for the unscaled AdWebView size.
	 */
	public Size getSize() {
		return this.size;
	}

	public void setBounds(Rect bounds){
		this.bounds.set(bounds);
		// The stored rects are copied, so later changes to the caller's Rect do not affect this
		// layout.
		this.scaler.pxToDpRect(bounds, this.scaledBounds);
	}

	/**
	 * Getter for the unscaled AdWebView bounds.
	 */
	public Rect getBounds() {
		return this.bounds;
	}

	/**
	 * Getter for the scaled AdWebView bounds.
	 */
	public Rect getScaledBounds(){
		return this.scaledBounds;
	}

	/**
	 * Sets the unscaled max bounds available for the AdWebView.
	 */
	public void setMaxBounds(Rect bounds){
		maxBounds.set(bounds);
		scaler.pxToDpRect(bounds, scaledMaxBounds);
	}

	/**
	 * Getter for the unscaled max bounds available for the AdWebView.
	 */
	Rect getMaxBounds() {
		return maxBounds;
	}

	/**
	 * Getter for the scaled max bounds available for the AdWebView.
	 */
	public Rect getScaledMaxBounds(){
		return scaledMaxBounds;
	}

	/**
	 * Getter for the scaled AdWebView size.
	 */
	public Size getScaledSize(){
		return scaledSize;
	}

	/**
	 * Sets the current bounds of the AdWebView (where the webview is placed in the moment, during
	 * expand/resize operations for example).
	 */
	public void setCurrentBounds(Rect bounds){
		this.currentBounds.set(bounds);
		this.scaler.pxToDpRect(bounds, scaledCurrentBounds);
	}

	/**
	 * Getter for unscaled current AdWebView bounds (where the webview is placed in the moment, during
	 * expand/resize operations for example).
	 */
	Rect getCurrentBounds() {
		return currentBounds;
	}

	/**
     * Getter for scaled current AdWebView bounds (where the webview is placed in the moment, during
     * expand/resize operations for example).
     */
	public Rect getScaledCurrentBounds() {
		return scaledCurrentBounds;
	}

	/**
	 * Makes a copy of this AdLayout and returns it.
	 */
	public AdLayout copy() {
		// Shares the context and the scaler. The dp values are computed again through the setters.
		AdLayout copy = new AdLayout(this.context, this.scaler);

		// Truncates size to int, so fractional widths are dropped in the copy.
		copy.setSize((int) this.getSize().width, (int) this.getSize().height);
		copy.setBounds(this.getBounds());
		copy.setCurrentBounds(this.getCurrentBounds());
		copy.setMaxBounds(this.getMaxBounds());

		return copy;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AdLayout adLayout = (AdLayout) o;

		if (!context.equals(adLayout.context)) return false;
		if (!size.equals(adLayout.size)) return false;
		if (!scaledSize.equals(adLayout.scaledSize)) return false;
		if (!bounds.equals(adLayout.bounds)) return false;
		if (!scaledBounds.equals(adLayout.scaledBounds)) return false;
		if (!maxBounds.equals(adLayout.maxBounds)) return false;
		if (!scaledMaxBounds.equals(adLayout.scaledMaxBounds)) return false;
		if (!currentBounds.equals(adLayout.currentBounds)) return false;
		return scaledCurrentBounds.equals(adLayout.scaledCurrentBounds);

	}

	@Override
	public int hashCode() {
		int result = context.hashCode();
		result = 31 * result + size.hashCode();
		result = 31 * result + scaledSize.hashCode();
		result = 31 * result + bounds.hashCode();
		result = 31 * result + scaledBounds.hashCode();
		result = 31 * result + maxBounds.hashCode();
		result = 31 * result + scaledMaxBounds.hashCode();
		result = 31 * result + currentBounds.hashCode();
		result = 31 * result + scaledCurrentBounds.hashCode();
		return result;
	}

	/**
	 * Context
	 */
	private final Context context;

	/**
	 * The scaler that is used to scale/unscale pixels or sizes to dp (scaled)
	 */
	private final ScreenMetrics scaler;

	/**
	 * The size of the AdWebView in pixels (unscaled)
	 */
	private final Size size;

	/**
	 * The size of the AdWebView in dp (scaled).
	 */
	private final Size scaledSize;

	/**
	 * The bounds of the AdWebView relative to the 0,0 of the
	 * app screen (unscaled)
	 */
	private final Rect bounds;

	/**
	 * The bounds of the AdWebView relative to the 0,0 of the
	 * app screen in dp (scaled)
	 */
	private final Rect scaledBounds;

	/**
	 * The max bounds available for the AdWebView (in case is resized or expanded) relative to the 0,0 of the
	 * app screen (unscaled)
	 */
	private final Rect maxBounds;

	/**
	 * The max bounds available for the AdWebView (in case is resized or expanded) relative to the 0,0 of the
	 * app screen, but in dp (scaled).
	 */
	private final Rect scaledMaxBounds;

	/**
	 * The current bounds of the AdWebView (where the webview is placed in the moment, during
	 * expand/resize operations for example).
	 */
	private final Rect currentBounds;

	/**
     * The current bounds of the AdWebView in dp (scaled) (where the webview is placed in the moment, during
     * expand/resize operations for example).
     */
    private final Rect scaledCurrentBounds;
}

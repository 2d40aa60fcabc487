/*
 * A FrameLayout that pans, pinch-zooms, flings and double-tap-zooms its children by keeping one
 * Matrix and reapplying it to each child on every draw. Touches go to the ScaleGestureDetector
 * first, and to the GestureDetector only while no pinch is in progress; the listeners edit the
 * matrix and request redraws. dispatchDraw advances the ZoomAnimator and Scroller, then turns each
 * PositionedView's content point into a translation and scale. FrameTicker keeps redrawing while
 * an animation runs, and centerContent pulls the centre view back inside padded bounds after
 * drags, flings and zooms.
 */
package com.nornera.android.core.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.nornera.android.core.util.TimeUtils;

import java.util.concurrent.atomic.AtomicLong;

public abstract class ZoomableLayout extends FrameLayout implements ZoomTarget
{
  /**
   * Inset in pixels from each edge of the layout, used for the scroll bounds.
   */
  private static final int PADDING = 10;

  /**
   * Integer.MAX_VALUE as a float, so upper-limit checks against MAX_SCALE only matter at extreme
   * scales.
   */
  private static final float UNBOUNDED_SCALE = Integer.MAX_VALUE;
  private static final float MAX_SCALE = UNBOUNDED_SCALE;

  /**
   * Both stay 0 until applyFitScale runs for a centre view with enabled bounds. resetScale is
   * where clampScale animates back to, and minScaleLimit is the lower bound in isScaleInRange.
   */
  private float resetScale;
  private float minScaleLimit;

  private ScaleGestureDetector scaleDetector;
  private GestureDetector gestureDetector;

  /**
   * Maps content coordinates to view coordinates. Every gesture, animation and centring step edits
   * this one matrix.
   */
  private Matrix matrix;
  private View centerView;

  private FrameTicker scrollRunner;
  private Scroller scroller;
  private boolean flinging;

  private ZoomAnimator zoomAnimator;
  private boolean dragged;
  private float focusX;
  private float focusY;

  private long lastInvalidateTime;
  /**
   * Pixel limits for the centre view's edges in view coordinates, refreshed on each layout.
   */
  private int minScrollX;
  private int minScrollY;
  private int maxScrollX;
  private int maxScrollY;

  private boolean boundsEnabled;
  private boolean flingEnabled;
  private boolean scaleEnabled;

  public ZoomableLayout(Context context)
  {
    super(context);
    init(context);
  }

  public ZoomableLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context);
  }

  public ZoomableLayout(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context)
  {
    scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
    gestureDetector = new GestureDetector(context, new GestureListener());
    matrix = new Matrix();
    matrix.reset();

    zoomAnimator = new ZoomAnimator(this);

    scroller = new Scroller(getContext());
    scrollRunner = new FrameTicker();

    boundsEnabled = true;
    // Lets scaled and translated children draw outside their own bounds.
    setClipChildren(false);
    flingEnabled = true;
    scaleEnabled = true;
  }

  /**
   * Converts view coordinates to content coordinates in place. If the matrix cannot be inverted,
   * the new identity matrix is left as it is and the points come back unchanged.
   */
  private void invertMapPoints(float[] points)
  {
    Matrix inverse = new Matrix();
    matrix.invert(inverse);
    inverse.mapPoints(points);
  }

  /**
   * A pinch keeps the GestureDetector out of the event stream, so the pinch does not also pan. On
   * release after a plain drag the content is recentred at once. A fling is recentred by
   * FrameTicker when it finishes.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    scaleDetector.onTouchEvent(event);

    if (!scaleDetector.isInProgress()) {
      gestureDetector.onTouchEvent(event);
    }

    if (event.getAction() == MotionEvent.ACTION_UP) {

      if (!scaleDetector.isInProgress() && !flinging && dragged) {
        centerContent();
      }

      dragged = false;
    }

    return true;
  }

  /**
   * Never intercepts, so children see touches first and the layout handles only what they leave.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev)
  {
    return false;
  }

  @Override
  @SuppressLint("NewApi")
  protected void dispatchDraw(Canvas canvas)
  {
    // Animation steps that would leave the allowed scale range are skipped.
    if (zoomAnimator.advance() && isScaleInRange(zoomAnimator.getCurrentScale())) {
      zoomTo(zoomAnimator.getCurrentScale(), zoomAnimator.getFocusX(), zoomAnimator.getFocusY());
    }

    // The scroller's position is the screen point for the content origin, which translateContent
    // moves the origin to.
    if (scroller.computeScrollOffset()) {
      translateContent(scroller.getCurrX(), scroller.getCurrY());
    }

    float totalScaled = getTotalScaled();

    int childCount = getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);

      // Zero pivots make scaling grow from the child's top-left, the same corner its translation
      // positions.
      child.setPivotX(0);
      child.setPivotY(0);
      boolean positioned = child instanceof PositionedView;
      if (positioned) {
        PositionedView pvChild = (PositionedView) child;
        // The child's content point is mapped to the screen, then the child's own offset is
        // subtracted. For example, a point mapped to (300, 200) with offset (16, 32) gives a
        // translation of (284, 168).
        float[] mappedPoints = new float[]{pvChild.getContentX(), pvChild.getContentY()};
        matrix.mapPoints(mappedPoints);
        child.setTranslationX(mappedPoints[0] - pvChild.getOffsetX());
        child.setTranslationY(mappedPoints[1] - pvChild.getOffsetY());
      }
      // A ScaleHandler child is scaled unless it reports that it handles the scale itself; any
      // other child is scaled only if it is a scalable PositionedView.
      if (child instanceof ScaleHandler) {
        if (!((ScaleHandler) child).handlesScale(totalScaled)) {
          child.setScaleX(totalScaled);
          child.setScaleY(totalScaled);
        }
      } else {
        if (positioned && ((PositionedView) child).isScalable()) {
          child.setScaleX(totalScaled);
          child.setScaleY(totalScaled);
        }
      }

      if (child.getVisibility() == VISIBLE) {
        drawChild(canvas, child, 0);
      }
    }
  }

  public void setCenterView(View centerView)
  {
    this.centerView = centerView;
    if (centerView != null) {
      applyFitScale(centerView);
    }
  }

  /**
   * The cast requires the centre view to implement ViewBounds. With a fit scale of 1.2, resetScale
   * becomes 1.15 and minScaleLimit 0.95; a current scale below 0.95 is then multiplied by 1.15
   * rather than set to it.
   */
  private void applyFitScale(View centerView)
  {
    if (((ViewBounds) centerView).isEnabled()) {
      float fitScale = computeFitScale(centerView);
      resetScale = fitScale - 0.05f;
      minScaleLimit = fitScale - 0.25f;
      if (getTotalScaled() < minScaleLimit) {
        matrix.postScale(resetScale, resetScale);
      }
    }
  }

  /**
   * For a ViewBounds view, getLeft and getTop stand for width and height. Taking the smaller ratio
   * makes the whole content fit: a 1000x800 layout and 500x800 content give min(2.0, 1.0) = 1.0.
   */
  private float computeFitScale(View view)
  {
    view.requestLayout();
    float width, height;
    if (view instanceof ViewBounds) {
      ViewBounds scalableView = (ViewBounds) view;
      width = scalableView.getLeft();
      height = scalableView.getTop();
    } else {
      width = view.getMeasuredWidth();
      height = view.getMeasuredHeight();
    }
    return Math.min(getMeasuredWidth() / width, getMeasuredHeight() / height);
  }

  /**
   * The matrix is rebuilt from scratch: a fit scale when the bounds are visible and zooming out is
   * allowed, otherwise the previous total scale. Then the view's region is centred. For example,
   * scale 2, size 100x50, offsets top 10 and left 20, and a 400x300 parent give a net translation
   * of (-20-100+200, -40-50+150) = (80, 60).
   */
  public void centerView(View view, boolean canZoomOut)
  {
    if (view != null) {

      float scale = getTotalScaled();

      matrix.reset();
      float[] measures = new float[4];
      boolean hasBounds = measureView(view, measures);
      float scaledContentWidth = measures[0];
      float scaledContentHeight = measures[1];
      float top = measures[2];
      float left = measures[3];

      if (hasBounds && canZoomOut) {
        float fitScale = Math.min(getMeasuredWidth() / scaledContentWidth, getMeasuredHeight() / scaledContentHeight);
        matrix.postScale(fitScale, fitScale);
      } else {
        matrix.postScale(scale, scale);
      }

      // A non-scalable PositionedView counts as zero size, so its mapped offset point itself lands
      // at the centre.
      if (view instanceof PositionedView && !((PositionedView) view).isScalable()) {
        scaledContentWidth = 0;
        scaledContentHeight = 0;
      } else {
        scaledContentWidth = matrix.mapRadius(scaledContentWidth);
        scaledContentHeight = matrix.mapRadius(scaledContentHeight);
      }

      top = matrix.mapRadius(top);
      left = matrix.mapRadius(left);

      float parentWidth = getWidth();
      float parentHeight = getHeight();

      matrix.postTranslate(-top, -left);

      matrix.postTranslate(-scaledContentWidth / 2, -scaledContentHeight / 2);
      matrix.postTranslate(parentWidth / 2, parentHeight / 2);

      invalidate();
    }
  }

  /**
   * Fills measures as width, height, top, left. ViewBounds supplies them from getLeft, getTop,
   * getRight and getBottom, and reports bounds only when isVisible. A plain view gives its
   * measured size, zero offsets and false.
   */
  private boolean measureView(View view, float[] measures)
  {
    view.requestLayout();
    float width, height, top, left;
    top = 0;
    left = 0;
    boolean hasBounds;
    if (view instanceof ViewBounds) {
      ViewBounds scalableView = (ViewBounds) view;
      width = scalableView.getLeft();
      height = scalableView.getTop();
      top = scalableView.getRight();
      left = scalableView.getBottom();
      hasBounds = scalableView.isVisible();
    } else {
      width = view.getMeasuredWidth();
      height = view.getMeasuredHeight();
      hasBounds = false;
    }
    measures[0] = width;
    measures[1] = height;
    measures[2] = top;
    measures[3] = left;
    return hasBounds;
  }

  /**
   * The centre view's corners start at the content origin, so its mapped top-left is the point
   * translateContent later moves. On each axis, an edge past both the padded limit and the centred
   * position is pulled back to whichever of the two is less far. In a 1000-wide layout, 400-wide
   * content at x 500 gets x = max(10, 300) - 500 = -200 and ends centred. 2000-wide content at x
   * 100 moves to 10.
   */
  private void centerContent()
  {

    View view = centerView;

    if (view == null || !boundsEnabled) {
      return;
    }
    float[] corners = new float[]{
        0,
        0,
        view.getMeasuredWidth(),
        view.getMeasuredHeight()
    };

    matrix.mapPoints(corners);

    float contentWidth = (corners[2] - corners[0]) / 2;
    float contentHeight = (corners[3] - corners[1]) / 2;

    float parentWidth = getWidth() / 2f;
    float parentHeight = getHeight() / 2f;

    float x = 0;
    float y = 0;

    if (corners[0] > minScrollX && corners[0] > parentWidth - contentWidth) {
      x = Math.max(minScrollX, parentWidth - contentWidth) - corners[0];
    } else {
      if (corners[2] < maxScrollX && corners[2] < parentWidth + contentWidth) {
        x = Math.min(maxScrollX, parentWidth + contentWidth) - corners[2];
      }
    }

    if (corners[1] > minScrollY && corners[1] > parentHeight - contentHeight) {
      y = Math.max(minScrollY, parentHeight - contentHeight) - corners[1];
    } else {
      if (corners[3] < maxScrollY && corners[3] < parentHeight + contentHeight) {
        y = Math.min(maxScrollY, parentHeight + contentHeight) - corners[3];
      }
    }

    if (x != 0 || y != 0) {
      // Scrolls from the current origin by the correction. FrameTicker keeps frames coming, and
      // dispatchDraw applies each position.
      scroller.startScroll((int) corners[0], (int) corners[1], Math.round(x), Math.round(y));
      scrollRunner.extendDuration(scroller.getDuration());
    }
  }

  /**
   * For example, a 1080-pixel width gives minScrollX 10 and maxScrollX 1070.
   */
  private void updateScrollBounds()
  {
    minScrollX = PADDING;
    minScrollY = PADDING;

    maxScrollX = getMeasuredWidth() - PADDING;
    maxScrollY = getMeasuredHeight() - PADDING;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);

    updateScrollBounds();
  }

  /**
   * Turns an absolute target scale into a relative factor: a total of 2 and a target of 3 give 1.5
   * about (x, y). scaleAt then recentres.
   */
  @Override
  public void zoomTo(float value, float x, float y)
  {
    float factor = value / getTotalScaled();
    scaleAt(factor, factor, x, y);
  }

  /**
   * mapRadius scales a length by the matrix's uniform scale, so 1000 mapped to 2000 reads as 2.0.
   * It reads 1.0 before any scaling.
   */
  @Override
  public float getTotalScaled()
  {
    float rs = 1000;
    return matrix.mapRadius(rs) / rs;
  }

  /**
   * Both bounds are strict, and minScaleLimit is 0 until applyFitScale runs, so before that any
   * positive scale passes the lower check.
   */
  private boolean isScaleInRange(float scale)
  {
    return scale > minScaleLimit && MAX_SCALE > scale;
  }

  /**
   * Animates back toward resetScale around the last pinch focus, and keeps FrameTicker redrawing
   * for the animation's length.
   */
  public void clampScale()
  {
    if (!boundsEnabled) {
      return;
    }

    float scale = getTotalScaled();
    if (scale > MAX_SCALE) {
      zoomAnimator.start(MAX_SCALE - scale, focusX, focusY);
      scrollRunner.extendDuration(zoomAnimator.getDuration());
    } else if (scale < resetScale) {
      zoomAnimator.start(resetScale - scale, focusX, focusY);
      scrollRunner.extendDuration(zoomAnimator.getDuration());
    }
  }

  /**
   * Every scale step is followed by centerContent, so each animated step may start a scroll
   * correction.
   */
  public boolean scaleAt(float sx, float sy, float originX, float originY)
  {
    boolean scale = matrix.postScale(sx, sy, originX, originY);
    centerContent();
    return scale;
  }

  /**
   * Positions absolutely: it moves the content origin to (x, y). An origin mapped at (30, 40) with
   * a target of (10, 40) gives a translation of (-20, 0).
   */
  public void translateContent(float x, float y)
  {
    float[] corner = new float[]{0, 0};
    matrix.mapPoints(corner);
    x = x - corner[0];
    y = y - corner[1];
    matrix.postTranslate(x, y);
  }

  /**
   * Animates the total scale up by 0.5, for example 1.0 to 1.5 over the 80 ms default, capped at
   * MAX_SCALE.
   */
  public void zoomInAt(float x, float y)
  {
    float scale = getTotalScaled();

    final float increment = 0.5f;

    if (scale + increment < MAX_SCALE) {
      zoomAnimator.start(increment, x, y);
    } else {
      zoomAnimator.start(MAX_SCALE - scale, x, y);
    }
    scrollRunner.extendDuration(zoomAnimator.getDuration());
  }

  /**
   * Redraws are rate-limited by TimeUtils against FRAME_DELAY_MS. lastInvalidateTime advances only
   * when a redraw is actually issued, so calls in between are dropped.
   */
  private void invalidateThrottled()
  {
    long time = SystemClock.elapsedRealtime();
    if (TimeUtils.hasElapsedEnoughTime(lastInvalidateTime, SystemClock.elapsedRealtime(), FrameTicker.FRAME_DELAY_MS)) {
      invalidate();
      lastInvalidateTime = time;
    }
  }

  /**
   * Receives the detector's view-pixel distances, which the matrix applies with the opposite sign.
   */
  public abstract void onContentScrolled(float distanceX, float distanceY);

  /**
   * Tap and long-press points arrive in content coordinates through the inverse matrix.
   */
  public abstract void onContentTapped(PointF point);

  public abstract void onContentLongPressed(PointF point);

  /**
   * Runs on the view's message queue and redraws every 17 ms while mPendingDelay is above zero.
   * With 80 ms pending, the ticks go 80, 63, 46, 29, 12, 0. The last tick redraws once more and,
   * after a fling, clears the flag and recentres.
   */
  class FrameTicker implements Runnable
  {
    final static int FRAME_DELAY_MS = 17;
    /**
     * Remaining animation time in milliseconds; zero means idle.
     */
    private final AtomicLong mPendingDelay = new AtomicLong();

    @Override
    public void run()
    {
      if (mPendingDelay.get() > 0L) {
        mPendingDelay.set(Math.max(mPendingDelay.get() - FRAME_DELAY_MS, 0L));
        extendDuration(Math.max(mPendingDelay.get() - FRAME_DELAY_MS, 0L));
        invalidate();
        postDelayed(this, FRAME_DELAY_MS);
      } else {
        invalidate();

        if (flinging) {
          flinging = false;
          centerContent();
        }
      }
    }

    void extendDuration(long durationMs)
    {
      // Only a transition from idle posts the runnable, so a running loop is not duplicated.
      // Otherwise the remaining time becomes the larger of the two values and is never shortened.
      if (mPendingDelay.compareAndSet(0L, durationMs)) {
        post(this);
      } else {
        synchronized (this) {
          mPendingDelay.set(Math.max(durationMs, mPendingDelay.get()));
        }
      }
    }
  }

  private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
  {

    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
      if (!scaleEnabled) {
        return true;
      }

      // For example, a total of 2 and a factor of 1.1 check 2.2 against the range. Out-of-range
      // steps are skipped rather than clipped. Returning true still makes the detector discard
      // that movement.
      float toScale = getTotalScaled() * detector.getScaleFactor();
      if (isScaleInRange(toScale)) {
        // The focus is kept for clampScale's animation after the pinch ends.
        focusX = detector.getFocusX();
        focusY = detector.getFocusY();
        matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        invalidateThrottled();
      }
      return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector)
    {
      // The scale is clamped first, then the content is recentred.
      super.onScaleEnd(detector);
      clampScale();
      centerContent();
    }

  }

  private class GestureListener extends GestureDetector.SimpleOnGestureListener
  {

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
      // The translation is the opposite of the detector's distances, so the content follows the
      // finger. Setting dragged makes the release recentre it.
      matrix.postTranslate(-distanceX, -distanceY);

      invalidateThrottled();

      onContentScrolled(distanceX, distanceY);

      dragged = true;

      return true;
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
      // A new touch stops any zoom animation or scroll, and clearing flinging keeps FrameTicker
      // from recentring afterwards.
      zoomAnimator.setFinished(true);
      scroller.forceFinished(true);
      flinging = false;
      return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
      if (flingEnabled && centerView != null) {

        float[] corners = new float[]{
            0,
            0,
            centerView.getMeasuredWidth(),
            centerView.getMeasuredHeight()
        };

        matrix.mapPoints(corners);

        float width = corners[2] - corners[0];
        float height = corners[3] - corners[1];

        float viewportWidth = getWidth();
        float viewportHeight = getHeight();

        // These bound the content origin. In a 1000-wide viewport with padding 10, 2000-wide
        // content gets [-1010, 10]. 400-wide content gets minX = maxX = 300, which holds it
        // centred.
        int minX = (int) Math.min(maxScrollX - width, viewportWidth / 2 - width / 2);
        int maxX = (int) Math.max(minScrollX, viewportWidth / 2 - width / 2);
        int minY = (int) Math.min(maxScrollY - height, viewportHeight / 2 - height / 2);
        int maxY = (int) Math.max(minScrollY, viewportHeight / 2 - height / 2);

        scroller.fling((int) corners[0], (int) corners[1], (int) velocityX, (int) velocityY, minX, maxX, minY, maxY);
        scrollRunner.extendDuration(scroller.getDuration());

        flinging = true;
      }
      return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
      float[] coords = new float[]{e.getX(), e.getY()};
      invertMapPoints(coords);
      onContentTapped(new PointF(coords[0], coords[1]));
      return true;
    }

    /**
     * Fires for each event of the second tap, so each one restarts the 0.5 zoom-in from the
     * current scale.
     */
    @Override
    public boolean onDoubleTapEvent(MotionEvent e)
    {
      zoomInAt(e.getX(), e.getY());
      return true;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {
      super.onLongPress(e);
      float[] coords = new float[]{e.getX(), e.getY()};
      invertMapPoints(coords);
      onContentLongPressed(new PointF(coords[0], coords[1]));
    }

  }

}

/*
 * A swipeable container that shows one view per day, built by Factory and cached by date. show
 * finds the selected day in the available list, attaches up to three pages (previous, current,
 * next), and offset shifts them by a fraction of the width while the container height blends
 * between the current and incoming page. Touches are classified as horizontal or vertical once
 * they pass the touch slop; horizontal drags go to Listener as damped progress, and a release
 * reports the stored offset and velocity without changing the day itself. While transitioning is
 * set, every touch is consumed.
 */
package com.qualevel.tv;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class DayPager extends FrameLayout {
  interface Factory {
    View create(LocalDate day);
  }

  interface Listener {
    void started();

    void dragged(float offset);

    void cancelled();

    void released(float offset, float velocity);
  }

  private final Factory factory;
  private final Listener listener;
  private final float density;
  private final float slop;
  /**
   * Built pages by date; show trims it to the selected day and its neighbours, reload empties it.
   */
  private final Map<LocalDate, View> pages = new HashMap<>();
  private List<LocalDate> days = new ArrayList<>();
  private LocalDate day;
  private View previous;
  private View current;
  private View next;
  /**
   * Fraction of the width the pages are shifted; with offset 0.3 the previous page sits at -0.7
   * widths and the current page at 0.3, so a positive value moves toward the previous day.
   */
  private float offset;
  private float startX;
  private float startY;
  /**
   * Set at most once per gesture by classify, and only one of horizontal and vertical becomes
   * true; begin clears both.
   */
  private boolean horizontal;
  private boolean vertical;
  private boolean transitioning;
  /**
   * Obtained in begin and released through recycle on up, cancel, multi-touch, transition and
   * detach.
   */
  private VelocityTracker velocity;

  DayPager(Context context, Factory factory, Listener listener) {
    super(context);
    this.factory = factory;
    this.listener = listener;
    density = getResources().getDisplayMetrics().density;
    slop = ViewConfiguration.get(context).getScaledTouchSlop();
    setClipChildren(true);
    setClipToPadding(true);
  }

  /**
   * A selected day missing from the list gives index -1, so no neighbours are shown; with days 1,
   * 2, 3 and 2 selected, pages for 1 and 3 are attached around it.
   */
  void show(LocalDate selected, List<LocalDate> available) {
    day = selected;
    days = new ArrayList<>(available);
    int index = days.indexOf(selected);
    LocalDate previousDay = index > 0 ? days.get(index - 1) : null;
    LocalDate nextDay =
        index >= 0 && index < days.size() - 1 ? days.get(index + 1) : null;
    // Keep only the pages for the selected day and its direct neighbours.
    Set<LocalDate> live = new HashSet<>();
    live.add(selected);
    if (previousDay != null) live.add(previousDay);
    if (nextDay != null) live.add(nextDay);
    pages.keySet().retainAll(live);
    previous = previousDay == null ? null : page(previousDay);
    current = page(selected);
    next = nextDay == null ? null : page(nextDay);
    // Cached views may still be children, so all are removed before reattaching in previous,
    // current, next order.
    removeAllViews();
    attach(previous, false);
    attach(current, true);
    attach(next, false);
    offset = 0f;
    requestLayout();
  }

  /**
   * Emptying the cache makes the factory rebuild every visible page, using the day and list from
   * the last show.
   */
  void reload() {
    pages.clear();
    show(day, days);
  }

  /**
   * Puts the page for a possibly distant day into the previous or next slot so it can slide in as
   * if adjacent; day, days and the cache are left unchanged, and an equal day only reattaches the
   * existing pages.
   */
  void target(LocalDate selected) {
    if (selected.isBefore(day)) previous = page(selected);
    else if (selected.isAfter(day)) next = page(selected);
    removeAllViews();
    attach(previous, false);
    attach(current, true);
    attach(next, false);
    requestLayout();
  }

  void transitioning(boolean active) {
    transitioning = active;
  }

  /**
   * Both checks use the position of day in days, so a day absent from the list has neither
   * neighbour.
   */
  boolean hasPrevious() {
    return day != null && days.indexOf(day) > 0;
  }

  boolean hasNext() {
    int index = days.indexOf(day);
    return index >= 0 && index < days.size() - 1;
  }

  private View page(LocalDate value) {
    // Each date is built at most once while it stays in the cache.
    return pages.computeIfAbsent(value, factory::create);
  }

  private void attach(View child, boolean selected) {
    if (child == null) return;
    // Side pages and their descendants are hidden from accessibility so only the current page is
    // read.
    child.setImportantForAccessibility(
        selected ? View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
            : View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
    addView(child, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
  }

  /**
   * Translation updates at once; layout is requested because the measured height also depends on
   * offset.
   */
  void offset(float value) {
    offset = value;
    position();
    requestLayout();
  }

  private void position() {
    int width = getMeasuredWidth();
    // pagePosition adds the offset to the slot, so multiplying by width gives the pixel
    // translation.
    if (previous != null) previous.setTranslationX(DayPaging.pagePosition(-1, offset) * width);
    if (current != null) current.setTranslationX(DayPaging.pagePosition(0, offset) * width);
    if (next != null) next.setTranslationX(DayPaging.pagePosition(1, offset) * width);
  }

  @Override
  protected void onMeasure(int widthMeasure, int heightMeasure) {
    // Children get the exact width and unlimited height so each reports its natural height.
    int width = MeasureSpec.getSize(widthMeasure);
    int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
    for (int index = 0; index < getChildCount(); index++) {
      getChildAt(index).measure(childWidth,
          MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }
    // Interpolate between the current page height and the incoming page height.
    int height = current == null ? 0 : current.getMeasuredHeight();
    // Example: current 400 px, previous 600 px, offset 0.5 gives 500 px; offset 0 keeps the
    // current height.
    View side = offset > 0 ? previous : next;
    if (side != null) {
      int sideHeight = side.getMeasuredHeight();
      height = Math.round(height + (sideHeight - height) * Math.abs(offset));
    }
    setMeasuredDimension(
        resolveSize(width, widthMeasure), resolveSize(height, heightMeasure));
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    for (int index = 0; index < getChildCount(); index++) {
      View child = getChildAt(index);
      // Every child is laid out at the origin; horizontal placement comes only from translation in
      // position.
      child.layout(0, 0, right - left, child.getMeasuredHeight());
    }
    position();
  }

  private void blockParent(boolean blocked) {
    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(blocked);
  }

  private void begin(MotionEvent event) {
    recycle();
    velocity = VelocityTracker.obtain();
    velocity.addMovement(event);
    startX = event.getRawX();
    startY = event.getRawY();
    horizontal = false;
    vertical = false;
    // The parent is blocked from the first touch so it cannot take the gesture before it is
    // classified.
    blockParent(true);
  }

  private void classify(MotionEvent event) {
    if (horizontal || vertical) return;
    float deltaX = Math.abs(event.getRawX() - startX);
    float deltaY = Math.abs(event.getRawY() - startY);
    // Horizontal needs movement past the slop and over 1.4 times the vertical movement: dx 30, dy
    // 20 passes (30 > 28); otherwise vertical movement past the slop releases the parent so it can
    // scroll.
    if (deltaX > slop && deltaX > deltaY * 1.4f) {
      horizontal = true;
      listener.started();
    } else if (deltaY > slop) {
      vertical = true;
      blockParent(false);
    }
  }

  private void recycle() {
    if (velocity != null) {
      velocity.recycle();
      velocity = null;
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // Intercepting sends the rest of the gesture to onTouchEvent, which consumes it.
    if (transitioning) return true;
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      begin(event);
      // Down is never intercepted, so children still receive taps.
      return false;
    }
    // A second finger ends any horizontal drag and marks the gesture vertical so it is not claimed
    // later.
    if (event.getPointerCount() > 1) {
      if (horizontal) listener.cancelled();
      horizontal = false;
      vertical = true;
      blockParent(false);
      return false;
    }
    if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
      if (velocity != null) velocity.addMovement(event);
      classify(event);
      // Once horizontal, the gesture is taken from the child and later events arrive in
      // onTouchEvent.
      return horizontal;
    }
    if (event.getActionMasked() == MotionEvent.ACTION_UP
        || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
      blockParent(false);
      recycle();
    }
    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (transitioning) {
      blockParent(false);
      recycle();
      return true;
    }
    if (event.getPointerCount() > 1) {
      if (horizontal) listener.cancelled();
      horizontal = false;
      vertical = true;
      blockParent(false);
      recycle();
      return true;
    }
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      begin(event);
      // Claiming down keeps the gesture when no child consumed it.
      return true;
    }
    if (velocity != null) velocity.addMovement(event);
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_MOVE:
        classify(event);
        if (horizontal) {
          // Pixel distance over width; 270 px on a 1080 px page gives 0.25, and the max guards a
          // zero width before layout.
          float progress = (event.getRawX() - startX) / Math.max(1, getWidth());
          listener.dragged(DayPaging.drag(progress, hasPrevious(), hasNext()));
        }
        return true;
      case MotionEvent.ACTION_UP:
        blockParent(false);
        if (horizontal) {
          float released = 0f;
          if (velocity != null) {
            velocity.computeCurrentVelocity(1000);
            // Pixels per second divided by density gives dp per second, the unit of the thresholds
            // in DayPaging.release.
            released = velocity.getXVelocity() / density;
          }
          // Reports the offset last set through offset(), not the raw drag progress.
          listener.released(offset, released);
        } else {
          // Any release not classified as horizontal ends in a click.
          performClick();
        }
        horizontal = false;
        recycle();
        return true;
      case MotionEvent.ACTION_CANCEL:
        if (horizontal) listener.cancelled();
        horizontal = false;
        blockParent(false);
        recycle();
        return true;
      default:
        return true;
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    // Releases the tracker and the parent if the view is removed mid-gesture.
    recycle();
    blockParent(false);
    super.onDetachedFromWindow();
  }

  @Override
  public boolean performClick() {
    return super.performClick();
  }
}

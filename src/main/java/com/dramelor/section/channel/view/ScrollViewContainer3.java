/*
 * Lays its children out one below another at full height and switches between the first two by
 * changing its own scroll offset, animated with a Scroller. dispatchTouchEvent decides when a
 * vertical drag belongs to the container rather than to a child, cancels the child's gesture,
 * follows the finger, and on release calls moveToPage. computeScroll then steps that animation
 * frame by frame. currentPage is the shared state: onLayout snaps to it and the drag test reads
 * it.
 */
package com.dramelor.section.channel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Two stacked pages, each as high as this view: page 0 (the first child, e.g. a ScrollView with
 * the product info) and page 1 (the second child, e.g. the detail WebView). Dragging up past the
 * end of page 0 pulls page 1 in; dragging down at the top of page 1 goes back to page 0. The
 * listener hears the page index whenever a page settles.
 */
public class ScrollViewContainer3 extends ViewGroup {

    public interface OnPageChangeListener {
        void onPageChange(int index);
    }

    /**
     * Length of each settle animation in milliseconds, passed to Scroller.startScroll.
     */
    private static final int DURATION = 300;

    private Scroller scroller;
    private OnPageChangeListener onPageChangeListener;
    /**
     * 0 or 1. moveToPage sets it as soon as an animation starts, not when the animation ends.
     */
    private int currentPage = 0;
    /**
     * Y of the previous event, so each MOVE contributes only the distance since the last one.
     */
    private float lastY;
    /**
     * True once the container has taken over the current gesture; cleared on DOWN and on release.
     */
    private boolean dragging = false;

    public ScrollViewContainer3(Context context) {
        this(context, null);
    }

    public ScrollViewContainer3(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.onPageChangeListener = listener;
    }

    /**
     * 回到顶部: page 0, scrolled to its start.
     */
    public void scrollToTop() {
        if (getChildCount() > 0) {
            // Resets the first child's own scroll so page 0 opens at its start, then animates the
            // container back to offset 0.
            getChildAt(0).scrollTo(0, 0);
        }
        moveToPage(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is forced to exactly this view's width and height, which makes each page
            // one view tall regardless of its own layout params.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            // Child i spans i*height to (i+1)*height, e.g. with height 800 the second child spans
            // 800 to 1600. A third child would start at 1600, beyond the largest reachable offset
            // of one height.
            getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
        }
        // While an animation runs, a relayout leaves the offset to computeScroll instead of
        // jumping straight to the page.
        if (!scroller.isFinished()) {
            return;
        }
        // Keeps the offset aligned with currentPage after a size change, e.g. page 1 at a new
        // height of 900 scrolls to 900.
        scrollTo(0, currentPage * height);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without a second child there is no page to pull in, so events pass straight through.
        if (getChildCount() < 2) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragging = false;
                // A touch during the settle animation stops it where it is, so the finger picks up
                // the pages mid-way.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive dy means the finger moved down the screen.
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                if (!dragging) {
                    // 第一页到底后上拉, 或第二页在顶部时下拉
                    boolean pullUp = currentPage == 0 && dy < 0 && !getChildAt(0).canScrollVertically(1);
                    // canScrollVertically(1) being false means the first child is at its end;
                    // canScrollVertically(-1) being false means the second child is at its top.
                    boolean pullDown = currentPage == 1 && dy > 0 && !getChildAt(1).canScrollVertically(-1);
                    if (pullUp || pullDown) {
                        dragging = true;
                        // Sends the children a CANCEL copy of this event so a child's pending
                        // press or scroll ends before the container moves; the copy is recycled
                        // after use.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (dragging) {
                    // The offset moves against the finger, so dy of -50 at offset 0 gives 50. The
                    // clamp keeps the offset between 0 and one page height.
                    int target = (int) (getScrollY() - dy);
                    scrollTo(0, Math.max(0, Math.min(getHeight(), target)));
                    // Returning true withholds the event from the children for the rest of the
                    // drag.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // 拖过五分之一高度就翻页, 否则回弹
                    int threshold = getHeight() / 5;
                    if (currentPage == 0) {
                        moveToPage(getScrollY() > threshold ? 1 : 0);
                    } else {
                        moveToPage(getScrollY() < getHeight() - threshold ? 0 : 1);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void moveToPage(int page) {
        int target = page * getHeight();
        // Animates by the remaining distance, e.g. from offset 350 to page 1 at height 1000 it
        // scrolls 650 over DURATION.
        scroller.startScroll(0, getScrollY(), 0, target - getScrollY(), DURATION);
        invalidate();
        // changed is taken before currentPage is overwritten. The listener therefore fires only
        // for a real switch, and it fires when the animation starts rather than when it ends.
        boolean changed = page != currentPage;
        currentPage = page;
        if (changed && onPageChangeListener != null) {
            onPageChangeListener.onPageChange(page);
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns true while the animation runs. Each frame applies the new
        // offset and posts another draw until the animation finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params fill the container; onMeasure sets their exact size
        // anyway.
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }
}

/*
 * An ImageView whose image transform lives in one Matrix, so the user can pinch to zoom,
 * double-tap through zoom steps and drag the image. Each touch goes first to the double-tap
 * detector, then to the scale detector, then to drag handling that follows the average pointer
 * position. On the first layout that has a drawable, onGlobalLayout fits and centers the image and
 * records that fit scale as the lower zoom bound. Pinch and animated zooms re-center through
 * centerImage, while drags clamp the edges through limitBorder. Double taps post a ZoomAnimator
 * that scales a fixed step every 16 ms until it reaches the target, and isAnimation blocks new
 * double taps while it runs.
 */
package com.dramelor.im.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class ZoomImageView extends ImageView implements
        ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Replaced in onGlobalLayout by the fit-to-view scale, so pinching out and the third
     * double-tap step both stop at the fitted size.
     */
    private float mMinScale = 1f;// 图片最小伸缩系数
    public static final float MAX_SCALE = 4.0f;// 图片最大伸缩系数
    private static final float MID_SCALE = 2.0f;// 图片中等伸缩系数
    /**
     * Stays true while there is no drawable, so the fit happens on the first layout pass that has
     * one.
     */
    private boolean mInitLayout = true; // 防止onGlobalLayout被调用多次,只初始化一次图片的位置
    /**
     * Scratch buffer that getScale reuses on every call.
     */
    private final float[] mMatrixValues = new float[9];
    private ScaleGestureDetector mScaleDetector = null;
    private final Matrix mMatrix = new Matrix();// 对图片进行伸缩等操作
    /**
     * Set on each drag step and read by limitBorder; false when the image is smaller than the view
     * on that axis, so that axis is neither scrolled nor clamped.
     */
    private boolean mVerticalScrollEnabled = true;
    private boolean mHorizontalScrollEnabled = true;
    private int mTouchSlop;
    /**
     * Average pointer position from the previous event, used as the drag baseline.
     */
    private float mLastFocusX;
    private float mLastFocusY;
    private boolean mDragging;
    /**
     * A change in this count resets the baseline, so adding or lifting a finger does not make the
     * image jump.
     */
    private int mLastPointerCount;
    /**
     * True from posting a ZoomAnimator until its last step; double taps are ignored meanwhile.
     */
    private boolean isAnimation;

    private GestureDetector myGestureDetector;
    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type is needed for setImageMatrix to take effect.
        super.setScaleType(ScaleType.MATRIX);
        myGestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        if (!isAnimation) {
                            float x = e.getX();
                            float y = e.getY();
                            // Cycles the zoom: below 2 goes to 2, from 2 up to below 4 goes to 4,
                            // and at 4 goes back to mMinScale, e.g. 1 → 2 → 4 → fit.
                            if (getScale() < MID_SCALE) {
                                postDelayed(new ZoomAnimator(MID_SCALE, x, y),
                                        16);
                                isAnimation = true;
                            } else if (getScale() >= MID_SCALE
                                    && getScale() < MAX_SCALE) {
                                postDelayed(new ZoomAnimator(MAX_SCALE, x, y),
                                        16);
                                isAnimation = true;
                            } else {
                                postDelayed(new ZoomAnimator(mMinScale, x, y),
                                        16);
                                isAnimation = true;
                            }
                        }
                        // Returning true makes the detector report this event as handled, and
                        // onTouch then skips scaling and dragging for it.
                        return true;
                    }
                });

        mScaleDetector = new ScaleGestureDetector(context, this);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setOnTouchListener(this);
    }

    public ZoomImageView(Context context) {
        this(context, null);
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onScale(ScaleGestureDetector detector) {
        // Ignores the gesture when there is no drawable or when it pushes past a bound already
        // reached, such as zooming in at 4. Returning true still lets the detector drop the
        // movement it has built up.
        float scale = getScale();
        float scaleFactor = detector.getScaleFactor();//获取缩放比例的信息
        //这里首先会判断图片是否已经初始化好，并且和相关设置
        if (getDrawable() == null ||
                !((scale < MAX_SCALE && scaleFactor > 1.0f) ||
                (scale > mMinScale && scaleFactor < 1.0f))) {
            return true;
        }

        //如果发现图片要缩得比用户设置的值还小，或者比指定的最大值还大，就翻转过来使用
        if (scaleFactor * scale < mMinScale) {
            // Clamps the factor so the result lands exactly on a bound, e.g. scale 3.5 with factor
            // 1.5 would give 5.25, so the factor becomes 4/3.5 ≈ 1.143.
            scaleFactor = mMinScale / scale;
        }

        if (scaleFactor * scale > MAX_SCALE) {
            scaleFactor = MAX_SCALE / scale;
        }

        //终于顺利地对图片进行缩放
        mMatrix.postScale(scaleFactor, scaleFactor,
                detector.getFocusX(), detector.getFocusY());
        // Correcting before setImageMatrix keeps any frame with edge gaps from being shown.
        centerImage();
        setImageMatrix(mMatrix);

        return true;
    }


    /**
     * Builds one translation. On each axis where the image covers the view, it closes a gap on
     * whichever edge shows one; on an axis where the image is smaller, it centers it. Example:
     * view width 1000, image 600 wide with right at 700 gives dx = 500 − 700 + 300 = 100, so the
     * image spans 200–800.
     */
    private void centerImage() {
        float dx = 0;
        float dy = 0;

        RectF rect = getMatrixRectF();
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        if (rect.width() >= viewWidth) {// 如果图片本身的宽度>=view的宽度
            if (rect.left > 0) {// 如果图片的左边出现空白，则将图片平移，将left边界翻译回去
                dx = -rect.left;
            }
            if (rect.right < viewWidth) {// 如果图片的右边出现空白，则将图片平移，将right边界翻译回去
                dx = viewWidth - rect.right;
            }
        }

        if (rect.height() >= viewHeight) {
            if (rect.top > 0) {
                dy = -rect.top;
            }
            if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            }
        }

        if (rect.width() < viewWidth) { // 宽度<view的宽度将图片再中间
            dx = viewWidth * 0.5f - rect.right + 0.5f * rect.width();
        }
        if (rect.height() < viewHeight) {
            dy = viewHeight * 0.5f - rect.bottom + 0.5f * rect.height();
        }
        mMatrix.postTranslate(dx, dy);
    }

    /**
     * Maps the drawable's intrinsic bounds through the current matrix into view coordinates; with
     * no drawable it returns an empty rect at the origin.
     */
    private RectF getMatrixRectF() {
        Matrix matrix = mMatrix;
        RectF rect = new RectF();
        Drawable d = getDrawable();
        if (null != d) {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rect);
        }
        return rect;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }


    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isDoubleTouch = myGestureDetector.onTouchEvent(event);
        if (isDoubleTouch) {
            return true;
        }
        // Pinch zoom happens inside this call through onScale, and the drag code below still runs
        // for the same event.
        mScaleDetector.onTouchEvent(event);

        // The average of all pointers, e.g. fingers at x 100 and 300 give 200, so a two-finger
        // pinch also pans.
        float x = 0, y = 0;
        int pointerCount = event.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x = x / pointerCount;
        y = y / pointerCount;
        // 每当触摸点数量发生变化时，重置mLastFocusX, mLastFocusY
        if (pointerCount != mLastPointerCount) {
            mDragging = false;
            mLastFocusX = x;
            mLastFocusY = y;
        }
        mLastPointerCount = pointerCount;
        RectF rectF = getMatrixRectF();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // When the image is larger than the view on either axis, the parent is asked not
                // to intercept, so drags move the image and not the container.
                if (rectF.width() > getWidth() || rectF.height() > getHeight()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (rectF.width() > getWidth() || rectF.height() > getHeight()) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                float dx = x - mLastFocusX;
                float dy = y - mLastFocusY;
                // 移动距离超过mTouchSlop后才开始拖动
                if (!mDragging) {
                    // Once the slop is passed, mDragging stays true until the pointer count
                    // changes.
                    mDragging = isOverTouchSlop(dx, dy);
                }

                if (mDragging) {
                    if (getDrawable() != null) {
                        // The axis flags are recomputed on every move from the current image size.
                        mVerticalScrollEnabled = mHorizontalScrollEnabled = true;

                        if (rectF.width() < getWidth()) {
                            mHorizontalScrollEnabled = false;
                            dx = 0;
                        }

                        if (rectF.height() < getHeight()) {
                            mVerticalScrollEnabled = false;
                            dy = 0;
                        }
                        mMatrix.postTranslate(dx, dy);
                        limitBorder();
                        setImageMatrix(mMatrix);
                    }
                }
                // The baseline moves on every move event, so the slop test compares only the
                // movement since the previous event.
                mLastFocusX = x;
                mLastFocusY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With the count at 0, the next gesture's first event is seen as a count change
                // and resets the baseline.
                mLastPointerCount = 0;
                break;
        }
        return true;
    }

    /**
     * 获取当前缩放比例的值
     */
    public final float getScale() {
        // Every scale in this class is uniform and no rotation is applied, so the x-scale entry
        // equals the zoom factor.
        mMatrix.getValues(mMatrixValues);
        return mMatrixValues[Matrix.MSCALE_X];
    }

    @Override
    protected void onAttachedToWindow() {
        // Registered while attached and removed on detach, so the view tree never keeps a listener
        // for a detached view.
        super.onAttachedToWindow();
        // 重写onAttachedToWindow()，注册一个全局View布局变化的监听
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 重写onDetachedFromWindow()移除监听
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // Example: view 1080×1920 with image 2160×1440 is wider only, so scale = 1080/2160 = 0.5.
        // An image smaller on both axes keeps scale 1 and is never enlarged.
        if (mInitLayout) {
            Drawable d = getDrawable();
            if (null != d) {
                int w = getWidth();
                int h = getHeight();
                // 拿到图片的宽和高
                int dw = d.getIntrinsicWidth();
                int dh = d.getIntrinsicHeight();
                float scale = 1.0f;
                // 如果图片的宽或者高大于屏幕，则伸缩至屏幕的宽或者高,两种情况一种是图片宽高都大于view的宽高，另一种是有一边超出view的宽高
                if ((dw > w) && (dh <= h)) {// 只是超出宽度
                    scale = w * 1.0f / dw;
                }

                if ((dh > h) && (dw <= w)) {// 只是超出高度

                    scale = h * 1.0f / dh;
                }

                if ((dw > w) && (dh > h)) {
                    scale = Math.min(w * 1.0f / dw, h * 1.0f / dh);
                }

                mMinScale = scale;
                // 图片移动至屏幕中心
                mMatrix.postTranslate((w - dw) / 2, (h - dh) / 2);
                mMatrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
                // 图片变化后需要执行这个方法，刷新图片
                setImageMatrix(mMatrix);
                mInitLayout = false;
            }

        }
    }

    /**
     * Works like the covering branch of centerImage but is gated by the axis flags and never
     * centers. When both gaps on an axis apply, the later check wins.
     */
    private void limitBorder() {
        RectF rectF = getMatrixRectF();
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        // 修正边界空白的偏移量
        float deltaX = 0, deltaY = 0;
        if (rectF.top > 0 && mVerticalScrollEnabled) {
            deltaY = -rectF.top;
        }

        if (rectF.bottom < viewHeight && mVerticalScrollEnabled) {
            deltaY = viewHeight - rectF.bottom;
        }
        if (rectF.left > 0 && mHorizontalScrollEnabled) {
            deltaX = -rectF.left;
        }

        if (rectF.right < viewWidth&& mHorizontalScrollEnabled) {
            deltaX = viewWidth - rectF.right;
        }
        mMatrix.postTranslate(deltaX, deltaY);

    }

    private boolean isOverTouchSlop(float dx, float dy) {
        // Euclidean distance against the platform touch slop, e.g. dx 6, dy 8 gives 10.
        return Math.sqrt((dx * dx) + (dy * dy)) >= mTouchSlop;
    }


    /**
     * 使图片进行以触摸点为中心进行自动缩放
     */
    private class ZoomAnimator implements Runnable {

        /**
         * Going from 1 to 2 takes 11 steps of 1.07 (1.07^11 ≈ 2.105), and the last step is then
         * corrected.
         */
        static final float ZOOM_IN_FACTOR = 1.07f;// 放大因子
        static final float ZOOM_OUT_FACTOR = 0.93f;// 缩小因子
        private float targetScale;
        private float focusX, focusY;
        private float scaleStep;// 改变图片大小的因子

        public ZoomAnimator(float targetScale, float focusX, float focusY) {
            this.targetScale = targetScale;
            this.focusX = focusX;
            this.focusY = focusY;
            // The direction is fixed at creation; a scale equal to the target picks the zoom-out
            // step.
            if (getScale() < this.targetScale) {
                scaleStep = ZOOM_IN_FACTOR;
            } else {
                scaleStep = ZOOM_OUT_FACTOR;
            }
        }

        @Override
        public void run() {
            mMatrix.postScale(scaleStep, scaleStep, focusX, focusY);
            centerImage();
            setImageMatrix(mMatrix);
            float currentScale = getScale();
            // Reposts itself each frame until the scale reaches or passes the target.
            if ((scaleStep > 1f && currentScale < this.targetScale)
                    || (scaleStep < 1f && this.targetScale < currentScale)) {
                // 进入条件是放大因子>1并且当前的缩放比例小于目标比例，
                // 或者是缩小因子<1并且当前的缩放比例大于目标比例
                // 滞后触发另一次run的执行，通过延时时间1000/60实现
                ZoomImageView.this.postDelayed(this, 16);
            } else {
                // 这时要么缩放到目标比例，要么进行了过量缩放，下面将缩放比例设定正确
                float deltalScale = targetScale / currentScale;
                // Removes the overshoot, e.g. current 2.105 with target 2 gives ≈0.950, which
                // lands exactly on 2.
                mMatrix.postScale(deltalScale, deltalScale, focusX, focusY);
                centerImage();
                setImageMatrix(mMatrix);
                // Clearing the flag lets the next double tap start a new animation.
                isAnimation = false;
            }
        }
    }
}

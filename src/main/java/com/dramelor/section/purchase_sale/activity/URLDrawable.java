/*
 * Placeholder drawable for images inside HTML text: it covers the full display width at a 4:3
 * ratio and draws a fixed default image in that area.
 */
package com.dramelor.section.purchase_sale.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dramelor.R;

/**
 * 绘制默认占位图片的Drawable.
 */
public class URLDrawable extends BitmapDrawable {

    // 这个是绘制默认的图片
    protected Drawable defaultDrawable;

    /**
     * URLDrawable
     *
     * @param context Context
     */
    public URLDrawable(Context context) {
        // computeBounds casts the context to Activity, so the constructor needs an Activity. Both
        // drawables get bounds, because a zero-size bounds draws nothing.
        setBounds(computeBounds(context));
        defaultDrawable = context.getResources().getDrawable(R.drawable.default_image_320x320);
        defaultDrawable.setBounds(computeBounds(context));
    }

    @Override
    public void draw(Canvas canvas) {
        if (defaultDrawable != null) {
            defaultDrawable.draw(canvas);
        }
    }

    /**
     * Bounds() 如果长宽为零，图片就不会被绘制 默认提供一张宽高比4:3的图片
     *
     * @param context Context
     */
    public Rect computeBounds(Context context) {
        int width = ((Activity) context).getWindowManager().getDefaultDisplay()
                .getWidth();
        // Width 1080 gives height 810; integer division rounds down, so width 1081 also gives 810.
        int maxHeight = width * 3 / 4;
        return new Rect(0, 0, width, maxHeight);
    }

}

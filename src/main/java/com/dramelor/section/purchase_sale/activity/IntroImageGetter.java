package com.dramelor.section.purchase_sale.activity;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dramelor.common.util.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 简介HTML中img标签的图片：先返回占位图（URLDrawable），图片下载完成后替换并刷新TextView
 */
class IntroImageGetter implements Html.ImageGetter {

    private IntroductionAvtivity activity;
    private TextView textView;

    IntroImageGetter(IntroductionAvtivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public Drawable getDrawable(String source) {
        final URLDrawable urlDrawable = new URLDrawable(activity);
        // Plain options: the avatar options' CircleBitmapDisplayer needs an ImageView, and this load has none.
        ImageLoader.getInstance().loadImage(source, ImageLoaderUtils.getImgOptionsIfNull(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage == null) {
                    return;
                }
                // The picture keeps its aspect ratio and is scaled to the placeholder's width.
                Rect bounds = urlDrawable.getBounds();
                int width = bounds.width();
                int height = width * loadedImage.getHeight() / Math.max(1, loadedImage.getWidth());
                Drawable drawable = new BitmapDrawable(activity.getResources(), loadedImage);
                drawable.setBounds(0, 0, width, height);
                urlDrawable.defaultDrawable = drawable;
                urlDrawable.setBounds(0, 0, width, height);
                // Setting the text again lays the line out with the new image height.
                textView.setText(textView.getText());
            }
        });
        return urlDrawable;
    }
}

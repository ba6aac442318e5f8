/*
 * Wraps Universal Image Loader. The display and load methods hand a URL to the shared ImageLoader
 * singleton together with a DisplayImageOptions made by one of the option factories. The two id
 * lookups map a numeric string to a bundled drawable. Each factory builds a new options object on
 * every call. The singleton must already be initialized with a configuration before any display or
 * load call.
 */
package com.dramelor.common.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dramelor.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderUtils {
    // ===========================================================
    // Methods
    // ===========================================================
    /**
     * 显示图片
     * 需要在调用这个方法的activity或者fragment的对应的生命周期把ImageLoader暂停 恢复
     * @param mImg      显示图片的imageView
     * @param imgUrl    图片的资源
     */
    public static <T extends ImageView> void displayImage(T mImg, String imgUrl) {
        // Uses getImgOptionsIfNull, which caches in memory and on disk and sets no loading,
        // empty-URI or failure image.
        ImageLoader.getInstance().displayImage(imgUrl, mImg, getImgOptionsIfNull());
    }

    /**
     * 显示图片
     * 需要在调用这个方法的activity或者fragment的对应的生命周期把ImageLoader暂停 恢复
     * @param mImg      显示图片的imageView
     * @param imgUrl    图片的资源
     * @param options   图片的option
     */
    public static <T extends ImageView> void displayImage(T mImg, String imgUrl,
                                                          DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(imgUrl, mImg, options);
    }

    /**
     * 显示图片并返回bitmap
     * @param imgUrl    图片的资源
     * @param listener  图片加载完毕的回调，可以从中获取到bitmap
     */
    public static void loadBitmap(String imgUrl, ImageLoadingListener listener) {
        // Loads without a target view using the head-image options; the result reaches the caller
        // only through listener.
        ImageLoader.getInstance().loadImage(imgUrl, getHeadImgOptions(), listener);
    }

    /**
     * 缓存到内存的图片加载选项
     * @param isCache2Sdcard   是否缓存到sd卡
     * @param defaultImgResId  图片加载的默认图片
     */
    public static DisplayImageOptions getWholeOptions(boolean isCache2Sdcard, int defaultImgResId) {
        // This overload always turns memory caching on.
        return getWholeOptions(true, isCache2Sdcard, defaultImgResId);
    }

    /**
     * 图片加载选项  可以自定义图片加载是否 缓存sd卡 内存
     */
    public static DisplayImageOptions getWholeOptions(boolean isCahce2Memory,
                                                      boolean isCache2Sdcard,
                                                      int defaultImgResId) {
        // defaultImgResId is shown while loading, for an empty URI and on failure.
        // EXACTLY_STRETCHED scales the decoded image to the target size and may enlarge it.
        // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel, so transparent
        // areas are lost. resetViewBeforeLoading clears the view before each load, so a recycled
        // view does not briefly show an old image.
        DisplayImageOptions options=new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImgResId)	// 设置图片下载期间显示的图片
                .showImageForEmptyUri(defaultImgResId)	// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(defaultImgResId)		// 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(isCahce2Memory)				// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(isCache2Sdcard)				// 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())	// 设置显示方式
                .resetViewBeforeLoading(true)			// 设置图片在下载前是否重置，复位
                .considerExifParams(true)
                .build();
        return options;
    }

    /**
     * 可以自定义图片加载是否 缓存sd卡 内存
     */
    public static DisplayImageOptions getWholeOptions(boolean isCahce2Memory,
                                                      boolean isCache2Sdcard) {

        // Same settings with no loading, empty-URI or failure image, so after a failed load the
        // view stays cleared.
        DisplayImageOptions options=new DisplayImageOptions.Builder()

                .cacheInMemory(isCahce2Memory)				// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(isCache2Sdcard)				// 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new SimpleBitmapDisplayer())	// 设置显示方式
                .resetViewBeforeLoading(true)			// 设置图片在下载前是否重置，复位
                .considerExifParams(true)
                .build();
        return options;
    }



    /**
     * imageLoader设置图片的参数
     * @return
     */
    public static DisplayImageOptions getImgOptionsIfNull() {
        // Enables both caches, EXIF orientation and RGB_565 decoding, and sets no displayer and no
        // placeholder images.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)				// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)				// 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * 圆形 头像的 options
     */
    public static DisplayImageOptions getHeadImgOptions() {
        // CircleBitmapDisplayer crops the image to a circle when it is displayed. default_photo is
        // shown while loading, for an empty URI and on failure.
        DisplayImageOptions options=new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_photo)	// 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.default_photo)	// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.default_photo)		// 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)				// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)				// 设置下载的图片是否缓存在SD卡中
                .displayer(new CircleBitmapDisplayer())	// 设置显示方式
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return options;
    }

    /**
     * Integer.parseInt throws NumberFormatException for a null or non-numeric xxId, so callers
     * must pass digits. Numbers outside 21 to 36, such as "20" or "37", fall back to
     * default_image_320x320.
     */
    public static int getXXImageResourceById(String xxId) {
        int resId=R.drawable.default_image_320x320;

        switch (Integer.parseInt(xxId)) {
            case 21:
                resId = R.drawable.xx_21;
                break;
            case 22:
                resId = R.drawable.xx_22;
                break;
            case 23:
                resId = R.drawable.xx_23;
                break;
            case 24:
                resId = R.drawable.xx_24;
                break;
            case 25:
                resId = R.drawable.xx_25;
                break;
            case 26:
                resId = R.drawable.xx_26;
                break;
            case 27:
                resId = R.drawable.xx_27;
                break;
            case 28:
                resId = R.drawable.xx_28;
                break;
            case 29:
                resId = R.drawable.xx_29;
                break;
            case 30:
                resId = R.drawable.xx_30;
                break;
            case 31:
                resId = R.drawable.xx_31;
                break;
            case 32:
                resId = R.drawable.xx_32;
                break;
            case 33:
                resId = R.drawable.xx_33;
                break;
            case 34:
                resId = R.drawable.xx_34;
                break;
            case 35:
                resId = R.drawable.xx_35;
                break;
            case 36:
                resId = R.drawable.xx_36;
                break;
        }
        return resId;

    }
    /**
     * Same 21 to 36 mapping with a different set of drawables, and the same parsing rule and
     * default. For example, "24" gives R.drawable.xjysl_24.
     */
    public static int getImageResourceById(String xxId) {
        int resId=R.drawable.default_image_320x320;

        switch (Integer.parseInt(xxId)) {
            case 21:
                resId = R.drawable.jcyyj_21;
                break;
            case 22:
                resId = R.drawable.hgysh_22;
                break;
            case 23:
                resId = R.drawable.kcyny_23;
                break;
            case 24:
                resId = R.drawable.xjysl_24;
                break;
            case 25:
                resId = R.drawable.jxysb_25;
                break;
            case 26:
                resId = R.drawable.zmyaf_26;
                break;
            case 27:
                resId = R.drawable.dzydq_27;
                break;
            case 28:
                resId = R.drawable.bzywj_28;
                break;
            case 29:
                resId = R.drawable.fzypg_29;
                break;
            case 30:
                resId = R.drawable.fzysp_30;
                break;
            case 31:
                resId = R.drawable.spyny_31;
                break;
            case 32:
                resId = R.drawable.jjybh_32;
                break;
            case 33:
                resId = R.drawable.mzymr_33;
                break;
            case 34:
                resId = R.drawable.ccyjt_34;
                break;
            case 35:
                resId = R.drawable.yyybj_35;
                break;
            case 36:
                resId = R.drawable.swyfw_36;
                break;
        }
        return resId;

    }
}

package com.dramelor.im.media;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.dramelor.R;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.util.UIUtils;
import com.dramelor.crypto.PasswordEncoder;
import com.dramelor.im.core.IMManager;

import java.io.File;

/**
 * 表情与聊天图片：表情资源表、图片的本地/服务器目录，以及 Html 显示图片用的 ImageGetter
 */
public class EmojiImageGetter {

    /**
     * 下标 i 对应表情标签 "[i]"，0 是空位（不显示）。图片会被 BitmapFactory 解码，必须是位图
     */
    private static final int[] EMOJI_RES_IDS = {0,
            R.drawable.im_emoji_1, R.drawable.im_emoji_2, R.drawable.im_emoji_3, R.drawable.im_emoji_4, R.drawable.im_emoji_5,
            R.drawable.im_emoji_6, R.drawable.im_emoji_7, R.drawable.im_emoji_8, R.drawable.im_emoji_9, R.drawable.im_emoji_10,
            R.drawable.im_emoji_11, R.drawable.im_emoji_12, R.drawable.im_emoji_13, R.drawable.im_emoji_14, R.drawable.im_emoji_15,
            R.drawable.im_emoji_16, R.drawable.im_emoji_17, R.drawable.im_emoji_18, R.drawable.im_emoji_19, R.drawable.im_emoji_20};

    public static int[] getEmojiResIds() {
        return EMOJI_RES_IDS;
    }

    /**
     * 本地保存聊天图片的根目录：应用自己的外部文件目录下的 hypers/，
     * 调用方在后面拼接 用户id + "/images/"
     */
    public static String getRootPath() {
        return UIUtils.getContext().getExternalFilesDir(null) + "/hypers/";
    }

    /**
     * 服务器上聊天图片的根地址，调用方在后面拼接 登录名 + "/images/"
     */
    public static String getBaseUrl() {
        return ServerUrls.imContextUrl + "/userfiles/";
    }

    /**
     * IM登录的新密码格式（参数 newPassword）
     */
    public static String encryptPassword(String password) {
        return PasswordEncoder.encode(password);
    }

    /**
     * img 的 src 文件名是数字 n 时显示表情 "[n]"，否则显示已下载到本地图片目录的同名图片；
     * 都没有时返回 null。inChat 为 true 时（聊天窗口）图片显示得更大
     */
    public static Html.ImageGetter createGetter(final boolean inChat) {
        return new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                if (source == null) {
                    return null;
                }
                String name = source.substring(source.lastIndexOf('/') + 1);
                int dot = name.lastIndexOf('.');
                String key = dot > 0 ? name.substring(0, dot) : name;
                Drawable drawable = null;
                int size = UIUtils.dip2px(inChat ? 24 : 16);
                try {
                    int index = Integer.parseInt(key);
                    if (index > 0 && index < EMOJI_RES_IDS.length && EMOJI_RES_IDS[index] != 0) {
                        drawable = UIUtils.getContext().getResources().getDrawable(EMOJI_RES_IDS[index]);
                    }
                } catch (NumberFormatException e) {
                    // 不是表情
                }
                if (drawable == null && IMManager.getInstance().isLoggedIn()) {
                    File file = new File(getRootPath() + IMManager.getInstance().getSession().getAccount()
                            + "/images/" + name);
                    if (file.exists()) {
                        Bitmap bitmap = BitmapFactoryInstrumentation.decodeFile(file.getPath());
                        if (bitmap != null) {
                            drawable = new BitmapDrawable(UIUtils.getContext().getResources(), bitmap);
                            size = UIUtils.dip2px(inChat ? 120 : 16);
                        }
                    }
                }
                if (drawable != null) {
                    drawable.setBounds(0, 0, size, size);
                }
                return drawable;
            }
        };
    }
}

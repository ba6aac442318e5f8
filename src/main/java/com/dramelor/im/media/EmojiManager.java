/*
 * Loads the emoji resource ids once into a lazily created singleton and serves them two ways: as
 * fixed-size pages for a picker, and as image spans that replace "[n]" tags in message text. Tags
 * are positional, so "[n]" is the nth entry of the resource id array, and one tag map drives both
 * uses. The constructor loads everything through the application context. release only drops the
 * static reference, so the next getInstance builds and reloads a fresh instance.
 */
package com.dramelor.im.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.dramelor.R;
import com.dramelor.common.util.FileUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.im.media2.Emoji;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiManager {

    private static EmojiManager instance = null;

    /**
     * Maps each tag such as "[3]" to its resource id as a decimal string; entries whose id is 0
     * are kept here but skipped when parsing.
     */
    private HashMap<String, String> emojiMap = null;
    private List<Emoji> emojiList = null;
    private List<List<Emoji>> emojiPages = null;
    /**
     * Emoji slots per picker page, not counting the delete key that buildPage appends.
     */
    private int pageSize = 20;

    public static EmojiManager getInstance() {
        if (instance == null) {
            instance = new EmojiManager();
        }
        return instance;
    }

    private EmojiManager() {
        emojiMap = new HashMap<String, String>();
        emojiList = new ArrayList<>();
        emojiPages = new ArrayList<>();
        loadEmojis(UIUtils.getContext());
    }

    public void release() {
        instance = null;
    }

    public SpannableString parseExpression(Context context, String text) {
        final SpannableString spannableString = new SpannableString(text);
        // Matches any bracketed run of non-bracket characters, so unknown tags like "[abc]" are
        // found too and then ignored because they have no map entry.
        final Pattern p = Pattern.compile("\\[[^\\]]+\\]",
                Pattern.CASE_INSENSITIVE);
        try {
            replaceEmojiSpans(context, spannableString, p, 0);
        } catch (Exception e) {
            // Spans already set before the exception stay on the returned string.
            Log.e("dealExpression", e.getMessage());
        }
        return spannableString;
    }

    public List<List<Emoji>> getEmojiPages() {
        if (emojiPages == null || emojiPages.size() <= 0) {
            loadEmojis(UIUtils.getContext());
        }
        return emojiPages;
    }

    /**
     * 根据资源ID创建ImageSpan
     * 
     * @param context
     *            上下文
     * @param resId
     *            资源ID
     * @param url
     *            显示的文本
     * @return SpannableString
     */
    public SpannableString createImageSpan(Context context, int resId,
            String url) {
        SpannableString message = null;
        if (TextUtils.isEmpty(url)) {
            return null;
        }// 根据图片ID构造Drawable
        Drawable drawable = context.getResources().getDrawable(resId);// 设置图片尺寸
        // 注意：这里是让表情的宽高为24dp。
        drawable.setBounds(0, 0, UIUtils.dip2px(24), UIUtils.dip2px(24));// 构造Span
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);// 构造SpannableString
        message = new SpannableString(url);
        message.setSpan(span, 0, url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return message;
    }

    /**
     * Each call sets at most one span, on the first known emoji at or after start, then recurses
     * from that match's end and breaks, so the nesting grows with each emoji found. Each call's
     * matcher scans from the beginning and skips matches before start. Example: in "[1]a[2]" the
     * first call spans "[1]", and the nested call from 3 spans "[2]".
     */
    private void replaceEmojiSpans(Context context, SpannableString spannable,
            Pattern pattern, int start) throws Exception {
        Matcher m = pattern.matcher(spannable);
        while (m.find()) {
            String expression = m.group();
            if (m.start() < start) {
                continue;
            }
            String resId = emojiMap.get(expression);
            if (TextUtils.isEmpty(resId)) {
                continue;
            }
            int id = Integer.parseInt(resId);

            Bitmap bitmap = null;

            if (id == 0)
                continue;
            bitmap = BitmapFactoryInstrumentation.decodeResource(context.getResources(), id);

            // Emojis in parsed text are scaled to a fixed 50x50 pixels, unlike the 24dp bounds
            // used by createImageSpan.
            bitmap = Bitmap.createScaledBitmap(bitmap, 50, 50, true);

            ImageSpan span = new ImageSpan(bitmap);

            int end = m.start() + expression.length();
            spannable.setSpan(span, m.start(), end,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            if (end < spannable.length()) {
                // 如果整个字符串还未验证完，则继续。。
                replaceEmojiSpans(context, spannable, pattern, end);
            }
            break;
        }
    }

    public void loadEmojis(Context context) {
        List<String> list = FileUtils.getEmojiFile(context);
        loadEmojiList(list, context);
    }

    private void loadEmojiList(List<String> list, Context context) {

        // A null list loads nothing; otherwise the emojis come from EmojiImageGetter's resource
        // ids.
        if (list != null) {
            try {
                int i = 0;
                for (int emoj_i : EmojiImageGetter.getEmojiResIds()) {
                    i++;
                    // The tag is the position in the id array, counting zero ids. So ids {a, 0, b}
                    // give tags "[0]", "[1]" and "[2]", and only "[0]" and "[2]" become picker
                    // entries.
                    emojiMap.put("[" + (i - 1) + "]", String.valueOf(emoj_i));
                    if (emoj_i == 0)
                        continue; // 把無用者除

                    Emoji data = new Emoji();
                    data.setResId(emoj_i);
                    data.setTag("[" + (i - 1) + "]");
                    data.setResIdText(String.valueOf(emoj_i));
                    emojiList.add(data);

                }

                // Pages are rounded up. 45 emojis give ceil(2.25) = 3 pages,
                // and 40 give exactly 2.
                int counts = (int) Math.ceil(emojiList.size() / (double) pageSize);
                for (int index = 0; index < counts; index++) {
                    emojiPages.add(buildPage(index));
                }

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * 构造单页表情列表
     */
    private List<Emoji> buildPage(int index) {
        // Example with 45 emojis: page 2 takes entries 40 to 44, gets 15 blank Emoji fillers to
        // reach 20, then gets the delete key, so every page holds 21 items.
        int start = index * pageSize;
        int end = start + pageSize;
        if (end > emojiList.size()) {
            end = emojiList.size();
        }
        List<Emoji> pageList = new ArrayList<Emoji>();
        pageList.addAll(emojiList.subList(start, end));

        if (pageList.size() < pageSize) {
            for (int size = pageList.size(); size < pageSize; size++) {
                pageList.add(new Emoji());
            }
        }
        if (pageList.size() == pageSize) {
            Emoji delBean = new Emoji();
            delBean.setResId(R.drawable.face_del_icon);
            pageList.add(delBean);
        }
        return pageList;
    }

}

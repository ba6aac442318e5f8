/*
 * Renders a one-to-one chat as a list, choosing a left (incoming) or right (outgoing) row layout
 * from each message's flag and loading the matching participant's avatar. Message content is
 * stored encrypted: every render, long press and copy decrypts it with ParamEncryptor and then
 * parses it as HTML. Content that mentions an image file extension is drawn with the emoji image
 * getter, and anything else is flattened to text. Tapping a message with an image URL passes the
 * URL to the host's OnImageClickListener, and a long press on a message with visible text opens a
 * single shared copy popup that writes the text to the clipboard.
 */
package com.dramelor.im.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.util.CheckUtils;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.crypto.ParamEncryptor;
import com.dramelor.im.core.IMManager;
import com.dramelor.im.media.EmojiImageGetter;
import com.dramelor.im.protocol.ChatMessage;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ChatMessageAdapter 单聊会话列表适配器
 */
public class ChatMessageAdapter extends BaseAdapter {

    ClipboardManager clipboardManager;
    /**
     * Holds the one copy popup that may be open; a new long press dismisses the previous one, and
     * the copy button dismisses and clears it.
     */
    PopupWindow popupWindow;
    private List<ChatMessage> messages;
    private LayoutInflater inflater;
    private Activity activity;
    private OnImageClickListener listener;
    private String selfUserId;
    private String otherUserId;

    /**
     * Keeps a reference to the caller's message list, so the caller changes that list and then
     * calls notifyDataSetChanged.
     */
    public ChatMessageAdapter(Activity context, String otherUserId, List<ChatMessage> messages, OnImageClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.activity = context;
        this.otherUserId = otherUserId;
        this.messages = messages;
        this.listener = listener;
        // Converted to a String so it can be checked for empty or "0" in the same way as
        // otherUserId.
        this.selfUserId = IMManager.getInstance().getSession().getUserId() + "";
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public int getCount() {
        return this.messages != null ? this.messages.size() : 0;
    }

    public ChatMessage getChatItem(int position) {
        return this.messages.get(position);
    }

    @Override
    public Object getItem(int position) {
        return this.getChatItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row from the layout for the message's flag, so the holder's
        // view lookups always start fresh.
        View view = null;
        ChatMessageViewHolder holder = null;
        ChatMessage chatItem = this.getChatItem(position);
        switch (this.getItemViewType(position)) {
            case 0:
                // 别人发来的数据
                view = this.inflater.inflate(R.layout.chatting_item_msg_text_left, null);
                holder = new ChatMessageViewHolder(view);
                // An empty or "0" id means there is no user to fetch an avatar for, so the
                // built-in header drawable is shown instead.
                if (StringUtils.isNotEmpty(this.otherUserId) && !this.otherUserId.equals("0")) {
                    ImageLoaderUtils.displayImage(holder.getLeftHeadImage(), IMManager.getInstance().buildAvatarUrl(this.otherUserId), ImageLoaderUtils.getHeadImgOptions());
                } else {
                    holder.getLeftHeadImage().setImageResource(R.drawable.header);
                }
                break;
            case 1:
                // 自己发出去的数据
                view = this.inflater.inflate(R.layout.chatting_item_msg_text_right, null);
                holder = new ChatMessageViewHolder(view);
                if (StringUtils.isNotEmpty(this.selfUserId) && !this.selfUserId.equals("0")) {
                    ImageLoaderUtils.displayImage(holder.getRightHeadImage(), IMManager.getInstance().buildAvatarUrl(this.selfUserId), ImageLoaderUtils.getHeadImgOptions());
                } else {
                    holder.getRightHeadImage().setImageResource(R.drawable.header);
                }
                break;
            default:
                break;
        }
        this.bindView(chatItem, holder);

        return view;
    }

    /**
     * 返回所有的layout的数量
     */
    @Override
    public int getViewTypeCount() {
        // There are two layouts: flag 0 uses the left (incoming) row and flag 1 uses the right
        // (outgoing) row.
        return 2;
    }

    /**
     * 返回对应位置元素的layout的type（类型）的id
     */
    @Override
    public int getItemViewType(int position) {
        // The message flag is used directly as the view type, so it must be 0 or 1 to stay within
        // getViewTypeCount.
        return this.getChatItem(position).getFlag();
    }

    private void bindView(final ChatMessage chatItem, ChatMessageViewHolder holder) {
        // 绑定对应事件
        holder.getContentText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap acts only when the message has an image URL. A URL ending in ".gif" has
                // every "gif" replaced with "jpg", so "x/a.gif" becomes "x/a.jpg", before it is
                // passed to the listener.
                String imageUrl = chatItem.getImageUrl();
                if (StringUtils.isNotEmpty(imageUrl)) {
                    if (imageUrl.endsWith(".gif")) {
                        imageUrl = imageUrl.replaceAll("gif", "jpg");
                    }
                    // Skips the listener when CheckUtils.isFastDoubleClick() reports a rapid
                    // repeat tap.
                    if (!CheckUtils.isFastDoubleClick()) {
                        ChatMessageAdapter.this.listener.onImageClick(imageUrl);
                    }
                }
            }
        });
        holder.getContentText().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Closes any popup left open from another message, so at most one is shown.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }

                try {
                    // Decrypts and flattens the HTML to check that some visible text remains
                    // before offering copy; any failure is printed and the long press still counts
                    // as handled.
                    String content = ParamEncryptor.decrypt(chatItem.getContent());
                    content = Html.fromHtml(content).toString();
                    if (StringUtils.isNotEmpty(content) && !isPlainTextEmpty(content)) {
                        showCopyPopup(chatItem, v);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true consumes the long press, so no click fires after it.
                return true;
            }
        });
        //绑定数据
        holder.getSendTimeText().setText(chatItem.getRemark());
        try {
            String content = ParamEncryptor.decrypt(chatItem.getContent());
            // Content that mentions an image file extension is parsed as HTML with the emoji image
            // getter, so its images are drawn inline.
            if (content.contains(".jpg")
                    || content.contains(".gif")
                    || content.contains(".png")) {
                holder.getContentText().setText(Html.fromHtml(content, EmojiImageGetter.createGetter(true), null));
            } else {
                // The first fromHtml flattens the content to plain text, which also turns an
                // escaped "&lt;br&gt;" into a literal "<br>" that is then removed; the result is
                // parsed as HTML again for display.
                content = Html.fromHtml(content).toString().replaceAll("<br>", "").trim();
                holder.getContentText().setText(Html.fromHtml(content));
            }
        } catch (Exception e) {
            // If decrypting or parsing fails, the content text is simply not set; the send time
            // bound above still shows.
            e.printStackTrace();
        }
    }

    /**
     * 长按消息显示复制
     */
    private void showCopyPopup(final ChatMessage chatItem, View v) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(this.activity).inflate(R.layout.copy_layout, null);
        TextView copyBtn = (TextView) contentView.findViewById(R.id.copy_btn);
        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // Image-bearing content is not copied; the early return still passes through
                    // finally, so the popup closes either way.
                    String content = ParamEncryptor.decrypt(chatItem.getContent());
                    if (content.contains(".jpg")
                            || content.contains(".gif")
                            || content.contains(".png")) {
                        //表情消息暂不支持
                        return;
                    } else {
                        ClipData clip = ClipData.newPlainText("kkk", Html.fromHtml(content).toString().replaceAll("<br>", "").trim());
                        clipboardManager.setPrimaryClip(clip);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        });

        this.popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.popupWindow.setOutsideTouchable(true);
        // showAsDropDown places the popup below the anchor, so moving it up by the view's height
        // plus 40dp puts it above the message. For example, a 100px row at 2x density gives an
        // offset of -100 - 80 = -180, so the popup's top sits 80px above the row's top.
        this.popupWindow.showAsDropDown(v, 0, -v.getHeight() - UIUtils.dip2px(40));
    }

    /**
     * 判断去除标签后字符串是否为空
     */
    private boolean isPlainTextEmpty(String str) {
        // Strips anything shaped like a tag ("<", then letters or "/", then everything up to ">")
        // and trims. For example, "<br> <br>" becomes "" (true) and "<b>hi</b>" becomes "hi"
        // (false).
        String regEx = "<[a-zA-Z/]+[^>]*>";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        str = m.replaceAll("").trim();
        if (str == null || str.equals("")) {
            return true;
        }
        return false;
    }

    /**
     * Implemented by the host to open an image; called with the possibly rewritten URL from a
     * content tap.
     */
    public interface OnImageClickListener {
        void onImageClick(String url);
    }
}

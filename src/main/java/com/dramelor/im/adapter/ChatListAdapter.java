package com.dramelor.im.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.crypto.ParamEncryptor;
import com.dramelor.im.core.IMManager;
import com.dramelor.im.media.EmojiImageGetter;
import com.dramelor.im.protocol.ChatMessage;

import java.util.List;

/**
 * IM会话显示列表适配器
 */
public class ChatListAdapter extends BaseAdapter {

    private Context context;
    private List<ChatMessage> chatList;

    public ChatListAdapter(Context context) {
        this.context = context;
    }

    public void setChatList(List<ChatMessage> list) {
        this.chatList = list;
    }

    public ChatMessage getChatItem(int position) {
        return chatList.get(position);
    }

    @Override
    public int getCount() {
        // A list that was never set counts as empty, so the adapter can be attached before data
        // arrives.
        return this.chatList != null ? this.chatList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.getChatItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage chatItem = this.getChatItem(position);
        ChatListViewHolder holder;
        if (convertView == null) {
            // Rows are inflated once and their views are cached in a holder on the tag. The time
            // is shown and the user status hidden only here, at creation, and recycled rows keep
            // that state.
            convertView = View.inflate(this.context, R.layout.contact_tree, null);
            holder = new ChatListViewHolder();
            /* 徽章 */
            holder.badgeView = (TextView) convertView.findViewById(R.id.chat_badge);
            holder.userStatusView = (TextView) convertView.findViewById(R.id.chat_userStatus);
            /* 头像 */
            holder.avatar = (ImageView) convertView.findViewById(R.id.head_img);
            /* 好友备注信息 */
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            /* 时间 */
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.timeView.setVisibility(View.VISIBLE);
            holder.userStatusView.setVisibility(View.GONE);
            /* 具体内容 */
            holder.infoView = (TextView) convertView.findViewById(R.id.info);
            convertView.setTag(holder);
        } else {
            holder = (ChatListViewHolder) convertView.getTag();
        }
        // 头像
        String url = IMManager.getInstance().resolveAvatar("" + chatItem.getSendTime(), "0");
        // The avatar is resolved by the send-time value as a string, with "0" as the fallback.
        // Getting "0" back shows the default header image instead of loading a URL.
        if (url.equals("0")) {
            holder.avatar.setImageResource(R.drawable.header);
        } else {
            ImageLoaderUtils.displayImage(holder.avatar, url, ImageLoaderUtils.getHeadImgOptions());
        }
        // 用户显示名称
        holder.titleView.setText(IMManager.getInstance().resolveName("" + chatItem.getSendTime(), chatItem.getName()));
        // 会话未读数
        if (chatItem.getType() == 0) {
            // The type value is shown as the badge count: 0 hides the badge, and values above 99
            // are capped, e.g. 7 -> "7", 150 -> "99+".
            holder.badgeView.setVisibility(View.GONE);
        } else {
            holder.badgeView.setVisibility(View.VISIBLE);
            if (chatItem.getType() > 99) {
                holder.badgeView.setText("99+");
            } else {
                holder.badgeView.setText(chatItem.getType() + "");
            }
        }

        // 时间
        holder.timeView.setText(chatItem.getRemark());
        // 具体内容
        try {
            // Content goes through ParamEncryptor.decrypt before display. If it contains .jpg,
            // .gif or .png, it is rendered with the emoji image getter so those images show
            // inline. On an exception no text is set, so a recycled row keeps its earlier content.
            String content = ParamEncryptor.decrypt(chatItem.getContent());
            if (content.contains(".jpg")
                    || content.contains(".gif")
                    || content.contains(".png")) {
                holder.infoView.setText(Html.fromHtml(content, EmojiImageGetter.createGetter(false), null));
            } else {
                holder.infoView.setText(Html.fromHtml(content));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public class ChatListViewHolder {
        /* 用户状态图标 */
        public TextView userStatusView;
        /* 用户头像 */
        public ImageView avatar;
        /* 用户备注信息（名称） */
        public TextView titleView;
        /* 时间 */
        public TextView timeView;
        /* 具体的内容 */
        public TextView infoView;
        /* 消息未读数 */
        public TextView badgeView;
    }
}

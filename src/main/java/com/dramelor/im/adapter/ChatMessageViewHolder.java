/*
 * Caches the views of one chat row, looking each up by id the first time it is asked for and
 * returning the cached view after that. When the row's layout has no view with a given id,
 * findViewById returns null, so that getter returns null and repeats the lookup on every call.
 */
package com.dramelor.im.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramelor.R;

/**
 * ChatMessageViewHolder
 */
public class ChatMessageViewHolder {
    private View itemView;

    private ImageView leftHeadImage;
    private ImageView rightHeadImage;

    private TextView contentText;
    private TextView sendTimeText;

    public ChatMessageViewHolder(View itemView) {
        this.itemView = itemView;
    }

    public TextView getSendTimeText() {
        if (this.sendTimeText == null) {
            this.sendTimeText = (TextView) this.itemView.findViewById(R.id.tv_sendtime);
        }
        return this.sendTimeText;
    }

    public TextView getContentText() {
        if (this.contentText == null) {
            this.contentText = (TextView) this.itemView.findViewById(R.id.tv_chatcontent);
        }
        return this.contentText;
    }

    public ImageView getLeftHeadImage() {
        if (this.leftHeadImage == null) {
            this.leftHeadImage = (ImageView) this.itemView.findViewById(R.id.iv_userhead_left);
        }
        return this.leftHeadImage;
    }

    public ImageView getRightHeadImage() {
        if (this.rightHeadImage == null) {
            this.rightHeadImage = (ImageView) this.itemView.findViewById(R.id.iv_userhead_right);
        }
        return this.rightHeadImage;
    }
}

/*
 * Shows system mail in a ListView as expandable rows. Collapsed rows show two bold lines of the
 * HTML body; expanded rows allow up to 1000 lines in normal weight with an up arrow. Status 1
 * greys the text, and check mode adds a checkbox per row that writes its state into the item.
 * Tapping a row flips its expanded flag; expanding a status-0 row sets status 1 and sends a
 * request through markAsRead. Expanded, selected and status values live in the SysMailItem
 * objects, so they survive view recycling.
 */
package com.dramelor.section.center.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.util.StringUtils;
import com.dramelor.section.center.model.SysMailItem;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

/**
 * 系统邮件adapter
 */
public class SysmailAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Read by getView on each bind, so the caller must refresh the list after changing it.
     */
    private boolean checkMode = false;
    private List<SysMailItem> items;
    /**
     * Required by markAsRead; while it is empty, tapping an unread row changes neither the status
     * nor the colours held in the item.
     */
    private String dataSourceId;

    public SysmailAdapter(Context context, List<SysMailItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    static class SysmailViewHolder {
        TextView titleView;
        TextView dateView;
        TextView contentView;
        ImageView arrowView;
        CheckBox checkBox;
    }

    /**
     * Writes a checkbox change into the item at its bound position, then refreshes every row.
     */
    private class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        private int position;

        public CheckChangeListener(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            items.get(position).setSelected(isChecked);
            // Rebinds all visible rows so they match the new selection.
            notifyDataSetChanged();
        }
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public boolean isCheckMode() {
        return checkMode;
    }

    public void setCheckMode(boolean checkMode) {
        this.checkMode = checkMode;
    }

    @Override
    public int getCount() {
        // The list must be non-null.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public SysMailItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        SysmailViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.usercenter_sysmail_item, parent, false);
            holder = new SysmailViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.tv_title);
            holder.dateView = (TextView) view.findViewById(R.id.tv_date);
            holder.checkBox = (CheckBox) view.findViewById(R.id.sysmail_ischeck);
            holder.contentView = (TextView) view.findViewById(R.id.tv_context);
            holder.arrowView = (ImageView) view.findViewById(R.id.im_up_down);
            view.setTag(holder);
        } else {
            holder = (SysmailViewHolder) view.getTag();
        }
        // For a null entry, the row is returned without binding.
        if (items.get(position) != null) {
            if (checkMode) {
                // The listener is replaced before setChecked, so any callback fired by setChecked
                // updates this row's item.
                holder.checkBox.setOnCheckedChangeListener(new CheckChangeListener(position));
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(items.get(position).isSelected());
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            // Status 1, which markAsRead sets, greys all three texts; any other status draws them
            // in black.
            if (items.get(position).getStatus() == 1) {
                holder.titleView.setTextColor(Color.GRAY);
                holder.dateView.setTextColor(Color.GRAY);
                holder.contentView.setTextColor(Color.GRAY);
            } else {
                holder.titleView.setTextColor(Color.BLACK);
                holder.dateView.setTextColor(Color.BLACK);
                holder.contentView.setTextColor(Color.BLACK);
            }

            holder.titleView.setText(items.get(position).getSubject());

            String date = items.get(position).getTime();
            // Only the text before the first space of the time string is shown.
            String dspl[] = date.split(" ");
            holder.dateView.setText(dspl[0]);

            // The body is parsed as HTML, so tags format the text instead of appearing literally.
            holder.contentView.setText(Html.fromHtml(items.get(position).getBody()));
            // Bold is set first and cleared only for expanded items, so every bind leaves a known
            // font weight on a recycled view.
            TextPaint titlePaint = holder.titleView.getPaint();
            titlePaint.setFakeBoldText(true);
            TextPaint datePaint = holder.dateView.getPaint();
            datePaint.setFakeBoldText(true);
            TextPaint contentPaint = holder.contentView.getPaint();
            contentPaint.setFakeBoldText(true);
            if (items.get(position).isVisible()) {
                holder.arrowView.setImageResource(R.drawable.btn_icon_up);
                // 1000 lines lets an expanded body show in full, while two lines keep collapsed
                // rows short.
                holder.contentView.setMaxLines(1000);
                titlePaint.setFakeBoldText(false);
                datePaint.setFakeBoldText(false);
                contentPaint.setFakeBoldText(false);
            } else {
                holder.arrowView.setImageResource(R.drawable.btn_icon_down);
                holder.contentView.setMaxLines(2);
            }
            // The whole row is the click target, and a new listener carries the current position.
            view.setOnClickListener(new ItemClickListener(position));
        }
        return view;
    }

    /**
     * Changes the clicked row's views directly instead of rebinding. Font weight changes only on
     * the next getView pass.
     */
    private class ItemClickListener implements View.OnClickListener {
        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v1) {
            if (items.get(position) != null) {
                // The cast requires the row layout's root to be a LinearLayout.
                LinearLayout contentLayout = (LinearLayout) v1;
                ImageView arrowView = (ImageView) contentLayout.findViewById(R.id.im_up_down);
                TextView context_title = (TextView) contentLayout.findViewById(R.id.tv_title);
                // context_content holds the date view and context_footer holds the body view.
                TextView context_content = (TextView) contentLayout.findViewById(R.id.tv_date);
                TextView context_footer = (TextView) contentLayout.findViewById(R.id.tv_context);
                boolean original = items.get(position).isVisible();
                if (!original) {
                    // Only status-0 rows call markAsRead; the grey colours are applied right away
                    // whatever the request returns.
                    if (items.get(position).getStatus() == 0) {
                        markAsRead(position);
                        context_title.setTextColor(Color.GRAY);
                        context_content.setTextColor(Color.GRAY);
                        context_footer.setTextColor(Color.GRAY);
                    }
                    arrowView.setImageResource(R.drawable.btn_icon_up);
                    context_footer.setMaxLines(1000);
                } else {
                    // setLines(2) also fixes the collapsed body at exactly two lines high.
                    context_footer.setLines(2);
                    context_footer.setMaxLines(2);
                    arrowView.setImageResource(R.drawable.btn_icon_down);
                }
                // Stored in the item so that later binds draw the same expanded or collapsed
                // state.
                items.get(position).setVisible(!original);
            }
        }
    }

    /**
     * Sets status 1 locally before the request is sent, and needs LocaleManager.user to be
     * non-null. The request's "id" comes from getTitle, not the subject shown in the row.
     */
    public void markAsRead(int position) {
        if (items.get(position) != null) {
            // When dataSourceId is empty, nothing changes and no request is made.
            if (StringUtils.isNotEmpty(dataSourceId)) {
                items.get(position).setStatus(1);
                String params = NetJson.getInstance().start()
                        .add("id", items.get(position).getTitle())
                        .add("userId", LocaleManager.user.getUserId()).add("groupId", LocaleManager.user.getGroupId())
                        .add("dataSourceId", dataSourceId).end();
                // Both callbacks are empty, so the server's reply and any failure are ignored and
                // the local status stays 1.
                Net.get(new NetGetRequest(ServerUrls.sendSystemByIdUrl, params), new NetCallback() {
                    @Override
                    public void onResult(String body) {
                    }

                    @Override
                    public void onFailure(HttpException exception, String msg) {

                    }
                });
            }
        }
    }
}

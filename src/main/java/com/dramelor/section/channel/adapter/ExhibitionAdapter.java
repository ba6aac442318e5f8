/*
 * Binds Exhibition records to RecyclerView cards and passes taps to an OnItemClickListener.
 * onCreateViewHolder hands off to createItemView, which inflates a card, sets it to full width and
 * builds an ExhibitionViewHolder holding the listener. onBindViewHolder casts the holder back and
 * calls bindItem to fill the image, texts and status. A tap reports only the holder's position, so
 * the listener has to look the Exhibition up itself, for example through getItems.
 */
package com.dramelor.section.channel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.section.channel.model.Exhibition;

import java.util.List;

/**
 * 展会列表
 */
public class ExhibitionAdapter extends RecyclerView.Adapter {

    private List<Exhibition> items;
    private Context context;
    /**
     * May be null; the holder checks for null before calling it.
     */
    private OnItemClickListener listener;

    public ExhibitionAdapter(Context context,
                             List<Exhibition> items,
                             OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public List<Exhibition> getItems() {
        return items;
    }

    /**
     * Replaces the list without notifying the RecyclerView, so the caller must call a notify
     * method afterwards.
     */
    public void setItems(List<Exhibition> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return (items != null && items.size() != 0) ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only returns the ExhibitionViewHolder built by
        // createItemView.
        bindItem((ExhibitionViewHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is passed on as createItemView's position parameter, which that method does not
        // read; every card uses the same layout.
        return createItemView(parent, viewType);

    }

    /**
     * Binds one Exhibition. coverImage is used as the image URL as is. beginTime and endTime are
     * joined with R.string.to behind the time label, and address and sponsor follow their own
     * labels.
     */
    public void bindItem(ExhibitionViewHolder holder, int position) {

        Exhibition item = items.get(position);
        String statusTxt = "";

        // coverImage 博览会图片
        if (item.getCoverImage() != null && !item.getCoverImage().equals("")) {

            // The default image is passed as the loader option, and the else branch sets it
            // directly, so a recycled card never keeps the previous exhibition's cover.
            ImageLoaderUtils.displayImage(holder.imageView, item.getCoverImage(),
                    ImageLoaderUtils.getWholeOptions(false, R.drawable.default_image_320x320));

        } else {

            holder.imageView.setImageResource(R.drawable.default_image_320x320);

        }

        // subject 博览会名称
        holder.nameView.setText(item.getSubject());
        // beginTime endTime 开始时间 结束时间
        holder.timeView.setText(context.getResources()
                .getString(R.string.channel_exhibition_time)
                +item.getBeginTime()
                +context.getResources().getString(R.string.to)
                +item.getEndTime());
        // address 展览地址
        holder.addrView.setText(context.getResources()
                .getString(R.string.channel_exhibition_addr)
                +item.getAddress());
        // sponsor 主办单位
        holder.sponsorView.setText(context.getResources()
                .getString(R.string.channel_exhibition_sponsor)
                +item.getSponsor());
        // status 状态
        switch (Integer.parseInt(item.getStatus())) {
            // status must be a numeric string, because Integer.parseInt throws
            // NumberFormatException otherwise, including on null. Only codes 2, 3 and 4 are
            // mapped, to the isUnStart, isStarting and isStop texts. Any other code sets empty
            // text.
            case 2:
                statusTxt = context.getResources().getString(R.string.channel_exhibition_isUnStart);
                holder.statusView.setTextColor(Color.MAGENTA);
                break;
            case 3:
                statusTxt = context.getResources().getString(R.string.channel_exhibition_isStarting);
                holder.statusView.setTextColor(Color.GREEN);
                break;
            case 4:
                statusTxt = context.getResources().getString(R.string.channel_exhibition_isStop);
                holder.statusView.setTextColor(Color.GRAY);
                break;
        }
        // Setting the text once after the switch lets each case choose only the string and the
        // colour.
        holder.statusView.setText(statusTxt);

    }

    public ExhibitionViewHolder createItemView(ViewGroup parent, int position) {

        // The card is inflated without a parent, so the root's XML layout params are dropped. The
        // next two lines give it MATCH_PARENT width and WRAP_CONTENT height by hand so it spans
        // the list.
        View view = LayoutInflater.from(context).inflate(R.layout.channel_exhibition_list_item, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);

        // Every holder gets the listener captured by the constructor. The adapter has no setter
        // for it, so all cards report to that same listener.
        return new ExhibitionViewHolder(view, listener);

    }

    /**
     * The holder registers itself as the click handler of the card's root layout, so a tap
     * anywhere on the root reaches onClick.
     */
    public static class ExhibitionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private OnItemClickListener listener;
        LinearLayout rootView;
        ImageView imageView;
        TextView nameView, // 展会名称
                timeView, // 展会时间
                addrView, // 展会地址
                sponsorView, // 主办单位
                statusView; // 展会状态

        public ExhibitionViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            // The cast requires the view with this id in the layout to be a LinearLayout.
            rootView = (LinearLayout) itemView.findViewById(R.id.exhibition_item_root_view);
            rootView.setOnClickListener(this);
            imageView = (ImageView) itemView.findViewById(R.id.exhibition_item_img);
            nameView = (TextView) itemView.findViewById(R.id.exhibition_item_name_tv);
            timeView = (TextView) itemView.findViewById(R.id.exhibition_item_time_tv);
            addrView = (TextView) itemView.findViewById(R.id.exhibition_item_addr_tv);
            sponsorView = (TextView) itemView.findViewById(R.id.exhibition_item_sponsor_tv);
            statusView = (TextView) itemView.findViewById(R.id.exhibition_item_status_tv);

            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The position is read when the click happens, so it reflects where the holder
                // sits at that moment, not where it was first bound.
                listener.onItemClick(v, getPosition());
            }
        }
    }

    /**
     * position is the holder position at the time of the tap, as passed from onClick.
     */
    public interface OnItemClickListener {
        void onItemClick(View view , int position);
    }

}

/*
 * Fills rows of ChannelProduct tiles, each with an image and one text line. The showPrice flag
 * passed to the constructor decides whether that line shows the price or the price note. In price
 * mode, an empty or zero price shows the no_price_negotiation text in red, and any other price
 * uses the text colour the layout set, which is saved in the holder when the row is inflated.
 * getCount reads the list size directly, so the list must not be null.
 */
package com.dramelor.section.channel.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.common.util.StringUtils;
import com.dramelor.section.channel.model.ChannelProduct;

import java.util.List;

public class SecondLevelTopAdapter extends BaseAdapter {

	private List<ChannelProduct> items = null;
	private Context context;
	/**
	 * This flag is fixed at construction. When true, the row shows the price. When false,
	 * it shows priceNote as text.
	 */
	private boolean showPrice;

	public SecondLevelTopAdapter(List<ChannelProduct> items, Context context, boolean showPrice) {
		this.items = items;
		this.context = context;
		this.showPrice = showPrice;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ChannelProduct product = items.get(position);
		SecondLevelTopViewHolder holder = null;

		if (convertView == null) {
			holder = new SecondLevelTopViewHolder();
			convertView = View.inflate(context, R.layout.channel_second_level_top_item, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_small_pic);
			holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
			// Saves the layout's own text colours so a tile that was turned red for a missing
			// price gets them back when it is reused for a priced product.
			holder.defaultPriceColors = holder.priceView.getTextColors();
			convertView.setTag(holder);
		} else {
			holder = (SecondLevelTopViewHolder) convertView.getTag();
		}

		// imageUrl is used directly as the image URL. If it is null or empty, the default image is
		// set so a recycled row does not keep an old picture.
		if (product.getImageUrl() != null && !product.getImageUrl().equals("")) {
			ImageLoaderUtils.displayImage(holder.imageView, product.getImageUrl(),
					ImageLoaderUtils.getWholeOptions(false, R.drawable.default_image_320x320));
		} else {
			holder.imageView.setImageResource(R.drawable.default_image_320x320);
		}

		// Example: an empty price gives the red negotiation text, 12.5 shows 12.5 in the default
		// colour, and 0.00 gives the red negotiation text again.
		if (showPrice) {
			if (StringUtils.isEmpty(product.getPrice())) {
				holder.priceView.setText(context.getResources().getString(R.string.no_price_negotiation));
				holder.priceView.setTextColor(context.getResources().getColor(R.color.red));
			} else if (!product.getPrice().equals("0") && !product.getPrice().equals("0.0") && !product.getPrice().equals("0.00")) {
				holder.priceView.setText(product.getPrice());
				holder.priceView.setTextColor(holder.defaultPriceColors);
			} else {
				holder.priceView.setText(context.getResources().getString(R.string.no_price_negotiation));
				holder.priceView.setTextColor(context.getResources().getColor(R.color.red));
			}
		} else {
			// The colour is never changed in this mode, because showPrice is fixed for the
			// adapter's life. Empty text is set when there is no note so a recycled tile drops its
			// previous one.
			if (StringUtils.isNotEmpty(product.getPriceNote())) {
				holder.priceView.setText(product.getPriceNote());
			} else {
				holder.priceView.setText("");
			}
		}

		return convertView;
	}

	static class SecondLevelTopViewHolder {
		ImageView imageView; // 图标
		TextView priceView;
		ColorStateList defaultPriceColors;
	}

}

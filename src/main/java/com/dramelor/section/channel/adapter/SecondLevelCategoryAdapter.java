/*
 * Lists second-level categories from ItemGroup entries, each with a bundled icon, a title and an
 * optional content line. A null list counts as empty, and setItems ignores null or empty
 * replacements. When the content line is hidden, getView centres the title vertically. Otherwise
 * it restores the title layout params saved when the row was first inflated.
 */
package com.dramelor.section.channel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.common.util.StringUtils;
import com.dramelor.section.channel.model.ItemGroup;

import java.util.List;

public class SecondLevelCategoryAdapter extends BaseAdapter {

	private List<ItemGroup> items = null;
	private Context context;
	
	public SecondLevelCategoryAdapter(List<ItemGroup> items, Context context) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}
	
	/**
	 * For example, setItems with an empty list leaves the current rows in place instead of
	 * clearing them.
	 */
	public void setItems(List<ItemGroup> items) {
		if (items != null && items.size() > 0) {
			this.items = items;
		}
	}

	public ItemGroup getItemAt(int position) {
		return items.get(position);
	}
	
	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ItemGroup itemGroup = items.get(position);
		SecondLevelCategoryViewHolder holder = null;

		if (convertView == null) {
			holder = new SecondLevelCategoryViewHolder();
			convertView = View.inflate(context, R.layout.channel_second_level_category_item, null);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_category_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_category_name);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_category_content);
			// Saves the title's original XML layout params once per inflated row, so the centred
			// params set below can be undone on a later bind.
			holder.nameParams = holder.nameView.getLayoutParams();
			convertView.setTag(holder);
		} else {
			holder = (SecondLevelCategoryViewHolder) convertView.getTag();
		}

		if (StringUtils.isNotEmpty(itemGroup.getValue4())) {
			// value4 is turned into a bundled drawable id by ImageLoaderUtils.getImageResourceById
			// and set as a resource.
			holder.iconView.setImageResource(ImageLoaderUtils.getImageResourceById(itemGroup.getValue4()));
		} else {
			// Cleared so a recycled row does not keep another category's icon.
			holder.iconView.setImageDrawable(null);
		}
		
		holder.nameView.setText(itemGroup.getTitle());
		
		if (StringUtils.isEmpty(itemGroup.getValue8())) {
			holder.contentView.setVisibility(View.GONE);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			holder.nameView.setLayoutParams(lp);
		} else {
			holder.contentView.setVisibility(View.VISIBLE);
			// Puts the saved params back, so a row that was centred in an earlier bind returns to
			// its normal placement.
			holder.nameView.setLayoutParams(holder.nameParams);
			holder.contentView.setText(itemGroup.getValue6());
		}

		return convertView;
	}

	static class SecondLevelCategoryViewHolder {
		ImageView iconView; // 图标
		TextView nameView;  // 标题
		TextView contentView;
		ViewGroup.LayoutParams nameParams;
	}

}

/*
 * Renders search-ranking rows with a rank, a name, a search count and a rank-change icon.
 * Positions 0 to 2 show medal images instead of a number, and later positions show their rank
 * counted from 1 as text. The arrow icon is chosen from the sign of rankChange. The list is read
 * directly, so it must not be null.
 */
package com.dramelor.section.channel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.util.StringUtils;
import com.dramelor.section.channel.model.SearchRankItem;

import java.util.List;

/**
 * Ranked list of SearchRankItem rows. The rank comes only from the list position, so items must arrive
 * already in rank order.
 */
public class SearchRankDetailAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<SearchRankItem> items = null;

	public SearchRankDetailAdapter(List<SearchRankItem> items, Context context) {
		this.items = items;
		this.context = context;
		// The inflater is created once from the context and reused for every new row.
		inflater = LayoutInflater.from(context);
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

		SearchRankItem rankItem = items.get(position);
		SearchRankDetailViewHolder holder = null;

		if (convertView == null) {
			holder = new SearchRankDetailViewHolder();
			convertView = inflater.inflate(R.layout.channel_search_rank_detail_item, null);
			holder.rankView = (TextView) convertView.findViewById(R.id.search_rank_detail_ranking_tv);
			holder.rankIconView = (ImageView) convertView.findViewById(R.id.search_rank_detail_ranking_iv);
			holder.nameView = (TextView) convertView.findViewById(R.id.search_rank_detail_name_tv);
			holder.countView = (TextView) convertView.findViewById(R.id.search_rank_detail_count_tv);
			holder.changeIconView = (ImageView) convertView.findViewById(R.id.search_rank_detail_rank_change_img);
			convertView.setTag(holder);
		} else {
			holder = (SearchRankDetailViewHolder) convertView.getTag();
		}

		// Every branch sets both the icon visibility and the rank text, so a recycled row that
		// moves between the top three and the rest is fully reset.
		if (position == 0) {
			holder.rankIconView.setVisibility(View.VISIBLE);
			holder.rankView.setText("");
			holder.rankIconView.setImageResource(R.drawable.rank_1);
		} else if (position == 1) {
			holder.rankIconView.setVisibility(View.VISIBLE);
			holder.rankView.setText("");
			holder.rankIconView.setImageResource(R.drawable.rank_2);
		} else if (position == 2) {
			holder.rankIconView.setVisibility(View.VISIBLE);
			holder.rankView.setText("");
			holder.rankIconView.setImageResource(R.drawable.rank_3);
		} else {
			holder.rankIconView.setVisibility(View.GONE);
			// Ranks count from 1, so position 3 shows 4. Concatenating with an empty string turns
			// the int into text.
			holder.rankView.setText((position + 1) + "");
			holder.rankView.setTextColor(context.getResources().getColor(R.color.gray_typeface));
		}

		holder.nameView.setText(rankItem.getName());
		// The name colour is set on every bind rather than only when the row is inflated.
		holder.nameView.setTextColor(context.getResources().getColor(R.color.title_blue));
		
		holder.countView.setText(rankItem.getSearchCount());
		
		// rankChange: a positive value shows rank_up, zero shows rank_middle and a
		// negative value shows rank_down. It must parse as an int, so text like "1.5" or "+2 "
		// throws NumberFormatException.
		if (StringUtils.isNotEmpty(rankItem.getRankChange())) {
			int changeValue = Integer.parseInt(rankItem.getRankChange());
			if (changeValue > 0) {
				holder.changeIconView.setImageResource(R.drawable.rank_up);
			} else if (changeValue == 0) {
				holder.changeIconView.setImageResource(R.drawable.rank_middle);
			} else {
				holder.changeIconView.setImageResource(R.drawable.rank_down);
			}
		} else {
			// When there is no change value, the icon is cleared so a recycled row does not keep
			// an old arrow.
			holder.changeIconView.setImageDrawable(null);
		}

		return convertView;
	}

	static class SearchRankDetailViewHolder {
		TextView rankView,      // 前三名只显示图标
		nameView,
		countView;
		ImageView rankIconView, // 前三名名次图标
		changeIconView;    // 排名变化图标
	}

}

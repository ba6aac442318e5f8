/*
 * RecyclerView.Adapter whose create and bind callbacks delegate to the public createItemViewHolder
 * and bindItem methods. Each ClubDiscoveryViewHolder registers itself as the click listener on its
 * root layout. When tapped, it passes the clicked view and its current position to the listener
 * handed over at construction.
 */
package com.dramelor.section.channel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.section.channel.model.ClubBoard;

import java.util.List;

/**
 * RecyclerView list of discovery entries, showing value2 of each ClubBoard. Row clicks go to the
 * listener given at construction.
 */
public class ClubDiscoveryAdapter extends
		RecyclerView.Adapter<ClubDiscoveryAdapter.ClubDiscoveryViewHolder> {
	
	/**
	 * May be null, giving a count of 0; setItems swaps the reference without notifying the
	 * RecyclerView.
	 */
	private List<ClubBoard> items;
	private Context context;
	private DiscoveryItemClickListener itemClickListener;
	
	public interface DiscoveryItemClickListener {
		public void onItemClick(View v, int position);
	}
	
	public static class ClubDiscoveryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		
		private DiscoveryItemClickListener clickListener;
		
		LinearLayout rootView;
		TextView nameView;
		
		public ClubDiscoveryViewHolder(View itemView, DiscoveryItemClickListener clickListener) {
			super(itemView);
			
			rootView = (LinearLayout) itemView.findViewById(R.id.discovery_item_root_view);
			// Listening on the root layout makes a tap anywhere on the row count as a row click.
			rootView.setOnClickListener(this);
			
			nameView = (TextView) itemView.findViewById(R.id.discovery_item_name_tv);
			
			this.clickListener = clickListener;
			
		}

		@Override
		public void onClick(View v) {
			if (this.clickListener != null) {
				// The position is read at click time instead of being stored at bind time, so a
				// holder reused for another row reports the new row.
				this.clickListener.onItemClick(v, getPosition());
			}
		}
		
	}
	
	public ClubDiscoveryAdapter(Context context, List<ClubBoard> items,
			DiscoveryItemClickListener itemClickListener) {
		this.context = context;
		this.items = items;
		this.itemClickListener = itemClickListener;
	}
	
	public List<ClubBoard> getItems() {
		return items;
	}

	public void setItems(List<ClubBoard> items) {
		this.items = items;
	}

	@Override
	public int getItemCount() {
		return items == null || items.size() == 0 ? 0 : items.size();
	}

	@Override
	public void onBindViewHolder(ClubDiscoveryViewHolder holder, int position) {
		bindItem(holder, position);
	}

	@Override
	public ClubDiscoveryViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		return createItemViewHolder(parent, viewType);
	}
	
	public void bindItem(ClubDiscoveryViewHolder holder, int position) {
		ClubBoard info = items.get(position);
		holder.nameView.setText(info.getValue2());
	}
	
	public ClubDiscoveryViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		// Inflating with a null parent drops the layout's own root params, so the next line sets
		// full width and wrapped height explicitly.
		View itemView = LayoutInflater.from(context).inflate(R.layout.channel_club_discovery_item, null);
		itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		ClubDiscoveryViewHolder holder = new ClubDiscoveryViewHolder(itemView, itemClickListener);
		return holder;
	}

}

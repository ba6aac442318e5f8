package com.dramelor.im.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dramelor.R;

/**
 * Row holder shared by contact layouts. Each getter resolves its view by id on first call and
 * caches it; an id absent from the layout yields null and is looked up again on the next call.
 */
public final class ContactHolder {
	private View rootView;
	private ImageView avatar;
	private TextView titleView;
	private TextView infoView;
	private TextView badgeView;
	private TextView timeView;
	private Button button;
	private TextView userStatusView;
	private boolean selected;

	public TextView getBadge() {
		if (badgeView == null) {
			badgeView = (TextView) rootView.findViewById(R.id.chat_badge);
		}
		return badgeView;
	}

	public TextView getUserStatus() {
		if (userStatusView == null) {
			userStatusView = (TextView) rootView.findViewById(R.id.chat_userStatus);
		}
		return userStatusView;
	}

	/**
	 * Selection state is only stored here; nothing in this class ties it to a view.
	 */
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public ContactHolder(View rootView) {
		this.rootView = rootView;
	}

	public TextView getTime() {
		if (timeView == null) {
			timeView = (TextView) rootView.findViewById(R.id.time);
		}
		return timeView;
	}

	public ImageView getAvatar() {
		if (avatar == null) {
			avatar = (ImageView) rootView.findViewById(R.id.head_img);
		}
		return avatar;
	}

	public TextView getTitle() {
		if (titleView == null) {
			titleView = (TextView) rootView.findViewById(R.id.title);
		}
		return titleView;
	}

	public TextView getInfo() {
		if (infoView == null) {
			infoView = (TextView) rootView.findViewById(R.id.info);
		}
		return infoView;
	}
}

package com.dramelor.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dramelor.R;
import com.dramelor.im.media2.Emoji;

import java.util.List;

/**
 * Grid of face icons. The count is taken once in the constructor, so later changes to the list are
 * not reflected; faces must not be null.
 */
public class FaceAdapter extends BaseAdapter {
	private List<Emoji> faces;
	private LayoutInflater inflater;

	private int count = 0;

	public FaceAdapter(Context context, List<Emoji> faces) {
		inflater = LayoutInflater.from(context);
		this.faces = faces;
		count = faces.size();
	}

	public int getCount() {
		return count;
	}

	public Object getItem(int arg0) {
		return faces.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	class FaceHolder {
		public ImageView icon;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Emoji emoji = faces.get(position);
		FaceHolder holder;
		if (convertView == null) {
			holder = new FaceHolder();
			convertView = inflater.inflate(R.layout.item_face, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.item_iv_face);
			convertView.setTag(holder);
		} else
			holder = (FaceHolder) convertView.getTag();

		// The delete key is recognised by its resId equalling the face_del_icon drawable id.
		if (emoji.getResId() == R.drawable.face_del_icon) {
			convertView.setBackgroundDrawable(null);
			holder.icon.setImageResource(emoji.getResId());
		} else if (TextUtils.isEmpty(emoji.getTag())) {
			convertView.setBackgroundDrawable(null);
			holder.icon.setImageDrawable(null);
		} else {
			// Only this branch sets the icon's tag to the Emoji; the other branches leave any
			// earlier tag in place.
			holder.icon.setTag(emoji);
			holder.icon.setImageResource(emoji.getResId());
		}
		return convertView;
	}
}

package com.dramelor.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.util.StringUtils;
import com.dramelor.im.protocol.UserInfo;

import java.util.List;

/**
 * Single-line list of users; getCount reports zero until setItems supplies a list.
 */
public class SimpleTextAdapter extends BaseAdapter{

	private List<UserInfo> items;
	private Context context;
	
	public SimpleTextAdapter(Activity context) {
		super();
		this.context = context;
	}

	public void setItems(List<UserInfo> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return (items != null) ? items.size() : 0;
	}

	@Override
	public UserInfo getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserInfo userInfo = getItem(position);
		TextHolder textHolder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(
					R.layout.simple_text_list_item, null);
			textHolder = new TextHolder();
			textHolder.textView = (TextView) convertView.findViewById(R.id.searchSimpleTV);
			convertView.setTag(textHolder);
		}else{
			textHolder = (TextHolder) convertView.getTag();
		}
		// Name precedence is remark, then getAvatar(), then getAlias(). When all three are empty
		// the text is cleared.
		if(StringUtils.isNotEmpty(userInfo.getRemark())){
			textHolder.textView.setText(userInfo.getRemark());
		}else{
			if(StringUtils.isNotEmpty(userInfo.getAvatar())){
				textHolder.textView.setText(userInfo.getAvatar());
			}else if(StringUtils.isNotEmpty(userInfo.getAlias())){
				textHolder.textView.setText(userInfo.getAlias());
			}else{
				textHolder.textView.setText("");
			}
		}
		return convertView;
	}
	
	class TextHolder{
		TextView textView;
	}

}

/*
 * GridView meant to sit inside a scrolling parent: onMeasure swaps the incoming height spec for a
 * very large AT_MOST limit, so the grid measures every row and takes its full content height
 * instead of scrolling by itself.
 */
package com.dramelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

/*******************************************************************************************************
 *│ Description ： 
 *│ 嵌套在ScrollView中使用的GridView，测量时以AT_MOST模式展开全部内容的高度
 ********************************************************************************************************/
public class MyGridView extends GridView {
	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The width spec passes through unchanged; only the height is replaced. Integer.MAX_VALUE >> 2
	 * is 536870911, which fits the 30-bit size field of a MeasureSpec, whose top two bits hold the
	 * mode.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// 使用MeasureSpec所能表示的最大尺寸，配合AT_MOST模式
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// 为gridView设置测量模式
		super.onMeasure(widthMeasureSpec, expandSpec);

	}
	
	@Override
	public ListAdapter getAdapter() {
		if(super.getAdapter()!=null) {
			return super.getAdapter();
		}
		return null ;
	}
}

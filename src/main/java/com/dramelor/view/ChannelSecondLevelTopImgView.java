/*
 * Shows a two-page pager of three-column grids, with two indicator dots that track the current
 * page. buildLayout inflates the container, creates both grids and hands them to the pager once.
 * setItems later splits a product list across the two grids and gives each grid its own adapter.
 * The page listener swaps the dot images on every page selection.
 */
package com.dramelor.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dramelor.R;
import com.dramelor.section.channel.adapter.SecondLevelTopAdapter;
import com.dramelor.section.channel.adapter.SimplePagerAdapter;
import com.dramelor.section.channel.model.ChannelProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级界面顶部三张图片显示
 */
public class ChannelSecondLevelTopImgView extends RelativeLayout {

	public ChannelSecondLevelTopImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// context must be set before init, because buildLayout inflates from it and builds the
		// grids with it.
		this.context = context;
		init();
	}

	public ChannelSecondLevelTopImgView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private Context context;
	private GridView firstGrid; // 第一页Grid
	private GridView secondGrid; // 第二页Grid
	private SecondLevelTopAdapter firstAdapter; // 第一页Grid的Adapter
	private SecondLevelTopAdapter secondAdapter; // 第二页Grid的Adapter
	private SimplePagerAdapter pagerAdapter;
	private ViewPager viewPager;
	/**
	 * Always holds two entries, firstGrid then secondGrid, and the pager adapter reads this same
	 * list.
	 */
	private List<View> pages; // Grid列表
	private ImageView indicatorLeft; // 标识左边的点
	private ImageView indicatorRight; // 标识右边的点

	private View root; // 层次布局

	private void init() {
		buildLayout();
	}

	/**
	 * Calling this again creates fresh grids and a fresh pager adapter and replaces the child, so
	 * any items set earlier have to be set again.
	 */
	public void buildLayout() {
		pages = new ArrayList<View>();
		root = LayoutInflater.from(context).inflate(
				R.layout.channel_second_level_top_layout, null);
		RelativeLayout.LayoutParams headLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		root.setLayoutParams(headLayoutParams);
		// This padding is in raw pixels, not dp.
		root.setPadding(10, 10, 10, 10);
		viewPager = (ViewPager) root.findViewById(R.id.vPager);
		indicatorLeft = (ImageView) root.findViewById(R.id.iv_01);
		indicatorRight = (ImageView) root.findViewById(R.id.iv_02);
		firstGrid = new GridView(context);
		firstGrid.setNumColumns(3);
		firstGrid.setVerticalScrollBarEnabled(false);
		firstGrid.setSelector(getResources().getDrawable(
				R.drawable.gridview_item_selector));

		secondGrid = new GridView(context);
		secondGrid.setNumColumns(3);
		secondGrid.setVerticalScrollBarEnabled(false);
		secondGrid.setSelector(getResources().getDrawable(
				R.drawable.gridview_item_selector));

		pages.add(firstGrid);
		pages.add(secondGrid);
		pagerAdapter = new SimplePagerAdapter(pages);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.addOnPageChangeListener(new IndicatorPageListener());
		removeAllViews();
		addView(root);
	}

	/**
	 * Items at index 0 to 2 go on the first page and the rest on the second. With five items the
	 * first grid gets three and the second gets two; with three or fewer the second grid is empty.
	 * Both grids share the listener, so its position argument counts within the grid that was
	 * clicked, not within the whole list.
	 */
	public void setItems(List<ChannelProduct> items,
			AdapterView.OnItemClickListener listener, boolean isDistance) {
		List<ChannelProduct> firstPageitems = new ArrayList<ChannelProduct>();
		List<ChannelProduct> secondPageitems = new ArrayList<ChannelProduct>();
		for (int i = 0; i < items.size(); i++) {
			if (i > 2) {
				secondPageitems.add(items.get(i));
			} else {
				firstPageitems.add(items.get(i));
			}
		}

		firstGrid.setOnItemClickListener(listener);
		secondGrid.setOnItemClickListener(listener);
		firstAdapter = new SecondLevelTopAdapter(firstPageitems, context,isDistance);
		secondAdapter = new SecondLevelTopAdapter(secondPageitems, context,isDistance);
		firstGrid.setAdapter(firstAdapter);
		secondGrid.setAdapter(secondAdapter);
		// The page list itself is unchanged, so this only asks the pager to refresh its pages.
		pagerAdapter.notifyDataSetChanged();
	}

	public ViewPager getVpager() {
		return viewPager;
	}

	public class IndicatorPageListener implements ViewPager.OnPageChangeListener {

		public Drawable focusedDrawable;
		public Drawable unfocusedDrawable;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {

			// Both drawables are loaded on the first selection and kept for later ones.
			if (focusedDrawable == null)
				focusedDrawable = getResources().getDrawable(
						R.drawable.img_indicator_focused);
			if (unfocusedDrawable == null)
				unfocusedDrawable = getResources().getDrawable(
						R.drawable.img_indicator_unfocused);
			// Any page other than 0 lights the right dot, which matches the two pages.
			if (position == 0) {
				indicatorLeft.setImageDrawable(focusedDrawable);
				indicatorRight.setImageDrawable(unfocusedDrawable);
			} else {
				indicatorLeft.setImageDrawable(unfocusedDrawable);
				indicatorRight.setImageDrawable(focusedDrawable);
			}

		}
	}

}

/*
 * Pages through a fixed list of prebuilt views in a ViewPager. Each page is the view at its
 * position, added to the container when shown and removed when dropped, with the view serving as
 * its own page key.
 */
package com.dramelor.section.channel.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 共用分页滚动
 *
 */
public class SimplePagerAdapter extends PagerAdapter {
	
	private List<View> pages;
	
	public SimplePagerAdapter(List<View> pages) {
		super();
		this.pages = pages;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inserting at index 0 puts the page first among the container's children. The same view
		// is returned as the key that isViewFromObject compares by identity.
		container.addView(pages.get(position), 0);
		return pages.get(position);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// For a position inside the list, position % size is the position itself; for example,
		// position 2 with 3 pages removes view 2.
		container.removeView(pages.get(position % pages.size()));
	}
	
	
	
	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

}

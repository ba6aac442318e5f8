/*
 * Pages a list of prebuilt views in a ViewPager and titles each page from a parallel array, so
 * titles needs at least as many entries as pages. Views serve as their own page keys, added to the
 * container when shown and removed on destroy.
 */
package com.dramelor.section.channel.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class TitledPagerAdapter extends PagerAdapter
{
    private List<View> pages;
    private String[] titles;

    public TitledPagerAdapter(List<View> pages, String[] titles)
    {
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView(this.pages.get(position % this.pages.size()));
    }

    @Override
    public int getCount()
    {
        // A null or empty list gives zero pages, so no page or title is requested.
        if ((this.pages == null) || (this.pages.size() == 0))
            return 0;
        return this.pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        // The index matches the page position; a titles array shorter than pages throws here.
        return this.titles[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // Appended at the end of the container's children, and returned as the key matched by
        // identity in isViewFromObject.
        container.addView(this.pages.get(position));
        return this.pages.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }
}

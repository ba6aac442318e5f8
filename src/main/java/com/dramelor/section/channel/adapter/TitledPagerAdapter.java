package com.dramelor.section.channel.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages are a fixed list of views built in advance. titles[i] labels pages.get(i), so titles needs
 * at least as many entries as there are pages.
 */
public class TitledPagerAdapter extends PagerAdapter
{
    private List<View> pages;
    private String[] titles;

    public TitledPagerAdapter(List<View> paramList, String[] paramArrayOfString)
    {
        this.pages = paramList;
        this.titles = paramArrayOfString;
    }

    @Override
    public void destroyItem(ViewGroup paramViewGroup, int paramInt, Object paramObject)
    {
        // For any position below the page count, the modulo returns that same position.
        paramViewGroup.removeView(this.pages.get(paramInt % this.pages.size()));
    }

    @Override
    public int getCount()
    {
        if ((this.pages == null) || (this.pages.size() == 0))
            return 0;
        return this.pages.size();
    }

    @Override
    public CharSequence getPageTitle(int paramInt)
    {
        return this.titles[paramInt];
    }

    @Override
    public Object instantiateItem(ViewGroup paramViewGroup, int paramInt)
    {
        paramViewGroup.addView(this.pages.get(paramInt));
        // The page view itself serves as the key object, which isViewFromObject matches by
        // identity.
        return this.pages.get(paramInt);
    }

    @Override
    public boolean isViewFromObject(View paramView, Object paramObject)
    {
        return paramView == paramObject;
    }
}

/*
 * Hosts the member's favorites screen: a toolbar with an up button and two tabs, product favorites
 * then shop favorites. Each tab is backed by one of the collection fragments inside a pager.
 * onCreate sets the layout, then initView injects the views, and setupViews wires the toolbar,
 * fragments, adapter and tabs in that order.
 */
package com.dramelor.section.center.activity.collection;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.UIUtils;
import com.dramelor.im.adapter.TabPagerAdapter;
import com.dramelor.view.NoScrollViewPager;

import java.util.ArrayList;

public class UserCollectionActivity extends BaseAppCompatActivity {

    @ViewInject(viewId = R.id.common_toolbar)
    Toolbar toolbar;

    @ViewInject(viewId = R.id.collect_tb)
    TabLayout tabLayout;

    @ViewInject(viewId = R.id.vPager)
    NoScrollViewPager viewPager;

    /**
     * Holds the product fragment at index 0 and the shop fragment at index 1, the same order as
     * the tab titles.
     */
    private ArrayList<Fragment> fragments;

    private ProductCollectionFragment productFragment;

    private ShopCollectionFragment shopFragment;

    private TabPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.center_user_collection_activity);
        initView();
    }

    public void initView() {
        InjectUtil.injectView(this);
        setupViews();
    }

    private void setupViews() {
        toolbar.setTitle(R.string.my_collection);
        setSupportActionBar(toolbar);
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The pager is configured with setNoScroll(true), and both tabs are wired to it below.
        viewPager.setNoScroll(true);
        initFragments();
        // Title order must match the fragment order built by initFragments: product first, then
        // shop.
        String[] titles = new String[] { UIUtils.getString(R.string.product_favorite),
                UIUtils.getString(R.string.shop_favorite) };
        viewPager.setAdapter(pagerAdapter);
        // The adapter is built only once, after the fragment list exists, and is then reused.
        if (pagerAdapter == null) {
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
        }
        viewPager.setAdapter(pagerAdapter);
        tabLayout.addTab(tabLayout.newTab().setText(titles[0]), true);
        tabLayout.addTab(tabLayout.newTab().setText(titles[1]));

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Links the tab strip to the pager so selecting a tab and changing the page stay in step.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen; every other item goes to the base class.
            case android.R.id.home:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Clears the list and re-adds the cached fragment instances, so repeated calls never add
     * duplicates or replace existing fragments.
     */
    private void initFragments() {
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        fragments.clear();
        if (productFragment == null) {
            productFragment = new ProductCollectionFragment();
        }
        if (shopFragment == null) {
            shopFragment = new ShopCollectionFragment();
        }

        fragments.add(productFragment);
        fragments.add(shopFragment);
    }
}

/*
 * Shows the personal transaction detail screen as two tabs in a ViewPager: cash transactions
 * first, then virtual ones. setupTabs creates the fragments, names the tabs, picks the tab mode
 * from the current app language and links the TabLayout to the pager. The toolbar's right menu
 * item opens the filter screen that matches the selected tab.
 */
package com.dramelor.section.center.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.UIUtils;
import com.dramelor.im.adapter.TabPagerAdapter;

import java.util.ArrayList;

/**
 * 个人中心的交易明细列表
 **/
public class AccountListActivity extends BaseAppCompatActivity {

    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;
    @ViewInject(viewId = R.id.account_tb)
    private TabLayout tabLayout;

    /**
     * Order sets the tab positions: index 0 is the cash fragment and index 1 is the virtual
     * fragment, matching tabNames.
     */
    private ArrayList<Fragment> fragments;
    private CashAccountListFragment cashFragment;
    private VirtualAccountListFragment virtualFragment;
    @ViewInject(viewId = R.id.vPager)
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_detail_list);
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        //注入控件
        InjectUtil.injectView(this);
        setupTabs();
    }

    /**
     * Reuses any existing fragment instances and clears the list first, so a repeated call cannot
     * add duplicates.
     */
    private void initFragments() {
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        fragments.clear();
        if (cashFragment == null) {
            cashFragment = new CashAccountListFragment();
        }

        if (virtualFragment == null) {
            virtualFragment = new VirtualAccountListFragment();
        }
        fragments.add(cashFragment);
        fragments.add(virtualFragment);
    }

    private void setupTabs() {
        toolbar.setTitle(R.string.account_detail);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initFragments();

        // Names are in the same order as fragments, so index 0 labels the cash tab.
        String[] tabNames = new String[2];
        tabNames[0] = UIUtils.getString(R.string.cash_consume);
        tabNames[1] = UIUtils.getString(R.string.bidding_pop);

        TabPagerAdapter adapter = new TabPagerAdapter(this.getSupportFragmentManager(), fragments, tabNames);
        viewPager.setAdapter(adapter);

        //在tabLayout中添加tabs
        tabLayout.addTab(tabLayout.newTab().setText(tabNames[0]), true);
        tabLayout.addTab(tabLayout.newTab().setText(tabNames[1]));

        //设置tabMode
        if (LocaleManager.getLanguage().equals("zh_CN") || LocaleManager.getLanguage().equals("zh_TW")
                || LocaleManager.getLanguage().equals("ja_JP") || LocaleManager.getLanguage().equals("ko_KR")) {
            // Fixed mode is used only for zh_CN, zh_TW, ja_JP and ko_KR; every other language code
            // gets scrollable tabs.
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        //设置PagerAdapter
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(adapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_user_account_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.user_account_detail_toolbar_right:
                // Tab 0 opens the cash filter; any other position opens the virtual filter.
                int selectedTabPosition = tabLayout.getSelectedTabPosition();
                Intent intent = new Intent();
                if (selectedTabPosition == 0) {
                    intent.setClass(AccountListActivity.this,AccountCashFilterActivity.class);
                }else{
                    intent.setClass(AccountListActivity.this,AccountVirtualFilterActivity.class);
                }
                startActivity(intent);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}

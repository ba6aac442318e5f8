/*
 * Hosts two fragments under a TabLayout and switches between them with hide and show instead of
 * replace, so each tab keeps its state. When the activity is recreated, onCreate finds existing
 * fragments by the tags "tab0" and "tab1" before showing tab 0. This keeps showTab from adding
 * duplicates.
 */
package com.dramelor.section.channel.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.view.vo.ChannelInfo;

/**
 * 频道-部落 (club channel home): two tabs, the hot posts (ClubHotSpotFragment) and the discussion
 * boards (ChannelClubDiscoveryFragment). The channel comes in the "channel" extra.
 */
public class ChannelClubBaseActivity extends BaseAppCompatActivity implements TabLayout.OnTabSelectedListener {

    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;
    @ViewInject(viewId = R.id.channel_club_tabs)
    private TabLayout tabLayout;

    /**
     * The index equals the tab position. An entry stays null until its tab is first shown, and its
     * tag "tab"+index is what lets it be found again.
     */
    private Fragment[] fragments = new Fragment[2]; // 0 热门, 1 发现

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_club_base_activity);
        InjectUtil.injectView(this);
        ChannelInfo channel = (ChannelInfo) getIntent().getSerializableExtra("channel");
        toolbar.setTitle(channel != null ? channel.getChannelName() : "");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        tabLayout.addOnTabSelectedListener(this);
        // The framework re-attaches fragments itself after recreation; picking them up by tag
        // keeps showTab from adding a second copy.
        if (savedInstanceState != null) {
            for (int i = 0; i < fragments.length; i++) {
                fragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
            }
        }
        // Tab 0 is shown directly instead of waiting for a selection callback.
        showTab(0);
    }

    /**
     * 显示第index个页面: each fragment is added once, then shown and hidden.
     */
    private void showTab(int index) {
        FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
        // Hiding every existing fragment first leaves at most one visible after the commit.
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                trx.hide(fragment);
            }
        }
        if (fragments[index] == null) {
            // Index 0 builds the hot-posts fragment and any other index builds the discovery
            // fragment; it is added once under its tag.
            fragments[index] = index == 0 ? new ClubHotSpotFragment() : new ChannelClubDiscoveryFragment();
            trx.add(R.id.channel_club_content_fl, fragments[index], "tab" + index);
        } else {
            trx.show(fragments[index]);
        }
        trx.commit();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        showTab(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

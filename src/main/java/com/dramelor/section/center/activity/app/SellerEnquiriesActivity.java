/*
 * Hosts two fragment tabs, send first and receive second, both given the inquiryType read from the
 * starting intent, which also picks the toolbar title. A toolbar menu item toggles a search bar.
 * Its button opens the search screen matching the selected tab, passing the trimmed keyword and
 * inquiryType. Touches are intercepted at the activity, so a tap outside the focused text field
 * hides the soft keyboard.
 */
package com.dramelor.section.center.activity.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.im.adapter.TabPagerAdapter;

import java.util.ArrayList;

public class SellerEnquiriesActivity extends BaseAppCompatActivity {


    @ViewInject(viewId = R.id.common_toolbar)
    Toolbar toolbar;
    @ViewInject(viewId = R.id.search_bar)
    LinearLayout searchBar;
    /**
     * Both fields are injected from the same view id, so they refer to the same search box. The
     * menu clears it through this one, and the search button reads it through searchInput.
     */
    @ViewInject(viewId = R.id.et_search_keyword)
    EditText searchKeywordInput;
    @ViewInject(viewId = R.id.et_search_keyword)
    EditText searchInput;
    @ViewInject(viewId = R.id.bt_search)
    TextView searchButton;


    @ViewInject(viewId = R.id.collect_tb)
    TabLayout tabLayout;

    @ViewInject(viewId = R.id.vPager)
    ViewPager viewPager;

    private TabPagerAdapter pagerAdapter;

    private ArrayList<Fragment> fragments;

    /**
     * Value of the "inquiryType" extra, or -1 if absent. It selects the toolbar title and is
     * forwarded to both fragments and to the search screens.
     */
    private int inquiryType;

    /**
     * Fragment for the second (receive) tab; sendFragment fills the first tab.
     */
    private SellerEquFragment receiveFragment;
    private EnquiriesFragment sendFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.center_seller_activity);
        initViews();
    }

    public void initViews() {
        InjectUtil.injectView(this);
        initToolbarAndTabs();
    }


    private void initToolbarAndTabs() {
        // Must be read before initFragments, which copies it into the fragments' arguments.
        inquiryType = getIntent().getIntExtra("inquiryType", -1);

        // Any value other than 1 or 2 leaves the toolbar title unset.
        if (inquiryType == 1)
            toolbar.setTitle(R.string.xunpan_msg);
        if (inquiryType == 2)
            toolbar.setTitle(R.string.jiameng_msg);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initFragments();
        // Titles follow the order of the fragments list: index 0 is send and index 1 is receive.
        final String[] tabTitles = {
                getResources().getString(R.string.center_send),
                getResources().getString(R.string.center_receive)
        };

        viewPager.setAdapter(pagerAdapter);
        if (pagerAdapter == null)
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[0]), true);
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[1]));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);


        // The search target follows the selected tab: position 0 opens the send search and
        // position 1 the receive search. The bar is hidden first, without clearing its text.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchBar.setVisibility(View.GONE);
                Intent intent = new Intent();
                if (tabLayout.getSelectedTabPosition() == 0) {

                    intent.setClass(SellerEnquiriesActivity.this, SearchAfterEnqiriesSendActivity.class);
                }
                if (tabLayout.getSelectedTabPosition() == 1) {
                    intent.setClass(SellerEnquiriesActivity.this, SearchAfterEnqiriesReceiveActivity.class);
                }
                intent.putExtra("inquiryType", inquiryType);
                // The keyword is trimmed of surrounding whitespace; an empty box sends an empty
                // string.
                intent.putExtra("keyWord", searchInput.getText().toString().trim());
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_shop_detail, menu);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Defaults to true, so the home and search items count as handled; only the default branch
        // asks the superclass.
        boolean res = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.shop_toolbar_search:
                // The search item toggles the bar. Closing it also clears the typed keyword, while
                // opening leaves the box as it was.
                if (searchBar.getVisibility() == View.VISIBLE) {
                    searchKeywordInput.setText("");
                    searchBar.setVisibility(View.GONE);
                    break;
                }
                searchBar.setVisibility(View.VISIBLE);
                break;
            default:
                res = super.onOptionsItemSelected(item);
        }
        return res;

    }


    /**
     * Rebuilds the fragment list in tab order, send then receive. Clearing first keeps repeated
     * calls from adding duplicates, and existing fragment instances are reused.
     */
    private void initFragments() {
        if (fragments == null)
            fragments = new ArrayList<>();
        fragments.clear();
        if (receiveFragment == null)
            receiveFragment = new SellerEquFragment();
        if (sendFragment == null)
            sendFragment = new EnquiriesFragment();
        // One Bundle carrying inquiryType is set as the arguments of both fragments.
        Bundle bundle = new Bundle();
        bundle.putInt("inquiryType", inquiryType);
        sendFragment.setArguments(bundle);
        receiveFragment.setArguments(bundle);
        fragments.add(sendFragment);
        fragments.add(receiveFragment);
    }

    /**
     * Passing results on to super lets the support library deliver them to the fragment that
     * started the request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 点击空白区域 关闭软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean res = false;
        // On a down event, the keyboard is hidden when the focused view is an EditText and the
        // touch lies outside it. The event is then dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            res = super.dispatchTouchEvent(ev);
        } else {
            // Other actions go straight to the window and then to onTouchEvent, the same steps the
            // superclass takes apart from its down-only user-interaction hook.
            res = getWindow().superDispatchTouchEvent(ev) ||
                    onTouchEvent(ev);
        }
        return res;
    }

    /**
     * Returns true only when v is an EditText and the touch lies outside its box; null or
     * non-EditText views give false. Bounds come from getLocationInWindow plus width and height,
     * and points exactly on an edge count as outside. Example: a box at (40, 200) sized 300×60
     * spans x 40–340 and y 200–260, so a touch at (100, 230) gives false and one at (100, 300)
     * gives true.
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        boolean res = false;
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            res = !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return res;
    }
}

/*
 * Hosts two tabs over a ViewPager, with the send fragment first and the receive fragment second,
 * and a toolbar search item that shows or hides a keyword bar. The search button opens the send or
 * receive search screen, whichever matches the selected tab, and passes the trimmed keyword as
 * "keyWord". A touch that lands outside a focused EditText hides the soft keyboard before the
 * touch is dispatched as usual.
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

public class SellerQuoteActivity extends BaseAppCompatActivity{
    @ViewInject(viewId = R.id.common_toolbar)
    Toolbar toolbar;
    @ViewInject(viewId = R.id.search_bar)
    LinearLayout searchBar;
    /**
     * searchKeywordEdit and keywordEdit are injected from the same view id, so clearing one
     * empties the text that the search button reads.
     */
    @ViewInject(viewId = R.id.et_search_keyword)
    EditText searchKeywordEdit;
    @ViewInject(viewId = R.id.et_search_keyword)
    EditText keywordEdit;
    @ViewInject(viewId = R.id.bt_search)
    TextView searchButton;
    @ViewInject(viewId = R.id.collect_tb)
    TabLayout tabLayout;
    @ViewInject(viewId = R.id.vPager)
    ViewPager viewPager;

    private ArrayList<Fragment> fragments;
    private QuotedSendFragment sendFragment;
    private QuotedReceiveFragment receiveFragment;
    private TabPagerAdapter pagerAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.center_seller_activity);
        initViews();

    }

    public void initViews() {
        InjectUtil.injectView(this);
        setupViews();

    }

    private void setupViews() {
        toolbar.setTitle(R.string.baojia_msg);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initFragments();
        // The titles follow the order of the fragments list from initFragments: index 0 is send
        // and index 1 is receive.
        final String[] titles = {getResources().getString(R.string.center_send),
                getResources().getString(R.string.center_receive)
        };
        viewPager.setAdapter(pagerAdapter);
        if (pagerAdapter == null) {
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments,titles);
        }
        viewPager.setAdapter(pagerAdapter);
        tabLayout.addTab(tabLayout.newTab().setText(titles[0]),true);
        tabLayout.addTab(tabLayout.newTab().setText(titles[1]));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Tab selection is tied to the pager here, so getSelectedTabPosition tracks the visible
        // page.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                // The bar is hidden before the search screen opens, but its text stays in the box.
                searchBar.setVisibility(View.GONE);
                Intent intent = new Intent();
                // Tab 0 holds the send fragment and tab 1 the receive fragment, matching the order
                // in initFragments.
                if(tabLayout.getSelectedTabPosition() == 0){
                    intent.setClass(SellerQuoteActivity.this, SearchAfterQuoteSendActivity.class);
                }
                if(tabLayout.getSelectedTabPosition() == 1){
                    intent.setClass(SellerQuoteActivity.this, SearchAfterQuoteReceiveActivity.class);
                }
                intent.putExtra("keyWord", keywordEdit.getText().toString().trim());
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
        boolean consume = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.shop_toolbar_search:
                // Hiding the bar also clears its text, so the next search starts from an empty
                // box.
                if(searchBar.getVisibility() == View.VISIBLE) {
                    searchKeywordEdit.setText("");
                    searchBar.setVisibility(View.GONE);
                } else {
                    searchBar.setVisibility(View.VISIBLE);
                }
                break;
            default:
                consume = super.onOptionsItemSelected(item);
                break;
        }
        return consume;
    }
    /**
     * Existing fragment instances are reused across calls. The list is cleared first so that it
     * holds exactly send, then receive.
     */
    private void initFragments() {
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        fragments.clear();
        if (receiveFragment == null) {
            receiveFragment = new QuotedReceiveFragment();
        }
        if (sendFragment == null) {
            sendFragment = new QuotedSendFragment();
        }
        fragments.add(sendFragment);
        fragments.add(receiveFragment);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // hide the soft keyboard when a touch lands outside the focused EditText
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isOutsideEditText(view, event)) {
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (im != null) {
                    im.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            // Down events still go through normal dispatch after the keyboard check, so the
            // touched view receives them.
            return super.dispatchTouchEvent(event);
        }
        // Other actions follow the default path: the window's view tree handles the event first,
        // then onTouchEvent runs if nothing consumed it.
        if (this.getWindow().superDispatchTouchEvent(event))
            return true;
        return onTouchEvent(event);
    }

    /**
     * Returns false when the focused view is null or not an EditText, so the keyboard stays open.
     * The bounds come from the view's position in the window, and the comparisons are strict. For
     * a field at left 100 with width 200, x 150 is inside, while x 100 and x 300 count as outside.
     */
    public boolean isOutsideEditText(View v, MotionEvent event) {
        if (v == null || !(v instanceof EditText))
            return false;
        int[] l = {0, 0};
        v.getLocationInWindow(l);
        int left = l[0];
        int top = l[1];
        int bottom = top + v.getHeight();
        int right = left + v.getWidth();
        return !(event.getX() > left && event.getX() < right
                && event.getY() > top && event.getY() < bottom);
    }

}

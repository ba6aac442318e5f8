/*
 * A search screen: the user types a keyword, picks a search type (product, shop or seek-buy) from
 * a drop-down popup, and starts the matching list activity. Recent keywords are kept in shared
 * preferences as one "~"-joined string, newest first and at most five. They are shown in a list
 * whose footer clears them, and tapping an entry fills the field and searches at once. The list
 * object is shared with the adapter and refilled in place whenever a result comes back. Touch
 * dispatch hides the soft keyboard on touch-down when KeyBoardUtil.isShouldHideInput approves the
 * touch for the focused view.
 */
package com.dramelor.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.KeyBoardUtil;
import com.dramelor.common.util.SharePreferencesUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.search.adapter.HistoryAdapter;
import com.dramelor.search.product.ProductsListActivity;
import com.dramelor.search.seekbuy.SeekBuyListActivity;
import com.dramelor.search.shop.ShopListActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchActivity extends BaseAppCompatActivity implements
        View.OnClickListener {

    @ViewInject(viewId = R.id.search_toolbar)
    private Toolbar toolbar;
    @ViewInject(viewId = R.id.searchContentET)
    private EditText searchEditText;
    @ViewInject(viewId = R.id.searchEtDelBtn)
    private Button clearButton;
    @ViewInject(viewId = R.id.searchTypeTV)
    private TextView searchTypeTextView;
    @ViewInject(viewId = R.id.searchHistoryLV)
    private ListView historyListView;
    @ViewInject(viewId = R.id.searchHistoryTitleTV)
    private TextView historyTitleTextView;

    /**
     * Created on the first showTypePopup and reused after that.
     */
    private PopupWindow typePopupWindow;
    private HistoryAdapter historyAdapter;
    /**
     * The same instance is handed to the adapter, and refreshHistory changes it in place so
     * notifyDataSetChanged shows the new entries.
     */
    private List<String> historyList;
    private View footerView;
    /**
     * One of "Product", "Shop" or "SeekBuy"; doSearch maps it to the target activity.
     */
    private String searchType = "Product";
    /**
     * Lets onActivityResult recognize results from the screens started by doSearch.
     */
    private int requestCode = 3003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
    }

    public void initView() {
        // Must run first, because initHistoryList and the lines below use the injected fields.
        InjectUtil.injectView(this);
        initHistoryList();
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // An intent extra "type" of 2 preselects shop; a missing or other value gives product.
        if (getIntent().getIntExtra("type", 1) == 2) {
            searchTypeTextView.setText(R.string.shop);
            searchType = "Shop";
        } else {
            searchTypeTextView.setText(R.string.product);
            searchType = "Product";
        }

        clearButton.setOnClickListener(this);
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE keeps the button's space in the layout, so the field does not resize
                // as text appears.
                if (searchEditText.getText().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        searchTypeTextView.setOnClickListener(this);
        historyListView.setOnItemClickListener(new ListView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer sits at position historyList.size(), so this bounds check keeps
                // footer taps from indexing past the list.
                if(null != historyList && historyList.size() > position) {
                    String history = historyList.get(position);
                    if (StringUtils.isNotEmpty(history)) {
                        searchEditText.setText(history);
                        searchEditText.setSelection(history.length());
                        doSearch();
                    }
                }
            }
        });
    }

    private void initHistoryList() {
        // The footer is added before setAdapter, which older Android versions require.
        footerView = View.inflate(this, R.layout.search_history_footer, null);
        footerView.setOnClickListener(this);
        historyListView.addFooterView(footerView);

        historyAdapter = new HistoryAdapter(this);
        historyList = new ArrayList<String>();
        historyListView.setAdapter(historyAdapter);
        historyAdapter.setKeywords(historyList);
        refreshHistory();
    }

    private void refreshHistory() {
        String history = loadHistory();
        if (StringUtils.isNotEmpty(history)) {
            // Arrays.asList gives a fixed-size view, so its items are copied into the shared list.
            // Trailing empty strings are dropped by split, e.g. "shoes~bags~" gives ["shoes",
            // "bags"].
            List<String> newList = Arrays.asList(history.split("~"));
            if (null != newList) {
                historyList.clear();
                historyList.addAll(newList);
            }
        } else {
            historyList.clear();
        }
        // The title and the clear footer are hidden while there is no history.
        if (historyList.size() > 0) {
            historyTitleTextView.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
            historyTitleTextView.setVisibility(View.GONE);
        }
        historyAdapter.notifyDataSetChanged();
    }

    private void clearHistory() {
        // Writes an empty string, which loadHistory's default and refreshHistory treat as no
        // history.
        SharePreferencesUtil.putString(UIUtils.getContext(),
                "search_product_history", "");
    }

    private String loadHistory() {
        return SharePreferencesUtil.getString(UIUtils.getContext(),
                "search_product_history", "");
    }

    private void saveKeyword(String s) {
        // A keyword containing the separator is not stored, since it would later split into
        // several entries.
        if (s.contains("~")) {
            return;
        }
        String history = loadHistory();
        if (StringUtils.isNotEmpty(history)) {
            String[] historyArray = history.split("~");
            if (null != historyArray && historyArray.length > 0) {
                // Example: stored "a~b~c~d~e~" with s "c" gives keyIndex 2 and end 5, so the
                // result is "c~a~b~d~e~". With s "f", keyIndex is −1 and end is 4, so the result
                // is "f~a~b~c~d~" and "e" is dropped.
                int keyIndex = indexOfKeyword(s, historyArray);
                StringBuilder stringBuilder = new StringBuilder(s);
                stringBuilder.append("~");
                int end = 5;
                if (keyIndex == -1) {
                    end = 4;
                }
                // A shorter history keeps every old entry except a duplicate, e.g. "a~b~" with "b"
                // gives "b~a~".
                if (historyArray.length < 5) {
                    end = historyArray.length;
                }
                for (int i = 0; i < end; i++) {
                    if (i != keyIndex) {
                        stringBuilder.append(historyArray[i]).append("~");
                    }
                }
                SharePreferencesUtil.putString(UIUtils.getContext(),
                        "search_product_history", stringBuilder.toString());
            } else {
                SharePreferencesUtil.putString(UIUtils.getContext(),
                        "search_product_history", s + "~");
            }
        } else {
            SharePreferencesUtil.putString(UIUtils.getContext(),
                    "search_product_history", s + "~");
        }
    }

    private int indexOfKeyword(String s, String[] historyArray) {
        for (int i = 0; i < historyArray.length; i++) {
            // Exact, case-sensitive match.
            if (historyArray[i].equals(s)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rst = true;
        switch (item.getItemId()) {
            // Home closes the screen, and the toolbar's right action runs the search.
            case android.R.id.home:
                finish();
                break;
            case R.id.search_toolbar_right:
                doSearch();
                break;
            default:
                rst = super.onOptionsItemSelected(item);
                break;
        }
        return rst;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchEtDelBtn:
                searchEditText.setText("");
                break;
            case R.id.searchTypeTV:
                showTypePopup();
                break;
            case R.id.searchHistoryFooterLL:
                // Clears the stored string, then reloads so the list empties and the title and
                // footer hide.
                clearHistory();
                refreshHistory();
                break;
            // Each popup choice updates the label and searchType and closes the popup.
            case R.id.searchProductTV:
                searchTypeTextView.setText(R.string.product);
                searchType = "Product";
                if (typePopupWindow != null) {
                    typePopupWindow.dismiss();
                }
                break;
            case R.id.searchShopTV:
                searchTypeTextView.setText(R.string.shop);
                searchType = "Shop";
                if (typePopupWindow != null) {
                    typePopupWindow.dismiss();
                }
                break;
            case R.id.searchBuyTV:
                searchTypeTextView.setText(R.string.buy);
                searchType = "SeekBuy";
                if (typePopupWindow != null) {
                    typePopupWindow.dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示搜索方式，商品、店铺或求购
     */
    private void showTypePopup() {
        // Built once; its three choices send their clicks back to onClick.
        if (typePopupWindow == null) {
            View layout = View.inflate(this, R.layout.search_type_pop_window,
                    null);
            TextView product = (TextView) layout
                    .findViewById(R.id.searchProductTV);
            TextView shop = (TextView) layout
                    .findViewById(R.id.searchShopTV);
            TextView buy = (TextView) layout
                    .findViewById(R.id.searchBuyTV);
            product.setOnClickListener(this);
            shop.setOnClickListener(this);
            buy.setOnClickListener(this);

            typePopupWindow = new PopupWindow(layout,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            typePopupWindow.setOutsideTouchable(true);
            // A touch reaching the popup's root view dismisses it, and returning false leaves the
            // event unconsumed.
            layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (typePopupWindow != null && typePopupWindow.isShowing()) {
                        typePopupWindow.dismiss();
                    }
                    return false;
                }
            });
        }
        typePopupWindow.showAsDropDown(searchTypeTextView, 0, 0);
        // Focusable is set after showing, and update applies that change to the window already on
        // screen.
        typePopupWindow.setFocusable(true);
        typePopupWindow.update();
    }

    /**
     * 执行搜索
     */
    private void doSearch() {
        String keyword = searchEditText.getText().toString().trim();
        // Empty or whitespace-only input shows a toast and starts nothing.
        if (!StringUtils.isNotEmpty(keyword)) {
            ToastUtils.showMyToast(this, R.string.keyword_is_null);
            return;
        }

        Intent intent = new Intent();
        // The keyword is checked, passed on and saved trimmed.
        intent.putExtra("keyword", keyword.trim());
        intent.putExtra("SearchItem", searchType);
        intent.putExtra("from", "SearchActivity");
        if (searchType.equals("Product")) {
            intent.setClass(this, ProductsListActivity.class);
        } else if (searchType.equals("Shop")) {
            intent.setClass(this, ShopListActivity.class);
        } else if (searchType.equals("SeekBuy")) {
            intent.setClass(this, SeekBuyListActivity.class);
        }
        // The request code lets onActivityResult clear the field when the result is RESULT_OK.
        startActivityForResult(intent, requestCode);
        // The keyword is saved after launch; the visible list picks it up when onActivityResult
        // refreshes.
        saveKeyword(keyword.trim());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every result regardless of code, so a keyword saved by doSearch appears on
        // return.
        refreshHistory();
        if(requestCode == this.requestCode && resultCode == Activity.RESULT_OK){
            searchEditText.setText("");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean rst;
        // 获取当前得到焦点的View
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (KeyBoardUtil.isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            rst = super.dispatchTouchEvent(ev);
        } else {
            // Other actions go to the window's views first and fall back to onTouchEvent, the same
            // order as the default Activity dispatch.
            if (getWindow().superDispatchTouchEvent(ev)) {
                rst = true;
            } else {
                rst = onTouchEvent(ev);
            }
        }
        return rst;
    }
}

/*
 * Lets the user type a keyword or pick a past one, then opens the product list screen with it as a
 * keyword search. Past keywords are kept in shared preferences under one key as a "~"-joined
 * string, newest first and at most five. refreshHistory reloads them into the list the adapter
 * shows, and saveHistory rewrites the string after each submit. Returning from the list screen
 * reloads the history, and the footer clears it. Touching outside the focused input hides the
 * keyboard.
 */
package com.dramelor.section.channel.activity;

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
import android.widget.ListView;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InvestmentToJoinSearchActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * 工具栏
     */
    @ViewInject(viewId = R.id.in_search_toolbar)
    private Toolbar toolbar;
    /**
     * 搜索内容
     */
    @ViewInject(viewId = R.id.in_searchContentET)
    EditText searchInput;
    /**
     * 删除按钮
     */
    @ViewInject(viewId = R.id.in_searchEtDelBtn)
    Button clearButton;
    /**
     * 搜索历史记录
     */
    @ViewInject(viewId = R.id.in_searchHistoryLV)
    ListView historyList;
    /**
     * 搜索历史记录的适配器
     */
    private HistoryAdapter historyAdapter;
    /**
     * The same list object is handed to the adapter in setupHistory, so it is only ever cleared
     * and refilled, never replaced.
     */
    private List<String> historyItems;
    /**
     * 底部视图
     */
    private View footerView;
    /**
     * Sent as the SearchItem extra with every search.
     */
    private String searchItem = "League";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.investment_search_activity);
        initViews();
    }

    private void initViews() {
        InjectUtil.injectView(this);
        setupHistory();
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        clearButton.setOnClickListener(this);
        searchInput.setHint(UIUtils.getString(R.string.join_key));
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only when there is text; INVISIBLE keeps its space
                // in the layout.
                if (searchInput.getText().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes historyItems; taps on the footer are handled by its own click
                // listener in onClick.
                if (historyItems != null && historyItems.size() > 0) {
                    String keyword = historyItems.get(position);
                    if (StringUtils.isNotEmpty(keyword)) {
                        searchInput.setText(keyword);
                        searchInput.setSelection(keyword.length());
                        submitSearch();
                    }
                }
            }
        });
    }

    /**
     * 初始化历史记录
     */
    private void setupHistory() {
        // The footer is added before setAdapter, which older ListView versions require;
        // refreshHistory hides it whenever the history is empty.
        footerView = View.inflate(this, R.layout.search_history_footer, null);
        footerView.setOnClickListener(this);
        historyList.addFooterView(footerView);
        historyAdapter = new HistoryAdapter(this);
        historyItems = new ArrayList<>();
        historyList.setAdapter(historyAdapter);
        historyAdapter.setKeywords(historyItems);
        refreshHistory();
    }

    /**
     * 刷新历史记录
     */
    private void refreshHistory() {
        String historyContent = readHistory();
        if (StringUtils.isNotEmpty(historyContent)) {
            // split drops trailing empty strings, so "a~b~" yields two items. Arrays.asList is
            // fixed-size, so its items are copied into historyItems instead.
            List<String> list = Arrays.asList(historyContent.split("~"));
            if (list != null) {
                historyItems.clear();
                historyItems.addAll(list);
            }
        } else {
            historyItems.clear();
        }
        if (historyItems.size() > 0) {
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * 读取历史记录
     */
    private String readHistory() {
        return SharePreferencesUtil.getString(UIUtils.getContext(), "search_shop_inner_history", "");
    }

    /**
     * 清空历史记录
     */
    private void clearHistory() {
        SharePreferencesUtil.putString(UIUtils.getContext(), "search_shop_inner_history", "");
    }

    /**
     * 保存历史记录，最新的关键词放在最前面，以"~"分隔
     */
    private void saveHistory(String keyword) {
        // A keyword containing "~" is not saved, because it would split into several entries when
        // read back.
        if (keyword.contains("~")) {
            return;
        }
        String historyContent = readHistory();
        if (StringUtils.isNotEmpty(historyContent)) {
            String[] arr = historyContent.split("~");
            if (arr != null && arr.length > 0) {
                // Index of an existing equal entry, or -1 if there is none.
                int index = findHistoryIndex(keyword, arr);

                StringBuilder sb = new StringBuilder(keyword + "~");
                // The new keyword goes first and at most four old ones follow, or five when one of
                // them is the skipped duplicate, which keeps five entries. Example: "a~b~c~d~e~"
                // plus "x" gives "x~a~b~c~d~", and plus "c" gives "c~a~b~d~e~". With fewer than
                // five old entries, all are kept apart from the duplicate.
                int length = index == -1 ? 4 : 5;
                if (arr.length < 5) {
                    length = arr.length;
                }
                for (int i = 0; i < length; i++) {
                    if (i != index) {
                        sb.append(arr[i] + "~");
                    }
                }
                SharePreferencesUtil.putString(UIUtils.getContext(), "search_shop_inner_history", sb.toString());
            } else {
                SharePreferencesUtil.putString(UIUtils.getContext(), "search_shop_inner_history", keyword + "~");
            }
        } else {
            SharePreferencesUtil.putString(UIUtils.getContext(), "search_shop_inner_history", keyword + "~");
        }
    }

    private int findHistoryIndex(String keyword, String[] arr) {
        // Exact, case-sensitive match; the first match wins.
        int result = -1;
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].equals(keyword)) {
                result = i;
                break;
            }
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.search_toolbar_right:
                submitSearch();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * 点击搜索提交信息
     */
    private void submitSearch() {
        // Surrounding whitespace is trimmed before the empty check, so input of only blanks shows
        // the empty-keyword toast.
        String keyword = searchInput.getText().toString().trim();
        if (StringUtils.isNotEmpty(keyword)) {
            Intent intent = new Intent();
            intent.putExtra("keyword", keyword.trim());
            intent.putExtra("SearchItem", searchItem);
            intent.putExtra("from", "InvestmentToJoinSearchActivity");
            intent.setClass(this, InvestmentToJoinProductsListActivity.class);
            // Request code 3008 makes onActivityResult reload the history on return, whatever the
            // result, which picks up the keyword saved just below.
            startActivityForResult(intent, 3008);
            saveHistory(keyword.trim());
        } else {
            ToastUtils.showMyToast(this, R.string.keyword_is_null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3008) {
            refreshHistory();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.in_searchEtDelBtn:
                searchInput.setText("");
                break;
            // Clearing writes an empty string, and refreshHistory then empties the list and hides
            // the footer.
            case R.id.searchHistoryFooterLL:
                clearHistory();
                refreshHistory();
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = true;
        // On a press, the keyboard is hidden whenever KeyBoardUtil.isShouldHideInput returns true
        // for the focused view and this event, and the event is then dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (KeyBoardUtil.isShouldHideInput(v, ev)) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            result = super.dispatchTouchEvent(ev);
        } else {
            // Other actions go to the window first and fall back to onTouchEvent, as the default
            // dispatch does for them.
            result = getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
        }
        return result;
    }
}

/*
 * Search screen for clubs or posts. The user types a keyword and can switch the target type
 * through a popup under the type label. A search starts from the toolbar action or by tapping a
 * history entry, and search() then opens the club or posts result activity and records the
 * keyword. History is kept in shared preferences as one "~"-terminated string, newest first and
 * capped at NUMBER_KEYWORD entries. It is read into historyList, the list the adapter displays, on
 * create and again whenever the result activity returns.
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
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 频道-列表-搜索
 *
 */
public class ChannelClubSearchActivity extends BaseAppCompatActivity implements View.OnClickListener {
    @ViewInject(viewId = R.id.in_search_toolbar)
    private Toolbar toolbar;

    private View footerView;
    /**
     * Chooses which result activity search() opens. It starts from the "istypeClub" extra (true
     * when absent) and is changed by the two popup options.
     */
    private boolean isClubType = true;
    private HistoryAdapter historyAdapter;
    /**
     * Backs historyAdapter. refreshHistory() clears and refills this same instance rather than
     * replacing it, so the adapter only needs notifyDataSetChanged().
     */
    private List<String> historyList;
    @ViewInject(viewId = R.id.club_search_ContentET)
    EditText searchEditText;
    @ViewInject(viewId = R.id.club_search_EtDelBtn)
    Button clearButton;
    @ViewInject(viewId = R.id.club_search_TypeTV)
    TextView typeTextView;
    @ViewInject(viewId = R.id.club_search_HistoryLV)
    ListView historyListView;
    private PopupWindow typePopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_club_search_actiivty);
        isClubType = getIntent().getBooleanExtra("istypeClub", true);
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
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while there is text. INVISIBLE rather than GONE
                // keeps its space, so the layout does not shift.
                if (searchEditText.getText().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        if (isClubType) {
            typeTextView.setText(R.string.club);
        } else {
            typeTextView.setText(R.string.posts);
        }
        typeTextView.setOnClickListener(this);
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Tapping an entry copies it into the box, puts the cursor at its end and searches
                // at once, so it is also moved to the front of the stored history.
                if (null != historyList && historyList.size() > 0) {
                    String keyword = historyList.get(position);
                    if (StringUtils.isNotEmpty(keyword)) {
                        searchEditText.setText(keyword);
                        searchEditText.setSelection(keyword.length());
                        search();
                    }
                }
            }
        });

    }

    /**
     * 设置搜索历史
     */
    private void setupHistory() {
        footerView = View.inflate(this, R.layout.search_history_footer, null);
        footerView.setOnClickListener(this);
        // addFooterView is called before setAdapter, which older Android versions require for
        // footers.
        historyListView.addFooterView(footerView);
        historyAdapter = new HistoryAdapter(this);
        historyList = new ArrayList<String>();
        historyListView.setAdapter(historyAdapter);
        // The adapter gets the (still empty) list first, then refreshHistory() fills it from
        // preferences.
        historyAdapter.setKeywords(historyList);
        refreshHistory();
    }

    private void refreshHistory() {
        String history = loadHistory();
        if (StringUtils.isNotEmpty(history)) {
            // String.split drops trailing empty strings, so the terminating "~" yields no blank
            // entry: "a~b~" becomes [a, b].
            List<String> historyTemp=Arrays.asList(history.split("~"));
            if(null!=historyTemp){
                historyList.clear();
                historyList.addAll(historyTemp);
            }
        } else {
            historyList.clear();
        }

        // The footer shows only when there is at least one entry, so an empty history shows
        // neither rows nor the footer.
        if (historyList.size() > 0) {
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }
        historyAdapter.notifyDataSetChanged();

    }

    private void clearHistory() {
        // Writing "" makes loadHistory() return empty, so the next refreshHistory() empties the
        // list and hides the footer.
        SharePreferencesUtil.putString(UIUtils.getContext(), "search_club_history", "");

    }

    private String loadHistory() {
        return SharePreferencesUtil.getString(UIUtils.getContext(), "search_club_history", "");
    }

    /**
     * Upper bound on the number of keywords saveHistory() keeps.
     */
    private int NUMBER_KEYWORD = 5;


    /**
     * Puts newKeyword at the front and keeps at most NUMBER_KEYWORD entries, dropping any earlier
     * copy of the same keyword. With "a~b~c~d~e~" stored, saving "x" gives "x~a~b~c~d~" and saving
     * "c" gives "c~a~b~d~e~". A keyword containing the "~" separator is not saved.
     */
    private void saveHistory(String newKeyword) {
        if (newKeyword.contains("~")) {
            return;
        }

        String history = loadHistory();
        if (StringUtils.isNotEmpty(history)) {
            // A stored string made only of separators splits into no elements, and the else branch
            // then stores the new keyword alone.
            String[] keywords = history.split("~");
            if (null != keywords && keywords.length > 0) {
                int keywardIndex = findKeywordIndex(newKeyword, keywords);
                StringBuilder sb = new StringBuilder(newKeyword + "~");
                // A keyword already present reads up to NUMBER_KEYWORD old entries and skips its
                // own copy. A new one reads one fewer to leave room for itself. With fewer stored
                // entries than the cap, all are read: "a~b~" plus "x" gives "x~a~b~".
                int max = keywardIndex == -1 ? NUMBER_KEYWORD - 1 : NUMBER_KEYWORD;
                if (keywords.length < NUMBER_KEYWORD) {
                    max = keywords.length;
                }
                for (int i = 0; i < max; i++) {
                    if (i != keywardIndex) {
                        sb.append(keywords[i] + "~");
                    }
                }
                SharePreferencesUtil.putString(UIUtils.getContext(), "search_club_history", sb.toString());
            } else {
                SharePreferencesUtil.putString(UIUtils.getContext(), "search_club_history", newKeyword + "~");
            }

        } else {
            SharePreferencesUtil.putString(UIUtils.getContext(), "search_club_history", newKeyword + "~");

        }
    }

    /**
     * 查询当前keyword在列表中出现index索引
     */
    private int findKeywordIndex(String find, String[] keywords) {
        // Returns the first exact, case-sensitive match, or -1 when the keyword is absent.
        int index = -1;
        for (int i = 0; i < keywords.length; i++) {
            if (keywords[i].equals(find)) {
                index = i;
                break;
            }
        }
        return index;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 使用菜单定义文件加载到此Activity上。
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // 返回
            case android.R.id.home:
                finish();
                break;
            // 搜索
            case R.id.search_toolbar_right:
                // The toolbar search action runs the same search() as tapping a history entry.
                search();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.club_search_EtDelBtn:
                searchEditText.setText("");
                break;
            case R.id.club_search_TypeTV:
                showTypePopup();
                break;
            case R.id.searchClubTV:
                // Picking an option sets the type search() will use and updates the label. The
                // popup is dismissed here, not by the option views.
                isClubType = true;
                typeTextView.setText(R.string.club);
                if (null != typePopupWindow) {
                    typePopupWindow.dismiss();
                }
                break;
            case R.id.searchPostsTV:
                isClubType = false;
                typeTextView.setText(R.string.posts);
                if (null != typePopupWindow) {
                    typePopupWindow.dismiss();
                }
                break;

            case R.id.searchHistoryFooterLL:
                // Clears the stored string, then reloads so the list and footer reflect it.
                clearHistory();
                refreshHistory();
                break;
            default:
                break;
        }
    }

    /**
     * 显示分类弹框
     */
    private void showTypePopup() {
        View popView = View.inflate(ChannelClubSearchActivity.this, R.layout.club_search_type_pop_window, null);

        TextView searchClubTV = (TextView) popView.findViewById(R.id.searchClubTV);
        TextView searPostsTV = (TextView) popView.findViewById(R.id.searchPostsTV);
        searchClubTV.setOnClickListener(this);
        searPostsTV.setOnClickListener(this);

        // The PopupWindow is built only on the first call and reused afterwards.
        if (typePopupWindow == null) {
            typePopupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            typePopupWindow.setOutsideTouchable(true);
            // Any touch on the popup content closes it. Returning false leaves the event
            // unconsumed.
            popView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    if (null != typePopupWindow) {
                        if (typePopupWindow.isShowing()) {
                            typePopupWindow.dismiss();
                        }
                    }
                    return false;
                }
            });
        }
        // Shown directly under the type label with no offset. setFocusable on a showing popup only
        // takes effect after update(), hence the order of these calls.
        typePopupWindow.showAsDropDown(typeTextView, 0, 0);
        typePopupWindow.setFocusable(true);
        typePopupWindow.update();
    }

    /**
     * 搜索
     */
    private void search() {
        String keyword = searchEditText.getText().toString().trim();
        // The emptiness check uses the trimmed text, which is also what gets passed on and saved.
        if (StringUtils.isNotEmpty(keyword)) {
            Intent intent = new Intent();
            intent.putExtra("keyword", keyword.trim());
            // isClubType picks the club list or the posts list. Both receive the keyword under the
            // "keyword" extra.
            if (isClubType) {
                intent.setClass(ChannelClubSearchActivity.this, ChannelClubSearchResultClubListActivity.class);
            } else {
                intent.setClass(ChannelClubSearchActivity.this, ChannelClubSearchResultPostsListActivity.class);
            }
            // Request code 3009 is matched in onActivityResult to reload history when the result
            // screen closes.
            startActivityForResult(intent, 3009);

            // 指定切换动画
            overridePendingTransition(R.anim.fragment_push_right_in, R.anim.fragment_push_left_out);
            // Saved after the result activity is started. This screen's list shows the keyword
            // only once onActivityResult calls refreshHistory().
            saveHistory(keyword.trim());
        } else {
            ToastUtils.showMyToast(this, R.string.keyword_is_null);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result screens started by search() use code 3009.
        if (requestCode == 3009) {
            refreshHistory();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each finger-down, the soft keyboard is hidden when KeyBoardUtil.isShouldHideInput
        // judges that the focused view and touch call for it. The event is then dispatched
        // normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (KeyBoardUtil.isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Events that no view in the window consumed fall back to the activity's own onTouchEvent,
        // the same order the default dispatch uses.
        return onTouchEvent(ev);

    }

}

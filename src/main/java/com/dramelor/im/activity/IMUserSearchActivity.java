/*
 * Lets the user filter their contacts by text and pick one, returning the chosen account to the
 * caller. The contact list is read once during view setup, and every change or submit of the query
 * text filters it again into one reused result list shown in the ListView. Typing filters quietly,
 * while submitting also warns when nothing matched or the query is blank. Tapping a result
 * finishes the activity with RESULT_OK and the account in the "fromUserId" extra.
 */
package com.dramelor.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.im.adapter.SimpleTextAdapter;
import com.dramelor.im.core.IMManager;
import com.dramelor.im.protocol.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 好友搜索
 * <p>
 */
public class IMUserSearchActivity extends BaseAppCompatActivity implements AdapterView.OnItemClickListener {
    /* 标题栏 */
    @ViewInject(viewId = R.id.imSearchUserTB)
    private Toolbar toolbar;
    /* 搜索框 */
    @ViewInject(viewId = R.id.imSearchUserSV)
    private SearchView searchView;
    /* 搜索好友历史数据 */
    @ViewInject(viewId = R.id.imSearchUserHistoryLV)
    ListView historyListView;
    /**
     * Contact list from IMManager, read once in setupViews; every search scans it.
     */
    private List<UserInfo> allUsers;
    /**
     * Created on the first search, then cleared and refilled in place, so the adapter, which is
     * handed this list only once, keeps showing the same list object.
     */
    private List<UserInfo> searchResults;
    private SimpleTextAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_search_user_activity);
        this.setupViews();
    }

    private void setupViews() {
        // Here the injection runs inside setupViews, which still puts it before the first use of
        // toolbar, searchView and historyListView.
        InjectUtil.injectView(this);
        this.toolbar.setTitle("");
        setSupportActionBar(this.toolbar);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        /* 全部好友 */
        this.allUsers = IMManager.getInstance().getContacts();
        this.historyListView.setOnItemClickListener(this);

        // 搜索框事件
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // 提交搜索查询
                if (StringUtils.isNotEmpty(query.trim())) {
                    // The query is trimmed before the empty check and the search, so "  " counts
                    // as blank and " ann " searches for "ann".
                    IMUserSearchActivity.this.searchUsers(query.trim(), true);
                } else {
                    if (IMUserSearchActivity.this.searchResults != null) {
                        IMUserSearchActivity.this.searchResults.clear();
                    }
                    if (IMUserSearchActivity.this.adapter != null) {
                        IMUserSearchActivity.this.adapter.notifyDataSetChanged();
                    }
                    ToastUtils.showMyToast(IMUserSearchActivity.this, R.string.no_insert_keyword);
                }
                // Returning false lets the SearchView carry out its default submit action after
                // this listener.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // 输入框内容改变
                if (StringUtils.isNotEmpty(newText.trim())) {
                    // Passes false so that typing never raises the no-match toast; only a submit
                    // does.
                    IMUserSearchActivity.this.searchUsers(newText.trim(), false);
                } else {
                    if (IMUserSearchActivity.this.searchResults != null) {
                        IMUserSearchActivity.this.searchResults.clear();
                    }
                    if (IMUserSearchActivity.this.adapter != null) {
                        IMUserSearchActivity.this.adapter.notifyDataSetChanged();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Toolbar点击事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            // Toolbar被点击
            case android.R.id.home:
                this.finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * 搜索
     *
     * @param showToast 是否显示toast
     */
    private void searchUsers(String text, boolean showToast) {
        // Each search starts from an empty result list, creating it on first use.
        if (this.searchResults != null) {
            this.searchResults.clear();
        } else {
            this.searchResults = new ArrayList<UserInfo>();
        }

        if (this.allUsers != null && this.allUsers.size() > 0) {
            // Matching uses case-sensitive String.contains on remark, then avatar, then alias, and
            // the else-if chain adds a user at most once even if several fields match. For
            // example, "li" matches alias "alice" but not remark "Lily".
            for (UserInfo user : this.allUsers) {
                if (user.getRemark().contains(text)) {
                    this.searchResults.add(user);
                } else if (user.getAvatar().contains(text)) {
                    this.searchResults.add(user);
                } else if (user.getAlias().contains(text)) {
                    this.searchResults.add(user);
                }
            }

            if (showToast && this.searchResults.size() == 0) {
                ToastUtils.showMyToast(this, R.string.no_data);
            }
        } else {
            // With no contacts at all, this toast shows whatever showToast says, so it also
            // appears while typing.
            ToastUtils.showMyToast(this, R.string.no_data);
        }

        // The adapter and its binding to the list view are made on the first search only; later
        // searches just notify it that searchResults changed.
        if (this.adapter == null) {
            this.adapter = new SimpleTextAdapter(this);
            this.adapter.setItems(this.searchResults);
            this.historyListView.setAdapter(adapter);
        } else {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores a click position beyond the current results, for example after the results were
        // cleared.
        if (this.searchResults != null && this.searchResults.size() > position) {
            selectUser(this.searchResults.get(position));
        }
    }

    /**
     * 选择用户
     */
    public void selectUser(UserInfo user) {
        // A user whose getHobby() is "-1" cannot be chosen; the tap is ignored and the screen
        // stays open.
        if (user != null && !user.getHobby().equals("-1")) {
            String userId = user.getAccount();
            Intent intent = new Intent();
            intent.putExtra("fromUserId", userId);
            this.setResult(RESULT_OK, intent);
            this.finish();
        }
    }
}

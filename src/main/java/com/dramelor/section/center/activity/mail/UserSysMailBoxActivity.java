/*
 * Shows the user's system notices as a paged list and lets the user delete a checked subset or
 * mark them all read. loadMails fetches page pageNum and appends the items to mailList;
 * refreshAdapter creates the adapter over mailList on the first successful load and later only
 * notifies it. Scrolling to the bottom advances pageNum, and a failed or empty page rolls it back.
 * Deleting and read-all post to the server, then reset pageNum to 1 and reload with the list
 * cleared. A check mode, turned on from the list's header button, shows the bottom bar with
 * select-all, delete and cancel.
 */
package com.dramelor.section.center.activity.mail;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.net.NetPostRequest;
import com.dramelor.common.util.DialogUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.crypto.ParamEncryptor;
import com.dramelor.section.center.adapter.SysmailAdapter;
import com.dramelor.section.center.model.SysMailItem;
import com.dramelor.section.center.parser.ResponseParser;
import com.dramelor.view.PullHeadListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

//系统信箱
public class UserSysMailBoxActivity extends BaseAppCompatActivity implements View.OnClickListener {
    @ViewInject(viewId = R.id.usercenter_sysmail_lv)
    PullHeadListView listView;
    @ViewInject(viewId = R.id.sysmail_ll_bottom)
    RelativeLayout bottomLayout;
    @ViewInject(viewId = R.id.sysmail_rl)
    RelativeLayout contentLayout;
    @ViewInject(viewId = R.id.sysmail_del_select_all)
    CheckBox selectAllCheckBox;
    /**
     * 删除
     */
    @ViewInject(viewId = R.id.detel)
    ImageView deleteButton;
    /**
     * 取消
     **/
    @ViewInject(viewId = R.id.cancle_iv)
    ImageView cancelButton;

    /**
     * 没有数据时显示页面
     */
    @ViewInject(viewId = R.id.noDataRootRL)
    RelativeLayout emptyLayout;

    private SysmailAdapter adapter;
    /**
     * Grows page by page and is cleared only when loadMails runs with deleted true; its items'
     * checked flags decide which ids a delete sends.
     */
    private List<SysMailItem> mailList = new ArrayList<SysMailItem>();
    private ProgressDialog progressDialog;
    /**
     * Reused between delete taps and rebuilt from the checked items in mailList each time.
     */
    private ArrayList<SysMailItem> selectedList;
    /**
     * 1-based page index; the scroll listener increments it before loading, and onFailure
     * decrements it again when that load fails or returns nothing, never going below 1.
     */
    private int pageNum = 1;
    private int pageSize = 10;
    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;

    /**
     * Read once when the activity is constructed and then sent with every request and handed to
     * the adapter.
     */
    private String dataSourceId = LocaleManager.getLanguage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usercenter_sysmail_activity);
        // Injection must come before initView, which uses the injected views at once.
        InjectUtil.injectView(this);
        initView();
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

    public void initView() {
        toolbar.setTitle(R.string.mail_system_messgae);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // 进入时加载第一页
        loadMails(false);

        listView.setOnButtonClickListener(new PullHeadListView.OnButtonClickListener() {

            @Override
            public void onMultiSelectClick() {
                // 多选操作
                if (adapter != null) {
                    adapter.setCheckMode(true);
                    adapter.notifyDataSetChanged();
                }
                // Unchecking select-all fires its listener when it was checked, so every item's
                // check is cleared as check mode starts.
                bottomLayout.setVisibility(View.VISIBLE);
                selectAllCheckBox.setChecked(false);
            }

            @Override
            public void onReadAllClick() {
                // 一键已读操作
                clearAllMails();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Fires only when scrolling stops with the last row visible. For example,
                        // at page 2 with an empty reply, pageNum returns to 1, so the next stop at
                        // the bottom asks for page 2 again.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            pageNum += 1;
                            loadMails(false);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                View firstVisibleItemView = view.getChildAt(firstVisibleItem);
                if (firstVisibleItem == 0 && firstVisibleItemView != null
                        && firstVisibleItemView.getTop() == 0) {
                }
            }
        });

        selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // 设置选择或者不选择
                if (mailList != null && mailList.size() > 0 && adapter != null) {
                    // Applies to every loaded item, including rows not on screen; ignored while
                    // the list is empty or no adapter exists yet.
                    for (SysMailItem item : mailList) {
                        item.setChecked(isChecked);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void loadMails(final boolean deleted) {

        progressDialog = DialogUtils.showProgressDialog(this, true, true);

        // Besides the page fields, the query carries the user's id, group id and registration time
        // and the language.
        String reqParams = NetJson.getInstance().start()
                .add("pn", pageNum)
                .add("ps", pageSize)
                .add("userId", LocaleManager.user.getUserId())
                .add("groupId", LocaleManager.user.getGroupId())
                .add("registerTime", LocaleManager.user.getRegisterTime())
                .add("dataSourceId", dataSourceId).end();

        NetGetRequest request = new NetGetRequest(ServerUrls.sendSystemQueryPageUrl, reqParams);
        Net.get(request, new NetCallback() {
            @Override
            public void onResult(String result) {
                try {
                    List<SysMailItem> sysMailResultList = ResponseParser.parseNotices(result);
                    // A reload after delete or read-all clears the list only once the reply
                    // arrives, so the old rows stay visible while waiting.
                    if (deleted) {//重新加载，先清空

                        mailList.clear();
                    }
                    // An empty page is handled like a failure: pageNum is rolled back and the
                    // no-data or last-page toast may show.
                    if (sysMailResultList != null && sysMailResultList.size() > 0) {
                        mailList.addAll(sysMailResultList);
                        refreshAdapter();
                        DialogUtils.dismissProgressDialog(progressDialog);
                    } else {
                        onFailure(new HttpException(), "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(new HttpException(), "解析失败");
                }
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                // Undoes the scroll listener's increment; page 1 stays at 1.
                if (pageNum > 1) {
                    pageNum -= 1;
                }
                // With nothing loaded, the whole list area is replaced by the empty view. With 10
                // or more items (the same 10 as pageSize) the end-of-list toast shows, and with 1
                // to 9 items no toast appears.
                if (mailList.size() == 0) {
                    bottomLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    ToastUtils.showMyToast(UserSysMailBoxActivity.this, R.string.no_data);
                } else if (mailList.size() >= 10) {
                    ToastUtils.showMyToast(UserSysMailBoxActivity.this, R.string.msg_last);
                }

                DialogUtils.dismissProgressDialog(progressDialog);


            }
        });
    }

    /***
     * 刷新Adapter
     */
    private void refreshAdapter() {
        // Shows the list and hides the empty view on every successful load, undoing what onFailure
        // shows when mailList is empty.
        contentLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        if (adapter == null) {
            adapter = new SysmailAdapter(this, mailList);
            adapter.setDataSourceId(dataSourceId);
            listView.setAdapter(adapter);
        } else {
            adapter.setDataSourceId(dataSourceId);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancle_iv:
                // 点击取消后相关操作
                bottomLayout.setVisibility(View.GONE);
                // Unchecking select-all fires its listener, which clears each item's check before
                // check mode is turned off.
                selectAllCheckBox.setChecked(false);
                if (adapter != null) {
                    adapter.setCheckMode(false);
                    adapter.setDataSourceId(dataSourceId);
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.detel:
                // 点击删除按钮后相关操作
                if (adapter != null && mailList != null && mailList.size() > 0) {
                    if (selectedList == null) {
                        selectedList = new ArrayList<SysMailItem>();
                    } else {
                        selectedList.clear();
                    }
                    // Collects checked items in list order; nothing is sent when none are checked.
                    for (SysMailItem mail : mailList) {
                        if (mail.isChecked()) {
                            selectedList.add(mail);
                        }
                    }
                    if (selectedList.size() > 0) {
                        //执行删除
                        StringBuffer buffer = new StringBuffer();
                        // Builds a bracketed id list. A single id 7 takes this branch and gives
                        // "[7]", since in the loop one item would be both first and last. Ids 3, 5
                        // and 9 give "[3" + ",5" + ",9]" = "[3,5,9]".
                        if (selectedList.size() == 1) {
                            buffer.append("[" + selectedList.get(0).getId() + "]");
                        } else if (selectedList.size() > 1) {
                            for (int i = 0; i < selectedList.size(); i++) {
                                if (i == 0) {
                                    buffer.append("[" + selectedList.get(i).getId());
                                } else if (i == selectedList.size() - 1) {
                                    buffer.append("," + selectedList.get(i).getId() + "]");
                                } else {
                                    buffer.append("," + selectedList.get(i).getId());
                                }
                            }
                        }

                        //同步服务器信息
                        deleteMails(buffer.toString());

                    }
                }
                break;
        }
    }

    private void deleteMails(String ids) {
        NetJson netJson = NetJson.getInstance().start().
                add("dataSourceId", dataSourceId).
                add("userId", LocaleManager.getUserIdNumber()).
                add("groupId", LocaleManager.user.groupId);
        // The bracketed ids are spliced in as a raw array after the fields from end(false), and
        // the object is closed by hand.
        String jsonParams = netJson.end(false) + ",\"ids\":" + ids
                + "}";
        NetGetRequest request = new NetGetRequest(ServerUrls.sendDeleteSystemUrl, jsonParams);
        progressDialog = DialogUtils.showProgressDialog(this, true, true);
        Net.get(request, new NetCallback() {
            @Override
            public void onResult(String result) {
                DialogUtils.dismissProgressDialog(progressDialog);
                try {
                    JSONObject obj = JSONObjectInstrumentation.init(result);
                    // Success needs code 0 and a positive ret; only then is page 1 reloaded with
                    // clearing. Any other reply leaves the list and check mode as they are, with
                    // no toast.
                    if (obj.getInt("code") == 0 && obj.getInt("ret") > 0) {
                        ToastUtils.showMyToast(UserSysMailBoxActivity.this, R.string.del_sucess);
                        pageNum = 1;//刷新第一页
                        loadMails(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException exception, String msg) {

                DialogUtils.dismissProgressDialog(progressDialog);
            }
        });
    }

    /**
     * 一键已读
     */
    protected void clearAllMails() {
        progressDialog = DialogUtils.showProgressDialog(this, true, false);


        RequestParams params = new RequestParams();

        String reqParams = NetJson.getInstance().start().
                add("userId", LocaleManager.user.getUserId())
                .add("groupId", LocaleManager.user.getGroupId())
                .add("dataSourceId", dataSourceId).end();
        // Same encrypted paramPo envelope as the mail-sending requests; if building it throws, the
        // dialog is dismissed here, but the post below still runs.
        try {
            String data = ParamEncryptor.encrypt(reqParams);
            JSONObject object = new JSONObject();
            JSONObject paramPo = new JSONObject();
            paramPo.put("param", data);
            object.putOpt("paramPo", paramPo);

            //通过post表单将需要加密的参数传递
            StringEntity stringEntity = new StringEntity(!(object instanceof JSONObject) ? object.toString() : JSONObjectInstrumentation.toString(object));
            stringEntity.setContentType("text/json");
            params.setBodyEntity(stringEntity);
        } catch (Exception e1) {
            e1.printStackTrace();
            DialogUtils.dismissProgressDialog(progressDialog);
        }
        NetPostRequest request = new NetPostRequest(ServerUrls.sendOneKeyReadUrl, params);
        Net.post(request, new NetCallback() {
            @Override
            public void onResult(String result) {
                DialogUtils.dismissProgressDialog(progressDialog);
                try {
                    JSONObject obj = JSONObjectInstrumentation.init(result);
                    // On success the bottom bar is hidden and page 1 is reloaded with clearing;
                    // the adapter's check mode is not reset here.
                    if (obj.getInt("code") == 0 && obj.getInt("ret") > 0) {
                        bottomLayout.setVisibility(View.GONE);
                        pageNum = 1;//刷新第一页
                        loadMails(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                DialogUtils.dismissProgressDialog(progressDialog);
            }
        }, true, true);

    }
}

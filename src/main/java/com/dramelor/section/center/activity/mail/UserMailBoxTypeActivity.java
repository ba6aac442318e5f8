/*
 * Shows one mailbox of the signed-in user as a paged list, chosen by the intent's mailBoxType
 * extra (1 sent, 2 inbox, 3 drafts, 4 trash). loadMails picks a per-box builder that sets the
 * toolbar title and stores a paged GET request in req; fetchMails then sends it, parses the reply
 * and adds the page to the shared mails list that the adapter displays. Scrolling to the last row
 * raises pageNumber and loads the next page. A filter change, a delete or a return from a child
 * screen clears mails, goes back to page 1 and reloads. Rows that are checked can be removed with
 * one batch delete request.
 */
package com.dramelor.section.center.activity.mail;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.util.DialogUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.section.center.adapter.MailListAdapter;
import com.dramelor.section.center.model.MailItem;
import com.dramelor.section.center.parser.ResponseParser;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邮箱列表页面
 * 通过intent 的key值 mailBoxType 为哪个页面进行设置
 * <p/>
 * 1 发件箱
 * 2 收件箱
 * 3 草稿箱
 * 4 垃圾箱
 */
public class UserMailBoxTypeActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * Filled by InjectUtil.injectView in initViews, so it and the other injected views are null
     * until initViews has run.
     */
    @ViewInject(viewId = R.id.lv_mail)
    ListView listView;
    /**
     * Bottom bar with the selection count and the delete and close icons; updateSelectedCount
     * shows it and clearSelection hides it.
     */
    @ViewInject(viewId = R.id.mailBoxEndRL)
    RelativeLayout mailEndBar;
    /**
     * Anchor for the Snackbar messages; each Snackbar call checks it for null first.
     */
    @ViewInject(viewId = R.id.mail_box_activity_content_LL)
    LinearLayout contentLayout;
    /**
     * Wraps the list; it is hidden and noDataLayout is shown when a load ends with no mails at
     * all.
     */
    @ViewInject(viewId = R.id.mail_box_activity_content_RL)
    RelativeLayout contentContainer;
    @ViewInject(viewId = R.id.mailBoxEndHasSeclectTV)
    TextView selectedCountText;
    @ViewInject(viewId = R.id.mailBoxEndDelIV)
    ImageView deleteIcon;
    @ViewInject(viewId = R.id.mailBoxEndCloseIV)
    ImageView closeIcon;
    @ViewInject(viewId = R.id.noDataRootRL)
    RelativeLayout noDataLayout;
    // 邮件列表的适配器
    private MailListAdapter mailAdapter;
    // 网络请求进度
    private ProgressDialog progressDialog;
    // 网络请求 1是 发件箱，2收件箱，3 草稿箱，4垃圾箱
    private NetGetRequest req;
    // 每页条数
    private int pageSize = 10;
    // 当前在哪一页
    private int pageNumber = 1;
    // 消息的状态
    private String status = "";
    // 邮箱的类型 1.发件箱   2.收件箱   3.草稿箱    4.垃圾箱
    private int mailBoxType = 0;
    /**
     * Optional "id" extra. When it is set in the inbox, the query is limited to mail sent by that
     * user and the status filter is not sent.
     */
    private String targetUserId;
    // E-mail对象的集合
    private List<MailItem> mails = new ArrayList<MailItem>();
    // 选中的条目的集合
    private List<MailItem> selectedMails;

    /**
     * Dismissed by filterByStatus before the filter is applied; it stays null until a popup is
     * built.
     */
    private PopupWindow typePopupWindow;
    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before loadMails, because the box loaders call toolbar.setTitle on
        // the injected toolbar.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usercenter_mail_box_activity);
        initViews();
        // The type is read after initViews but before the first load. An unknown value (0 when the
        // extra is missing) takes the default branch of loadMails, which calls finish().
        mailBoxType = getIntent().getIntExtra("mailBoxType", 0);
        targetUserId = getIntent().getStringExtra("id");
        // false keeps the (still empty) list as it is; page 1 is requested because pageNumber
        // starts at 1.
        loadMails(false);
        // The toolbar is attached as the action bar after the first title has been set by the box
        // loader.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the inbox gets the read/unread filter menu; the other boxes show no menu items.
        if (mailBoxType == 2) {
            getMenuInflater().inflate(R.menu.menu_receive_mail_window, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // true marks the item as handled; only unknown ids fall through to the superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.receive_mail_toolbar_right_1://全部
                // The empty string means no status filter. "0" and "1" select the states that
                // loadInbox titles with R.string.readed and R.string.unread.
                filterByStatus("");
                break;
            case R.id.receive_mail_toolbar_right_2://已读
                filterByStatus("0");
                break;
            case R.id.receive_mail_toolbar_right_3://未读
                filterByStatus("1");
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * 根据邮箱类型构造请求并加载邮件
     *
     * @param append 为 true 时先清空已有数据
     */
    private void loadMails(boolean append) {
        // Each branch only stores a new request in req and sets the toolbar title; the request
        // itself is sent by fetchMails. pn and ps come from pageNumber and pageSize at the time of
        // the call, so callers must change pageNumber first.
        switch (mailBoxType) {
            case 1:
                loadSent();
                break;
            case 2:
                loadInbox();
                break;
            case 3:
                loadDraft();
                break;
            case 4:
                loadGarbage();
                break;
            default:
                finish();
        }
        // When append is true, the current list is cleared only after the new page has arrived,
        // inside the callback of fetchMails.
        fetchMails(append);
    }

    /**
     * 加载收件箱
     */
    private void loadInbox() {
        // With a target user the screen becomes a record of mail from that sender, and the status
        // filter is ignored.
        if (StringUtils.isNotEmpty(targetUserId)) {
            toolbar.setTitle(getResources().getString(R.string.mail_record));
            String jsonGet = NetJson.getInstance()
                    .start()
                    .add("pn", pageNumber)
                    .add("ps", pageSize)
                    .add("receiveId", LocaleManager.user.userId)
                    .add("sendUserId", targetUserId)
                    .add("dataSourceId", LocaleManager.getLanguage())
                    .end();
            req = new NetGetRequest(ServerUrls.receiveQueryPageUrl, jsonGet);
        } else {
            // The title suffix follows status: "2" gives R.string.mail_box_reply, "0"
            // R.string.readed, "1" R.string.unread, "" R.string.all. Any other value leaves the
            // suffix empty.
            String title = "";
            if (status.equals("2")) {
                title = getResources().getString(R.string.mail_box_reply);
            } else if (status.equals("0")) {
                title = getResources().getString(R.string.readed);
            } else if (status.equals("1")) {
                title = getResources().getString(R.string.unread);
            } else if (status.equals("")) {
                title = getResources().getString(R.string.all);
            }
            toolbar.setTitle(getResources().getString(R.string.mail_inbox) + "·" + title);
            String jsonGet = NetJson.getInstance()
                    .start()
                    .add("pn", pageNumber)
                    .add("ps", pageSize)
                    .add("receiveId", LocaleManager.user.userId)
                    .add("status", status)
                    .add("dataSourceId", LocaleManager.getLanguage())
                    .end();
            // Both inbox branches use receiveQueryPageUrl; they differ only in sendUserId versus
            // status.
            req = new NetGetRequest(ServerUrls.receiveQueryPageUrl, jsonGet);
        }
    }

    /**
     * 加载发件箱
     */
    private void loadSent() {
        // Sent and drafts both query by sendUserId, while inbox and trash query by receiveId.
        toolbar.setTitle(getResources().getString(R.string.mail_send));
        String jsonGet = NetJson.getInstance()
                .start()
                .add("pn", pageNumber)
                .add("ps", pageSize)
                .add("sendUserId", LocaleManager.user.userId)
                .add("dataSourceId", LocaleManager.getLanguage())
                .end();
        req = new NetGetRequest(ServerUrls.sendQueryPageUrl, jsonGet);
    }

    private void loadDraft() {
        toolbar.setTitle(getResources().getString(R.string.mail_draft_box));
        String jsonGet = NetJson.getInstance()
                .start()
                .add("pn", pageNumber)
                .add("ps", pageSize)
                .add("sendUserId", LocaleManager.user.userId)
                .add("dataSourceId", LocaleManager.getLanguage())
                .end();
        // Same fields as the sent-box query, sent to the draft URL.
        req = new NetGetRequest(ServerUrls.draftQueryPageUrl, jsonGet);
    }

    /**
     * 加载垃圾箱
     */
    private void loadGarbage() {
        toolbar.setTitle(getResources().getString(R.string.mail_garbage_box));
        String jsonGet = NetJson.getInstance()
                .start()
                .add("pn", pageNumber)
                .add("ps", pageSize)
                .add("dataSourceId", LocaleManager.getLanguage())
                .add("receiveId", LocaleManager.user.userId)
                .end();
        // The trash query uses the same receiveId key as the inbox, with no status field.
        req = new NetGetRequest(ServerUrls.garbageQueryPageUrl, jsonGet);
    }

    /**
     * 初始化view
     */
    private void initViews() {
        InjectUtil.injectView(this);
        deleteIcon.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        // Paging is driven only by the scroll listener: the next page is requested when scrolling
        // stops with the last row visible.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Example: with 10 rows loaded, getCount() - 1 is 9, so the request fires
                        // once row 9 is the last one visible.
                        if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                            // pageNumber is raised before the request is built. onFailure lowers
                            // it again when the page fails or comes back empty, so the next scroll
                            // asks for the same page.
                            pageNumber++;
                            // false keeps the loaded rows, so the new page is added after them.
                            loadMails(false);
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });


    }

    /**
     * 请求数据并解析
     *
     * @param append 为 true 时先清空已有数据
     */
    public void fetchMails(final boolean append) {
        // Any checked rows are cleared and the bottom bar is hidden before each load.
        clearSelection();
        // One dialog is shown per request and closed in onResult on success or in onFailure.
        progressDialog = DialogUtils.showProgressDialog(this, true, false);
        Net.get(req, new NetCallback() {
            @Override
            public void onResult(String t) {
                try {
                    List<MailItem> mailList;
                    // The parser depends on the box: sent mail uses parseMailsUnread, drafts use
                    // parseMails with true, and inbox and trash use parseMails with false.
                    if (mailBoxType == 1) {//发件箱
                        mailList = ResponseParser.parseMailsUnread(t);
                    } else if (mailBoxType == 3) {//草稿箱
                        mailList = ResponseParser.parseMails(t, true);
                    } else {//收件箱和垃圾箱
                        mailList = ResponseParser.parseMails(t, false);
                    }
                    // The old rows are cleared only once a reply has been parsed. A reply that
                    // fails to parse keeps the old rows.
                    if (append) {
                        mails.clear();
                    }
                    // An empty or null page is handled as a failure, which ends the paging and
                    // shows the empty view if nothing is loaded.
                    if (mailList != null && mailList.size() > 0) {
                        mails.addAll(mailList);
                        showMailList();
                        DialogUtils.dismissProgressDialog(progressDialog);
                    } else {
                        onFailure(new HttpException(), "jiexiyichang");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse error takes the same path as an empty page.
                    onFailure(new HttpException(), "jiexiyichang");
                }
            }

            @Override
            public void onFailure(HttpException ex, String strMsg) {
                DialogUtils.dismissProgressDialog(progressDialog);
                // The increment from the scroll listener is undone, but never below page 1.
                // Example: page 3 comes back empty, so pageNumber goes back to 2.
                if (pageNumber > 1) {
                    pageNumber--;
                }
                // The "no data" layout appears only when nothing is loaded. With 10 or more rows,
                // the message about the last item is shown instead; with 1 to 9 rows nothing is
                // shown.
                if (mails.size() == 0) {
                    contentContainer.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                } else if (mails.size() >= 10 && contentLayout != null) {
                    // 提示已经最后一条数据
                    Snackbar.make(contentLayout, R.string.msg_last, Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 为了选中的数量进行计数操作,并展示出来
     */
    private void updateSelectedCount() {
        int selected = 0;
        // The bar is shown whenever the count changes, even when the new count is 0.
        if (mailEndBar.getVisibility() == View.GONE) {
            mailEndBar.setVisibility(View.VISIBLE);
        }
        if (mails != null && mails.size() > 0) {
            for (MailItem mail : mails) {
                // A row counts as selected when isEnabled() returns true.
                selected = mail.isEnabled() ? selected + 1 : selected;
            }
        }
        // Only the ZH_CN and ZH_TW language codes get the closing part of the string after the
        // number; other languages show the first part followed by the count.
        if (LocaleManager.getLanguageCode().equals("ZH_CN") || LocaleManager.getLanguageCode().equals("ZH_TW")) {
            selectedCountText.setText(UIUtils.getString(R.string.mail_selected_number_first_part) + selected + UIUtils.getString(R.string.mail_selected_number_end_part));
        } else {
            selectedCountText.setText(UIUtils.getString(R.string.mail_selected_number_first_part) + selected);
        }

    }

    /**
     * 填充listview数据，点击条目进入详情或回复页
     */
    public void showMailList() {
        // The list is shown and the empty view hidden again, which undoes an earlier empty result.
        contentContainer.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);
        // The adapter is built once, around the same mails list that is later cleared and filled,
        // so later loads only need notifyDataSetChanged.
        if (mailAdapter == null) {
            mailAdapter = new MailListAdapter(this, mails, new MailListAdapter.OnMailClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Drafts (3) open in the reply editor so they can still be edited; the other
                    // boxes open the read-only detail page. getId() is passed on as the message
                    // id.
                    switch (mailBoxType) {
                        case 1:
                        case 2:
                            // position indexes mails directly, so it relies on the adapter showing
                            // mails in list order.
                            openDetail(mails.get(position).getId(), mailBoxType);
                            break;
                        case 3:
                            openReply(mails.get(position).getId(), mailBoxType);
                            break;
                        case 4:
                            openDetail(mails.get(position).getId(), mailBoxType);
                            break;
                    }
                }
            }, new MailListAdapter.OnMailCheckListener() {
                @Override
                public void onCheckChanged(boolean isFromUser) {
                    updateSelectedCount();
                }
            }, mailBoxType);
            listView.setAdapter(mailAdapter);
        } else {
            mailAdapter.notifyDataSetChanged();
        }
    }

    protected void openReply(String id, int mailBoxType) {
        Intent in = new Intent(UserMailBoxTypeActivity.this, UserMailReplyActivity.class);
        // The extra is taken from the field, not from the parameter; the callers in this class
        // pass that same value.
        in.putExtra("mailBoxType", this.mailBoxType);
        in.putExtra("messageId", id);
        // Request code 1000 marks the reply screen. onActivityResult reloads whatever the request
        // code is.
        startActivityForResult(in, 1000);
    }

    protected void openDetail(String id, int mailBoxType) {
        Intent in = new Intent(UserMailBoxTypeActivity.this, UserMailReceiveAndSendDetailActivity.class);
        in.putExtra("mailBoxType", mailBoxType);
        in.putExtra("messageId", id);
        // Request code 2000 marks the detail screen.
        startActivityForResult(in, 2000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 清空数据
        if (mails != null) {
            mails.clear();
            if (mailAdapter != null) {
                mailAdapter.notifyDataSetChanged();
            }
        }
        // 当前为第一页
        pageNumber = 1;
        // 重新请求接口刷新数据
        loadMails(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // These three ids belong to the filter popup's text views, which get this activity as
            // their click listener.
            case R.id.mailBoxTitleAllTV://所有邮件
                filterByStatus("");
                break;
            case R.id.mailBoxTitleReadTV://已读
                filterByStatus("0");
                break;
            case R.id.mailBoxTitleNeverReadTV://未读
                filterByStatus("1");
                break;
            case R.id.mailBoxEndCloseIV:
                // The close icon only clears the selection; nothing is deleted.
                clearSelection();
                break;
            case R.id.mailBoxEndDelIV:
                DialogUtils.showSimpleAlterDialog(this, UIUtils.getString(R.string.tip),
                        UIUtils.getString(R.string.mail_box_delete),
                        UIUtils.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The delete runs only after the user confirms in the dialog.
                                deleteSelected();
                            }
                        });
                break;
        }
    }

    /**
     * 清除选中的条目
     */
    private void clearSelection() {
        // Only rows with isEnabled() true are changed, and setChecked(false) is called on each of
        // them.
        if (mails != null && mails.size() > 0) {
            for (MailItem mail : mails) {
                if (mail.isEnabled()) {
                    mail.setChecked(false);
                }
            }
            if (mailAdapter != null) {
                mailAdapter.notifyDataSetChanged();
            }
        }
        if (mailEndBar.getVisibility() == View.VISIBLE) {
            mailEndBar.setVisibility(View.GONE);
        }
    }

    private void filterByStatus(String filterStatus) {
        // The popup is dismissed first, so even choosing the current filter closes it.
        if (typePopupWindow != null) {
            typePopupWindow.dismiss();
        }
        // Picking the filter that is already active does nothing, so no request is sent.
        if (status.equals(filterStatus)) {
            return;
        }
        status = filterStatus;
        if (mails != null) {
            mails.clear();
            if (mailAdapter != null) {
                mailAdapter.notifyDataSetChanged();
            }
        }
        // A new filter always starts from page 1. The list was cleared above, so true here only
        // clears it again.
        pageNumber = 1;
        loadMails(true);
    }

    private void deleteSelected() {
        if (mailAdapter != null && mails != null
                && mails.size() > 0) {
            // The list is reused between deletes and refilled from the rows that are currently
            // selected.
            if (selectedMails == null) {
                selectedMails = new ArrayList<>();
            } else {
                selectedMails.clear();
            }
            for (MailItem mail : mails) {
                if (mail.isEnabled()) {
                    selectedMails.add(mail);
                }
            }
            // With nothing selected, no request is sent and no message is shown.
            if (selectedMails.size() > 0) {
                StringBuffer sb = new StringBuffer();
                // The ids form a JSON-style array without quotes. Example: one id 7 gives "[7]";
                // ids 7, 8 and 9 give "[7", then ",8", then ",9]", which is "[7,8,9]".
                if (selectedMails.size() == 1) {
                    sb.append("[" + selectedMails.get(0).getId() + "]");
                } else if (selectedMails.size() > 1) {
                    for (int i = 0; i < selectedMails.size(); i++) {
                        if (i == 0) {
                            sb.append("[" + selectedMails.get(i).getId());
                        } else if (i == selectedMails.size() - 1) {
                            sb.append("," + selectedMails.get(i).getId() + "]");
                        } else {
                            sb.append("," + selectedMails.get(i).getId());
                        }
                    }
                }
                deleteMails(sb.toString());
            }
        }
    }

    /**
     * 删除选中的邮件
     *
     * @param json 要删除的邮件 id 的 JSON 数组
     */
    private void deleteMails(String json) {
        // end(false) gives the object text that has been built so far. The ids array and a closing
        // brace are added to it by hand in each branch below.
        NetJson nj = NetJson.getInstance();
        nj.start().add("dataSourceId",
                LocaleManager.getLanguage());
        // Sent mail and drafts send sendUserId, while inbox and trash send receiveId. All four use
        // getUserIdNumber, not user.userId as the list queries do.
        switch (mailBoxType) {
            case 1://发件箱
                nj.add("sendUserId", LocaleManager.getUserIdNumber());
                sendDeleteRequest(new NetGetRequest(ServerUrls.sendDeleteUrl, nj.end(false) + ",\"ids\":" + json + "}"));
                break;
            case 2:
                nj.add("receiveId", LocaleManager.getUserIdNumber());
                sendDeleteRequest(new NetGetRequest(ServerUrls.receiveDeleteUrl, nj.end(false) + ",\"ids\":" + json + "}"));
                break;
            case 3:
                nj.add("sendUserId", LocaleManager.getUserIdNumber());
                sendDeleteRequest(new NetGetRequest(ServerUrls.draftDeleteUrl, nj.end(false) + ",\"ids\":" + json + "}"));
                break;
            case 4:
                nj.add("receiveId", LocaleManager.getUserIdNumber());
                sendDeleteRequest(new NetGetRequest(ServerUrls.garbageDeleteUrl, nj.end(false) + ",\"ids\":" + json + "}"));
                break;
        }

    }

    /**
     * A reply counts as a success only when its JSON has code 0. Any other code, or a body that is
     * not valid JSON, goes to onFailure and shows the delete-failed message.
     */
    public void sendDeleteRequest(NetGetRequest getData) {
        progressDialog = DialogUtils.showProgressDialog(this, true, false);
        Net.get(getData, new NetCallback() {
            @Override
            public void onResult(String t) {
                try {
                    JSONObject jb = new JSONObject(t);
                    int code = jb.getInt("code");
                    if (code == 0) {
                        DialogUtils.dismissProgressDialog(progressDialog);
                        // 提示删除成功
                        if (contentLayout != null) {
                            Snackbar.make(contentLayout, R.string.del_sucess, Snackbar.LENGTH_SHORT).show();
                        }
                        // After a delete the list reloads from page 1. true clears the old rows
                        // when the new page arrives.
                        pageNumber = 1;
                        clearSelection();
                        // 清空并重新加载数据
                        loadMails(true);
                        // RESULT_OK tells the screen that opened this mailbox that at least one
                        // delete went through.
                        setResult(RESULT_OK);
                    } else {
                        onFailure(new HttpException(), "del fail!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(new HttpException(), "parser fail!");
                }
            }

            @Override
            public void onFailure(HttpException ex, String msg) {
                DialogUtils.dismissProgressDialog(progressDialog);
                if (contentLayout != null) {
                    Snackbar.make(contentLayout, R.string.mail_box_delete_fail, Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }


    private void showTypePopup() {

        // The filter popup view is inflated again on every call, and the three options are wired
        // to this activity's onClick.
        View view = View.inflate(UserMailBoxTypeActivity.this, R.layout.mail_box_title_type_pop_window, null);
        TextView mailBoxTitleAllTV = (TextView) view.findViewById(R.id.mailBoxTitleAllTV);
        TextView mailBoxTitleReadTV = (TextView) view.findViewById(R.id.mailBoxTitleReadTV);
        TextView mailBoxTitleNeverReadTV = (TextView) view.findViewById(R.id.mailBoxTitleNeverReadTV);
        mailBoxTitleAllTV.setOnClickListener(this);
        mailBoxTitleReadTV.setOnClickListener(this);
        mailBoxTitleNeverReadTV.setOnClickListener(this);
        // The PopupWindow is created only once, so later calls keep the content view that was
        // inflated the first time.
        if (typePopupWindow == null) {
            typePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            typePopupWindow.setOutsideTouchable(true);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch on the popup's content closes it. Returning false lets the click
                    // still reach the option that was touched.
                    if (null != typePopupWindow && typePopupWindow.isShowing()) {
                        typePopupWindow.dismiss();
                    }
                    return false;
                }
            });
        }

        // The popup drops down from the toolbar with no offset. Focus is set after it is shown,
        // and update() applies the change.
        typePopupWindow.showAsDropDown(toolbar, 0, 0);
        typePopupWindow.setFocusable(true);
        typePopupWindow.update();
    }

}

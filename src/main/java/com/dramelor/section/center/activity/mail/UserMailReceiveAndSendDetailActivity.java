/*
 * Shows one mail from the sent, received or trash box and lets the user delete it, open the reply
 * or forward screen, or send a quick reply. onCreate inflates the layout and binds the annotated
 * views, then initView reads the box type and message id from the intent and sends one GET request
 * for that box. The request's callback parses the response into mailMessage and fills the header
 * and body views. The delete action, the reply/forward action and the send button all read
 * mailMessage, so they act on whatever the load callback stored. Every request reuses the single
 * progressDialog field and dismisses it in its callback.
 */
package com.dramelor.section.center.activity.mail;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.crypto.ParamEncryptor;
import com.dramelor.section.center.model.MailMessage;
import com.dramelor.section.center.parser.ResponseParser;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only so the send button can route its clicks to onClick.
 */
public class UserMailReceiveAndSendDetailActivity extends BaseAppCompatActivity implements View.OnClickListener {

    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;

    @ViewInject(viewId = R.id.tv_title)
    private TextView titleView;// 头部标题

    @ViewInject(viewId = R.id.tv_sender)
    private TextView senderView;// 头部发件人

    @ViewInject(viewId = R.id.tv_receiver)
    private TextView receiverView;// 头部收件人

    @ViewInject(viewId = R.id.tv_time)
    private TextView timeView;// 头部时间

    /**
     * Filled with the mail's content, not its title, by each load callback.
     */
    @ViewInject(viewId = R.id.tv_title66TV)
    private TextView subjectView;// 标题

    /**
     * Its text becomes the reply body in sendReply and is checked for emptiness there.
     */
    @ViewInject(viewId = R.id.et_quickReply)
    private EditText quickReplyInput;// 快捷回复

    @ViewInject(viewId = R.id.bt_send)
    private Button sendButton;

    /**
     * Holds the quick reply input and button; hidden when viewing a sent mail.
     */
    @ViewInject(viewId = R.id.reply_ll)
    private LinearLayout replyLayout;
    /**
     * One dialog shared by every load, delete and reply request; each new request replaces it or
     * shows it again.
     */
    private ProgressDialog progressDialog;
    /**
     * Null until a load callback parses a response; delete and quick reply do nothing while it is
     * null.
     */
    private MailMessage mailMessage;
    /**
     * 1 = sent box, 2 = received box, 4 = trash, as the branches in initView, onCreateOptionsMenu
     * and deleteMail treat it.
     */
    private int mailBoxType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_receive);
        // Views must be bound before initView uses sendButton, toolbar and replyLayout, because
        // nothing else assigns those fields.
        injectViews();
    }

    private void injectViews() {
        InjectUtil.injectView(this);
        initView();
    }

    private void initView() {
        sendButton.setOnClickListener(this);
        Intent intent = getIntent();
        // Clears the toolbar's own title before installing it, so only the layout's title views
        // show text.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Defaults to 0 when the extra is missing; 0 matches none of the branches below, so no
        // request is sent and the views stay empty.
        mailBoxType = intent.getIntExtra("mailBoxType", 0);
        String messageId = intent.getStringExtra("messageId");
        // 接收邮箱详情
        if (mailBoxType == 2) {
            loadReceivedMail(messageId);
        }
        // 发件箱详情
        if (mailBoxType == 1) {
            // A sent mail cannot be quick-replied to, so the reply area is removed from the
            // layout.
            replyLayout.setVisibility(View.GONE);
            loadSentMail(messageId);
        }

        // 垃圾箱详情
        if (mailBoxType == 4) {
            loadTrashMail(messageId);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes this screen.
                finish();
                break;
            case R.id.delete_right:// 删除
                // Deletion happens only after the user presses the confirm button of this dialog.
                DialogUtils.showSimpleAlterDialog(this,
                        getResources().getString(R.string.tip),
                        getResources().getString(R.string.confirm_delete),
                        getResources().getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteMail();
                            }
                        });
                break;
            case R.id.text_right:// 回复、转发
                // Passes the box type and the loaded message; if the load has not finished yet,
                // mailMessage is still null when it is put into the intent.
                Intent detailIntent = new Intent(this, UserMailReplyActivity.class);
                detailIntent.putExtra("mailBoxType", mailBoxType);
                detailIntent.putExtra("messageVO", mailMessage);
                startActivity(detailIntent);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Runs after onCreate has set mailBoxType, so the box type is already known when the menu
        // is adjusted here.
        getMenuInflater().inflate(R.menu.menu_mail_detel_garbage, menu);
        MenuItem menuItem = menu.findItem(R.id.text_right);
        // 垃圾箱 回复隐藏
        if (mailBoxType == 4) {
            menuItem.setVisible(false);
        }
        // 发件箱 转发
        if (mailBoxType == 1) {
            // In the sent box the same menu item forwards; in the received box it replies.
            menuItem.setTitle(R.string.mail_box_send_agan);
        }
        // 接收箱 回复
        if (mailBoxType == 2) {
            menuItem.setTitle(R.string.mail_box_reply);
        }

        return true;
    }

    /**
     * 垃圾箱 点击 邮件进入邮件详情
     *
     * @param messageId [垃圾箱邮件id]
     */
    private void loadTrashMail(String messageId) {
        // Unlike the other loaders, reuses an existing dialog and only shows it again when it is
        // hidden.
        if (progressDialog == null) {
            progressDialog = DialogUtils.showProgressDialog(this);
        } else if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        // Builds the query JSON with the message id, the current user as receiver and the language
        // as data source.
        String paramJson = NetJson.getInstance().start()
                .add("messageId", messageId)
                .add("receiveId", LocaleManager.user.userId)
                .add("dataSourceId", LocaleManager.getLanguage()).end();
        Net.get(new NetGetRequest(ServerUrls.garbageByIdUrl, paramJson), new NetCallback() {

            @Override
            public void onResult(String result) {
                DialogUtils.dismissProgressDialog(progressDialog);
                try {
                    // A null parse result leaves the views unchanged; a JSONException is only
                    // printed, since the dialog was already dismissed above.
                    mailMessage = ResponseParser.parseMailDetail(result);
                    if (mailMessage != null) {
                        titleView.setText(mailMessage.title);
                        // Header format is the name, five spaces, then the address in angle
                        // brackets.
                        senderView.setText(mailMessage.sendName + "     <" + mailMessage.sendMail + ">");
                        receiverView.setText(mailMessage.receiveName + "     <" + mailMessage.receiveMail + ">");
                        timeView.setText(mailMessage.createTime);
                        subjectView.setText(mailMessage.content);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String error) {
                // Failure only hides the dialog; no message is shown to the user.
                DialogUtils.dismissProgressDialog(progressDialog);
            }

        });

    }

    /**
     * 发件箱 点击 邮件进入邮件详情
     *
     * @param id [邮件id]
     */
    private void loadSentMail(String id) {
        progressDialog = DialogUtils.showProgressDialog(this);
        // The sent-box endpoint takes the mail under "id" and the user under "sendUserId", unlike
        // the received and trash requests, which use "messageId" and "receiveId".
        String paramJson = NetJson.getInstance().start()
                .add("id", id)
                .add("sendUserId", LocaleManager.user.userId)
                .add("dataSourceId", LocaleManager.getLanguage()).end();
        Net.get(new NetGetRequest(ServerUrls.sendByIdUrl, paramJson), new NetCallback() {

            @Override
            public void onResult(String result) {
                DialogUtils.dismissProgressDialog(progressDialog);
                try {
                    mailMessage = ResponseParser.parseMailDetail(result);
                    if (mailMessage != null) {
                        titleView.setText(mailMessage.title);
                        senderView.setText(mailMessage.sendName + "     <" + mailMessage.sendMail + ">");
                        receiverView.setText(mailMessage.receiveName + "     <" + mailMessage.receiveMail + ">");
                        timeView.setText(mailMessage.createTime);
                        subjectView.setText(mailMessage.content);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String error) {
                DialogUtils.dismissProgressDialog(progressDialog);
            }

        });
    }

    /**
     * 收件箱 邮件详情
     *
     * @param messageId [邮件id]
     */
    private void loadReceivedMail(String messageId) {
        // Always creates a new dialog, replacing any previous reference.
        progressDialog = DialogUtils.showProgressDialog(this);

        String paramJson = NetJson.getInstance().start()
                .add("messageId", messageId)
                .add("receiveId", LocaleManager.user.userId)
                .add("dataSourceId", LocaleManager.getLanguage()).end();
        Net.get(new NetGetRequest(ServerUrls.receiveByIdUrl, paramJson), new NetCallback() {
            @Override
            public void onResult(String result) {
                DialogUtils.dismissProgressDialog(progressDialog);
                try {
                    mailMessage = ResponseParser.parseMailDetail(result);
                    if (mailMessage != null) {
                        titleView.setText(mailMessage.title);
                        senderView.setText(mailMessage.sendName + "     <" + mailMessage.sendMail + ">");
                        receiverView.setText(mailMessage.receiveName + "     <" + mailMessage.receiveMail + ">");
                        timeView.setText(mailMessage.createTime);
                        subjectView.setText(mailMessage.content);
                    }
                } catch (JSONException e) {
                    // A parse error is routed through onFailure so the dialog dismissal happens in
                    // one place.
                    onFailure(new HttpException(), "");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String error) {
                DialogUtils.dismissProgressDialog(progressDialog);
            }

        });
    }

    @Override
    public void onClick(View v) {
        // Only the send button has this activity as its listener.
        switch (v.getId()) {
            // 发送邮件
            case R.id.bt_send:// 快捷回复
                sendReply();
                break;
        }
    }

    /**
     * 删除邮件 [发件箱 接收箱 垃圾箱]
     */
    private void deleteMail() {
        // Without a loaded mail there is no id to delete, so the method does nothing.
        if (mailMessage != null) {
            progressDialog = DialogUtils.showProgressDialog(this);

            NetJson netJson = NetJson.getInstance();
            NetGetRequest getRequest = null;
            String customJson;
            // 发件删除
            if (mailBoxType == 1) {
                customJson = netJson.start().add("dataSourceId", LocaleManager.getLanguage())
                        .add("sendUserId", LocaleManager.user.getUserId()).end(false);
                // end(false) output is extended by hand with an ids array holding only this mail's
                // id and the closing brace, e.g. id 57 appends ,"ids":[57]}.
                customJson += ",\"ids\":[" + mailMessage.id + "]}";
                getRequest = new NetGetRequest(ServerUrls.sendDeleteUrl, customJson);
            }
            // 接收删除
            if (mailBoxType == 2) {
                // Received and trash deletes identify the user as "receiveId", while the sent-box
                // delete uses "sendUserId".
                customJson = netJson.start().add("dataSourceId", LocaleManager.getLanguage())
                        .add("receiveId", LocaleManager.user.getUserId()).end(false);
                customJson += ",\"ids\":[" + mailMessage.id + "]}";
                getRequest = new NetGetRequest(ServerUrls.receiveDeleteUrl, customJson);
            }

            // 垃圾箱删除
            if (mailBoxType == 4) {
                customJson = netJson.start().add("dataSourceId", LocaleManager.getLanguage())
                        .add("receiveId", LocaleManager.user.getUserId()).end(false);
                customJson += ",\"ids\":[" + mailMessage.id + "]}";
                getRequest = new NetGetRequest(ServerUrls.garbageDeleteUrl, customJson);
            }
            if (getRequest != null) {
                Net.get(getRequest, new NetCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            // The response's "code" field decides the outcome: 0 means deleted;
                            // any other value or an unparseable body goes to onFailure.
                            int resultCode = JSONObjectInstrumentation.init(result).getInt("code");
                            if (resultCode == 0) {
                                ToastUtils.showMyToast(UserMailReceiveAndSendDetailActivity.this, R.string.mail_box_delete_ok);
                                DialogUtils.dismissProgressDialog(progressDialog);
                                // After a successful delete the detail screen closes, since the
                                // mail no longer exists.
                                finish();
                            } else {
                                onFailure(new HttpException(), "");
                            }
                        } catch (JSONException e) {
                            onFailure(new HttpException(), "");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String error) {
                        // Every failure path shows the same delete-failed toast and hides the
                        // dialog.
                        ToastUtils.showMyToast(UserMailReceiveAndSendDetailActivity.this, R.string.mail_box_delete_fail);
                        DialogUtils.dismissProgressDialog(progressDialog);
                    }

                });
            }

        }

    }


    /**
     * 收件箱 快捷回复
     */
    private void sendReply() {

        // Whitespace-only input counts as empty and is rejected with a toast before any request.
        if (StringUtils.isEmpty(quickReplyInput.getText().toString().trim())) {
            ToastUtils.showMyToast(this, R.string.mail_box_reply_content);
            return;
        }

        if (mailMessage != null) {

            progressDialog = DialogUtils.showProgressDialog(this);
            // The trimmed text is only used for the check; the untrimmed text is what gets sent.
            RequestParams params = buildReplyParams(quickReplyInput.getText().toString());

            Net.post(new NetPostRequest(ServerUrls.sendAddReplyUrl, params), new NetCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        // Same outcome rule as deleting: code 0 is success, anything else or a
                        // parse error shows the send-error toast.
                        int resultCode = JSONObjectInstrumentation.init(result).getInt("code");
                        if (resultCode == 0) {
                            ToastUtils.showMyToast(UserMailReceiveAndSendDetailActivity.this, R.string.mail_box_send_success);
                            // On success the dialog is dismissed and the activity finishes after the toast.
                            DialogUtils.dismissProgressDialog(progressDialog);
                            finish();
                        } else {
                            onFailure(new HttpException(), "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailure(new HttpException(), "");
                    }
                }

                @Override
                public void onFailure(HttpException e, String error) {
                    // The typed reply stays in the input, so the user can press send again.
                    ToastUtils.showMyToast(UserMailReceiveAndSendDetailActivity.this, R.string.mail_box_send_error);
                    DialogUtils.dismissProgressDialog(progressDialog);
                }

            }, true, true);
        }
    }

    /**
     * Builds the POST body for a quick reply: the reply fields are encrypted into a string and
     * wrapped as {"paramPo":{"param":<encrypted>}}, sent as text/json. On any exception the stack
     * trace is printed and the params are returned without a body.
     */
    private RequestParams buildReplyParams(String content) {
        RequestParams params = new RequestParams();
        try {
            // The reply is addressed back to the original sender, with the current user as sender.
            String json = NetJson.getInstance().start()
                    .add("dataSourceId", LocaleManager.getLanguage())
                    .add("sendUserId", LocaleManager.user.userId)
                    .add("sendMail", LocaleManager.user.email)
                    .add("sendName", LocaleManager.user.name)
                    .add("receiveId", mailMessage.sendUserId)
                    .add("receiveMail", mailMessage.sendMail)
                    .add("receiveName", mailMessage.sendName)
                    .add("title", mailMessage.title.startsWith("Re:") ? mailMessage.title : "Re:" + mailMessage.title)
                    .add("content", content)
                    .add("recReplyId", mailMessage.id)
                    .end();
            // Only the encrypted string leaves the device; the plain JSON is never put in the
            // body.
            String encryptParam = ParamEncryptor.encrypt(json);

            JSONObject jsonRoot = new JSONObject();

            JSONObject paramJson = new JSONObject();
            paramJson.put("param", encryptParam);

            jsonRoot.putOpt("paramPo", paramJson);
            // The root is always a JSONObject, so the instrumented toString branch is the one
            // taken.
            StringEntity entity = new StringEntity(jsonRoot instanceof JSONObject ? JSONObjectInstrumentation.toString((JSONObject) jsonRoot) : jsonRoot.toString());
            entity.setContentType("text/json");
            params.setBodyEntity(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }
}

/*
 * Lets the signed-in user write a mail in one of three modes, chosen by the "mailBoxType" intent
 * extra. Mode 1 edits a draft passed in as a serialized MailMessage, mode 2 replies to an inbox
 * mail and shows it quoted, and mode 3 fetches a draft by the "messageId" extra before forwarding
 * it. setupContent fills the form from the extra or starts loadMail, and the resulting MailMessage
 * is kept in mailMessage, which both menu actions need. Saving or sending reads the title and
 * content fields, wraps them in an encrypted JSON body and posts it; a successful send in mode 3
 * also deletes the source draft.
 */
package com.dramelor.section.center.activity.mail;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
 * 回复邮件
 */
public class UserMailReplyActivity extends BaseAppCompatActivity {

    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;

    //邮箱分类（1、草稿邮件;2、回复收件箱邮件,3、转发草稿邮件;）
    private int mailBoxType;
    /**
     * Shared by loadMail, saveDraft, sendMail and deleteSourceMail; each request replaces it with
     * a new dialog, and the delete callback dismisses whatever dialog the send left here.
     */
    private ProgressDialog progressDialog;
    @ViewInject(viewId = R.id.tv_reply_sender)
    private TextView senderText;
    @ViewInject(viewId = R.id.tv_reply_receiver)
    private TextView receiverText;
    @ViewInject(viewId = R.id.ed_reply_title)
    private EditText titleEdit;
    @ViewInject(viewId = R.id.ed_reply_content)
    private EditText contentEdit;

    //引用内容视图
    @ViewInject(viewId = R.id.ll_quote)
    private LinearLayout quoteLayout;
    @ViewInject(viewId = R.id.text_sender_queto)
    private TextView quoteSenderText;
    @ViewInject(viewId = R.id.tv_content_queto)
    private TextView quoteContentText;
    @ViewInject(viewId = R.id.text_time_queto)
    private TextView quoteTimeText;
    @ViewInject(viewId = R.id.tv_title_quote)
    private TextView quoteTitleText;
    @ViewInject(viewId = R.id.text_receiver_queto)
    private TextView quoteReceiverText;

    /**
     * Null until setupContent reads the extra (modes 1 and 2) or loadMail parses the server reply
     * (mode 3); its id becomes recReplyId when saving a draft and is the id deleted after a
     * forward.
     */
    private MailMessage mailMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_reply);
        injectViews();
    }

    private void injectViews() {
        // Fills the @ViewInject fields; setupContent dereferences them straight away, so it must
        // run after this call and after setContentView.
        InjectUtil.injectView(this);
        setupContent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_mail_two_right, menu);
        // Both items come from a shared two-item menu and are retitled here as save-draft and
        // send.
        menu.findItem(R.id.text_right_1).setTitle(R.string.mail_save_draft);
        menu.findItem(R.id.text_right_2).setTitle(R.string.send);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.text_right_1://保存草稿
                // In mode 3 mailMessage stays null until loadMail succeeds, so a tap before then,
                // or after a failed load, is ignored.
                if (mailMessage == null) {
                    return true;
                }
                // Drafts and forwarded drafts go to the draft's own receiveId; a reply (mode 2)
                // goes back to the original sender's sendUserId.
                if (mailBoxType == 1 || mailBoxType == 3) {
                    saveDraft(mailMessage.receiveId);
                }
                if (mailBoxType == 2) {
                    saveDraft(mailMessage.sendUserId);
                }
                return true;
            case R.id.text_right_2://发送
                // Same receiver choice as saving a draft; sendMail additionally ignores a null
                // receiver id.
                if (mailMessage == null) {
                    return true;
                }
                if (mailBoxType == 1 || mailBoxType == 3) {
                    sendMail(mailMessage.receiveId);
                }
                if (mailBoxType == 2) {
                    sendMail(mailMessage.sendUserId);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void setupContent() {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing, which matches none of the branches below and
        // leaves the quote block as the layout defines it.
        mailBoxType = intent.getIntExtra("mailBoxType", 0);
        //带有引用内容的回复页面显示逻辑
        if (mailBoxType == 1) {//草稿邮件，不引用原始内容
            quoteLayout.setVisibility(View.GONE);
            // The sender shown is the current user from LocaleManager; receiver, title and content
            // come from the stored draft unchanged.
            mailMessage = (MailMessage) intent.getSerializableExtra("messageVO");
            //发件人
            senderText.setText(LocaleManager.user.name + "     <" + LocaleManager.user.email + ">");
            //收件人
            receiverText.setText(mailMessage.receiveName + "     <" + mailMessage.receiveMail + ">");
            //发送内容
            titleEdit.setText(mailMessage.title);//标题
            contentEdit.setText(mailMessage.content);//内容
        }
        if (mailBoxType == 2) {//收件箱邮件回复，需带上原邮件内容
            // The quote block is shown only for replies; modes 1 and 3 hide it.
            quoteLayout.setVisibility(View.VISIBLE);
            // The receiver line shows the original sender, matching the sendUserId that the menu
            // actions use for this mode.
            mailMessage = (MailMessage) intent.getSerializableExtra("messageVO");
            //发件人
            senderText.setText(LocaleManager.user.name + "     <" + LocaleManager.user.email + ">");
            //收件人
            receiverText.setText(mailMessage.sendName + "     <" + mailMessage.sendMail + ">");
            //发送内容
            if (mailMessage.title.startsWith("Re:")) {
                // The prefix check is case-sensitive: "Hello" becomes "Re:Hello", "Re:Hello" stays
                // as is, but "RE:Hello" becomes "Re:RE:Hello".
                titleEdit.setText(mailMessage.title);//标题
            } else {
                titleEdit.setText("Re:" + mailMessage.title);//标题
            }
            //引用内容
            quoteSenderText.setText(mailMessage.sendName + mailMessage.sendMail);
            // Quote lines join name and address with no separator, unlike the header lines, which
            // put the address in angle brackets after five spaces.
            quoteReceiverText.setText(mailMessage.receiveName + mailMessage.receiveMail);
            // createTime is shown exactly as the MailMessage holds it, with no formatting.
            quoteTimeText.setText(mailMessage.createTime);
            quoteTitleText.setText(mailMessage.title);
            quoteContentText.setText(mailMessage.content);//内容

        }

        if (mailBoxType == 3) {//通过邮件id重新请求邮件内容
            quoteLayout.setVisibility(View.GONE);
            // The form stays empty until loadMail's callback fills it.
            String id = intent.getStringExtra("messageId");
            loadMail(id);
        }
    }

    //草稿箱转发，通过邮件ID加载邮件
    private void loadMail(String mailId) {
        // The request carries the draft id plus the current user id and language; both callbacks
        // dismiss the dialog before anything else.
        progressDialog = DialogUtils.showProgressDialog(UserMailReplyActivity.this);
        String reqParams = NetJson.getInstance().start().add("id",
                mailId).add("sendUserId", LocaleManager.user.userId).add("dataSourceId", LocaleManager.getLanguage()).end();
        NetGetRequest request = new NetGetRequest(ServerUrls.draftByIdUrl, reqParams);
        Net.get(request, new NetCallback() {
            @Override
            public void onResult(String result) {
                progressDialog.dismiss();
                try {
                    // A parse error is only logged, and a null result leaves mailMessage null with
                    // the form empty; either way the menu actions stay inert. Unlike modes 1 and
                    // 2, the sender line shows the loaded mail's own sendName and sendMail rather
                    // than the current user.
                    mailMessage = ResponseParser.parseMailDetail(result);
                    if (mailMessage != null) {
                        //发件人
                        senderText.setText(mailMessage.sendName + "     <" + mailMessage.sendMail + ">");
                        //收件人
                        receiverText.setText(mailMessage.receiveName + "     <" + mailMessage.receiveMail + ">");
                        //发送内容
                        titleEdit.setText(mailMessage.title);
                        contentEdit.setText(mailMessage.content);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                progressDialog.dismiss();
            }
        });
    }

    private void saveDraft(String receiverId) {
        String title = titleEdit.getText().toString();

        // Validation stops at the first empty field, title first, and shows its toast without
        // sending anything.
        if (StringUtils.isEmpty(title)) {
            ToastUtils.showMyToast(UserMailReplyActivity.this, R.string.mail_title_notnull);
            return;
        }
        String content = contentEdit.getText().toString();
        if (StringUtils.isEmpty(content)) {
            ToastUtils.showMyToast(UserMailReplyActivity.this, R.string.mail_content_notnull);
            return;
        }
        // Unlike sendMail, the receiver id is not checked here; mailMessage.id is sent as
        // recReplyId alongside the new title and content.
        if (mailMessage != null) {
            // The dialog is shown only after validation passes, so empty fields never leave a
            // dialog on screen.
            progressDialog = DialogUtils.showProgressDialog(UserMailReplyActivity.this);
            RequestParams params = buildReplyParams(title, content, receiverId, mailMessage.id);
            NetPostRequest request = new NetPostRequest(ServerUrls.draftAddUrl, params);
            Net.post(request, new NetCallback() {
                @Override
                public void onResult(String result) {
                    DialogUtils.dismissProgressDialog(progressDialog);
                    try {
                        JSONObject obj = JSONObjectInstrumentation.init(result);
                        // Only code 0 counts as success and closes the activity; any other code or
                        // a non-JSON reply keeps the form open with a failure toast.
                        if (obj.getInt("code") == 0) {
                            ToastUtils.showMyToast(UserMailReplyActivity.this, R.string.save_draft_mail_success);
                            finish();

                        } else {
                            ToastUtils.showMyToast(UserMailReplyActivity.this, R.string.save_draft_mail_fail);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showMyToast(UserMailReplyActivity.this, R.string.save_draft_mail_fail);
                    }
                }

                @Override
                public void onFailure(HttpException exception, String msg) {
                    DialogUtils.dismissProgressDialog(progressDialog);
                    ToastUtils.showMyToast(UserMailReplyActivity.this, R.string.save_draft_mail_fail);
                }
            }, true, true);
        }
    }

    private void sendMail(String receiverId) {
        String title = titleEdit.getText().toString();

        if (StringUtils.isEmpty(title)) {
            ToastUtils.showMyToast(UserMailReplyActivity.this, R.string.mail_title_notnull);
            return;
        }
        String content = contentEdit.getText().toString();
        if (StringUtils.isEmpty(content)) {
            ToastUtils.showMyToast(UserMailReplyActivity.this, R.string.mail_content_notnull);
            return;
        }
        // If either guard fails the method returns silently after validation, with no toast and no
        // dialog.
        if (mailMessage != null && receiverId != null) {
            progressDialog = DialogUtils.showProgressDialog(UserMailReplyActivity.this);
            // Unlike a draft, the send body carries no recReplyId.
            RequestParams params = buildSendParams(title, content, receiverId);
            NetPostRequest request = new NetPostRequest(ServerUrls.sendInsertUrl, params);
            Net.post(request, new NetCallback() {
                @Override
                public void onResult(String result) {
                    DialogUtils.dismissProgressDialog(progressDialog);
                    try {
                        JSONObject obj = JSONObjectInstrumentation.init(result);
                        if (obj.getInt("code") == 0) {
                            ToastUtils.showMyToast(UserMailReplyActivity.this, R.string.mail_box_send_success);
                            // For a forwarded draft the source draft is deleted; finish() below
                            // runs at once without waiting for that request, whose own success
                            // callback also calls finish().
                            if (mailBoxType == 3) {
                                //删除转发原邮件
                                deleteSourceMail();
                            }
                            finish();
                        } else {
                            ToastUtils.showMyToast(UserMailReplyActivity.this, R.string.mail_box_send_error);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtils.showMyToast(UserMailReplyActivity.this, R.string.mail_box_send_error);
                    }
                }

                @Override
                public void onFailure(HttpException exception, String msg) {
                    ToastUtils.showMyToast(UserMailReplyActivity.this, R.string.mail_box_send_error);
                    DialogUtils.dismissProgressDialog(progressDialog);
                }
            }, true, true);
        }
    }

    /**
     * Builds the plain JSON with language, sender, receiver, title and content, passes it through
     * ParamEncryptor.encrypt and sets {"paramPo":{"param":<result>}} as a text/json body. Any
     * exception is only logged, and the returned params then have no body set.
     */
    private RequestParams buildSendParams(String title, String content, String receiverId) {
        RequestParams requestParams = new RequestParams();
        try {
            String reqData = NetJson.getInstance().start().add("dataSourceId", LocaleManager.getLanguage())
                    .add("sendUserId", LocaleManager.user.userId).add("receiveId", receiverId)
                    .add("title", title)
                    .add("content", content).end();
            String valueEncrypted = ParamEncryptor.encrypt(reqData);
            JSONObject object = new JSONObject();
            JSONObject paramPo = new JSONObject();
            paramPo.put("param", valueEncrypted);
            object.putOpt("paramPo", paramPo);
            //通过post表单将需要加密的参数传递
            StringEntity stringEntity = new StringEntity(!(object instanceof JSONObject) ? object.toString() : JSONObjectInstrumentation.toString(object));
            stringEntity.setContentType("text/json");
            requestParams.setBodyEntity(stringEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestParams;
    }


    /**
     * Same envelope and error handling as buildSendParams, with replyId added as recReplyId
     * between title and content.
     */
    private RequestParams buildReplyParams(String title, String content, String receiverId, String replyId) {
        RequestParams requestParams = new RequestParams();
        try {
            String reqData = NetJson.getInstance().start().add("dataSourceId", LocaleManager.getLanguage()).add("sendUserId", LocaleManager.user.userId)
                    .add("receiveId", receiverId)
                    .add("title", title)
                    .add("recReplyId", replyId)
                    .add("content", content).end();
            String valueEncrypted = ParamEncryptor.encrypt(reqData);
            JSONObject object = new JSONObject();
            JSONObject paramPo = new JSONObject();
            paramPo.put("param", valueEncrypted);
            object.putOpt("paramPo", paramPo);
            //通过post表单将需要加密的参数传递
            StringEntity stringEntity = new StringEntity(!(object instanceof JSONObject) ? object.toString() : JSONObjectInstrumentation.toString(object));
            stringEntity.setContentType("text/json");
            requestParams.setBodyEntity(stringEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestParams;
    }

    //删除原邮件
    private void deleteSourceMail() {
        if (mailMessage != null) {
            // The ids array holds only this mail's id: the string from end(false) is extended by
            // hand, so id 42 appends ,"ids":[42]} and closes the object.
            String params = NetJson.getInstance().start().add("dataSourceId", LocaleManager.getLanguage())
                    .add("sendUserId", LocaleManager.user.getUserId())
                    .end(false) + ",\"ids\":[" + mailMessage.id + "]}";
            NetGetRequest request = new NetGetRequest(ServerUrls.draftDeleteUrl, params);
            Net.get(request, new NetCallback() {
                @Override
                public void onResult(String result) {
                    try {
                        JSONObject obj = JSONObjectInstrumentation.init(result);
                        // Success dismisses the dialog left by sendMail and finishes; a non-zero
                        // code or an unparsable reply is routed to onFailure, which only dismisses
                        // the dialog.
                        if (obj.getInt("code") == 0) {
                            DialogUtils.dismissProgressDialog(progressDialog);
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
                public void onFailure(HttpException exception, String msg) {
                    DialogUtils.dismissProgressDialog(progressDialog);
                }
            });
        }
    }
}

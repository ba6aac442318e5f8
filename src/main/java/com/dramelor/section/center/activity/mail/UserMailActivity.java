/*
 * Mail hub that lists five mailbox entries, shows counts for four of them from the server, and
 * opens the matching box screen on tap. initViews injects views and sets listeners, then loads
 * counts when LocaleManager reports a user, or closes the screen at once when it does not.
 * loadMailCounts spins an icon in the toolbar, requests the counts, and adds the figures from the
 * array entry whose languageType equals the current language into four int fields.
 * updateCountViews writes them as red numbers and stops the spinner. Every box is opened for a
 * result, so returning from any box resets and reloads the counts.
 */
package com.dramelor.section.center.activity.mail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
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
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMailActivity extends BaseAppCompatActivity implements View.OnClickListener{

    @ViewInject(viewId = R.id.usercenter_tv_mailinbox)
    TextView inboxView;
    @ViewInject(viewId = R.id.usercenter_tv_sendmail)
    TextView sendView;
    @ViewInject(viewId = R.id.usercenter_tv_maildraftbox)
    TextView draftView;
    @ViewInject(viewId = R.id.usercenter_tv_mailgarbagebox)
    TextView garbageView;
    @ViewInject(viewId = R.id.usercenter_tv_mailsystemmessgae)
    TextView systemView;
    @ViewInject(viewId = R.id.common_progress_toolbar)
    private Toolbar toolbar;
    @ViewInject(viewId = R.id.toolbar_loading_iv)
    private ImageView loadingImage;

    /**
     * Counts are added with +=, so they must be zeroed before any reload or old values would be
     * added to new ones.
     */
    private int inboxCount;
    private int draftCount;
    private int garbageCount;
    private int systemCount;
    /**
     * Loaded on first use in showLoading and reused for later loads.
     */
    private Animation loadingAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usercenter_innermail_activity);
        initViews();
    }

    public void initViews(){
        InjectUtil.injectView(this);
        toolbar.setTitle(R.string.inner_mail);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        inboxView.setOnClickListener(this);
        sendView.setOnClickListener(this);
        draftView.setOnClickListener(this);
        garbageView.setOnClickListener(this);
        systemView.setOnClickListener(this);
        // Without a user there is nothing to count, so the screen closes right after setup.
        if (LocaleManager.hasUser()) {
            loadMailCounts();
        } else {
            finish();
        }
    }

    private void showLoading(){
        loadingImage.setVisibility(View.VISIBLE);
        if (loadingAnimation == null){
            loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        }
        loadingImage.startAnimation(loadingAnimation);
    }

    private void hideLoading() {
        // The animation is cleared before hiding so the image stops spinning while it is out of
        // view.
        loadingImage.clearAnimation();
        loadingImage.setVisibility(View.GONE);
    }

    /**
     * The query uses the user's id, group and register time together with the current language.
     */
    public String buildCountRequest() {
        return NetJson.getInstance()
                .start()
                .add("userId", LocaleManager.user.userId)
                .add("dataSourceId", LocaleManager.getLanguage())
                .add("groupId", LocaleManager.user.groupId)
                .add("registerTime", LocaleManager.user.registerTime)
                .end();
    }

    public void loadMailCounts() {
        showLoading();
        NetGetRequest netGetRequest = new NetGetRequest(ServerUrls.receiveCountsUrl, buildCountRequest());
        Net.get(netGetRequest, new NetCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject rootData = JSONObjectInstrumentation.init(result);
                    String code = rootData.getString("code");
                    if (code.equals("000000")) {
                        // An empty "ret" sets all counts to zero instead of reading the array.
                        if (!StringUtils.isEmpty(rootData.getString("ret"))) {
                            JSONArray countArray = rootData.getJSONArray("ret");
                            // Stops at the first entry whose languageType matches; with no match
                            // the counts keep their current values, which are zero after a reset.
                            // For example, an entry for the current language with receiveCount "3"
                            // gives an inbox count of 3.
                            for (int i = 0; i < countArray.length(); i++) {
                                JSONObject countData = countArray.getJSONObject(i);
                                if (StringUtils.tryGetString(countData, "languageType", "").equals(LocaleManager.getLanguage())) {

                                    inboxCount += Integer.parseInt(StringUtils.tryGetString(countData, "receiveCount", "0"));
                                    draftCount += Integer.parseInt(StringUtils.tryGetString(countData, "draftCount", "0"));
                                    garbageCount += Integer.parseInt(StringUtils.tryGetString(countData, "garbageCount", "0"));
                                    systemCount += Integer.parseInt(StringUtils.tryGetString(countData, "sysCount", "0"));
                                    break;
                                }
                            }
                            updateCountViews();
                        } else {
                            resetCounts();
                            updateCountViews();
                        }
                    } else {
                        // A code other than "000000" goes to the same path as a network error,
                        // which shows zeros.
                        onFailure(new HttpException(), "code not 1");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(new HttpException(), "parser fail");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Errors never show a message; the counts just drop to zero and the spinner stops.
                resetCounts();
                updateCountViews();
            }
        });
    }

    public void resetCounts() {
        this.inboxCount = 0;
        this.draftCount = 0;
        this.garbageCount = 0;
        this.systemCount = 0;
    }

    public void updateCountViews() {
        // Each label from resources is followed by its count in parentheses, colored red through
        // Html.fromHtml; the send entry gets no count.
        inboxView.setText(Html.fromHtml(getResources().getString(R.string.mail_inbox) + "(<font color=red>" + inboxCount + "</font>)"));
        draftView.setText(Html.fromHtml(getResources().getString(R.string.mail_draft_box) + "(<font color=red>" + draftCount + "</font>)"));
        garbageView.setText(Html.fromHtml(getResources().getString(R.string.mail_garbage_box) + "(<font color=red>" + garbageCount + "</font>)"));
        systemView.setText(Html.fromHtml(getResources().getString(R.string.mail_system_messgae) + "(<font color=red>" + systemCount + "</font>)"));
        // Called on every path that writes counts, so the spinner started in loadMailCounts always
        // stops here.
        hideLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from a box, whatever its request or result code, resets and refetches; the
        // reset is needed because the load adds to the fields.
        resetCounts();
        loadMailCounts();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                retValue = true;
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.usercenter_tv_mailinbox:
                Intent inboxIntent = new Intent(UserMailActivity.this, UserMailBoxTypeActivity.class);
                // The box screen is told which box to show by mailBoxType: 2 for inbox, 1 for
                // send, 3 for drafts and 4 for garbage.
                inboxIntent.putExtra("mailBoxType", 2);
                startActivityForResult(inboxIntent, 60001);
                break;
            case R.id.usercenter_tv_sendmail:
                Intent sendMailIntent = new Intent(
                        UserMailActivity.this, UserMailBoxTypeActivity.class);
                sendMailIntent.putExtra("mailBoxType", 1);
                startActivityForResult(sendMailIntent,
                        60002);
                break;
            case R.id.usercenter_tv_maildraftbox:
                Intent draftIntent = new Intent(
                        UserMailActivity.this,
                        UserMailBoxTypeActivity.class);
                draftIntent.putExtra("mailBoxType", 3);
                startActivityForResult(draftIntent,
                        60003);
                break;
            case R.id.usercenter_tv_mailgarbagebox:
                Intent garbageIntent = new Intent(
                        UserMailActivity.this,
                        UserMailBoxTypeActivity.class);
                garbageIntent.putExtra("mailBoxType",
                        4);
                startActivityForResult(garbageIntent, 60004);
                break;
            case R.id.usercenter_tv_mailsystemmessgae:
                // System messages open their own activity with no box type; request codes 60001 to
                // 60005 are not checked in onActivityResult.
                Intent systemIntent = new Intent(
                        UserMailActivity.this,
                        UserSysMailBoxActivity.class);
                startActivityForResult(systemIntent, 60005);
                break;
        }

    }
}

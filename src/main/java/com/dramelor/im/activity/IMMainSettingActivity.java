/*
 * Shows the instant-messaging settings screen, with two switches that read and write boolean
 * preferences and a button action that deletes the logged-in account's conversation history.
 * onCreate sets the layout, injects the annotated views and then configures them, so the fields
 * can only be used after InjectUtil.injectView has run. Each switch saves its new state as soon as
 * it changes, and there is no separate save step. Clearing history asks for confirmation first and
 * sets RESULT_OK for the caller only when the delete actually ran.
 */
package com.dramelor.im.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.util.DialogUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.SharePreferencesUtil;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.im.chatlog.ChatLogDatabase;
import com.dramelor.im.core.IMManager;
import com.dramelor.view.SwitchButton;

/**
 * <p>
 * 会话信息设置
 * <p>
 */
public class IMMainSettingActivity extends BaseAppCompatActivity {
    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;
    /* 后台在线 */
    @ViewInject(viewId = R.id.imKeepOnLineTBtn)
    private SwitchButton keepOnLineSwitch;
    /* 漫游会话记录 */
    @ViewInject(viewId = R.id.imRoamingChatHistoryTBtn)
    private SwitchButton roamingChatHistorySwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_main_setting);
        this.initHandler(this);
        // This must come after setContentView, because the @ViewInject fields are looked up in the
        // inflated layout and setupViews below uses them directly.
        InjectUtil.injectView(this);
        this.setupViews();
    }

    private void setupViews() {
        this.toolbar.setTitle(R.string.set_news);
        setSupportActionBar(this.toolbar);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // 从SharePreference中读取开关状态
        boolean keepBackGround = SharePreferencesUtil.getBoolean(this,
                "isKeepIMOnLineBackGround",
                true);
        // Both keys default to true, so on first launch, with nothing stored yet, both switches
        // show as on.
        this.keepOnLineSwitch.setChecked(keepBackGround);
        boolean startRoamingChatHistory = SharePreferencesUtil.getBoolean(this,
                "isStartRoamingChatHistory",
                true);
        this.roamingChatHistorySwitch.setChecked(startRoamingChatHistory);
        // 增加点击事件监听
        this.keepOnLineSwitch.setOnChangeListener(new SwitchButton.OnChangeListener() {
            @Override
            public void onChange(SwitchButton btn, boolean isCheck) {
                SharePreferencesUtil.putBoolean(IMMainSettingActivity.this,
                        "isKeepIMOnLineBackGround",
                        isCheck);
            }
        });
        this.roamingChatHistorySwitch.setOnChangeListener(new SwitchButton.OnChangeListener() {
            @Override
            public void onChange(SwitchButton btn, boolean isCheck) {
                SharePreferencesUtil.putBoolean(IMMainSettingActivity.this,
                        "isStartRoamingChatHistory",
                        isCheck);
            }
        });
    }

    /**
     * 清空聊天记录
     */
    public void claerHistory(View view) {
        //  清除会话记录确认框
        DialogUtils.showSimpleAlterDialog(this,
                UIUtils.getString(R.string.clean_near_contact_record),
                UIUtils.getString(R.string.delete_chat_history),
                UIUtils.getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete needs the current session's account, so it runs only while
                        // logged in; otherwise only an error toast appears and no result is set.
                        if (IMManager.getInstance().isLoggedIn()) {
                            ChatLogDatabase.getInstance()
                                    .deleteConversation(IMManager.getInstance().getSession().getAccount());
                            ToastUtils.showMyToast(IMMainSettingActivity.this, R.string.del_sucess);
                            // When this screen finishes, the screen that started it sees RESULT_OK
                            // and knows the history was cleared.
                            IMMainSettingActivity.this.setResult(RESULT_OK);
                        } else {
                            ToastUtils.showMyToast(IMMainSettingActivity.this, R.string.login_im_error);
                        }
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The toolbar's up arrow arrives as android.R.id.home and closes the screen; every other
        // item goes to the superclass, whose answer is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}

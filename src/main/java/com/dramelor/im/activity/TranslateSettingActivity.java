/*
 * Controls chat translation through a switch stored under "isStartImTranslate" and a target
 * language code stored under "imTranslateLanguageCode". The language rows are visible only while
 * translation is on, and their label is refreshed from the stored code each time they are shown or
 * a new code is picked. Picking a language starts ChangeLanguageActivity with request code 102 and
 * the current code, and onActivityResult stores the code that comes back. Until a code is stored,
 * LocaleManager.getLanguage() is used in its place.
 */
package com.dramelor.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.LanguageStringUtils;
import com.dramelor.common.util.SharePreferencesUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.section.center.activity.more.ChangeLanguageActivity;
import com.dramelor.view.SwitchButton;

/**
 * <p>
 * 会话翻译设置参数
 * <p>
 */
public class TranslateSettingActivity extends BaseAppCompatActivity {
    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;
    /* 开启聊天翻译 */
    @ViewInject(viewId = R.id.imTranslateSettingBtn)
    private SwitchButton translateSwitch;
    /* 本地化推荐语言标题 */
    @ViewInject(viewId = R.id.imTranslateSetLgTitleTV)
    private TextView languageTitleText;
    /* 本地化推荐语言 */
    @ViewInject(viewId = R.id.imTranslateSetLgTV)
    private TextView languageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_translate_setting);
        // Views must be injected after setContentView and before setupViews touches them.
        InjectUtil.injectView(this);
        this.setupViews();
    }

    private void setupViews() {
        this.toolbar.setTitle(R.string.translate_set);
        setSupportActionBar(this.toolbar);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // 从SharePreference中读取开关状态
        boolean translateBtn = SharePreferencesUtil.getBoolean(this,
                "isStartImTranslate",
                false);
        // Translation defaults to off, and visibility is set from the stored flag before the
        // switch, so the language rows match the saved state from the start.
        this.updateLanguageVisibility(translateBtn);
        this.translateSwitch.setChecked(translateBtn);
        // 增加点击事件监听
        this.translateSwitch.setOnChangeListener(new SwitchButton.OnChangeListener() {
            @Override
            public void onChange(SwitchButton btn, boolean isCheck) {
                SharePreferencesUtil.putBoolean(TranslateSettingActivity.this,
                        "isStartImTranslate",
                        isCheck);
                // Turning translation on also re-reads the stored code, so the label is current
                // when the rows appear.
                TranslateSettingActivity.this.updateLanguageVisibility(isCheck);
            }
        });
    }

    private void updateLanguageVisibility(boolean isVisible) {
        if (isVisible) {
            // The label is filled in before the rows become visible.
            this.updateLanguageText();
            this.languageTitleText.setVisibility(View.VISIBLE);
            this.languageText.setVisibility(View.VISIBLE);
        } else {
            this.languageTitleText.setVisibility(View.GONE);
            this.languageText.setVisibility(View.GONE);
        }
    }

    /**
     * 选择目标语言
     */
    public void seclectLanguage(View view) {
        // Sends the stored code, or the locale's language if none is stored, so the chooser can
        // start from the current choice.
        String languageCode = SharePreferencesUtil.getString(this, "imTranslateLanguageCode", LocaleManager.getLanguage());
        Intent intent = new Intent(this, ChangeLanguageActivity.class);
        intent.putExtra("defaultLanguageCode", languageCode);
        // Request code 102 must match the case handled in onActivityResult.
        this.startActivityForResult(intent, 102);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 102:
                // A cancelled result leaves the stored code unchanged, and an empty returned code
                // is ignored too, so this path never stores an empty value.
                if (resultCode == RESULT_OK) {
                    String languageCode = data.getStringExtra("languageCode");
                    if (StringUtils.isNotEmpty(languageCode)) {
                        SharePreferencesUtil.putString(this, "imTranslateLanguageCode", languageCode);
                        this.updateLanguageText();
                    }
                }
        }
    }

    private void updateLanguageText() {
        String languageCode = SharePreferencesUtil.getString(this, "imTranslateLanguageCode", LocaleManager.getLanguage());
        // Turns the stored code into the display name shown in the language row.
        this.languageText.setText(LanguageStringUtils.getLanguageStationNameByCode(languageCode));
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
}

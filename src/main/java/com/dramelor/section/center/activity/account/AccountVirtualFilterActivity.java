/*
 * Collects filter criteria for the virtual-consumption list and starts
 * AccountVirtualAfterFilterActivity with them as Intent extras. The criteria are a transaction
 * type from a radio group, a language from a separate picker screen, start and end dates from date
 * dialogs, and a transaction number and keyword from text fields. Type and language are kept in
 * fields updated by listeners and onActivityResult. Dates and text are read from the views only
 * when the toolbar's filter action calls submitFilter. Empty values are left out of the Intent, so
 * the result screen applies no filter for them.
 */
package com.dramelor.section.center.activity.account;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.MyTimeUtils;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.ToastUtils;

import java.util.Calendar;

public class AccountVirtualFilterActivity extends BaseAppCompatActivity implements View.OnClickListener {

    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;
    @ViewInject(viewId = R.id.tv_language_choose)
    private TextView languageChooseText;
    @ViewInject(viewId = R.id.tv_time_start)
    private TextView timeStartText;
    @ViewInject(viewId = R.id.tv_time_end)
    private TextView timeEndText;
    @ViewInject(viewId = R.id.ed_transaction_num)
    private EditText transactionNumEdit;
    @ViewInject(viewId = R.id.ed_keyword)
    private EditText keywordEdit;
    @ViewInject(viewId = R.id.rg_count)
    private RadioGroup countGroup;
    @ViewInject(viewId = R.id.rb_all)
    private RadioButton allRadio;
    @ViewInject(viewId = R.id.rb_jingjia)
    private RadioButton jingjiaRadio;
    @ViewInject(viewId = R.id.tap_shop)
    private RadioButton tapShopRadio;
    /**
     * Tags passed to showDatePicker so that its shared confirm handler knows which text view to
     * fill.
     */
    private static final int DATE_START = 1;
    private static final int DATE_END = 2;
    /**
     * Null until a radio button is checked, and then "0", "X01" or "X02". It is forwarded only
     * when not null.
     */
    private String tranType;
    /**
     * Set only from the language picker's result, in onActivityResult.
     */
    private String languageCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_filter);
        initViews();
    }

    private void initViews() {
        InjectUtil.injectView(this);
        initData();
    }

    private void initData() {
        toolbar.setTitle(R.string.recharge_detail_filter);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        languageChooseText.setOnClickListener(this);
        timeStartText.setOnClickListener(this);
        timeEndText.setOnClickListener(this);
        countGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each check compares the new id with one button. An id matching none of the three
                // leaves tranType unchanged.
                if (checkedId == allRadio.getId()){
                    tranType = "0";
                }
                if (checkedId == jingjiaRadio.getId()){
                    tranType = "X01";
                }
                if (checkedId == tapShopRadio.getId()){
                    tranType = "X02";
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_language_choose:
                Intent intent = new Intent(this, AccountLanguageActivity.class);
                intent.putExtra("isCash",false);
                // Request code 100 is the value onActivityResult checks for when the picker
                // returns.
                startActivityForResult(intent, 100);
                break;
            case R.id.tv_time_start:
                showDatePicker(DATE_START);
                break;
            case R.id.tv_time_end:
                showDatePicker(DATE_END);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_user_account_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // This menu item comes from menu_user_account_filter, inflated in onCreateOptionsMenu.
            case R.id.user_account_filter_toolbar_right:
                submitFilter();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void submitFilter() {
        String startTime = timeStartText.getText().toString().trim();
        String endTime = timeEndText.getText().toString().trim();
        String tranNumber = transactionNumEdit.getText().toString().trim();
        String keyword = keywordEdit.getText().toString().trim();

        Intent intent = new Intent(this, AccountVirtualAfterFilterActivity.class);
        intent.putExtra("isCash", false);

        // Dates are validated and forwarded only when both are filled in; if only one is filled,
        // neither is sent. A pair that compareStimeAndEtimeSingleDigit rejects shows a toast, and
        // the method returns without starting the list screen.
        if (StringUtils.isNotEmpty(startTime) && StringUtils.isNotEmpty(endTime)) {
            if (!MyTimeUtils.compareStimeAndEtimeSingleDigit(startTime, endTime)) {
                ToastUtils.showMyToast(this, R.string.compare_time_error_msg);
                return;
            } else {
                if (startTime != null && !startTime.equals("")) {
                    intent.putExtra("sTime", startTime);
                }
                if (endTime != null && !endTime.equals("")) {
                    intent.putExtra("eTime", endTime);
                }
            }
        }
        // "0" for "all" is still forwarded; the list screen drops it when it builds its query.
        if (tranType != null){
            intent.putExtra("tranType", tranType);
        }
        if (languageCode != null && !languageCode.equals("")){
            intent.putExtra("languageCode",languageCode);
        }
        if (tranNumber != null && !tranNumber.equals("")) {
            intent.putExtra("tranNum", tranNumber);
        }
        if (keyword != null && !keyword.equals("")) {
            intent.putExtra("keyword", keyword);
        }
        // A new list screen is started on each submit, and this filter screen stays open
        // underneath it.
        startActivity(intent);
    }

    private void showDatePicker(final int pickerType) {

        final Calendar c = Calendar.getInstance();
        // The constructor gets no date listener because both buttons are replaced below. The
        // dialog opens on the current date.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                null, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));

        //设置确认按钮
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatePicker datePicker = datePickerDialog.getDatePicker();
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                switch (pickerType) {
                    case DATE_START:
                        // DatePicker months start at 0, hence the +1. Month and day are not
                        // zero-padded: month index 0 and day 7 become "-1-7" after the year. That
                        // text is what later goes out as sTime or eTime.
                        timeStartText.setText(year + "-" + (month + 1) + "-" + day);
                        break;
                    case DATE_END:
                        timeEndText.setText(year + "-" + (month + 1) + "-" + day);
                        break;
                }

            }
        });
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog; the date text keeps its previous value.
                datePickerDialog.dismiss();
            }
        });
        datePickerDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and a non-null Intent are checked, not resultCode. The display
        // name goes into the label and the code is kept for submitFilter.
        if (requestCode == 100 && data != null) {
            languageChooseText.setText(data.getStringExtra("languageName"));
            languageCode = data.getStringExtra("languageCode");
        }
    }
}

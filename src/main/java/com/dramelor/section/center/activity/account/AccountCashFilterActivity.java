/*
 * Collects filter choices for the cash transaction list and opens AccountCashFilterActivity's
 * results screen with them. A radio group sets tranType, the language row opens
 * AccountLanguageActivity for a result with request code 100, which fills languageCode, and two
 * date rows fill their text views through a date picker. The toolbar's right menu item calls
 * applyFilter. That method reads the texts, checks the date order, and puts only non-empty values
 * into the intent as extras.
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

/**
 * 现金账户筛选
 **/
public class AccountCashFilterActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * Tells showDatePicker which text view the chosen date goes into.
     */
    private static final int TIME_START_TYPE = 1;
    private static final int TIME_END_TYPE = 2;
    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;
    @ViewInject(viewId = R.id.tv_language_choose)
    private TextView languageView;
    @ViewInject(viewId = R.id.tv_time_start)
    private TextView startTimeView;
    @ViewInject(viewId = R.id.tv_time_end)
    private TextView endTimeView;
    @ViewInject(viewId = R.id.ed_transaction_num)
    private EditText transactionNumEdit;
    @ViewInject(viewId = R.id.rg_count)
    private RadioGroup countGroup;
    @ViewInject(viewId = R.id.rb_all)
    private RadioButton allRadio;
    @ViewInject(viewId = R.id.rb_online_advertising)
    private RadioButton onlineAdvertisingRadio;
    @ViewInject(viewId = R.id.rb_gold_booth)
    private RadioButton goldBoothRadio;
    @ViewInject(viewId = R.id.rb_recharge)
    private RadioButton rechargeRadio;
    @ViewInject(viewId = R.id.rb_shop_decoration)
    private RadioButton shopDecorationRadio;
    @ViewInject(viewId = R.id.rb_tao_can)
    private RadioButton taoCanRadio;
    @ViewInject(viewId = R.id.rb_shop_accredit)
    private RadioButton shopAccreditRadio;

    /**
     * Null until a radio button is checked; after that it holds the numeric code string set in the
     * checked-change listener.
     */
    private String tranType;
    /**
     * Set only by onActivityResult when the language screen returns data.
     */
    private String languageCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_filter);
        initViews();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        //注入控件
        InjectUtil.injectView(this);
        setupListeners();
    }

    private void setupListeners() {
        toolbar.setTitle(R.string.consume_detail_filter);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        languageView.setOnClickListener(this);
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        countGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio maps to a fixed code string: all is "0", and the others are "5" to
                // "10". The results screen sends these as tranType, except for "0".
                if (checkedId == allRadio.getId()) {
                    tranType = "0";
                }
                if (checkedId == onlineAdvertisingRadio.getId()) {
                    tranType = "5";
                }
                if (checkedId == goldBoothRadio.getId()) {
                    tranType = "6";
                }
                if (checkedId == rechargeRadio.getId()) {
                    tranType = "7";
                }
                if (checkedId == shopDecorationRadio.getId()) {
                    tranType = "8";
                }
                if (checkedId == taoCanRadio.getId()) {
                    tranType = "9";
                }
                if (checkedId == shopAccreditRadio.getId()) {
                    tranType = "10";
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_language_choose:
                Intent intent = new Intent(AccountCashFilterActivity.this, AccountLanguageActivity.class);
                intent.putExtra("isCash", true);
                // Request code 100 is matched in onActivityResult. isCash makes the language
                // screen query the cash language endpoint.
                startActivityForResult(intent, 100);

                break;
            case R.id.tv_time_start:
                showDatePicker(TIME_START_TYPE);
                break;
            case R.id.tv_time_end:
                showDatePicker(TIME_END_TYPE);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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
            // The toolbar's right action applies the current filters.
            case R.id.user_account_filter_toolbar_right:
                //保存筛选条件，
                applyFilter();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Builds the results intent from the on-screen values and the stored fields. It stops early
     * without navigating if the date order check fails.
     */
    private void applyFilter() {
        String startTime = startTimeView.getText().toString().trim();
        String endTime = endTimeView.getText().toString().trim();
        String tranNum = transactionNumEdit.getText().toString().trim();
        //根据筛选条件得到要显示的数据
        Intent intent = new Intent(AccountCashFilterActivity.this,
                AccountCashAfterFilterActivity.class);
        // Dates are forwarded only as a pair. If just one of start or end is filled in, neither
        // one is sent.
        if (StringUtils.isNotEmpty(startTime) && StringUtils.isNotEmpty(endTime)) {

            // A false result from the comparison shows the time-order error toast and returns, so
            // the results screen is not opened.
            if (!MyTimeUtils.compareStimeAndEtimeSingleDigit(startTime, endTime)) {
                ToastUtils.showMyToast(AccountCashFilterActivity.this,
                        R.string.compare_time_error_msg);
                return;
            }

            if (startTime != null && !startTime.equals("")) {
                intent.putExtra("sTime", startTime);
            }
            if (endTime != null && !endTime.equals("")) {
                intent.putExtra("eTime", endTime);
            }
        }


        // tranType is forwarded even when it is "0"; the results screen drops that value from its
        // query.
        if (tranType != null) {
            intent.putExtra("tranType", tranType);
        }

        if (languageCode != null && !languageCode.equals("")) {
            intent.putExtra("languageCode", languageCode);

        }
        if (tranNum != null && !tranNum.equals("")) {
            intent.putExtra("tranNum", tranNum);
        }
        // The filter screen is not finished, so going back from the results screen returns here
        // with the choices still set.
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent, such as when the user backs out of the language screen, leaves the
        // current language unchanged. resultCode is not checked.
        if (requestCode == 100) {
            if (data != null) {
                String languageName = data.getStringExtra("languageName");
                languageView.setText(languageName);
                languageCode = data.getStringExtra("languageCode");

            }
        }
    }

    /**
     * Opens a picker set to today with no date-set listener; the chosen date is read from the
     * picker when the custom confirm button is pressed.
     */
    private void showDatePicker(final int type) {
        Calendar calendar = Calendar.getInstance();
        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, null,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatePicker datePicker = datePickerDialog.getDatePicker();
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();
                switch (type) {
                    case TIME_START_TYPE:
                        // Written without zero padding, and month + 1 is used because DatePicker
                        // months start at 0. For example, month index 2 and day 5 give "-3-5"
                        // after the year.
                        startTimeView.setText(year + "-" + (month + 1) + "-" + day);
                        break;
                    case TIME_END_TYPE:
                        endTimeView.setText(year + "-" + (month + 1) + "-" + day);
                        break;
                }
            }
        });

        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog and leaves the current text as it was.
                datePickerDialog.dismiss();
            }
        });
        datePickerDialog.show();

    }
}

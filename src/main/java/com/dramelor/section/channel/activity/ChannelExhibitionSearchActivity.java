/*
 * Collects exhibition search filters and passes them to ChannelExhibitionListActivity: a region, a
 * start date, an end date and a keyword. The region label is prefilled from LocaleManager's stored
 * region when that region has both a province and a city name. Tapping the label opens
 * RegionBelongActivity, whose result replaces areaId and currentLevel in onActivityResult. Dates
 * are picked in a DatePickerDialog, written into the text views unpadded, and turned into
 * yyyy-MM-dd by formatDate on submit. A tap outside the focused input hides the soft keyboard.
 */
package com.dramelor.section.channel.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.KeyBoardUtil;
import com.dramelor.common.util.MyTimeUtils;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.search.product.RegionBelongActivity;
import com.dramelor.section.home.model.AreaInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChannelExhibitionSearchActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Tags passed to showDatePicker so its confirm handler knows whether to fill startTimeTv or
     * endTimeTv.
     */
    private static final int TIME_START = 0x1;
    private static final int TIME_END = 0x2;

    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;
    @ViewInject(viewId = R.id.rl_address)
    private RelativeLayout addressLayout;
    @ViewInject(viewId = R.id.address_tv)
    private TextView addressTv;
    @ViewInject(viewId = R.id.time_start_tv)
    private TextView startTimeTv;
    @ViewInject(viewId = R.id.time_end_tv)
    private TextView endTimeTv;
    @ViewInject(viewId = R.id.keyword_et)
    private EditText keywordEt;
    @ViewInject(viewId = R.id.select_btn)
    private Button selectBtn;

    /**
     * Level of the chosen region, sent with areaId to the list screen. It is 2 when the stored
     * region supplies a city, otherwise whatever RegionBelongActivity returns, and 0 until either
     * happens.
     */
    private int currentLevel;
    /**
     * An empty value counts as "no region" when select_btn checks that at least one criterion was
     * given.
     */
    private String areaId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_exhibition_search_acitivity);
        initView();
    }

    private void initView() {
        // Fills the @ViewInject fields, so it has to run before the listener and toolbar calls
        // below dereference them.
        InjectUtil.injectView(this);
        addressLayout.setOnClickListener(this);
        startTimeTv.setOnClickListener(this);
        endTimeTv.setOnClickListener(this);
        selectBtn.setOnClickListener(this);
        toolbar.setTitle(R.string.title_channel_exhibition_search);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Region预处理
        if (LocaleManager.getRegion() != null) {
            // Only a region with both names is shown, and its city id becomes the search area at
            // level 2. If either name is empty, the label keeps its layout text and areaId stays
            // empty.
            AreaInfo mRegion = LocaleManager.getRegion();
            if (mRegion != null && StringUtils.isNotEmpty(mRegion.getProvinceName()) && StringUtils.isNotEmpty(mRegion.getCityName())) {
                addressTv.setText(mRegion.getProvinceName() + " " + mRegion.getCityName());
                currentLevel = 2;
                areaId = mRegion.getCityId();
            }
        } else {
            // With no stored region the label shows an input prompt instead.
            addressTv.setText(UIUtils.getString(R.string.channel_exhibition_filter_input_addr));
        }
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

    @Override
    public void onClick(View v) {
        // One Intent serves every branch, and each case sets its own target class.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rl_address:
                intent.setClass(this, RegionBelongActivity.class);
                // isAllArea is sent as false when a stored region exists and true when none does.
                if (LocaleManager.getRegion() != null) {
                    intent.putExtra("isAllArea", false);
                } else {
                    intent.putExtra("isAllArea", true);
                }
                // onActivityResult does not check this request code and accepts any RESULT_OK
                // reply that carries data.
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.fragment_push_right_in, R.anim.fragment_push_left_out);
                break;
            case R.id.time_start_tv:
                showDatePicker(TIME_START);
                break;
            case R.id.time_end_tv:
                showDatePicker(TIME_END);
                break;
            case R.id.select_btn:
                // stime and etime keep the displayed text for the emptiness and order checks,
                // while startTime and endTime hold the yyyy-MM-dd forms that go into the extras.
                String stime = startTimeTv.getText().toString();
                String startTime = formatDate(stime);
                String etime = endTimeTv.getText().toString();
                String endTime = formatDate(etime);
                String keyword = keywordEt.getText().toString().trim();
                // At least one of the four criteria must be set; otherwise a toast asks for input
                // and nothing is launched.
                if (StringUtils.isEmpty(stime) && StringUtils.isEmpty(etime)
                        && StringUtils.isEmpty(keyword) && StringUtils.isEmpty(areaId)) {
                    ToastUtils.showMyToast(this, R.string.input_selector);
                } else {
                    // The order check runs only when both dates are set, so a single date is never
                    // checked. The break inside it leaves the switch, so the list screen is not
                    // started.
                    if (StringUtils.isNotEmpty(stime) && StringUtils.isNotEmpty(etime)) {
                        if (!MyTimeUtils.compareStimeAndEtimeSingleDigit(stime, etime)) {
                            ToastUtils.showMyToast(this, R.string.compare_time_error_msg);
                            break;
                        }
                    }
                    intent.putExtra("from", ChannelExhibitionListActivity.FROM_AREA);
                    intent.putExtra("currentLevel", currentLevel);
                    intent.putExtra("areaid", areaId);
                    // An unset date is sent as empty text, because formatDate returns its input
                    // unchanged when parsing fails.
                    intent.putExtra("stime", startTime);
                    intent.putExtra("etime", endTime);
                    intent.putExtra("keyword", keyword);
                    intent.setClass(this, ChannelExhibitionListActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fragment_push_right_in, R.anim.fragment_push_left_out);
                }
                break;
        }
    }

    private void showDatePicker(final int type) {
        Calendar c = Calendar.getInstance();
        // The dialog gets a null date listener and its own buttons, so the chosen date is read
        // from the DatePicker only when confirm is pressed. The picker opens on today's date.
        final DatePickerDialog dpd = new DatePickerDialog(this, null, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dpd.setButton(DatePickerDialog.BUTTON_POSITIVE, getResources().getString(R.string.confirm), new DatePickerDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatePicker datePicker = dpd.getDatePicker();
                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int dayOfMonth = datePicker.getDayOfMonth();
                switch (type) {
                    case TIME_START:
                        // DatePicker months are zero-based, hence month + 1. Nothing is
                        // zero-padded, so month 3 and day 5 appear as "3" and "5".
                        startTimeTv.setText(String.valueOf(year) + "-" + (month + 1) + "-" + dayOfMonth);
                        break;
                    case TIME_END:
                        endTimeTv.setText(String.valueOf(year) + "-" + (month + 1) + "-" + dayOfMonth);
                        break;
                    default:
                        break;
                }
            }
        });
        // Cancel only dismisses the dialog, leaving the field's current text untouched.
        dpd.setButton(DatePickerDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DatePickerDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dpd.dismiss();
            }
        });
        dpd.show();
    }

    @SuppressLint("SimpleDateFormat")
    private String formatDate(String time) {
        String newDate = time;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = sdf.parse(time);
            newDate = sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return newDate;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK reply with data replaces areaId and currentLevel, and a missing
        // currentLevel extra gives 0. The label changes only when a non-empty "area" name arrives.
        if (resultCode == RESULT_OK && data != null) {
            areaId = data.getStringExtra("id");
            currentLevel = data.getIntExtra("currentLevel", 0);
            String area = data.getStringExtra("area");
            if (StringUtils.isNotEmpty(area)) {
                addressTv.setText(area);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN runs the outside-tap check that hides the keyboard. The event is still
        // dispatched through super either way.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            //判断用户点击的是否是输入框以外的区域
            if (KeyBoardUtil.isShouldHideInput(v, event)) {
                //收起键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(event);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        return getWindow().superDispatchTouchEvent(event) || onTouchEvent(event);
    }
}

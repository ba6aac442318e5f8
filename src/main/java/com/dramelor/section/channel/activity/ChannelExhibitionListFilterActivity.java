/*
 * Collects exhibition filter choices (area, start and end date, and status) and returns them to
 * the list screen that opened it. The area is preset from the saved region and can be replaced
 * through a region picker started for a result. Dates come from picker dialogs and are written
 * into text views. On confirm, the choices are checked, the dates normalised and the status mapped
 * to a code. Everything is then returned with result code 1 and from set to FROM_SEARCH, and this
 * screen finishes.
 */
package com.dramelor.section.channel.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.RadioGroup;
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

/**
 * 频道-展会列表筛选条件选择页面
 */
public class ChannelExhibitionListFilterActivity extends BaseAppCompatActivity implements View.OnClickListener {
	/**
	 * Tell showDatePicker which text view receives the chosen date.
	 */
	private static final int DATE_PICKER_START = 1;
	private static final int DATE_PICKER_END = 2;

	@ViewInject(viewId = R.id.common_toolbar)
	private Toolbar toolbar;
	@ViewInject(viewId = R.id.exhibition_list_filter_addr_rl)
	private RelativeLayout addrLayout;
	@ViewInject(viewId = R.id.exhibition_list_filter_addr_tv)
	private TextView addrText;
	@ViewInject(viewId = R.id.exhibition_list_filter_time_start_tv)
	private TextView startTimeText;
	@ViewInject(viewId = R.id.exhibition_list_filter_time_end_tv)
	private TextView endTimeText;
	@ViewInject(viewId = R.id.exhibition_status_rg)
	private RadioGroup statusGroup;

	/**
	 * Stays empty unless a region is preset or picked; an empty id is still sent in the result.
	 */
	private String areaId = "";
	/**
	 * The list screen maps this level to the area key it fills: 1 ContinentId, 2 CountryId, 3
	 * ProvinceId, 4 DistrictId.
	 */
	private int areaLevel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_exhibition_list_filter_activity);

		initView();
	}

	/** 初始化视图 **/
	private void initView() {
		InjectUtil.injectView(this);
		toolbar.setTitle(R.string.title_channel_exhibition_filter);
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		addrLayout.setOnClickListener(this);
		startTimeText.setOnClickListener(this);
		endTimeText.setOnClickListener(this);

		if (LocaleManager.getRegion() != null) {
			AreaInfo currentArea = LocaleManager.getRegion();
			// The area is preset at country level only when both the continent and country names
			// are non-empty.
			if (currentArea != null && StringUtils.isNotEmpty(currentArea.getContinentName()) && StringUtils.isNotEmpty(currentArea.getCountryName())) {
				addrText.setText(currentArea.getContinentName() + " " + currentArea.getCountryName());
				areaLevel = 2;
				areaId = currentArea.getCountryId();
			}
		} else {
			addrText.setText(UIUtils.getString(R.string.channel_exhibition_filter_input_addr));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_exhibition_filter_confirm, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;

		switch (item.getItemId()) {
		case R.id.channel_exhibition_filter_toolbar_right:
			String sTime = startTimeText.getText().toString().trim();
			String sTimeFormatted = normalizeDate(sTime);
			String eTime = endTimeText.getText().toString().trim();
			String eTimeFormatted = normalizeDate(eTime);
			// The checked radio button maps to status codes 1 to 4. If none is checked, the status
			// stays empty.
			int status = statusGroup.getCheckedRadioButtonId();
			String statusDesc = "";

			switch (status) {
			case R.id.exhibition_status_all_rb:
				statusDesc = 1 + "";
				break;
			case R.id.exhibition_status_unstart_rb:
				statusDesc = 2 + "";
				break;
			case R.id.exhibition_status_starting_rb:
				statusDesc = 3 + "";
				break;
			case R.id.exhibition_status_stop_rb:
				statusDesc = 4 + "";
				break;
			default:
				break;
			}

			// At least one filter must be set; otherwise a toast asks for a selection and the
			// screen stays open.
			if (!StringUtils.isEmpty(sTime) || !StringUtils.isEmpty(eTime) || !StringUtils.isEmpty(areaId) || !StringUtils.isEmpty(statusDesc)) {
				if (StringUtils.isNotEmpty(sTime) && StringUtils.isNotEmpty(eTime)) {
					// Compares the raw picker text before normalising. A failed comparison blocks
					// confirmation and shows an error toast.
					if (!MyTimeUtils.compareStimeAndEtimeSingleDigit(sTime, eTime)) {
						ToastUtils.showMyToast(this, R.string.compare_time_error_msg);
						return false;
					}
				}
				Intent intent = new Intent();
				intent.putExtra("from", ChannelExhibitionListActivity.FROM_SEARCH);
				intent.putExtra("currentLevel", areaLevel);
				intent.putExtra("stime", sTimeFormatted);
				intent.putExtra("etime", eTimeFormatted);
				intent.putExtra("areaid", areaId);
				intent.putExtra("status", statusDesc);

				// Result code 1 is the value the list screen's onActivityResult checks for.
				setResult(1, intent);
				finish();
			} else {
				ToastUtils.showMyToast(this, R.string.input_selector);
				return false;
			}
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exhibition_list_filter_addr_rl:
			Intent intent = new Intent();
			// isAllArea tells the region picker whether a saved region exists.
			if (LocaleManager.getRegion() != null) {
				intent.putExtra("isAllArea", false);
			} else {
				intent.putExtra("isAllArea", true);
			}
			intent.setClass(this, RegionBelongActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.fragment_push_right_in, R.anim.fragment_push_left_out);
			break;
		case R.id.exhibition_list_filter_time_start_tv:
			showDatePicker(DATE_PICKER_START);
			break;
		case R.id.exhibition_list_filter_time_end_tv:
			showDatePicker(DATE_PICKER_END);
			break;
		default:

		}
	}

	// 展示DatePicker对话框
	private void showDatePicker(final int pickerType) {
		Calendar c = Calendar.getInstance();
		// The dialog opens on today's date. Its listener is null; the positive button reads the
		// date straight from the picker instead.
		final DatePickerDialog datePickerDialog = new DatePickerDialog(this, null, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DatePicker datePicker = datePickerDialog.getDatePicker();
				int year = datePicker.getYear();
				int month = datePicker.getMonth();
				int day = datePicker.getDayOfMonth();

				switch (pickerType) {
				case DATE_PICKER_START:
					// DatePicker months are zero-based, so 1 is added. Month and day are not
					// zero-padded here; normalizeDate pads them on confirm.
					startTimeText.setText(year + "-" + (month + 1) + "-" + day);
					break;
				case DATE_PICKER_END:
					endTimeText.setText(year + "-" + (month + 1) + "-" + day);
					break;
				default:
					break;
				}
			}
		});

		datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				datePickerDialog.dismiss();
			}
		});
		datePickerDialog.show();
	}

	/** 转换日期 **/
	@SuppressLint("SimpleDateFormat")
	private String normalizeDate(String str) {
		// Parsing and reformatting pads month and day to two digits, so year-3-5 becomes
		// year-03-05. An empty or unparsable string fails to parse and is returned unchanged.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		try {
			Date date = sdf.parse(str);
			// 得到一个转换后的新String
			str = sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return str;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The region picker returns an id, a level (0 if missing) and a display label. The label
		// replaces the shown text only when it is non-empty.
		if (resultCode == RESULT_OK && data != null) {
			areaId = data.getStringExtra("id");
			areaLevel = data.getIntExtra("currentLevel", 0);
			String areaInfo = data.getStringExtra("area");
			if (StringUtils.isNotEmpty(areaInfo)) {
				addrText.setText(areaInfo);
			}
		}
	}

	/** 用于点击edittext和其他地方空白位置隐藏软键盘 **/
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handle;
		// On touch down, the keyboard is hidden when KeyBoardUtil says so for the focused view and
		// this touch. The event is then dispatched normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View
			View v = getCurrentFocus();
			if (KeyBoardUtil.isShouldHideInput(v, ev)) {
				InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (im != null) {
					im.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			handle = super.dispatchTouchEvent(ev);
		} else {
			// Other actions go straight to the window and fall back to onTouchEvent when no view
			// consumes them.
			handle = getWindow().superDispatchTouchEvent(ev) ? true : onTouchEvent(ev);
		}
		return handle;
	}
}

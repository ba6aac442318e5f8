/*
 * Lets a signed-in seller send a price quote for one buy request, which is identified by the id
 * passed in the launching intent along with its product name and unit. The user fills in price,
 * currency, contact details and a message. Submit first runs validateInput, then
 * getSubmitQuoteParams builds the request body from the form fields and the chosen currency code,
 * and submitQuote posts it. On a zero response code a confirm dialog finishes the activity, so the
 * caller's onActivityResult runs. The currency picker in showDialog is the only shown place that
 * sets moneyCode, together with the visible unit text.
 */
package com.dramelor.search.seekbuy;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.base.MyApplication;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.net.NetPostRequest;
import com.dramelor.common.util.DialogUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.KeyBoardUtil;
import com.dramelor.common.util.LogUtil;
import com.dramelor.common.util.MoneyUtils;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.crypto.ParamEncryptor;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 求购信息报价页
 */
public class SeekBuyQuoteActivity extends BaseAppCompatActivity implements View.OnClickListener{
	
	@ViewInject(viewId = R.id.common_toolbar)
	private Toolbar toolbar;
	@ViewInject(viewId = R.id.tv_product_name)
	private TextView tvProductName;
	
	//报价输入部分
	@ViewInject(viewId = R.id.et_your_quote)
	private EditText etYourQuote;
	@ViewInject(viewId = R.id.et_your_quote_unit)
	private TextView etYourQuoteUnit;
	@ViewInject(viewId = R.id.tv_your_quote_unit_each)
	private TextView tvYourQuoteUnitEach;
	
	@ViewInject(viewId = R.id.et_contacts)
	private EditText etContacts;
	
	@ViewInject(viewId = R.id.et_email)
	private EditText etEmail;
	@ViewInject(viewId = R.id.ed_mobile_country_code)
	private EditText edMobileCountryCode;
	@ViewInject(viewId = R.id.et_mobile_number)
	private EditText etMobileNumber;
	@ViewInject(viewId = R.id.ed__land_country_code)
	private EditText edLandCountryCode;
	@ViewInject(viewId = R.id.ed_land_city_code)
	private EditText edLandCityCode;
	@ViewInject(viewId = R.id.et_landline)
	private EditText etLandline;
	
	@ViewInject(viewId = R.id.et_message_title)
	private EditText etMessageTitle; 
	@ViewInject(viewId = R.id.et_message_content)
	private EditText etMessageContent;
	
	@ViewInject(viewId = R.id.btn_submission)
	private Button btnSubmission;
	
	@ViewInject(viewId = R.id.spinner_your_quote_unit)
	private ImageButton sp_your_quote_unit;
	
	/**
	 * Sent as buyId in the quote body; it comes only from the launching intent's "id" extra.
	 */
	private String buyId;// 报价产品id
	
	/**
	 * Currency code of the choice picked in showDialog; stays null until the user picks one.
	 */
	private String moneyCode;
	/**
	 * Display names built in showDialog; the dialog's click index selects both a name here and the
	 * code at the same index in the resource array.
	 */
	private String[] moneyNames;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quote2);
        initViews();
	}
	
	/**
	 * Views must be injected before setupViews and fillCountryCode touch any field, or those
	 * fields are still null.
	 */
	private void initViews() {
        InjectUtil.injectView(this);
        setupViews();
        fillCountryCode();
    }
	
	private void setupViews(){
		toolbar.setTitle(R.string.want_to_quote);
		setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        
        Intent intent = getIntent();
        String productName = intent.getStringExtra("name");
        String unit = intent.getStringExtra("unitName");
        buyId = intent.getStringExtra("id");
		tvProductName.setText(Html.fromHtml(productName));
		// The unit from the detail page is shown after a slash as a per-unit suffix to the price,
		// e.g. unit "kg" shows "/kg".
		tvYourQuoteUnitEach.setText("/" + unit);
		
		etYourQuoteUnit.setOnClickListener(this);
		btnSubmission.setOnClickListener(this);
		sp_your_quote_unit.setOnClickListener(this);
	}

	/**
	 * 用户填充国家代码
	 */
	private void fillCountryCode() {
		// Prefills both phone country-code boxes from the app-wide code, with a leading plus, e.g.
		// "86" becomes "+86"; an empty value or "-1" leaves them blank.
		String countryCode = MyApplication.getInstance().getCountryCode();

		if (StringUtils.isNotEmpty(countryCode)) {
			if (!countryCode.equals("-1")) {
				edMobileCountryCode.setText("+" + countryCode);
				edLandCountryCode.setText("+" + countryCode);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The unit text and its arrow button both open the same currency picker.
		case R.id.et_your_quote_unit:
			showDialog();
			break;
		case R.id.spinner_your_quote_unit:
			showDialog();
			break;
		case R.id.btn_submission:
			if (validateInput()) {
				submitQuote();
			}
			break;
		}
	}
	
	private void submitQuote() {
		RequestParams params = getSubmitQuoteParams();
		// getSubmitQuoteParams returns its params object even when building the body throws.
		if (null != params) {
			NetPostRequest req = new NetPostRequest(ServerUrls.SUBMIT_QUOTE, params);
			Net.post(req, new NetCallback() {
				@Override
				public void onResult(String result) {
					LogUtil.i(result);
					try {
						// The reply is parsed for "code". Zero shows a confirm dialog whose button
						// finishes the activity, while any other value leads to a toast.
						JSONObject json = JSONObjectInstrumentation.init(result);
						int code = json.getInt("code");
						if (code == 0) {
							Resources resources = getResources();
							DialogUtils.showSingleChoiceDialog(
									SeekBuyQuoteActivity.this,
									resources.getString(R.string.tip), resources.getString(R.string.quote_message),
									resources.getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											finish();
										}
									});
						}else{
							// The same code is read again as a string so a specific server code
							// can pick the wrong-mail toast; any other failure code shows the
							// generic load-failure toast.
							String jsonFlag = json.getString("code");
							if (jsonFlag.equals("002006")) {
								ToastUtils.showMyToast(SeekBuyQuoteActivity.this,
										UIUtils.getString(R.string.tip_wrong_mail_address));
							} else {
								ToastUtils.showMyToast(SeekBuyQuoteActivity.this, R.string.load_fail);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// An unparsable reply is routed to onFailure so the user still sees the
						// load-failure toast.
						onFailure(new HttpException(""), "");
					}
				}
				
				@Override
				public void onFailure(HttpException exception, String msg) {
					ToastUtils.showMyToast(SeekBuyQuoteActivity.this, R.string.load_fail);
				}
			},true,true);
		}
	}
	
	/**
	 * 获取报价的参数(带入加密参数)
	 */
	private RequestParams getSubmitQuoteParams() {
		RequestParams params = new RequestParams();
		try {
			// The message title and content travel as a nested object under "subOfferPo" inside
			// the main body.
			JSONObject subOfferPo = new JSONObject();
			
			subOfferPo.put("leaveTitle", etMessageTitle.getText().toString());
			subOfferPo.put("leaveContent", etMessageContent.getText().toString());
			
			// Required fields are always added, even when empty: language, buy id, contact, user
			// id, price, currency code, and a fixed contactTime of 0.
			NetJson netJson = NetJson.getInstance().start()
					.add("dataSourceId", LocaleManager.getLanguage())
					.add("buyId", buyId)
					.add("contactPerson", etContacts.getText().toString())
					.add("sellUserId", LocaleManager.getUserIdString())
					.add("price",etYourQuote.getText().toString())
					.add("currency",moneyCode)
					.add("contactTime",0)
					.add("subOfferPo",subOfferPo);

			// Optional contact fields are added only when their box is non-empty. A prefilled
			// "+86" country code is therefore sent even if no number follows it.
			if(StringUtils.isNotEmpty(edMobileCountryCode.getText().toString())){
				netJson.add("mobileCode", edMobileCountryCode.getText().toString());
			}
			
			if(StringUtils.isNotEmpty(edLandCountryCode.getText().toString())){
				netJson.add("telCountryCode", edLandCountryCode.getText().toString());
			}
			
			if (StringUtils.isNotEmpty(edLandCityCode.getText().toString())) {
				netJson.add("cityCode", edLandCityCode.getText().toString());
			}
			if (StringUtils.isNotEmpty(etEmail.getText().toString())) {
				netJson.add("email", etEmail.getText().toString());
			}
			if (StringUtils.isNotEmpty(etLandline.getText().toString())) {
				netJson.add("telNumber", etLandline.getText().toString());

			}
			if (StringUtils.isNotEmpty(etMobileNumber.getText().toString())) {
				netJson.add("mobileNumber", etMobileNumber.getText().toString());
			}
			
			// The whole body is serialized, encrypted, and wrapped as
			// {"paramPo":{"param":<encrypted>}}, then sent as a text/json string entity.
			String netParam = netJson.end();
			String encryptedParam = ParamEncryptor.encrypt(netParam); // 加密参数
			
			JSONObject paramPo = new JSONObject();
			paramPo.put("param", encryptedParam);
			JSONObject json = new JSONObject();
			json.putOpt("paramPo", paramPo);
			
			StringEntity entity = new StringEntity(!(json instanceof JSONObject) ? json.toString() : JSONObjectInstrumentation.toString((JSONObject) json));
			entity.setContentType("text/json");
			params.setBodyEntity(entity);
		} catch (Exception e){
			e.printStackTrace();
		}
		return params;
	}


	/**
	 * 验证输入
	 */
	private boolean validateInput() {
		
		// Checks run in order and only the first failing one shows a toast. For example, a filled
		// price with an empty currency shows the same no-quote tip as an empty price, and a
		// 31-character title shows the 30-character limit tip.
		boolean isValid = false;
		if (StringUtils.isEmpty(etYourQuote.getText().toString())) {//判断输入的是否为空
			ToastUtils.showMyToast(this, getResources().getString(R.string.tip_no_quote));
		} else if (StringUtils.isEmpty(etYourQuoteUnit.getText().toString())) {
			ToastUtils.showMyToast(this, getResources().getString(R.string.tip_no_quote));
		} else if (StringUtils.isEmpty(etContacts.getText().toString())) {	
            ToastUtils.showMyToast(this , getResources().getString(R.string.tip_no_contacts));
		} else if (StringUtils.isEmpty(etMessageTitle.getText().toString())) {	
            ToastUtils.showMyToast(this, getResources().getString(R.string.tip_no_message_title));
		} else if (etMessageTitle.getText().toString().length() > 30){
	 		ToastUtils.showMyToast(this, getResources().getString(R.string.title_limited_30_characters));
		}else if (StringUtils.isEmpty(etMessageContent.getText().toString())) {
	 		ToastUtils.showMyToast(this, getResources().getString(R.string.tip_no_message_contacts));
		} else if (etMessageContent.getText().toString().length() > 2500) {
	 		ToastUtils.showMyToast(this, getResources().getString(R.string.limit_2500_word));
		} else {
			isValid = true;
		}
		return isValid;
	}
	
	/**
	 * 货币单位选择
	 */
	private void showDialog() {
		// Names are rebuilt from the currency code array on each opening. The index chosen in the
		// dialog keeps the shown name and the sent code in step.
		final String[] arrCurrencyUnit = getResources().getStringArray(R.array.currency_unit_code);
		moneyNames = new String[arrCurrencyUnit.length];
		for (int index = 0; index < arrCurrencyUnit.length; index++) {
			moneyNames[index] = MoneyUtils.getMoneyNameByMark(arrCurrencyUnit[index]);
		}
		DialogUtils.showChoiceDialog(this,
				getResources().getString(R.string.money_choice), moneyNames, 0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						etYourQuoteUnit.setText(moneyNames[which]);
						moneyCode = arrCurrencyUnit[which];
						dialog.dismiss();
					}
				});

	}
	
	/**
	 * 点击输入框以外的区域时收起软键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a press, the soft keyboard is hidden when KeyBoardUtil judges the touch to be away
		// from the focused input, and the event is still dispatched normally. Other actions go to
		// the window first and fall back to onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (KeyBoardUtil.isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
		// The toolbar's up arrow closes the page without a result.
		case android.R.id.home:
			finish();
            return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(menuItem);
	}
}

/*
 * Shows one buy request, whose id comes from the intent's "id" extra, and lets a signed-in user
 * who is not its owner open the quote page. loadDetail fetches and parses the request into
 * seekInfo, then calls showDetail to fill the fields and load the HTML description into a WebView.
 * refreshContact then decides whether the phone numbers may be shown in full. seekInfo stays null
 * until a load succeeds, and the quote button's onClick does nothing while it is null. Returning
 * from the quote page (request 100) or the login page (request 200) calls refreshContact again.
 */
package com.dramelor.search.seekbuy;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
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
import com.dramelor.common.net.NetGetNativeRequest;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.LogUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.SystemUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.search.model.BuyDemand;
import com.dramelor.search.parser.SearchJsonParser;
import com.dramelor.section.center.activity.login.LoginActivity;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 求购详情页
 */
public class SeekDetailActivity extends BaseAppCompatActivity implements View.OnClickListener{
	
	@ViewInject(viewId = R.id.common_progress_toolbar)
	private Toolbar progressToolbar;
	@ViewInject(viewId = R.id.toolbar_loading_iv)
	private ImageView pbLoadingAnimation;
	@ViewInject(viewId = R.id.tv_buy_title)
	private TextView tvTitle;
	@ViewInject(viewId = R.id.tv_belong_category_name)
	private TextView tvBelongCategoryName;
	@ViewInject (viewId = R.id.tv_buy_quantity_name)
	private TextView tvBuyQuantityName;
	@ViewInject(viewId = R.id.tv_buy_date_name)
	private TextView tvBuyDateName;
	@ViewInject (viewId = R.id.tv_close_date_name)
	private TextView tvCloseDateName;
	@ViewInject (viewId = R.id.tv_quote_by_name)
	private TextView tvQuoteByName;
	
	@ViewInject(viewId = R.id.tv_belong_category)
	private TextView tvBelongCategory;
	@ViewInject (viewId = R.id.tv_buy_quantity)
	private TextView tvBuyQuantity;
	@ViewInject(viewId = R.id.tv_buy_date)
	private TextView tvBuyDate;
	@ViewInject (viewId = R.id.tv_close_date)
	private TextView tvCloseDate;
	@ViewInject (viewId = R.id.tv_quote_by)
	private TextView tvQuoteBy;
	@ViewInject(viewId = R.id.btn_want_to_quote)
	private Button btnWantToQuote;
	@ViewInject(viewId = R.id.tv_buy_details_title)
	private TextView tvBuyDetailsTitle;
	@ViewInject (viewId = R.id.seek_web)
	WebView contentWeb;
	@ViewInject(viewId = R.id.tv_contact_name)
	private TextView tvcontact1;
	@ViewInject (viewId = R.id.tv_contact)
	private TextView tvContact2;
	@ViewInject (viewId = R.id.tv_telephone)
	private TextView tvTelephone1;
	@ViewInject(viewId = R.id.tv_phone_name)
	private TextView tvphone;
	@ViewInject (viewId = R.id.tv_phone)
	private TextView tvPhone2;

	//动画
	private Animation operatingAnim;
	
	/**
	 * Set only by a successful parse in loadDetail; refreshContact, onClick and openQuoteActivity
	 * all read it.
	 */
	private BuyDemand seekInfo; // 求购信息
	private String seekId ;//求购Id
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seekbuy_detail);
		initViews();
	}
	
	private void initViews() {
        InjectUtil.injectView(this);
        setupViews();

        loadDetail();
    }

	private void setupViews() {
		Intent intent = getIntent();
		seekId = intent.getStringExtra("id");
        progressToolbar.setTitle(R.string.buy_details);
        setSupportActionBar(progressToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        
        btnWantToQuote.setOnClickListener(this);
        
        WebSettings settings = contentWeb.getSettings();
        // The description HTML is loaded later by showDetail, which adds its own viewport meta tag
        // for these settings to use.
        settings.setLoadWithOverviewMode(true);
        //支持js
        settings.setJavaScriptEnabled(true);
	}
	private void showLoading() {
		pbLoadingAnimation.setVisibility(View.VISIBLE);
		if (operatingAnim == null) {
			operatingAnim = AnimationUtils.loadAnimation(this,R.anim.loading_animation);
		}
		pbLoadingAnimation.startAnimation(operatingAnim);//开启动画
	}

	private void hideLoading() {
		pbLoadingAnimation.clearAnimation();//关闭动画
        pbLoadingAnimation.setVisibility(View.GONE);
	}
	
	/**
	 * 刷新联系方式
	 */
	private void refreshContact() {
		// The owner of the request sees the full numbers straight away. Another signed-in user
		// triggers a contact query first, and guests keep whatever showDetail showed.
		if (seekInfo == null) {
			return;
		}
		if(StringUtils.isNotEmpty(seekInfo.buyUserId) && LocaleManager.hasUser()){
			if (seekInfo.buyUserId.equals(LocaleManager.getUserIdString())) {
				tvTelephone1.setText(seekInfo.telCode+ "-" + seekInfo.telNumber);
				tvPhone2.setText(seekInfo.mobileCode + "-" + seekInfo.mobileNumber);
			} else {
				if(seekInfo.id != null){
					// Queries the first page of 10 quote-contact records for this buyer, request
					// and seller.
					NetJson json = NetJson.getInstance().start()
							.add("dataSourceId", LocaleManager.getLanguage())
							.add("buyUserId",seekInfo.buyUserId)
							.add("buyId", seekInfo.id )
							.add("sellUserId", LocaleManager.getUserIdString())
							.add("pn", 1)
							.add("ps", 10);
					
					String parmas = json.end();

					NetGetRequest req = new NetGetRequest(ServerUrls.QUOTE_CONTACT, parmas);
					Net.get(req, new NetCallback() {
						@Override
						public void onResult(String result) {
							LogUtil.i(result);
							try {
								JSONObject json = JSONObjectInstrumentation.init(result);
								
								int code = json.getInt("code");
								// On a zero code, the full numbers already held in seekInfo
								// replace the masked ones; the response body is used only for its
								// code. A failed request leaves the masked numbers in place.
								if (code == 0) {
									if(seekInfo.telNumber != null && !seekInfo.telNumber.equals("")){
										tvTelephone1.setText(seekInfo.telCode+ "-" + seekInfo.telNumber);
										tvPhone2.setText(seekInfo.mobileCode + "-" + seekInfo.mobileNumber);
									}
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void onFailure(HttpException exception, String msg) {
						}
						
					});
				}
			}
		}
	}

	//返回键
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				break;
		}
		return super.onOptionsItemSelected(menuItem);
	}
	/**
	 * 加载求购详情
	 */
	private void loadDetail() {
		// The spinner is hidden on every path below: success, parse error and network failure.
		showLoading();

		// Fixed values 3, 5 and source "3" are sent as-is with the request id repeated as both
		// "id" and "itemId", plus the user id and local IP.
		NetJson json = NetJson.getInstance().start()
				.add("dataSourceId", LocaleManager.getLanguage())
				.add("classifyType", 3)
				.add("id", seekId)
				.add("type", 5)
				.add("itemId", seekId)
				.add("userId", LocaleManager.getUserIdString())
				.add("ip", SystemUtils.getLocalIpAddress())
				.add("source", "3");
		
		String parmas = json.end();
		NetGetRequest req = new NetGetRequest(ServerUrls.BUY_DETAIL, parmas);

		Net.get(req, new NetCallback() {
			@Override
			public void onResult(String result) {
				LogUtil.i(result);
				try {
					// A successful parse fills the shared field before showDetail and
					// refreshContact read it; a parse error goes to showDetail(null), which
					// disables the quote button.
					seekInfo = SearchJsonParser.parseBuyDemand(result);
					showDetail(seekInfo);
					refreshContact();
					hideLoading();
				} catch (JSONException e) {
					showDetail(null);
					hideLoading();
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				showDetail(null);
				hideLoading();
			}

		});
	}

	/**
	 * 展示求购信息详情
	 */
	protected void showDetail(BuyDemand seekInfo) {
		// The parameter shadows the field of the same name, so this method works only on what it
		// is given.
		if (seekInfo != null) {
			//内容
			Net.get(new NetGetNativeRequest(seekInfo.detailUrl), new NetCallback() {
				@Override
				public void onResult(String str) {
					// Wraps the fetched HTML with a style that makes images full width and a
					// mobile viewport allowing zoom up to 4x.
					String mediaInfo = "<style>img{width:100%}</style>" +
													"<meta name=\"viewport\" " +
													 "content=\"width=device-width, initial-scale=1.0, maximum-scale=4.0\">" +
													str;
					contentWeb.loadDataWithBaseURL(null, mediaInfo,
							"text/html", "UTF-8", null);
				}
				@Override
				public void onLoading(long count, long current, boolean isUpload) {
					super.onLoading(count, current, isUpload);
				}
				@Override
				public void onFailure(HttpException exception, String msg) {
					contentWeb.loadData("<h1 style=\"text-align: center;color:grey;margin:50px\">" +
															UIUtils.getString(R.string.no_data) + "</h1>",
															"text/html; charset=utf-8", "utf-8");
				}
			});
			//标题
			if (seekInfo.title != null && !seekInfo.title.equals("")) {
				tvTitle.setText(Html.fromHtml(seekInfo.title));
			}
			//采购数量
			if (seekInfo.quantity != null && !seekInfo.quantity.equals("")) {
				tvBuyQuantity.setText(seekInfo.quantity + seekInfo.unitName);
			}
			//所属类别
			if (seekInfo.categoryName != null && !seekInfo.categoryName.equals("")) {
				tvBelongCategory.setText(seekInfo.categoryName);
			}
			//求购日期
			if (seekInfo.buyDate != null && !seekInfo.buyDate.equals("")) {
				// Keeps only the text before the first space, so a date followed by a time shows
				// just the date part.
				String allDate = seekInfo.buyDate;
				String [] temp = allDate.split(" ");
				tvBuyDate.setText(temp[0]);
			}
			//截止日期
			if (seekInfo.endTime != null && !seekInfo.endTime.equals("")) {
				String allDate = seekInfo.endTime;
				String [] temp = allDate.split(" ");
				tvCloseDate.setText(temp[0]);
			}
			//报价次数
			if (seekInfo.offerCount != null && !seekInfo.offerCount.equals("")) {
				tvQuoteBy.setText(StringUtils.setRed(SeekDetailActivity.this,
						R.string.offer_num, seekInfo.offerCount));
			}
			//联系人 
			if (seekInfo.contactName != null && !seekInfo.contactName.equals("")) {
				tvContact2.setText(seekInfo.contactName);
			}
			//固定电话和手机号码
			if (StringUtils.isNotEmpty(seekInfo.telNumber)) {
				// Numbers are masked with hiddenPhone only when the landline has more than three
				// characters. The mobile number's masking follows that landline test, and nothing
				// is shown at all when the landline is empty.
				if (seekInfo.telNumber.length() > 3) {
					tvTelephone1.setText(seekInfo.telCode + "-"+ StringUtils.hiddenPhone(seekInfo.telNumber));
					tvPhone2.setText(seekInfo.mobileCode + "-" + StringUtils.hiddenPhone(seekInfo.mobileNumber));
				} else {
					tvTelephone1.setText(seekInfo.telCode + "-"+ seekInfo.telNumber);
					tvPhone2.setText(seekInfo.mobileCode + "-" + seekInfo.mobileNumber);
				}
			}
		} else {
			// With no data, the quote button is made unclickable and grey so no quote can start.
			ToastUtils.showMyToast(R.string.no_data);
			btnWantToQuote.setClickable(false);
			btnWantToQuote.setBackgroundColor(Color.GRAY);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_want_to_quote:
			
			if (seekInfo != null) {
				// Guests go to login with request 200, non-owners open the quote page with request
				// 100, and the owner or a request without a buyer id gets a toast.
				if (!LocaleManager.hasUser()) {
		            startActivityForResult(new Intent(this, LoginActivity.class), 200);
		        } else if(StringUtils.isNotEmpty(seekInfo.buyUserId) && !seekInfo.buyUserId.equals(LocaleManager.getUserIdString())){
					openQuoteActivity();
				} else{
					ToastUtils.showMyToast(this, getResources().getString(R.string.not_to_own_shop_quete));
				}
			}
			
			break;
		default:
			break;
		}
	}
	
	private void openQuoteActivity(){
		Intent intent = new Intent();
		// These three extras are exactly what the quote page reads: the HTML title, the unit and
		// the request id.
		intent.putExtra("name", seekInfo.title);
		intent.putExtra("unitName", seekInfo.unitName);
		intent.putExtra("id", seekInfo.id);
		intent.setClass(SeekDetailActivity.this, SeekBuyQuoteActivity.class);
		startActivityForResult(intent, 100);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches call refreshContact whatever the result code, so contact numbers are
		// re-checked after any return from quoting or login.
		if (requestCode == 100) {// 报价返回后刷新联系方式
			refreshContact();
		}
		if (requestCode == 200) {// 登录返回后刷新联系方式
			refreshContact();
		}
	}
}

/*
 * Shows the detail of a quote the current user received. The title and times come from the
 * launching Intent, and initViews starts four independent GET requests to fill the rest. Each
 * request builds its parameters with NetJson and sends them through Net.get. On a response whose
 * code is "000000", its callback copies fields of the "ret" object into the injected TextViews;
 * any other code, a parse error or an HTTP failure shows a toast and leaves those views untouched.
 * No two callbacks write the same view, so the responses may arrive in any order. The options menu
 * uses the userId and keyword fields taken from the Intent.
 */
package com.dramelor.section.center.activity.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupWindow;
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
import com.dramelor.common.util.MyTimeUtils;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.section.center.adapter.EnquiryListAdapter;
import com.dramelor.section.center.activity.mail.SendInnerMailActivity;
import com.dramelor.section.center.activity.mail.UserMailBoxTypeActivity;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import org.json.JSONObject;

/**
 * 
 * @describe 收到的报价详情
 * 
 */
public class QuotedReceiveDetailActivity extends BaseAppCompatActivity {
	@ViewInject(viewId = R.id.pe_tv_title)
	TextView titleView;

	@ViewInject(viewId = R.id.pe_createTime)
	TextView createTimeView;

	@ViewInject(viewId = R.id.pe_endTime)
	TextView endTimeView;

	@ViewInject(viewId = R.id.pe_tv_buyer)
	TextView buyerView;

	private List<String> items;
	private EnquiryListAdapter quotedDetailHelper;
	private PopupWindow popupWindow;

	@ViewInject(viewId = R.id.pe_buyUserId)
	TextView buyUserIdView;

	@ViewInject(viewId = R.id.pe_area)
	TextView areaView;

	@ViewInject(viewId = R.id.pe_bussines)
	TextView businessView;

	@ViewInject(viewId = R.id.pe_bussinessType)
	TextView businessTypeView;

	@ViewInject(viewId = R.id.pe_registFund)
	TextView registFundView;

	@ViewInject(viewId = R.id.pe_boss)
	TextView bossView;

	@ViewInject(viewId = R.id.pe_size)
	TextView sizeView;

	@ViewInject(viewId = R.id.pe_website)
	TextView websiteView;

	@ViewInject(viewId = R.id.pe_companyAddress)
	TextView companyAddressView;

	@ViewInject(viewId = R.id.pe_linkman)
	TextView linkmanView;

	@ViewInject(viewId = R.id.pe_mobilephone)
	TextView mobilephoneView;

	@ViewInject(viewId = R.id.tv_content_email)
	TextView contentEmailView;

	@ViewInject(viewId = R.id.pe_blockmachine)
	TextView blockmachineView;

	@ViewInject(viewId = R.id.pe_timetocall)
	TextView timeToCallView;

	@ViewInject(viewId = R.id.product_title)
	TextView productTitleView;

	@ViewInject(viewId = R.id.price)
	TextView priceView;

	@ViewInject(viewId = R.id.pe_msg)
	TextView msgView;

	@ViewInject(viewId = R.id.pe_msgcontent)
	TextView msgContentView;

	@ViewInject(viewId = R.id.common_toolbar)
	private Toolbar toolbar;

	/** 商铺的id */
	private String userId;
	/** 报价标题，用作查看历史报价的搜索关键词 */
	private String keyword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usercenter_quoted_receive_detail_activity);
		initViews();
	}

	/**
	 * 初始化界面控件
	 */
	public void initViews() {
		// This must come first: every line below writes to an injected view or to the toolbar.
		InjectUtil.injectView(this);

		Intent intent = getIntent();
		String id = intent.getStringExtra("id");
		String buyId = intent.getStringExtra("buyId");
		// The shop id feeds the owner-info request and both mail menu actions; if the extra is
		// missing it is null, which those menu actions catch through isNotEmpty.
		userId = intent.getStringExtra("userId");

		toolbar.setTitle(R.string.quoted_detail);

		// This overwrites the "" default, so keyword becomes null when the Intent has no "title"
		// extra.
		keyword = intent.getStringExtra("title");

		titleView.setText(intent.getStringExtra("title"));
		createTimeView.setText(MyTimeUtils.formatTime(intent.getStringExtra("createTime")));
		endTimeView.setText(MyTimeUtils.formatTime(intent.getStringExtra("endTime")));

		// 获取报价个数
		buyerView.setText(StringUtils.setRed(this, R.string.quoted_count, "0"));

		// The four load calls only start requests and return at once; their callbacks fill the
		// views later, independently of each other.
		loadBuyCount(buyId);

		// The contact and product loads hit offerQueryUrl with the same quote id, user and
		// language, and each callback fills its own set of views from the answer.
		loadContactInfo(id);

		// Reads the userId field, so it must run after the field is set from the Intent above.
		loadOwnerInfo();

		loadProductInfo(id);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_xunpan_receive_detail, menu);
		// The title of the receive item is replaced at runtime with the history-quotes text.
		menu.findItem(R.id.receive).setTitle(R.string.view_history_queted);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.inner_mail:
				if (StringUtils.isNotEmpty(userId)) {
					// Mail may only go to another member: if the shop id equals the logged-in
					// user's id, a toast is shown instead of opening the mail screen.
					if (!userId.equals(LocaleManager.user.getUserId())) {
						Intent intent = new Intent(QuotedReceiveDetailActivity.this,
								SendInnerMailActivity.class);
						intent.putExtra("tbMemberId", userId);
						intent.putExtra("languageCode", LocaleManager.getLanguage());
						startActivity(intent);
					} else {
						ToastUtils.showMyToast(QuotedReceiveDetailActivity.this,R.string.not_to_own_shop_mail);
					}
				} else {
					ToastUtils.showMyToast(QuotedReceiveDetailActivity.this, R.string.error);

				}
				break;
			case R.id.receive:
				// 跳转到查看历史报价页面
				Intent intent = new Intent(QuotedReceiveDetailActivity.this,
						SearchAfterQuoteReceiveActivity.class);
				intent.putExtra("keyWord", keyword);
				// The result is set before finish so the caller, if it started this screen for a
				// result, gets RESULT_OK and the keyword. The search screen is opened directly as
				// well.
				setResult(Activity.RESULT_OK, intent);
				startActivity(intent);
				finish();
				break;
			case R.id.mail_record:
				if (StringUtils.isNotEmpty(userId)) {
					if (!userId.equals(LocaleManager.user.getUserId())) {
						intent = new Intent(QuotedReceiveDetailActivity.this, UserMailBoxTypeActivity.class);
						// Opens mailbox type 2 for the shop id; like inner mail it is refused for
						// a missing id or for the user's own id.
						intent.putExtra("mailBoxType", 2);
						intent.putExtra("id", userId);
						startActivity(intent);
						
					} else {
						ToastUtils.showMyToast(QuotedReceiveDetailActivity.this, R.string.error);
					}
				} else {
					ToastUtils.showMyToast(QuotedReceiveDetailActivity.this, R.string.error);

				}
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	public void loadBuyCount(String buyId) {
		// Asks for page 1 with 10 items, but only the "total" field of "ret" is read, so the page
		// size does not change what is shown.
		String params = NetJson.getInstance().start().add("pn", 1).add("ps", 10)
				.add("buyId", buyId).add("buyUserId", LocaleManager.user.userId)
				.add("dataSourceId", LocaleManager.getLanguage()).end();

		Net.get(new NetGetRequest(ServerUrls.offerQueryPageBothAltUrl, params), new NetCallback() {

			@Override
			public void onResult(String result) {
				try {
					JSONObject json = JSONObjectInstrumentation.init(result);

					if (json.getString("code").equals("000000")) {
						JSONObject resultjson = json.getJSONObject("ret");

						// getString throws if "total" is absent; the catch below turns that into
						// the no_data toast, and the preset "0" stays.
						String total = resultjson.getString("total");

						buyerView.setText(StringUtils.setRed(QuotedReceiveDetailActivity.this,
								R.string.quoted_count, total));
					} else {
						ToastUtils.showMyToast(QuotedReceiveDetailActivity.this, R.string.no_data);
					}

				} catch (Exception e) {
					ToastUtils.showMyToast(QuotedReceiveDetailActivity.this, R.string.no_data);
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtils.showMyToast(QuotedReceiveDetailActivity.this, R.string.no_data);
			}

		});
	}

	/** 加载联系信息 */
	public void loadContactInfo(final String id) {
		String params = NetJson.getInstance().start()
				.add("buyUserId", LocaleManager.user.userId).add("id", id)
				.add("dataSourceId", LocaleManager.getLanguage()).end();

		Net.get(new NetGetRequest(ServerUrls.offerQueryUrl, params), new NetCallback() {

			@Override
			public void onResult(String result) {
				try {
					JSONObject json = JSONObjectInstrumentation.init(result);

					if (json.getString("code").equals("000000")) {
						JSONObject resultjson = json.getJSONObject("ret");

						// 联系人
						linkmanView.setText(StringUtils.tryGetString(resultjson, "contactPerson",
								""));

						// 移动电话
						String mobileCode = StringUtils.tryGetString(resultjson, "mobileCode", "");
						// With mobileCode "12" and mobileNumber "3456" the view shows "12-3456";
						// with no code it shows just "3456".
						if (mobileCode.equals("")) {
							mobilephoneView.setText(StringUtils.tryGetString(resultjson,
									"mobileNumber", ""));
						} else {
							mobilephoneView.setText(mobileCode
									+ "-"
									+ StringUtils.tryGetString(resultjson, "mobileNumber", ""));
						}

						// 固定电话
						String countryCode = StringUtils.tryGetString(resultjson, "telCountryCode",
								"");
						String cityCode = StringUtils.tryGetString(resultjson, "cityCode", "");
						String telNumber = StringUtils.tryGetString(resultjson, "telNumber", "");
						// Builds the landline in two steps. cityCode "22" with telNumber "333"
						// gives "22-333", and countryCode "1" then makes it "1-22-333". The second
						// if/else always sets the final text, replacing the one set here.
						if (cityCode.equals("")) {
							blockmachineView.setText(telNumber);
						} else {
							telNumber = cityCode + "-" + telNumber;
							blockmachineView.setText(telNumber);
						}
						if (countryCode.equals("")) {
							blockmachineView.setText(telNumber);
						} else {
							blockmachineView.setText(countryCode + "-" + telNumber);
						}
						// 邮箱
						contentEmailView.setText(StringUtils
								.tryGetString(resultjson, "email", ""));

						// 方便时间
						String time = StringUtils.tryGetString(resultjson, "contactTime", "");
						// contactTime "0" to "4" map to any time, working hours, commuting time,
						// weekend and other; any other value leaves the view's existing text.
						if (time.equals("0")) {
							timeToCallView.setText(R.string.at_any_time);
						}
						if (time.equals("1")) {
							timeToCallView.setText(R.string.working_hours);
						}
						if (time.equals("2")) {
							timeToCallView.setText(R.string.commuting_time);
						}
						if (time.equals("3")) {
							timeToCallView.setText(R.string.weekend);
						}

						if (time.equals("4")) {
							timeToCallView.setText(R.string.other);
						}

					} else {
						ToastUtils.showMyToast(QuotedReceiveDetailActivity.this, R.string.no_data);
					}

				} catch (Exception e) {
					ToastUtils.showMyToast(QuotedReceiveDetailActivity.this, R.string.no_data);
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtils.showMyToast(QuotedReceiveDetailActivity.this, R.string.load_fail);
			}

		});
	}

	/** 获取商铺信息 */
	public void loadOwnerInfo() {
		String params = NetJson.getInstance().start()
				.add("dataSourceId", LocaleManager.getLanguage()).add("tbMemberId", userId).end();

		Net.get(new NetGetRequest(ServerUrls.auditStoreByMemberIdAltUrl, params),
				new NetCallback() {

					@Override
					public void onResult(String result) {
						try {
							JSONObject json = JSONObjectInstrumentation.init(result);

							if (json.getString("code").equals("000000")) {
								JSONObject resultjson = json.getJSONObject("ret");

								// The address field fills both areaView and companyAddressView.
								buyUserIdView.setText(StringUtils.tryGetString(resultjson,
										"loveStoreName", "")); // 商铺名称
								areaView.setText(StringUtils
										.tryGetString(resultjson, "address", "")); // 地址
								businessView.setText(StringUtils.tryGetString(resultjson,
										"teIndustryId", "")); // 经营品种
								businessTypeView.setText(StringUtils.tryGetString(resultjson,
										"businessModel", "")); // 经营模式
								// Capital and currency id are joined with no separator, so "100"
								// and "5" give "1005".
								registFundView.setText(StringUtils.tryGetString(resultjson,
										"regCapital", "")
										+ StringUtils.tryGetString(resultjson, "teCurrencyId", "")); // 注册资金
								bossView.setText(StringUtils.tryGetString(resultjson, "legalCorp",
										"")); // 老板名字
								sizeView.setText(StringUtils.tryGetString(resultjson,
										"teCompanyScopeId", "")); // 公司规模
								websiteView.setText(StringUtils.tryGetString(resultjson, "homePage",
										"")); // 网站
								companyAddressView.setText(StringUtils.tryGetString(resultjson,
										"address", "")); // 地址

							} else {
								ToastUtils.showMyToast(QuotedReceiveDetailActivity.this,
										R.string.no_data);
							}

						} catch (Exception e) {
							ToastUtils.showMyToast(QuotedReceiveDetailActivity.this,
									R.string.no_data);
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtils.showMyToast(QuotedReceiveDetailActivity.this, R.string.load_fail);
					}
				});
	}

	/** 获取产品信息 */
	public void loadProductInfo(String id) {

		String params = NetJson.getInstance().start().add("id", id)
				.add("buyUserId", LocaleManager.user.userId)
				.add("dataSourceId", LocaleManager.getLanguage()).end();

		Net.get(new NetGetRequest(ServerUrls.offerQueryUrl, params), new NetCallback() {

			@Override
			public void onResult(String result) {
				try {
					JSONObject json = JSONObjectInstrumentation.init(result);
					if (json.getString("code").equals("000000")) {
						JSONObject resultjson = json.getJSONObject("ret");

						productTitleView.setText(StringUtils.tryGetString(resultjson, "title", ""));// 标题
						// Price is currency remark, price, "/" and unit: "$", "5" and "kg" give
						// "$5/kg"; with all three missing the view shows only "/".
						priceView.setText(StringUtils.tryGetString(resultjson, "currencyRemark", "")
								+ StringUtils.tryGetString(resultjson, "price", "") +"/"+
						StringUtils.tryGetString(resultjson, "unitName", ""));// 价格
						msgView.setText(StringUtils.tryGetString(resultjson, "leaveTitle", ""));// 留言标题
						msgContentView.setText(StringUtils.tryGetString(resultjson, "leaveContent",
								""));// 内容

					} else {
						ToastUtils.showMyToast(QuotedReceiveDetailActivity.this, R.string.load_fail);
					}

				} catch (Exception e) {
					// Unlike the other loads, both a non-success code and a parse error here show
					// load_fail rather than no_data.
					e.printStackTrace();
					ToastUtils.showMyToast(QuotedReceiveDetailActivity.this, R.string.load_fail);
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtils.showMyToast(QuotedReceiveDetailActivity.this, R.string.load_fail);

			}

		});
	}
}

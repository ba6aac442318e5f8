/*
 * Shows one exhibition's details and lets the user enroll in it as an audience member or as an
 * exhibitor. On creation the views are injected and the toolbar and WebView are set up. A GET
 * request keyed by the "id" intent extra then fetches the detail, which is parsed into an
 * ExhibitionDetail, copied into the text views and WebView, and the progress dialog is closed.
 * Tapping a registration row records enrollType, checks login and exhibition status, then asks the
 * server about this member's enrollment before opening the matching enrollment screen. The detail,
 * exhibitionId and enrollType fields carry state from the load into the click path.
 */
package com.dramelor.section.channel.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dramelor.common.util.DialogUtils;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.section.center.activity.login.LoginActivity;
import com.dramelor.section.channel.model.ExhibitionDetail;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelExhibitionDetailActivity extends BaseAppCompatActivity implements
		View.OnClickListener {
	@ViewInject(viewId = R.id.toolbar_layout)
	CollapsingToolbarLayout collapsingToolbarLayout;
	@ViewInject(viewId = R.id.audience_registration_LL)
	LinearLayout audienceRegistrationLayout;
	@ViewInject(viewId = R.id.business_registration_LL)
	LinearLayout businessRegistrationLayout;

	@ViewInject(viewId = R.id.exhibition_detail_title_tv)
	private TextView titleTv;
	@ViewInject(viewId = R.id.exhibition_detail_poster)
	private ImageView posterIv;
	@ViewInject(viewId = R.id.exhibition_detail_date_tv)
	private TextView dateTv;
	@ViewInject(viewId = R.id.exhibition_detail_cycle_tv)
	private TextView cycleTv;
	@ViewInject(viewId = R.id.exhibition_detail_area_tv)
	private TextView areaTv;
	@ViewInject(viewId = R.id.exhibition_detail_venue_tv)
	private TextView venueTv;
	@ViewInject(viewId = R.id.exhibition_detail_sponsor_tv)
	private TextView sponsorTv;
	@ViewInject(viewId = R.id.exhibition_detail_organizer_tv)
	private TextView organizerTv;
	@ViewInject(viewId = R.id.exhibition_detail_co_organizer_tv)
	private TextView coOrganizerTv;
	@ViewInject(viewId = R.id.exhibition_detail_contact_tv)
	private TextView contactTv;
	@ViewInject(viewId = R.id.exhibition_detail_tel_tv)
	private TextView telTv;
	@ViewInject(viewId = R.id.exhibition_detail_phone_tv)
	private TextView phoneTv;
	@ViewInject(viewId = R.id.exhibition_detail_fax_tv)
	private TextView faxTv;
	@ViewInject(viewId = R.id.exhibition_detail_email_tv)
	private TextView emailTv;
	@ViewInject(viewId = R.id.exhibition_detail_website_tv)
	private TextView websiteTv;
	@ViewInject(viewId = R.id.exhibition_detail_addr_tv)
	private TextView addrTv;
	@ViewInject(viewId = R.id.detail_content_webview)
	private WebView contentWebView;
	@ViewInject(viewId = R.id.toolbar)
	private Toolbar toolbar;

	/**
	 * Null until a response parses successfully; isEnrollable treats null as not enrollable, so a
	 * tap before loading finishes shows the "exhibition is over" toast.
	 */
	private ExhibitionDetail detail;
	private ProgressDialog progressDialog;
	private Intent intent;
	/**
	 * Set in requestDetail from the intent, then reused for the enrollment check and passed on as
	 * the "id" extra to the enrollment screens.
	 */
	private String exhibitionId;

	 // 报名参加观众或展商:(1:观众，2:展商)
	private String enrollType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_exhibition_detail_activity_layout);
		initView();
	}

	private void initView() {
		// Must run before any injected field is touched; every view call below would otherwise hit
		// a null field.
		InjectUtil.injectView(this);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.return_icon);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		collapsingToolbarLayout.setTitle(getResources().getString(
				R.string.title_channel_exhibition_detail));
		collapsingToolbarLayout.setCollapsedTitleTextColor(UIUtils.getColor(R.color.white));
		collapsingToolbarLayout.setExpandedTitleColor(Color.TRANSPARENT);

		audienceRegistrationLayout.setOnClickListener(this);
		businessRegistrationLayout.setOnClickListener(this);

		// Cached so requestDetail can read the "id" extra.
		intent = getIntent();

		// Wide viewport plus overview mode make the page fit the screen width; zoom is enabled so
		// users can enlarge the content.
		WebSettings settings = contentWebView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);

		requestDetail();
	}

	private void requestDetail() {
		// Dismissed in one of two places: at the end of showDetail on success, or in onFailure.
		progressDialog = DialogUtils.showProgressDialog(this);
		exhibitionId = intent.getStringExtra("id");
		String params = NetJson.getInstance().start().add("id", exhibitionId)
				.add("language", LocaleManager.getLanguage()).end();
		NetGetRequest rq = new NetGetRequest(ServerUrls.exhibitionContentUrl, params);

		NetCallback netCallback = new NetCallback() {

			@Override
			public void onResult(String json) {
				detail = parseDetail(json);
				if (detail != null) {
					showDetail();
				} else {
					// A null parse result is routed through onFailure so the error toast and
					// dialog dismissal live in one place.
					onFailure(new HttpException(), "");
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				ToastUtils.showMyToast(ChannelExhibitionDetailActivity.this,
						R.string.load_data_error);
				DialogUtils.dismissProgressDialog(progressDialog);
			}
		};
		Net.get(rq, netCallback);

	}

	/**
	 * Returns null when "code" is not 0, and also when any listed key is missing or mistyped,
	 * because getString and getJSONObject throw JSONException and the catch resets the result. The
	 * local detail shadows the field; only the caller stores it.
	 */
	synchronized ExhibitionDetail parseDetail(String json) {
		JSONObject jsonObject;
		ExhibitionDetail detail = null;
		try {
			jsonObject = JSONObjectInstrumentation.init(json);
			if (jsonObject.getInt("code") == 0) {
				JSONObject ret = jsonObject.getJSONObject("ret");
				detail = new ExhibitionDetail();
				detail.setSubject(ret.getString("SUBJECT"));
				detail.setCoverImage(ret.getString("COVERIMAGEREALFILEPATH"));
				// Both times keep only the text before the first space.
				detail.setBeginTime(getDatePart(ret.getString("BEGINTIME")));
				detail.setEndTime(getDatePart(ret.getString("ENDTIME")));
				detail.setCycle(ret.getString("CYCLE"));
				detail.setContinentName(ret.getString("CONTINENTNAME"));
				detail.setCountryName(ret.getString("COUNTRYNAME"));
				detail.setProvinceName(ret.getString("PROVINCENAME"));
				detail.setDistrictName(ret.getString("DISTRICTNAME"));
				detail.setVenue(ret.getString("VENUE"));
				detail.setSponsor(ret.getString("SPONSOR"));
				detail.setContractors(ret.getString("CONTRACTORS"));
				detail.setCoOrganizer(ret.getString("COORGANIZER"));
				detail.setContacts(ret.getString("CONTACTS"));
				detail.setMobile(ret.getString("MOIBLE"));
				detail.setTelephone(ret.getString("TELEPHONE"));
				detail.setFax(ret.getString("FAX"));
				detail.setEmail(ret.getString("EMAIL"));
				detail.setWebsite(ret.getString("WEBSITE"));
				detail.setAddress(ret.getString("ADDRESS"));
				detail.setContent(ret.getString("CONTENT"));
				detail.setStatus(ret.getString("STATUS"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			detail = null;
		}
		return detail;
	}

	/**
	 * Splits on spaces and returns the first piece: "A B" gives "A", a value with no space comes
	 * back whole, and an empty string gives "".
	 */
	private String getDatePart(String dateTime) {
		String[] arr = dateTime.split(" ");
		return arr[0];
	}

	/**
	 * Each field falls back to empty text when its value is empty, so a view never shows a
	 * leftover label. Runs only with a non-null detail.
	 */
	private void showDetail() {
		if (StringUtils.isNotEmpty(detail.getSubject())) {
			titleTv.setText(detail.getSubject());
		} else {
			titleTv.setText("");
		}
		if (StringUtils.isNotEmpty(detail.getCoverImage())) {
			ImageLoaderUtils.displayImage(posterIv, detail.getCoverImage(), ImageLoaderUtils
					.getWholeOptions(false, R.drawable.default_image_540x400));
		} else {
			posterIv.setImageResource(R.drawable.default_image_540x400);
		}
		// Shown if either end is present, e.g. begin "B" with empty end gives "B" followed by the
		// "to" string and nothing after it.
		if (StringUtils.isNotEmpty(detail.getBeginTime())
				|| StringUtils.isNotEmpty(detail.getEndTime())) {
			dateTv.setText(detail.getBeginTime()
					+ getResources().getString(R.string.to) + detail.getEndTime());
		} else {
			dateTv.setText("");
		}
		if (StringUtils.isNotEmpty(detail.getCycle())) {
			cycleTv.setText(detail.getCycle());
		} else {
			cycleTv.setText("");
		}
		// Joins non-empty parts with "-": continent "A", empty country, province "P" gives "A-P".
		// An empty continent with country "C" gives "-C", since only the later parts carry the
		// dash check.
		areaTv.setText((StringUtils.isNotEmpty(detail.getContinentName()) ? detail.getContinentName() : "")
				+ (StringUtils.isNotEmpty(detail.getCountryName()) ? "-" + detail.getCountryName()
						: "")
				+ (StringUtils.isNotEmpty(detail.getProvinceName()) ? "-" + detail.getProvinceName()
						: "")
				+ (StringUtils.isNotEmpty(detail.getDistrictName()) ? "-" + detail.getDistrictName()
						: ""));
		if (StringUtils.isNotEmpty(detail.getVenue())) {
			venueTv.setText(detail.getVenue());
		} else {
			venueTv.setText("");
		}
		if (StringUtils.isNotEmpty(detail.getSponsor())) {
			sponsorTv.setText(detail.getSponsor());
		} else {
			sponsorTv.setText("");
		}
		if (StringUtils.isNotEmpty(detail.getContractors())) {
			organizerTv.setText(detail.getContractors());
		} else {
			organizerTv.setText("");
		}
		if (StringUtils.isNotEmpty(detail.getCoOrganizer())) {
			coOrganizerTv.setText(detail.getCoOrganizer());
		} else {
			coOrganizerTv.setText("");
		}
		if (StringUtils.isNotEmpty(detail.getContacts())) {
			contactTv.setText(detail.getContacts());
		} else {
			contactTv.setText("");
		}
		if (StringUtils.isNotEmpty(detail.getMobile())) {
			telTv.setText(detail.getMobile());
		} else {
			telTv.setText("");
		}
		if (StringUtils.isNotEmpty(detail.getTelephone())) {
			phoneTv.setText(detail.getTelephone());
		} else {
			phoneTv.setText("");
		}
		if (StringUtils.isNotEmpty(detail.getFax())) {
			faxTv.setText(detail.getFax());
		} else {
			faxTv.setText("");
		}
		if (StringUtils.isNotEmpty(detail.getEmail())) {
			emailTv.setText(detail.getEmail());
		} else {
			emailTv.setText("");
		}
		if (StringUtils.isNotEmpty(detail.getWebsite())) {
			websiteTv.setText(detail.getWebsite());
		} else {
			websiteTv.setText("");
		}
		if (StringUtils.isNotEmpty(detail.getAddress())) {
			addrTv.setText(detail.getAddress());
		} else {
			addrTv.setText("");
		}
		if (StringUtils.isNotEmpty(detail.getContent())) {
			// The style rule scales every image to the WebView width, and the viewport tag allows
			// zooming up to 4x over the server HTML.
			String content = "<style>img{width:100%}</style><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=4.0\">"
					+ detail.getContent();
			contentWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
		} else {
			// Placeholder page with the localized "no data" text when the server sent no content.
			contentWebView.loadData(
					"<h1 style=\"text-align: center;color:grey;margin:50px\">"
							+ UIUtils.getString(R.string.no_data) + "</h1>",
					"text/html; charset=utf-8", "utf-8");
		}
		DialogUtils.dismissProgressDialog(progressDialog);
	}

	// 状态为4表示展会结束
	private boolean isEnrollable() {
		// Status "4" blocks enrollment; an empty status also blocks it.
		return detail != null && StringUtils.isNotEmpty(detail.getStatus())
				&& !detail.getStatus().equals("4");
	}

	@Override
	public void onClick(View v) {
		// enrollType is set before onRegistrationClick because checkEnrollStatus sends it and
		// startEnrollActivity chooses the screen from it.
		switch (v.getId()) {
		case R.id.audience_registration_LL:
			enrollType = "1";
			onRegistrationClick();
			break;
		case R.id.business_registration_LL:
			enrollType = "2";
			onRegistrationClick();
			break;
		default:
			break;
		}
	}

	private void onRegistrationClick() {
		// Login is checked first; the status and enrollment checks need LocaleManager.user.
		if (LocaleManager.hasUser()) {
			if (isEnrollable()) {
				checkEnrollStatus();
			} else {
				ToastUtils.showMyToast(this,
						R.string.exhibition_is_over);
			}
		} else {
			// Without a user the toast is shown and the login screen opens with a slide
			// transition.
			ToastUtils.showMyToast(this, R.string.unlogin_tip);
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.fragment_push_right_in,
					R.anim.fragment_push_left_out);
		}
	}

	/**
	 * Only "1" and "2" open a screen; any other enrollType does nothing. Both screens get the
	 * exhibition id as "id".
	 */
	private void startEnrollActivity() {
		Intent intent = new Intent();
		if (enrollType.equals("1")) {
			intent.setClass(this, AudienceEnrollActivity.class);
			intent.putExtra("id", exhibitionId);
			startActivity(intent);
		} else if (enrollType.equals("2")) {
			intent.setClass(this, BusinessEnrollActivity.class);
			intent.putExtra("id", exhibitionId);
			startActivity(intent);
		}

	}

	/**
	 * Sends exhibition, member, enrollType and language so the server can report whether this
	 * member already holds that kind of enrollment.
	 */
	private void checkEnrollStatus() {
		String params = NetJson.getInstance().start().add("exhibitionId", exhibitionId)
				.add("memberId", LocaleManager.user.memberId).add("type", enrollType).add("language", LocaleManager.getLanguage())
				.end();
		NetGetRequest rq = new NetGetRequest(ServerUrls.exhibitionConRowEnrollUrl, params);

		NetCallback netCallback = new NetCallback() {

			@Override
			public void onResult(String json) {
				JSONObject jsonObject;
				try {
					jsonObject = JSONObjectInstrumentation.init(json);
					String code = jsonObject.getString("code");
					// The outer code must be the string "000000"; then the inner code "100" opens
					// enrollment, "101" shows the already-enrolled toast, and any other value goes
					// to onFailure. A different outer code only shows the load error toast.
					if (code.equals("000000")) {
						JSONObject ret = jsonObject.getJSONObject("ret");
						String ret_code = ret.getString("code");
						if (ret_code.equals("100")) {
							startEnrollActivity();
						} else if (ret_code.equals("101")) {
							ToastUtils.showMyToast(R.string.already_enrolled);
						} else {
							onFailure(new HttpException(), "");
						}
					} else {
						ToastUtils.showMyToast(ChannelExhibitionDetailActivity.this, R.string.load_data_error);
					}

				} catch (JSONException e) {
					// A malformed response is treated like a network failure.
					onFailure(new HttpException(), "");
				}
			}

			// Any failure here still opens the enrollment screen, so an unreachable check does not
			// stop the user from enrolling.
			@Override
			public void onFailure(HttpException exception, String msg) {
				startEnrollActivity();
			}
		};
		Net.get(rq, netCallback);
	}
}

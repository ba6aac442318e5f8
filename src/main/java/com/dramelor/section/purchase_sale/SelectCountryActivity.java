/*
 * Lets the user pick several countries from a server list and returns them to the caller. Codes
 * arriving in the "country" extra as comma-separated text are pre-selected once loadCountries has
 * parsed the reply. Tapping a row toggles it. The toolbar confirm item joins the selected codes
 * back into the same comma format under "country", sets RESULT_OK and closes. Leaving by the up
 * arrow sets no result.
 */
package com.dramelor.section.purchase_sale;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.section.home.HomeJsonParser;
import com.dramelor.section.home.model.CountryInfo;
import com.dramelor.section.purchase_sale.adapter.CountryListAdapter;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

public class SelectCountryActivity extends BaseAppCompatActivity {
	@ViewInject(viewId = R.id.common_toolbar)
	Toolbar toolbar;
	@ViewInject(viewId = R.id.progress)
	ProgressBar progressBar;
	@ViewInject(viewId = R.id.sc_lv)
	private ListView countryList;
	@ViewInject(viewId = R.id.noDataRootRL)
	private RelativeLayout noDataLayout;
	private CountryListAdapter adapter;
	private List<CountryInfo> countries;
	/**
	 * Codes passed in by the caller, split on commas. It stays null when the extra is missing or
	 * empty, and then nothing is pre-selected.
	 */
	private String[] selectedCountries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_country_activity);
		initViews();
	}

	private void initViews() {
		InjectUtil.injectView(this);
		setupToolbar();
		loadCountries();
	}

	private void setupToolbar() {
		toolbar.setTitle(R.string.select_country);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		String country = getIntent().getStringExtra("country");
		if (StringUtils.isNotEmpty(country)) {
			selectedCountries = country.split(",");
		}
	}

	private void loadCountries() {
		progressBar.setVisibility(View.VISIBLE);
		String json = NetJson.getInstance().start()
				.add("lc", LocaleManager.getLanguage()).end();
		NetGetRequest request = new NetGetRequest(ServerUrls.checkCountryUrl, json);
		NetCallback callback = new NetCallback() {

			@Override
			public void onResult(String result) {
				countries = HomeJsonParser.parseRegions(result, false);
				if (countries != null && countries.size() > 0) {
					if (selectedCountries != null) {
						// Each passed code marks at most the first country with an equal code.
						// Codes not in the list are ignored, and a duplicate code just marks the
						// same row again.
						for (int i = 0; i < selectedCountries.length; i++) {
							for (int j = 0; j < countries.size(); j++) {
								if (selectedCountries[i].equals(countries.get(j)
										.getCode())) {
									countries.get(j).setSelected(true);
									break;
								}
							}
						}
					}
					showCountryList();
				} else {
					onFailure(new HttpException(), "");
				}
			}

			@Override
			public void onFailure(HttpException exception, String reason) {
				showLoadError();
			}
		};
		Net.get(request, callback);
	}

	private void showCountryList() {
		progressBar.setVisibility(View.GONE);
		adapter = new CountryListAdapter(countries, this);
		countryList.setAdapter(adapter);
		countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A tap flips the flag on the shared CountryInfo object and notifyDataSetChanged
				// redraws the list. The confirm item later reads these same flags.
				if (countries.get(arg2).isSelected()) {
					countries.get(arg2).setSelected(false);
				} else {
					countries.get(arg2).setSelected(true);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void showLoadError() {
		progressBar.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_select_country, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean hadHandled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			hadHandled = true;
			break;
		case R.id.select_country_toolbar_right:
			// Before the list has loaded there is nothing to return, so the confirm item is
			// consumed and the screen stays open.
			if (countries == null) {
				hadHandled = true;
				break;
			}
			StringBuffer buffer = new StringBuffer();
			// i counts the codes written so far, so only the second and later codes get a leading
			// comma. Selected codes p and q, in list order, give "p,q", and no selection gives an
			// empty string.
			int i = 0;
			for (int j = 0; j < countries.size(); j++) {
				if (countries.get(j).isSelected()) {
					// 拼接选中的国家，用逗号分隔
					if (i > 0) {
						buffer.append("," + countries.get(j).getCode());
						i++;
					} else {
						buffer.append(countries.get(j).getCode());
						i++;
					}
				}
			}
			String country = buffer.toString();
			Intent data = new Intent();
			data.putExtra("country", country);
			setResult(RESULT_OK, data);
			finish();
			hadHandled = true;
			break;
		default:
			hadHandled = super.onOptionsItemSelected(item);
			break;
		}
		return hadHandled;
	}

}

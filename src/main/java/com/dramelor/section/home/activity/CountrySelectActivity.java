/*
 * Lets the user pick a country, either by browsing continents or by typing into a search box. On
 * creation it requests the region list for the current language and groups the countries under one
 * entry per continent. It then fills a continent list and a country list beside it; a failed or
 * empty reply shows a no-data layout instead. Typing swaps the browse view for a results list
 * filtered by substring match on each country's pinyin. Picking a country checks its code, looks
 * up its name locally, asks the application to load data for it, saves the new locale and finishes
 * with RESULT_OK.
 */
package com.dramelor.section.home.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.base.MyApplication;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.util.DialogUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.LogUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.datebase.CountryDao;
import com.dramelor.section.channel.adapter.ContinentAdapter;
import com.dramelor.section.channel.adapter.CountryAdapter;
import com.dramelor.section.home.HomeJsonParser;
import com.dramelor.section.home.model.CountryInfo;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own query listener, but it is registered only at the end of showLists, so
 * search starts working once the continent lists exist.
 */
public class CountrySelectActivity extends BaseAppCompatActivity implements SearchView.OnQueryTextListener {


	@ViewInject(viewId = R.id.common_progress_toolbar)
	private Toolbar toolbar;
	@ViewInject(viewId = R.id.toolbar_loading_iv)
	private ImageView loadingImage;
	@ViewInject(viewId = R.id.countrySelectSV)
	private SearchView searchView;

	/**
	 * Created lazily on the first query change, after which it is reused for every later query.
	 */
	SearchResultAdapter searchAdapter;
	@ViewInject(viewId = R.id.country_search_result_lv)
	private ListView searchResultList;

	@ViewInject(viewId = R.id.continent)
	private ListView continentList;

	@ViewInject(viewId = R.id.country)
	private ListView countryList;

	@ViewInject(viewId = R.id.worldwideContentLL)
	private LinearLayout worldwideContent;
	@ViewInject(viewId = R.id.countrySelectContentLL)
	private LinearLayout countrySelectContent;
	@ViewInject(viewId = R.id.noDataRootRL)
	RelativeLayout noDataLayout;

	private ContinentAdapter continentAdapter;
	private CountryAdapter countryAdapter;

	/**
	 * Written only by CountryFilter.publishResults. It is null before the first filter run and
	 * after an empty query, and getCount then reports 0.
	 */
	private List<CountryInfo> filteredItems;
	/**
	 * The full parsed server list, which feeds both the continent grouping and the search filter.
	 */
	private List<CountryInfo> allItems;
	/**
	 * One synthetic entry per continent, each holding its countries. Its order must match
	 * continentAdapter's rows because click positions index it directly.
	 */
	private List<CountryInfo> continentItems;

	private Animation loadingAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.country_select_activity);
		initViews();
	}

	private void initViews() {
		// Must run first, since every annotated view field stays null until it is injected.
		InjectUtil.injectView(this);
		// The handler has to exist before loadCountries, because showLoading and every callback
		// post to it.
		initHandler(this);
		toolbar.setTitle(R.string.global_station);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		countrySelectContent.setVisibility(View.VISIBLE);
		noDataLayout.setVisibility(View.GONE);
		loadCountries();
	}

	private void loadCountries() {
		showLoading();
		String params = NetJson.getInstance()
				.start()
				.add("langCode", LocaleManager.getLanguage())
				.add("addrLevel", "21")
				.end();
		Net.get(new NetGetRequest(ServerUrls.findAddressUrl, params, true),
				new NetCallback() {
					@Override
					public void onResult(String result) {
						// A null or empty parse is routed to onFailure with an empty message, so a
						// blank reply looks the same to the user as a network error.
						allItems = HomeJsonParser.parseRegions(result, false);
						if (allItems != null && allItems.size() > 0) {
							buildContinentList();
						} else {
							onFailure(new HttpException(), "");
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						// View changes are posted to the handler so they run on the handler's
						// thread rather than the callback's.
						handler.post(new Runnable() {
							@Override
							public void run() {
								countrySelectContent.setVisibility(View.GONE);
								noDataLayout.setVisibility(View.VISIBLE);
							}
						});
						// hideLoading posts its own work, so it can be called directly here.
						hideLoading();
					}
				});
	}

	// Groups the loaded countries under one entry per continent.
	private void buildContinentList() {
		// Continents appear in the order of their first country in allItems. Each entry is
		// labelled with that first country's continent name.
		continentItems =new ArrayList<CountryInfo>();
		List<String> continents = new ArrayList<>();
		for (CountryInfo country : allItems) {
			if (!continents.contains(country.getContinent())) {
				LogUtil.e(country.getName());
				continents.add(country.getContinent());
				CountryInfo continent = new CountryInfo(country.getContinentName(), country.getContinent(), true);
				continentItems.add(continent);
			}
		}
		// This second pass adds each country to every entry whose continent code equals its own,
		// and codes are unique in continents, so each country lands once. For example, [FR(EU),
		// JP(AS), DE(EU)] gives EU holding FR and DE, and AS holding JP.
		for (CountryInfo country : allItems) {
			for (CountryInfo continent : continentItems) {
				if (country.getContinent().equals(continent.getContinent())) {
					continent.addCountry(country);
				}
			}
		}
		// showLists binds adapters to views, so it runs through the handler as well.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (continentItems.size() > 0) {
					showLists();
				} else {
					countrySelectContent.setVisibility(View.GONE);
					noDataLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		hideLoading();
	}

	private void showLists() {
		continentAdapter = new ContinentAdapter(continentItems, this);
		continentList.setAdapter(continentAdapter);
		continentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position is used directly as an index into continentItems.
				CountryInfo item = continentItems.get(position);
				if (item != null) {
					if (item.getCountries() != null) {
						// The highlight moves only when the continent carries a country list; that
						// list then replaces the right-hand column.
						continentAdapter.setSelected(position);
						continentAdapter.notifyDataSetChanged();
						countryAdapter.setCountries(item.getCountries());
						countryAdapter.notifyDataSetChanged();
					}
				}
			}
		});

		countryAdapter = new CountryAdapter(this);
		// The first continent's countries are shown initially; the size check before showLists
		// guarantees that entry exists.
		countryAdapter.setCountries(continentItems.get(0).getCountries());
		countryList.setAdapter(countryAdapter);
		countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (countryAdapter != null) {
					CountryInfo country = countryAdapter.getCountry(position);
					if (country != null) {
						selectStation(country);
					}
				}
			}
		});
		searchView.setOnQueryTextListener(this);
	}

	private void showLoading() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The visibility guard keeps repeated calls from restarting the spin, and the
				// animation is loaded once and then reused.
				if (loadingImage.getVisibility() == View.GONE) {
					loadingImage.setVisibility(View.VISIBLE);
					if (loadingAnimation == null) {
						loadingAnimation = AnimationUtils.loadAnimation(CountrySelectActivity.this, R.anim.loading_animation);
					}
					loadingImage.startAnimation(loadingAnimation);
				}
			}
		});
	}

	private void hideLoading() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Only a visible spinner is cleared, so calling this twice, as a failed parse
				// does, is harmless.
				if (loadingImage.getVisibility() == View.VISIBLE) {
					loadingImage.clearAnimation();
					loadingImage.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Input is ignored until the server list has loaded.
		if (allItems != null) {
			if (searchAdapter == null) {
				searchAdapter = new SearchResultAdapter();
				searchResultList.setAdapter(searchAdapter);
				searchResultList.setTextFilterEnabled(true);
				searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						if (searchAdapter != null) {
							CountryInfo country = searchAdapter.getCountryAt(position);
							if (country != null) {
								selectStation(country);
							}
						}
					}
				});
			}
			if (searchAdapter instanceof Filterable) {
				Filter filter = ((Filterable) searchAdapter).getFilter();
				// For an empty query, filter(null) produces results with null values and count 0,
				// so the list empties and the browse view returns.
				if (newText == null || newText.length() == 0) {
					if (filter != null) {
						filter.filter(null);
					}
					if (searchResultList.getVisibility() == View.VISIBLE) {
						searchResultList.setVisibility(View.GONE);
					}
					if (worldwideContent.getVisibility() == View.GONE) {
						worldwideContent.setVisibility(View.VISIBLE);
					}
				} else {
					if (filter != null) {
						// Filter runs performFiltering on its worker thread and publishResults on
						// the UI thread, so the list updates after this method returns.
						filter.filter(newText);
					}
					if (worldwideContent.getVisibility() == View.VISIBLE) {
						worldwideContent.setVisibility(View.GONE);
					}
					if (searchResultList.getVisibility() == View.GONE) {
						searchResultList.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		return true;
	}

	private void selectStation(CountryInfo country) {
		final String countryCode = country.getCountryCode();
		// A country without a code cannot be selected, and a no-data toast is shown instead.
		if (!StringUtils.isNotEmpty(countryCode)) {
			ToastUtils.showMyToast(this, R.string.no_data);
			return;
		}
		// Choosing the station already in use only shows a toast; nothing is reloaded.
		if (countryCode.equals(LocaleManager.getCountryCode())) {
			ToastUtils.showMyToast(this, R.string.is_the_station);
			return;
		}

		// The saved name comes from the local CountryDao by code, not from the list entry, and a
		// missing row stops the selection.
		final String countryName = CountryDao.getInstance(this).getNameByCode(countryCode);
		if (!StringUtils.isNotEmpty(countryName)) {
			ToastUtils.showMyToast(this, R.string.no_data);
			return;
		}
		// The dialog is dismissed only inside onValue, after the application has answered.
		final ProgressDialog dialog = DialogUtils.showProgressDialog(this);
		MyApplication.getInstance().loadCountryCode(countryName, countryCode, new MyApplication.StringCallback() {
			@Override
			public void onValue(String ip) {
				// The value passed back to onValue is saved with the new locale. RESULT_OK then
				// tells the caller that the station changed.
				LocaleManager.saveLocale(new LocaleManager.LocaleInfo(countryCode, countryName),ip);
				DialogUtils.dismissProgressDialog(dialog);
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	/**
	 * The adapter reads the activity's filteredItems rather than keeping its own copy, and its
	 * filter is created once and then shared.
	 */
	class SearchResultAdapter extends BaseAdapter implements Filterable {

		private CountryFilter filter;

		@Override
		public Object getItem(int position) {
			return getCountryAt(position);
		}

		@Override
		public int getCount() {
			return filteredItems != null ? filteredItems.size() : 0;
		}

		@Override
		public Filter getFilter() {
			if (filter == null) {
				filter = new CountryFilter();
			}
			return filter;
		}

		public CountryInfo getCountryAt(int position) {
			// The list asks only for positions below getCount, which is 0 while filteredItems is
			// null, so the list is non-null here.
			return filteredItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses its holder; only a new row is inflated and tagged.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(CountrySelectActivity.this, R.layout.world_wide_search, null);
				holder.label = (TextView) convertView.findViewById(R.id.tv_child);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CountryInfo country = getCountryAt(position);
			// The row shows pinyin, the same field the filter matches against.
			holder.label.setText(country.getPinyin());
			return convertView;
		}
	}

	class ViewHolder {

		TextView label;
		ImageView icon;
	}

	class CountryFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			if (constraint != null) {
				List<CountryInfo> items = new ArrayList<>();
				// Matching is a case-sensitive substring test on the trimmed text. For example, "
				// fa " becomes "fa", which matches a pinyin containing "fa" but not "Fa". Text
				// made only of spaces yields an empty list with count 0.
				String pattern = constraint.toString().trim();
				if (TextUtils.isEmpty(pattern)) {
					items.clear();
				} else {
					for (CountryInfo item : allItems) {
						// Entries with empty pinyin never match.
						if (StringUtils.isNotEmpty(item.getPinyin())) {
							if (item.getPinyin().contains(pattern)) {
								items.add(item);
							}
						}
					}
				}
				results.values = items;
				results.count = items.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// This is null when the constraint was null, which is how an empty query clears the
			// list.
			filteredItems = (List<CountryInfo>) results.values;
			if(searchAdapter != null) {
				// With no matches the adapter is invalidated rather than just notified of a
				// change.
				if (results.count > 0) {
					searchAdapter.notifyDataSetChanged();
				} else {
					searchAdapter.notifyDataSetInvalidated();
				}
			}
		}
	}

}

/*
 * Lets the user pick a language for the transaction filter and returns the choice to the caller.
 * The isCash extra picks which endpoint loadLanguages queries. The parsed list is kept in
 * languages and shown through a single reused adapter. A tap on a row with a non-empty code sets
 * RESULT_OK with "languageName" and "languageCode" extras and finishes the screen.
 */
package com.dramelor.section.center.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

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
import com.dramelor.common.util.StringUtils;
import com.dramelor.section.center.adapter.LanguageAdapter;
import com.dramelor.section.center.model.NameCodeOption;
import com.dramelor.section.center.parser.ResponseParser;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import org.json.JSONException;

/**
 *交易明细语言筛选
 * */
public class AccountLanguageActivity extends BaseAppCompatActivity {

	@ViewInject(viewId = R.id.changeLocalLanguageLV)
	ListView languageListView;
	@ViewInject(viewId = R.id.progress)
	ProgressBar progressBar;
	@ViewInject(viewId = R.id.common_toolbar)
	private Toolbar toolbar;
	/**
	 * Null until the first reply is parsed; the click handler indexes into it by row position.
	 */
	private List<NameCodeOption> languages;
	private LanguageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_local_language_activity);
		InjectUtil.injectView(this);
		initViews();
	}

	private void initViews() {
		// Missing extra defaults to false, which selects the virtual language endpoint.
		boolean isCash = getIntent().getBooleanExtra("isCash", false);


		toolbar.setTitle(R.string.select_language);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		loadLanguages(isCash);

		languageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                                            long id) {

                        // The NameCodeOption model is reused here: code holds the language code and
                        // name holds the display name. A row with an empty code is ignored and
                        // the screen stays open.
                        String languageCode = languages.get(position).getPassword();
                        String languageName = languages.get(position).getUsername();
                        if (StringUtils.isNotEmpty(languageCode)) {
                            Intent intent = new Intent();
                            intent.putExtra("languageName", languageName);
                            intent.putExtra("languageCode", languageCode);
                            // The caller reads these two extras in its onActivityResult.
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                }
		);
	}

	private void loadLanguages(boolean isCash) {
		progressBar.setVisibility(View.VISIBLE);
		// The request carries the member id and the app's current language.
		String json = NetJson.getInstance().start()
				.add("tbMemberId", LocaleManager.user.getUserId())
				.add("lc",LocaleManager.getLanguage())
				.end();
		String url;
		if (isCash){
			url=ServerUrls.tranLanguageQueryUrl;
		}else{
			url=ServerUrls.virtualLanguageQueryUrl;
		}
		Net.get(new NetGetRequest(url, json), new NetCallback() {
			@Override
			public void onResult(String result) {
				try {
					languages = ResponseParser.parseLanguagesByMark(result);
					showLanguages();
				} catch (JSONException e) {
					e.printStackTrace();
					// On a parse error the list is redrawn with languages unchanged, which is null
					// on the first load or the previous list otherwise.
					showLanguages();
				}
			}

			@Override
			public void onFailure(HttpException exception, String strMsg) {
				// A network failure only hides the progress bar; no list is shown and no message
				// appears.
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	private void showLanguages() {
		progressBar.setVisibility(View.GONE);
		// The adapter is built once, and later loads just swap its data and notify it.
		if (adapter == null) {
			adapter = new LanguageAdapter(this);
			adapter.setLanguages(languages);
			languageListView.setAdapter(adapter);
		} else {
			adapter.setLanguages(languages);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
}

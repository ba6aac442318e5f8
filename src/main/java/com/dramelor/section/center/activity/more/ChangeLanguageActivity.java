package com.dramelor.section.center.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.LanguageStringUtils;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.section.center.adapter.LanguageAdapter;
import com.dramelor.section.center.model.NameCodeOption;

import java.util.ArrayList;
import java.util.List;

public class ChangeLanguageActivity extends BaseAppCompatActivity {
	@ViewInject(viewId=R.id.common_toolbar)
	private Toolbar          toolbar;
	@ViewInject(viewId=R.id.changeLocalLanguageLV)
	ListView languageListView;

	private List<NameCodeOption> languageItems;
	private LanguageAdapter languageAdapter;

	/**
	 * Read when the activity object is constructed, before onCreate; initViews may overwrite it,
	 * and loadLanguageItems runs after that so the right row gets marked.
	 */
	private String currentLanguageCode = LocaleManager.getLanguage();

	/**
	 * Set only when a row is tapped, just before the result is returned.
	 */
	private String selectedLanguageCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_local_language_activity);
		InjectUtil.injectView(this);
		initViews();
	}
	
	private void initViews() {
		toolbar.setTitle(R.string.select_language);
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		// An absent or empty extra keeps the LocaleManager value, so a caller can preselect a
		// language other than the active one.
		String defaultLanguageCode=getIntent().getStringExtra("defaultLanguageCode");
		if(StringUtils.isNotEmpty(defaultLanguageCode)){
			currentLanguageCode=defaultLanguageCode;
		}
		languageItems = loadLanguageItems();
		languageAdapter = new LanguageAdapter(this);
		languageAdapter.setLanguages(languageItems);
		languageListView.setAdapter(languageAdapter);
		languageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes languageItems, the same list given to the adapter, so each
				// row maps to its entry.
				if (languageItems != null && languageItems.size() > 0) {
					selectedLanguageCode = languageItems.get(position).getCode();
					String selectedLanguageName = languageItems.get(position).getName();
					// A row with an empty code is ignored and the screen stays open.
					if (StringUtils.isNotEmpty(selectedLanguageCode)) {
						Intent intent = new Intent();
						intent.putExtra("languageName", selectedLanguageName);
						intent.putExtra("languageCode", selectedLanguageCode);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
		});
	}
	
	private List<NameCodeOption> loadLanguageItems() {
		List<NameCodeOption> languageItems = new ArrayList<NameCodeOption>();
		String[] languageMarks = UIUtils.getStringArray(R.array.languages_mark);
		for (int i = 0; i < languageMarks.length; i++) {
			String languageMark = languageMarks[i];
			// Exact string comparison, so a row is marked only when its array code has the same
			// spelling as the current code.
			boolean isLocalLanguage = languageMark.equals(currentLanguageCode);

			String languageItem = LanguageStringUtils
					.getLanguageStationNameByCode(languageMarks[i]);
			languageItems.add(new NameCodeOption(languageItem, languageMark,
					isLocalLanguage));
		}
		return languageItems;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}

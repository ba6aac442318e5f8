package com.dramelor.section.center.activity.more;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.SystemUtils;

public class AboutLao1818Activity extends BaseAppCompatActivity{
	@ViewInject(viewId=R.id.common_toolbar)
	Toolbar toolbar;
	
	@ViewInject(viewId=R.id.tv_version)
	private TextView versionTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_lao1818_activity);
		initViews();
	}

	private void initViews() {

		// Fields are filled here, so this must come before the toolbar and the version view are
		// used.
		InjectUtil.injectView(this);
		toolbar.setTitle(R.string.about_the_getmoney);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		String versionName=SystemUtils.getVersionName(this);
		// The resource is a format pattern whose placeholder takes the version name, e.g. a
		// pattern with one %s and version "2.1" puts "2.1" in that spot.
		String versionString=String.format(getResources().getString(R.string.for_android_version), versionName);
		versionTextView.setText(versionString);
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

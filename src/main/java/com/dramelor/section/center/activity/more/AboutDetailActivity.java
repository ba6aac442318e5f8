/*
 * Shows one of two fixed text pages on a screen with a toolbar, chosen by the boolean intent extra
 * "isHelpCenter": true or absent gives the help center text, false gives the service agreement.
 * Both texts use markers for line breaks that are expanded before display, and the toolbar's up
 * arrow closes the screen.
 */
package com.dramelor.section.center.activity.more;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.UIUtils;

public class AboutDetailActivity extends BaseAppCompatActivity{
	@ViewInject(viewId=R.id.common_toolbar)
	Toolbar toolbar;

	@ViewInject(viewId=R.id.helpAboutTitleTV)//标题
	private TextView         titleTextView;

	@ViewInject(viewId=R.id.helpAboutTextTV)
	private TextView         contentTextView;//内容
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_center_activity);
		initViews();
	}

	private void initViews() {
		// A missing extra counts as true, so starting this screen without extras shows the help
		// center; MoreActivity passes false to get the agreement.
		boolean isHelpCenter=getIntent().getBooleanExtra("isHelpCenter", true);
		
		// Injection must happen before the toolbar and text views are used below, or those fields
		// are still null.
		InjectUtil.injectView(this);
		if(isHelpCenter){
			toolbar.setTitle(R.string.help_center);
			titleTextView.setText(UIUtils.getString(R.string.help_center_title));
			// "@" becomes one newline and "#" a blank line, e.g. "A@B#C" is shown as "A\nB\n\nC".
			contentTextView.setText(UIUtils.getString(R.string.help_center_text).replace("@", "\n").replace("#", "\n\n"));
		}else{
			toolbar.setTitle(R.string.service_agreement);
			titleTextView.setText(UIUtils.getString(R.string.service_agreement_title));
			contentTextView.setText(UIUtils.getString(R.string.service_agreement_text).replace("@", "\n").replace("#", "\n\n"));
		}
		
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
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

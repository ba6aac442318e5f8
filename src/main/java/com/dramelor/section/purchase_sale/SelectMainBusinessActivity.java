/*
 * Shows the top-level business classifications and returns the one the user taps. loadBusinesses
 * requests the children of id 0, parseBusinesses turns the reply into ClassifyItem rows, and
 * showBusinessList binds them to the list. A tap sends back "id" and "classifyName" with RESULT_OK
 * and closes the screen. An empty, failed or unparsable reply shows the no-data layout instead.
 */
package com.dramelor.section.purchase_sale;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.section.channel.model.ClassifyItem;
import com.dramelor.section.purchase_sale.adapter.BusinessCategoryAdapter;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectMainBusinessActivity extends BaseAppCompatActivity {
	@ViewInject(viewId = R.id.common_toolbar)
	Toolbar toolbar;
	@ViewInject(viewId = R.id.progress)
	ProgressBar progressBar;
	@ViewInject(viewId = R.id.smb_lv)
	private ListView businessList;
	@ViewInject(viewId = R.id.noDataRootRL)
	private RelativeLayout noDataLayout;
	/**
	 * Filled by the network callback and read by the click listener, which uses the tapped
	 * position as an index into it.
	 */
	private List<ClassifyItem> businesses;
	private BusinessCategoryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_main_business_activity);
		initViews();
	}

	private void initViews() {
		InjectUtil.injectView(this);
		setupToolbar();
		loadBusinesses();
	}

	private void setupToolbar() {
		toolbar.setTitle(R.string.select_main_business);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	private void loadBusinesses() {
		progressBar.setVisibility(View.VISIBLE);
		// The language is sent under the key dataSourceId, together with parent id 0.
		String json = NetJson.getInstance().start()
				.add("dataSourceId", LocaleManager.getLanguage()).add("id", 0)
				.end();
		NetGetRequest request = new NetGetRequest(
				"http://app2.tradeportal.example/ws/v1/classifyServiceWs/queryChildClassify?param=", json);
		NetCallback callback = new NetCallback() {

			@Override
			public void onResult(String result) {
				businesses = parseBusinesses(result);
				if (businesses != null && businesses.size() > 0) {
					showBusinessList();
				} else {
					// A null list (parse failure or a non-zero code) and an empty list both go
					// through onFailure.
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

	/**
	 * 解析JSON数组
	 */
	synchronized List<ClassifyItem> parseBusinesses(String result) {
		try {
			JSONObject jsonObj = JSONObjectInstrumentation.init(result);
			int code = jsonObj.getInt("code");
			if (code == 0) {
				JSONArray array = jsonObj.getJSONArray("ret");
				if (array == null) {
					return null;
				}
				List<ClassifyItem> items = new ArrayList<ClassifyItem>();
				for (int i = 0; i < array.length(); i++) {
					ClassifyItem item = new ClassifyItem();
					JSONObject obj = array.getJSONObject(i);
					// 解析类ID
					item.setId(StringUtils.tryGetString(obj, "id", ""));
					// 解析类名称
					item.setClassifyName(StringUtils.tryGetString(obj, "classifyName", ""));
					// 解析类级别
					item.setClassifyLevel(StringUtils.tryGetString(obj, "classifyLevel", ""));
					// 解析是否是叶节点
					item.setLeafNode(StringUtils.tryGetString(obj, "isLeafNode", ""));
					// 解析父级类别ID
					item.setParentId(StringUtils.tryGetString(obj, "parentId", ""));
					items.add(item);
				}
				return items;
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	private void showBusinessList() {
		progressBar.setVisibility(View.GONE);
		adapter = new BusinessCategoryAdapter(businesses, this);
		businessList.setAdapter(adapter);
		businessList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The selection flag is set and redrawn just before finish. The result carries
				// only id and classifyName.
				businesses.get(arg2).setSelected(true);
				adapter.notifyDataSetChanged();

				Intent data = new Intent();
				data.putExtra("id", businesses.get(arg2).getId());
				data.putExtra("classifyName", businesses.get(arg2).getClassifyName());
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private void showLoadError() {
		progressBar.setVisibility(View.GONE);
		noDataLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Up closes without setResult, so the caller gets RESULT_CANCELED and no id.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean hadHandled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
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

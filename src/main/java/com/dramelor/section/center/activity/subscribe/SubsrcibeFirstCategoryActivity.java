/*
 * Lets the user pick a top-level subscription category by requesting the top level once, showing
 * it in the swipe-menu list and returning the choice with levelName, id and a categoryLevel of 1.
 * A plain tap returns at once, while a long press or the swipe menu's confirm item first asks
 * through a dialog. The parsed items field is shared by the adapter and every handler and is
 * filled only by loadFirstLevel's successful callback.
 */
package com.dramelor.section.center.activity.subscribe;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.GridView;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.util.DialogUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.LogUtil;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.section.category.adapter.CategoryFirstAdapter;
import com.dramelor.section.category.b.CategoryItem;
import com.dramelor.section.category.parser.CategoryParser;
import com.dramelor.view.swipemenulistview.SwipeMenu;
import com.dramelor.view.swipemenulistview.SwipeMenuCreator;
import com.dramelor.view.swipemenulistview.SwipeMenuItem;
import com.dramelor.view.swipemenulistview.SwipeMenuListView;
import com.dramelor.view.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import org.json.JSONException;

/**
 * Handles taps, long presses and swipe-menu clicks of the single list; positions index directly
 * into items.
 */
public class SubsrcibeFirstCategoryActivity extends BaseAppCompatActivity implements OnItemClickListener, OnItemLongClickListener, OnMenuItemClickListener{

	@ViewInject(viewId = R.id.common_toolbar)
	private Toolbar toolbar;
	@ViewInject(viewId = R.id.region_lv)
	private SwipeMenuListView listView;
	@ViewInject(viewId = R.id.region_gv)
	private GridView gridView;
	/**
	 * Set only by loadFirstLevel's result; every handler reads it by list position.
	 */
	private List<CategoryItem> items;
	/**
	 * Dismissed in both callbacks of the request.
	 */
	private ProgressDialog progressDialog;
	private CategoryFirstAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.region_belong);
		initViews();
	}
	/**
	 * 初始化界面布局
	 */
	private void initViews() {
		InjectUtil.injectView(this);
		setupToolbar();
		loadFirstLevel();
	}
	/**
	 * 初始化状态栏
	 */
	private void setupToolbar() {
		// Only the list is used, so the grid from the shared layout is hidden up front.
		gridView.setVisibility(View.GONE);
		toolbar.setTitle(getResources().getString(R.string.area_all));
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null){
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		//创建左滑确认菜单
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			
			@Override
			public void create(SwipeMenu menu) {
				// One 120dp-wide confirm item per row, routed to onMenuItemClick.
				SwipeMenuItem removeItem = new SwipeMenuItem(
						getApplicationContext());
				removeItem.setBackground(UIUtils.getDrawable(R.color.blue_drak));
				removeItem.setWidth(UIUtils.dip2px(120));
				removeItem.setTitle(getResources().getString(R.string.confirm));
				// Title size is converted from 6dp here rather than read from a dimension
				// resource.
				removeItem.setTitleSize(UIUtils.dip2px(6));
				removeItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(removeItem);
			}
		};
		listView.setMenuCreator(creator);
	}
	/**
	 * 回退事件
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Home always finishes, and the call then still falls through to the base handling.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * 联网加载第一级的数据
	 */
	private void loadFirstLevel() {
		//加载第一级的数据
		String url = com.dramelor.common.config.ServerUrls.classifyQueryChildUrl;
		// id 0 asks for the top level, in the language from LocaleManager.
		String param = NetJson.getInstance().start().add("dataSourceId", LocaleManager.getLanguage()).add("id", 0).end();
		NetGetRequest request = new NetGetRequest(url, param);
		progressDialog = DialogUtils.showProgressDialog(this);
		Net.get(request, new NetCallback() {
			@Override
			public void onResult(String result) {
				DialogUtils.dismissProgressDialog(progressDialog);
				try {
					LogUtil.i("level1" + result);
					items = CategoryParser.parseClassifyCategories(result);
					// A null or empty result leaves the list unshown with no toast.
					if (items != null && items.size() > 0){
						showList();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure shows load_fail, the same toast as a network failure.
					ToastUtils.showMyToast(SubsrcibeFirstCategoryActivity.this, R.string.load_fail);
				}
			}
			@Override
			public void onFailure(HttpException e, String strMsg) {
				ToastUtils.showMyToast(SubsrcibeFirstCategoryActivity.this, R.string.load_fail);
				DialogUtils.dismissProgressDialog(progressDialog);
			}
		});
	}
	/**
	 * 显示列表
	 */
	private void showList() {
		listView.setVisibility(View.VISIBLE);
		// Created once and rebound to the new items on each successful load.
		if (adapter == null){
			adapter = new CategoryFirstAdapter(this);
		}
		adapter.setItems(items);
		listView.setAdapter(adapter);
		// Listeners are attached only after data arrives, so rows exist before any handler can
		// index items.
		listView.setOnItemClickListener(this);
		listView.setOnMenuItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, 
			long id) {
		// A tap skips the confirm dialog and returns the item at once; its iconUrl value goes out
		// as the id extra.
		Intent intent = new Intent(this, AddSubcribeActivity.class);
		intent.putExtra("levelName", items.get(position).name);
		intent.putExtra("id", items.get(position).iconUrl);
		//第一级的分类
		intent.putExtra("categoryLevel", 1);
		setResult(RESULT_OK, intent);
		finish();
	}
	/**
	 * 左滑菜单点击
	 */
	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		// The swipe item's index is not read, since each row has a single item.
		showConfirmDialog(position);
		return true;
	}
	/**
	 * 长按
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		showConfirmDialog(position);
		return true;
	}
	private void showConfirmDialog(final int position) {
		// The prompt fills R.string.tip_select with the item name, and the result is set only from
		// the confirm button's listener.
		DialogUtils.showSimpleAlterDialog(this, getResources().getString(R.string.tip), 
		String.format(getResources().getString(R.string.tip_select), items.get(position).name), getResources().getString(R.string.confirm),
		new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.putExtra("levelName", items.get(position).name);
				intent.putExtra("id", items.get(position).iconUrl);
				intent.putExtra("categoryLevel", 1);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
	}

}

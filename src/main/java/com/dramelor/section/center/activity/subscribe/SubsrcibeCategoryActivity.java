/*
 * Lets the user pick a subscription category by walking a category tree loaded from the server one
 * level at a time, then hands the choice back to the caller through setResult and finish.
 * loadFirstLevel fetches the top level. Tapping an item that has children raises currentLevel and
 * calls loadChildLevel, whose callback stores the items in the matching level list and shows them
 * as a list below 30 items or as a grid otherwise. The home button steps back by redrawing the
 * stored parent list, and the level lists, chosen names and levelName are state that each step
 * reads and rewrites.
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
import android.view.animation.AnimationUtils;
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
import com.dramelor.section.category.adapter.CategoryLevelAdapter;
import com.dramelor.section.category.adapter.CategoryLevelGridViewAdapter;
import com.dramelor.section.category.b.CategoryItem;
import com.dramelor.section.category.parser.CategoryParser;
import com.dramelor.view.swipemenulistview.SwipeMenu;
import com.dramelor.view.swipemenulistview.SwipeMenuCreator;
import com.dramelor.view.swipemenulistview.SwipeMenuItem;
import com.dramelor.view.swipemenulistview.SwipeMenuListView;
import com.dramelor.view.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Serves as the click, long-click and swipe-menu listener for both the list and the grid, so each
 * handler must read currentLevel to know which level's items a position indexes.
 */
public class SubsrcibeCategoryActivity extends BaseAppCompatActivity implements OnItemClickListener, 
OnItemLongClickListener, OnMenuItemClickListener{

	@ViewInject(viewId = R.id.common_toolbar)
	private Toolbar toolbar;
	@ViewInject(viewId = R.id.region_lv)
	private SwipeMenuListView listView;
	@ViewInject(viewId = R.id.region_gv)
	private GridView gridView;
	/**当前的级别**/
	public static final int LEVEL_ALL = 0, LEVEL_FIRST = 1, LEVEL_SECOND = 2, 
			LEVEL_THIRD = 3;
	/**
	 * Raised by onItemClick before a child request and lowered again by revertLevel if that
	 * request fails or returns nothing; levels 4 and 5 appear as bare numbers rather than
	 * constants.
	 */
	private int currentLevel = LEVEL_FIRST;
	
	/**
	 * Items of each level as last parsed; redrawing a level while stepping back clears the list
	 * one level below it.
	 */
	private List<CategoryItem> firstLevelItems = new ArrayList<>();
	private List<CategoryItem> secondLevelItems = new ArrayList<>();
	private List<CategoryItem> thirdLevelItems = new ArrayList<>();
	private List<CategoryItem> fourthLevelItems = new ArrayList<>();
	private List<CategoryItem> fifthLevelItems = new ArrayList<>();
	/**
	 * Replaced by each request and dismissed in both callbacks of that request.
	 */
	private ProgressDialog progressDialog;
	private CategoryFirstAdapter firstAdapter;
	/**
	 * Names of the items chosen at each level, used for toolbar titles and to rebuild levelName
	 * when stepping back.
	 */
	private String firstLevelName;
	private String secondLevelName;
	private String thirdLevelName;
	private String lastTitle;
	private String lastSelection;
	private CategoryLevelAdapter levelAdapter;
	private CategoryLevelGridViewAdapter gridAdapter;
	/**
	 * Space-separated path of chosen names, e.g. picking "A" then "B" gives "A B"; empty at the
	 * first level.
	 */
	private String levelName;
	/**
	 * List the confirm dialog reads from, picked in showConfirmDialog by currentLevel.
	 */
	private List<CategoryItem> currentList;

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
		// Views must be injected before setupToolbar touches toolbar and listView.
		InjectUtil.injectView(this);
		setupToolbar();
		loadData();
	}
	/**
	 * 初始化状态栏
	 */
	private void setupToolbar() {
		toolbar.setTitle(getResources().getString(R.string.area_all));
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null){
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		//创建左滑确认菜单
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			
			@Override
			public void create(SwipeMenu menu) {
				// Each row gets one 120dp-wide confirm item; tapping it arrives in
				// onMenuItemClick.
				SwipeMenuItem removeItem = new SwipeMenuItem(
						getApplicationContext());
				removeItem.setBackground(UIUtils.getDrawable(R.color.blue_drak));
				removeItem.setWidth(UIUtils.dip2px(120));
				removeItem.setTitle(getResources().getString(R.string.confirm));
				removeItem.setTitleSize(getResources().getDimensionPixelSize(R.dimen.text_small_title_shop));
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
		// The home button steps back one level instead of leaving, except at the first level,
		// where it finishes the activity.
		if (item.getItemId() == android.R.id.home) {
			switch (currentLevel) {
			case LEVEL_FIRST:
				finish();
				return true;
			case LEVEL_SECOND:
				showLevel1List();
				return true;
			case LEVEL_THIRD:
				// The parent is redrawn as a list or a grid by the same 30-item threshold used
				// when it was loaded, e.g. 12 stored items give a list and 45 give a grid; if the
				// stored list is empty neither branch runs, but the event is still consumed.
				if (secondLevelItems != null && secondLevelItems.size() > 0 
					&& secondLevelItems.size() < 30){
					showLevel2List();
				}else if (secondLevelItems != null && secondLevelItems.size() >= 30){
					showLevel2Grid();
				}
				return true;
			case 4:
				if (thirdLevelItems != null && thirdLevelItems.size() > 0 
				&& thirdLevelItems.size() < 30){
					showLevel3List();
				}else if (thirdLevelItems != null && thirdLevelItems.size() >= 30){
					showLevel3Grid();
				}
				return true;
			case 5:
				if (fourthLevelItems != null && fourthLevelItems.size() > 0 
					&& fourthLevelItems.size() < 30){
					showLevel4List();
				}else if (fourthLevelItems != null && fourthLevelItems.size() >= 30){
					showLevel4Grid();
				}
				return true;
			default:
				break;
			}
			
		}
		// Other menu items and unmatched levels fall through to the base handling.
		return super.onOptionsItemSelected(item);
	}
	/**
	 * The showLevelN methods redraw an already loaded level when going back: they swap list and
	 * grid visibility, rebind the stored items with the adapters created earlier by showGridLevel
	 * or showLevelList, play left_in, reset currentLevel, title and levelName, and clear the next
	 * deeper list.
	 */
	protected void showLevel4Grid() {
		listView.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
		gridAdapter.setItems(fourthLevelItems);
		gridView.setAdapter(gridAdapter);
		gridView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
		currentLevel = 4;
		toolbar.setTitle(thirdLevelName);
		// At level 4 the path is the first three chosen names, e.g. "A B C".
		levelName = firstLevelName + " " + secondLevelName + " " + thirdLevelName;
		if (fifthLevelItems != null){
			fifthLevelItems.clear();
		}
	}
	protected void showLevel3Grid() {
		listView.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
		gridAdapter.setItems(thirdLevelItems);
		gridView.setAdapter(gridAdapter);
		gridView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
		currentLevel = LEVEL_THIRD;
		toolbar.setTitle(secondLevelName);
		levelName = firstLevelName + " " +secondLevelName;
		if (fourthLevelItems != null){
			fourthLevelItems.clear();
		}
	}
	protected void showLevel2Grid() {
		listView.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
		gridAdapter.setItems(secondLevelItems);
		gridView.setAdapter(gridAdapter);
		gridView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
		currentLevel = LEVEL_SECOND;
		toolbar.setTitle(firstLevelName);
		levelName = firstLevelName;
		if (thirdLevelItems != null){
			thirdLevelItems.clear();
		}
	}
	/**
	 * 分级直接显示第四级
	 */
	private void showLevel4List() {
		listView.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.GONE);
		levelAdapter.setItems(fourthLevelItems);
		listView.setAdapter(levelAdapter);
		listView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
		currentLevel = 4;
		toolbar.setTitle(thirdLevelName);
		levelName = firstLevelName + " " + secondLevelName + " " + thirdLevelName;
		if (fifthLevelItems != null){
			fifthLevelItems.clear();
		}
	}
	/**
	 * 分级直接显示第三级
	 */
	private void showLevel3List() {
		listView.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.GONE);
		levelAdapter.setItems(thirdLevelItems);
		listView.setAdapter(levelAdapter);
		listView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
		currentLevel = LEVEL_THIRD;
		toolbar.setTitle(secondLevelName);
		levelName = firstLevelName + " " +secondLevelName;
		if (fourthLevelItems != null){
			fourthLevelItems.clear();
		}
	}
	/**
	 * 分级显示第二级
	 */
	private void showLevel2List() {
		listView.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.GONE);
		levelAdapter.setItems(secondLevelItems);
		listView.setAdapter(levelAdapter);
		listView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
		currentLevel = LEVEL_SECOND;
		toolbar.setTitle(firstLevelName);
		levelName = firstLevelName;
		if (thirdLevelItems != null){
			thirdLevelItems.clear();
		}
	}
	/**
	 * 分级显示第一级
	 */
	private void showLevel1List() {
		listView.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.GONE);
		// Unlike showFirstLevelList, this reuses the existing adapter and titles the toolbar with
		// R.string.all.
		firstAdapter.setItems(firstLevelItems);
		listView.setAdapter(firstAdapter);
		listView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
		currentLevel = LEVEL_FIRST;
		levelName = "";
		toolbar.setTitle(R.string.all);
		if (secondLevelItems != null){
			secondLevelItems.clear();
		}
	}
	/**
	 * 加载数据
	 */
	private void loadData() {
		loadFirstLevel();
	}
	
	/**
	 * 联网加载第一级的数据
	 */
	private void loadFirstLevel() {
		//加载第一级的数据
		String url = com.dramelor.common.config.ServerUrls.classifyQueryChildUrl;
		// Requests the children of id 0, which yields the top level; the language from
		// LocaleManager is sent as dataSourceId.
		String param = NetJson.getInstance().start().add("dataSourceId", LocaleManager.getLanguage()).add("id", 0).end();
		NetGetRequest request = new NetGetRequest(url, param);
		progressDialog = DialogUtils.showProgressDialog(this);
		Net.get(request, new NetCallback() {
			@Override
			public void onResult(String result) {
				DialogUtils.dismissProgressDialog(progressDialog);
				try {
					LogUtil.i("level1" + result);
					firstLevelItems = CategoryParser.parseClassifyCategories(result);
					// A null or empty top level leaves nothing on screen and shows a no-data
					// toast, as does a parse failure.
					if (firstLevelItems != null && firstLevelItems.size() > 0){
						showFirstLevelList();
						}else{
							ToastUtils.showMyToast(SubsrcibeCategoryActivity.this, R.string.no_data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showMyToast(SubsrcibeCategoryActivity.this, R.string.no_data);
				}
			}
			@Override
			public void onFailure(HttpException e, String strMsg) {
				ToastUtils.showMyToast(SubsrcibeCategoryActivity.this, R.string.load_fail);
				DialogUtils.dismissProgressDialog(progressDialog);
			}
		});
	}	
	/**
	 * 联网加载下一级的数据
	 */
	private void loadChildLevel(String id, final int level) {
		String url = com.dramelor.common.config.ServerUrls.classifyQueryChildUrl;
		// id is the chosen item's iconUrl value, passed through unchanged.
		String param = NetJson.getInstance().start().add("dataSourceId", LocaleManager.getLanguage()).add("id", id).end();
		NetGetRequest request = new NetGetRequest(url, param);
		progressDialog = DialogUtils.showProgressDialog(this);
		Net.get(request, new NetCallback() {
			@Override
			public void onResult(String result) {
				LogUtil.i("level2" + result);
				DialogUtils.dismissProgressDialog(progressDialog);
				try {
					// A null parse result keeps whatever the level's list already held, so the
					// size checks below then read that earlier list.
					List<CategoryItem> temp = CategoryParser.parseClassifyCategories(result);
					switch (level) {
					case 2:
						if (temp != null){
							secondLevelItems = temp;
						}
						// Fewer than 30 children show as a list, 30 or more as a grid, and zero
						// children undo the level raise made in onItemClick, leaving the parent on
						// screen.
						if (secondLevelItems != null && secondLevelItems.size() > 0 
						&& secondLevelItems.size() < 30){
							showLevelList(secondLevelItems, firstLevelName);
						}
						if (secondLevelItems.size() >= 30){
							showGridLevel(secondLevelItems, firstLevelName);
						}
						if (secondLevelItems.size() == 0){
							revertLevel(level);
						}
						break;
					case 3:
						if (temp != null){
							thirdLevelItems = temp;
						}
						if (thirdLevelItems != null && thirdLevelItems.size() > 0 
						&& thirdLevelItems.size() < 30){
							showLevelList(thirdLevelItems, secondLevelName);
						}
						if (thirdLevelItems.size() >= 30){
							showGridLevel(thirdLevelItems, secondLevelName);
						}
						if (thirdLevelItems.size() == 0){
							revertLevel(level);
						}
						break;
					// Only levels 2 and 3 are requested here, since onItemClick calls this only
					// from the first and second levels.
					default:
						break;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showMyToast(SubsrcibeCategoryActivity.this, R.string.load_fail);
					// Parse failure rolls currentLevel back like a network failure, so the next
					// tap indexes the list still visible.
					revertLevel(level);
				}
			}
			@Override
			public void onFailure(HttpException e, String strMsg) {
				ToastUtils.showMyToast(SubsrcibeCategoryActivity.this, R.string.load_fail);
				DialogUtils.dismissProgressDialog(progressDialog);
				revertLevel(level);
			}
		});
	}
	/**
	 * Returns to the parent level when a child level could not be shown.
	 */
	private void revertLevel(int level) {
		// Example: a failed level-3 request sets currentLevel to 2 and levelName to
		// firstLevelName; a failed level-2 request sets 1 and an empty name.
		currentLevel = level - 1;
		levelName = level == LEVEL_SECOND ? "" : firstLevelName;
	}
	/**
	 * 条目过多显示网格
	 * @param items
	 */
	protected void showGridLevel(List<CategoryItem> items,String lastTitle) {
		listView.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
		// Created on first use here, and the grid-based back methods later reuse it; unlike
		// showLevelList, no entry animation is played.
		if (gridAdapter == null){
			gridAdapter = new CategoryLevelGridViewAdapter(this);
		}
		gridAdapter.setItems(items);
		gridView.setAdapter(gridAdapter);
		toolbar.setTitle(lastTitle);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
	}
	/**
	 * 显示第一级列表
	 */
	private void showFirstLevelList() {
		listView.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.GONE);
		// Resets to the first level and attaches the list listeners that route taps, swipes and
		// long presses into this activity.
		currentLevel = LEVEL_FIRST;
		if (firstAdapter == null){
			firstAdapter = new CategoryFirstAdapter(this);
		}
		levelName = "";
		firstAdapter.setItems(firstLevelItems);
		listView.setAdapter(firstAdapter);
		toolbar.setTitle(getResources().getString(R.string.area_all));
		listView.setOnItemClickListener(this);
		listView.setOnMenuItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		if (secondLevelItems != null){
			secondLevelItems.clear();
		}
	}
	/**
	 * 显示二级三级列表
	 * @param items
	 */
	protected void showLevelList(List<CategoryItem> items, String lastTitle) {
		listView.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.GONE);
		if (levelAdapter == null){
			levelAdapter = new CategoryLevelAdapter(this);
		}
		levelAdapter.setItems(items);
		// right_in marks moving deeper, the counterpart of the left_in played when stepping back.
		listView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));
		listView.setAdapter(levelAdapter);
		toolbar.setTitle(lastTitle);
		listView.setOnItemClickListener(this);
		listView.setOnMenuItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, 
			long id) {
		// Each of the first two cases raises currentLevel before acting, so a leaf tapped at level
		// 1 reports categoryLevel 2, while a tap at level 3 reports 3 without raising.
		switch (currentLevel) {
		case LEVEL_FIRST:
			if (firstLevelItems.size() > position){
				currentLevel = LEVEL_SECOND;
				// sortOrder serves as the child flag: 1 loads the next level and 0 returns this
				// item; any other value leaves currentLevel raised without loading.
				int sortOrder = firstLevelItems.get(position).sortOrder;
				String iconUrl = firstLevelItems.get(position).iconUrl;
				firstLevelName = firstLevelItems.get(position).name;
				levelName = firstLevelName;
				if (sortOrder == 1){
					//等于1表示孩子节点不为0
					loadChildLevel(iconUrl, currentLevel);
				}
				if (sortOrder == 0){
					//等于0表示孩子节点为0
					Intent intent = new Intent(this, AddSubcribeActivity.class);
					intent.putExtra("levelName", levelName);
					intent.putExtra("id", iconUrl);
					intent.putExtra("categoryLevel", currentLevel);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			break;
		case LEVEL_SECOND:
			if (secondLevelItems.size() > position){
				currentLevel = LEVEL_THIRD;
				int sortOrder = secondLevelItems.get(position).sortOrder;
				String iconUrl = secondLevelItems.get(position).iconUrl;
				secondLevelName = secondLevelItems.get(position).name;
				// Appends to the path, e.g. "A" becomes "A B".
				levelName = levelName + " " + secondLevelName;
				if (sortOrder == 1){
					//等于1表示孩子节点不为0
					loadChildLevel(iconUrl, currentLevel);
				}
				if (sortOrder == 0){
					//等于0表示孩子节点为0
					Intent intent = new Intent(this, AddSubcribeActivity.class);
					intent.putExtra("levelName", levelName);
					intent.putExtra("id", iconUrl);
					intent.putExtra("categoryLevel", currentLevel);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
			break;
		case LEVEL_THIRD:
			// The third level is the deepest handled, so any tap here returns the item directly.
			if (thirdLevelItems.size() > position){
				String iconUrl = thirdLevelItems.get(position).iconUrl;
				thirdLevelName = thirdLevelItems.get(position).name;
				levelName = levelName + " " + thirdLevelName;
				Intent intent = new Intent(this, AddSubcribeActivity.class);
				intent.putExtra("levelName", levelName);
				intent.putExtra("id", iconUrl);
				intent.putExtra("categoryLevel", currentLevel);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		default:
			break;
		}
		
	}
	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		// Swipe confirm and long press both go through the confirmation dialog instead of
		// descending.
		showConfirmDialog(position);
		return true;
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		showConfirmDialog(position);
		return true;
	}
	private void showConfirmDialog(final int position) {
		// Only levels 1 to 3 map to a list; at any other level currentList keeps its previous
		// value.
		switch (currentLevel) {
		case LEVEL_FIRST:
			currentList = firstLevelItems;
			break;
		case LEVEL_SECOND:
			currentList = secondLevelItems;
			break;
		case LEVEL_THIRD:
			currentList = thirdLevelItems;
			break;
		default:
			break;
		}
		DialogUtils.showSimpleAlterDialog(this, getResources().getString(R.string.tip), 
		String.format(getResources().getString(R.string.tip_select), currentList.get(position).name), 
		getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				// Joins path and name: at level 1 levelName is empty, giving just "B", and at
				// level 2 with "A" it gives "A B"; categoryLevel is the level being shown, so
				// confirming at level 1 sends 1.
				intent.putExtra("levelName", (levelName.isEmpty() ? "" : levelName + " ") + currentList.get(position).name);
				intent.putExtra("id", currentList.get(position).iconUrl);
				intent.putExtra("categoryLevel", currentLevel);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
	}

}

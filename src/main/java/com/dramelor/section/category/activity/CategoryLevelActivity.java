/*
 * Shows the child categories of one parent category fetched from the server, and lets the user go
 * one level deeper or open the product list. onCreate calls initialize, which reads the parent id
 * and name from the intent, sets up the toolbar and swipe menu, then calls loadCategories; the id
 * has to be read first because it goes into the request. CategoryParser.parseCategories turns the
 * response into categories, which are shown in the swipe-menu list or in the grid depending on how
 * many came back. Both views' click handlers index the shared categories field by position. Taps
 * open another instance of this activity or the product list; long presses and the swipe item ask
 * for confirmation first.
 */
package com.dramelor.section.category.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.dramelor.MainActivity;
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
import com.dramelor.common.util.UIUtils;
import com.dramelor.search.product.ProductsListActivity;
import com.dramelor.section.category.adapter.CategoryLevelAdapter;
import com.dramelor.section.category.adapter.CategoryLevelGridViewAdapter;
import com.dramelor.section.category.b.CategoryItem;
import com.dramelor.section.category.parser.CategoryParser;
import com.dramelor.view.swipemenulistview.SwipeMenu;
import com.dramelor.view.swipemenulistview.SwipeMenuCreator;
import com.dramelor.view.swipemenulistview.SwipeMenuItem;
import com.dramelor.view.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import org.json.JSONException;

/**
 * 商品分类选择页
 * 用得到的分类的ID，来查询具体分类宫格图
 * Description : CategoryLevelActivity
 */
public class CategoryLevelActivity extends BaseAppCompatActivity {

    @ViewInject(viewId = R.id.common_progress_toolbar)
    private Toolbar toolbar; // 标题栏
    @ViewInject(viewId = R.id.toolbar_loading_iv)
    private ImageView loadingImage; // 加载图片
    @ViewInject(viewId = R.id.lv_level_category)
    private SwipeMenuListView levelListView; // 上一个页面点击后得到的商品分类
    @ViewInject(viewId = R.id.gv_level_category)
    private GridView levelGridView; // 图标宫格视图
    /**
     * Read from the "id" extra and sent as parentId in the request built by loadCategories.
     */
    private String parentId; // 父类ID
    private String categoryName; // 分类名称
    private List<CategoryItem> categories; // 分类选项容器
    private CategoryLevelAdapter listAdapter; // 子商品列表适配器
    private CategoryLevelGridViewAdapter gridAdapter;
    /**
     * Loaded on the first showLoading call and reused on later calls.
     */
    private Animation loadingAnimation;
    /**
     * Replaced by the classificationLevle extra in readIntentAndSetupToolbar, so the "2" default
     * holds only until then; getStringExtra gives null when the extra is absent, as in the intents
     * this activity builds for its own children.
     */
    private String classificationLevel = "2"; // 分类类型

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_activity_second);

        // setContentView must come before initialize, because view injection looks the fields up
        // in this layout.
        initialize();
    }

    /**
     * 显示加载动画
     */
    private void showLoading() {
        loadingImage.setVisibility(View.VISIBLE);
        if (null == loadingAnimation) {
            loadingAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.loading_animation);
        }
        loadingImage.startAnimation(loadingAnimation);
    }

    /**
     * 隐藏动画
     */
    private void hideLoading() {
        // The animation is cleared before hiding so it does not keep running on the invisible
        // view.
        loadingImage.clearAnimation();
        loadingImage.setVisibility(View.GONE);
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void initialize() {
        InjectUtil.injectView(this);
        setAnimationEnabled(false);
        // Runs before loadCategories because the request needs parentId from the intent.
        readIntentAndSetupToolbar();
        loadCategories(); // 加载分类项

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean needSuper;
        // With no region this activity inflates its own menu_category_level menu and returns true
        // so it is shown; with a region the base class decides.
        if (null == LocaleManager.getRegion()) { // 如果没有地区信息
            getMenuInflater().inflate(R.menu.menu_category_level, menu);
            needSuper = true;
        } else {
            needSuper = super.onCreateOptionsMenu(menu);
        }
        return needSuper;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean suppressed;
        switch (item.getItemId()) {
            // The toolbar's up arrow simply closes this screen.
            case android.R.id.home:
                finish();
                suppressed = true;
                break;
            // The right toolbar item only acts when no region is set: it flags MainActivity to
            // restart, starts it and closes this screen; with a region the base class handles the
            // item.
            case R.id.category_toolbar_right:
                if (LocaleManager.getRegion() == null) {
                    Intent intent = new Intent(this, MainActivity.class);
                    MainActivity.setNeedRestart(true);
                    startActivity(intent);
                    finish();
                    suppressed = true;
                } else {
                    suppressed = super.onOptionsItemSelected(item);
                }
                break;
            default:
                suppressed = super.onOptionsItemSelected(item);
                break;
        }
        return suppressed;
    }

    /**
     * 加载商品分类项
     */
    private void loadCategories() {
        showLoading();
        // The request parameter is built with NetJson from the current language, the parent id
        // read from the intent and the fixed channel code "01".
        String requestParameter = NetJson.getInstance().start() // 请求参数
                .add("langCode", LocaleManager.getLanguage()) // 语言类型
                .add("parentId", parentId) // 父目录ID
                .add("channelCode", "01").end(); // 渠道号
        Net.get(new NetGetRequest("http://app2.example/ws/v1/specSelect/getClassifyByParentId?param=",
                requestParameter), new NetCallback() {
            @Override
            public void onResult(String json) {
                try { // 成功获取json数据
                    categories = CategoryParser.parseCategories(json);
                    // From 1 to 30 items the list is used, for example 12; above 30, for example
                    // 31, the list is hidden and the grid shown. A null or empty result shows
                    // neither, and the loading icon is hidden in every case.
                    if (null != categories && categories.size() > 0
                            && categories.size() <= 30) {
                        setupListView(); // 列表显示
                    } else if (null != categories && categories.size() > 30) {
                        levelListView.setVisibility(View.GONE);
                        levelGridView.setVisibility(View.VISIBLE);
                        setupGridView();
                    }
                    hideLoading(); // 隐藏加载图标

                } catch (JSONException e) { // 解析异常
                    // A parse error is routed through onFailure, so it ends the same way as a
                    // network failure.
                    e.printStackTrace();
                    onFailure(new HttpException(),
                            "SECOND_CATEGORY_LOAD_FAIL\u89e3\u6790\u5f02\u5e38"); // 解析异常
                }
            }

            @Override
            public void onFailure(HttpException exception, String error) { // 加载失败
                // A failure only hides the loading icon; no message or retry follows.
                hideLoading();
            }
        });
    }

    /**
     * 通过Intent获取值并且设置标题栏
     */
    private void readIntentAndSetupToolbar() { // 读取intent里面的值并设置标题栏
        Intent intent = getIntent(); // 获取activity跳转里面携带的信息
        parentId = intent.getStringExtra("id"); // 得到父类id
        categoryName = intent.getStringExtra("classifyName"); // 获取父类名称
        classificationLevel = intent.getStringExtra("classificationLevle"); // 获取分类级别
        // The toolbar title is set before setSupportActionBar so the action bar starts with the
        // category name.
        toolbar.setTitle(categoryName); // 分类名称作为标题栏标题
        setSupportActionBar(toolbar);
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Each list row's swipe menu gets one confirm item, 120 dp wide on blue_drak with white
        // text, matching the fragment's menu.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) { // 初始化最基础的菜单按钮
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(
                        UIUtils.getDrawable(R.color.blue_drak));
                // set item width
                deleteItem.setWidth(UIUtils.dip2px(120));
                deleteItem.setTitle(getResources().getString(R.string.confirm));

                // set item title fontsize
                deleteItem.setTitleSize(getResources().getDimensionPixelSize(
                        R.dimen.text_small_title_shop));
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        levelListView.setMenuCreator(creator);
    }


    /**
     * Used when more than 30 categories come back. The adapter is created on the first call and
     * later calls only notify it; the click and long-click listeners are set again each call,
     * replacing the previous ones.
     */
    protected void setupGridView() { // 分类项大于30个的时候
        if (null == gridAdapter) {
            gridAdapter = new CategoryLevelGridViewAdapter(this, categories);
            levelGridView.setAdapter(gridAdapter);
        }else{
            gridAdapter.notifyDataSetChanged();
        }


        levelGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 商品项点击事件
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // sortOrder holds the parsed ishavenext value. A value of 1 with a level below 3,
                // for example level 2, opens another CategoryLevelActivity for that child with
                // request code 2020; sortOrder 0, or level 3 or more, opens ProductsListActivity
                // directly.
                if (categories.get(position).sortOrder == 1
                        && categories.get(position).level < 3) {
                    Intent intent = new Intent(CategoryLevelActivity.this,
                            CategoryLevelActivity.class);
                    intent.putExtra("id", categories.get(position).iconUrl); // 选中项的ID
                    intent.putExtra("classifyName", categories.get(position).name); // 选中项的名称
                    startActivityForResult(intent, 2020);
                } else {
                    Intent intent = new Intent(CategoryLevelActivity.this,
                            ProductsListActivity.class);
                    intent.putExtra("parID", categories.get(position).iconUrl); // 选中项的ID
                    intent.putExtra("ctgName", categories.get(position).name); // 选中项的名称
                    intent.putExtra("from", "CategoryLevelActivity");
                    startActivity(intent);
                }
            }
        });
        levelGridView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() { // 长点击事件
                    @Override
                    public boolean onItemLongClick(AdapterView<?> arg0,
                                                   View arg1, int position, long arg3) {
                        // A long press goes to the confirmation dialog, and returning true keeps
                        // the tap handler from also firing.
                        showItemDialog(position);
                        return true;
                    }
                });
    }

    /**
     * 设置分类项的适配器
     */
    private void setupListView() {
        // Same reuse rule as setupGridView: first call creates and attaches the adapter, later
        // calls notify it.
        if (null == listAdapter) {
            listAdapter = new CategoryLevelAdapter(categories, this);
            levelListView.setAdapter(listAdapter);

        }else{
            listAdapter.notifyDataSetChanged();
        }


        levelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 分类列表点击事件
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Same rule as the grid: sortOrder 1 with level below 3 opens the next level here,
                // anything else the product list.
                if (categories.get(position).sortOrder == 1
                        && categories.get(position).level < 3) {
                    Intent intent = new Intent(CategoryLevelActivity.this,
                            CategoryLevelActivity.class);
                    intent.putExtra("id", categories.get(position).iconUrl); // 选中项的ID
                    intent.putExtra("classifyName", categories.get(position).name); // 选中项的名称
                    startActivityForResult(intent, 2020);
                } else {
                    Intent intent = new Intent(CategoryLevelActivity.this,
                            ProductsListActivity.class);
                    intent.putExtra("parID", categories.get(position).iconUrl); // 选中项的ID
                    intent.putExtra("ctgName", categories.get(position).name); // 选中项的名称
                    intent.putExtra("from", "CategoryLevelActivity");
                    startActivity(intent);
                }
            }
        });

        levelListView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> arg0,
                                                   View arg1, int position, long arg3) {
                        showItemDialog(position);
                        // Returning true consumes the long press so the item-click listener does
                        // not also run.
                        return true;
                    }
                });

        levelListView
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(int position, SwipeMenu menu,
                                                   int index) {
                        showItemDialog(position);
                        return false;
                    }
                });
    }

    /**
     * 显示对话框
     *
     * @param position - 点击的选项所在位置
     */
    public void showItemDialog(int position) {
        // The message is tip_select filled with the item name; confirming opens
        // ProductsListActivity with the item's iconUrl as parID, its name as ctgName and from set
        // to CategoryLevelActivity.
        DialogUtils.showSimpleAlterDialog(CategoryLevelActivity.this,
                getResources().getString(R.string.tip), String.format(
                        getResources().getString(R.string.tip_select), ""
                                + categories.get(position).name), getResources()
                        .getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(CategoryLevelActivity.this,
                                ProductsListActivity.class);
                        intent.putExtra("parID",
                                categories.get(position).iconUrl);
                        intent.putExtra("ctgName",
                                categories.get(position).name);
                        intent.putExtra("from", "CategoryLevelActivity");
                        startActivity(intent);
                    }
                });
    }
}

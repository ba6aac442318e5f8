/*
 * Lists first-level categories for the continent or country held in AppSession. init injects
 * views, sets up the toolbar, and calls loadCategories, which shows a progress dialog and sends a
 * request with a CategoriesCallback given this activity. setupListView wraps categories in a
 * CategoryAdapter, attaches the listener objects and dismisses that dialog, so categories must be
 * set before it runs. openCategoryLevel opens the second level in a Chinese-language or
 * other-language activity, chosen by the session language code.
 */
package com.dramelor.section.purchase_sale.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.annotation.ViewInject;
import com.dramelor.common.config.AppSession;
import com.dramelor.common.config.ApiUrls;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.util.DialogUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.section.category.activity.CategoryLevelActivity;
import com.dramelor.section.category.activity.CategoryLevelCNActivity;
import com.dramelor.section.category.adapter.CategoryAdapter;
import com.dramelor.section.home.bean.CategoryItem;
import com.dramelor.section.home.bean.CountryInfo;
import com.dramelor.view.swipemenulistview.SwipeMenuListView;

import java.util.List;

/**
 * 洲或国家分类界面
 */
@SuppressWarnings("deprecation")
public class XXCategoryActivity extends BaseAppCompatActivity {

    @ViewInject(id = R.id.common_toolbar)
    private Toolbar toolbar;
    @ViewInject(id = R.id.lv_level_xxcategory)
    SwipeMenuListView listView;
    @ViewInject(id = R.id.noDataRootRL)
    RelativeLayout noDataLayout;

    private CategoryAdapter adapter;
    private CountryInfo countryInfo;

    /**
     * Passed to CategoryAdapter in setupListView and indexed by position in showDeleteDialog.
     */
    List<CategoryItem> categories;
    /**
     * Shown by loadCategories and dismissed either in its empty-id branch or at the end of
     * setupListView.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xxcategory_activity);
        init();
    }

    @Override
    public void finish() {
        // Only delegates to the superclass.
        super.finish();
    }

    /**
     * 初始化
     */
    private void init() {
        InjectUtil.injectView(this);
        setSwipeBackEnabled(false);
        setupToolbar();

        // A null session country shows the no-data layout without sending any request.
        countryInfo = AppSession.getCountryInfo();
        if (countryInfo != null) {
            listView.setVisibility(View.VISIBLE);
            loadCategories();
        } else {
            listView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 从网络接口中加载分类列表
     */
    private void loadCategories() {
        // The dialog is shown before the id check, so the empty-id branch has to dismiss it
        // itself.
        progressDialog = DialogUtils.showProgressDialog(this);
        String cid = countryInfo.getId();
        if (StringUtils.isEmpty(cid)) {
            listView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            DialogUtils.dismissProgressDialog(progressDialog);
        } else {
            String params;
            // The two requests differ only in the key, continentId or countryId. The level is
            // fixed at "1", and the key classificationLevle is sent with that spelling.
            if (countryInfo.isContinent()) {//洲的接口
                params = NetJson.getInstance().start()
                        .add("continentId", cid)
                        .add("classificationLevle", "1")
                        .add("langtype", AppSession.getLangCode())
                        .end();
            } else {//国家的接口
                params = NetJson.getInstance().start()
                        .add("countryId", cid)
                        .add("classificationLevle", "1")
                        .add("langtype", AppSession.getLangCode())
                        .end();
            }

            NetGetRequest request = new NetGetRequest(ApiUrls.AREA_CATEGORY_URL, params);
            Net.get(request, new CategoriesCallback(this));
        }
    }

    /**
     * 建立ListView相关的配置
     */
    final void setupListView() {
        // The progress dialog is dismissed only after the menu creator, adapter and all three
        // listeners are attached.
        CategoryMenuCreator creator = new CategoryMenuCreator(this);
        listView.setMenuCreator(creator);

        adapter = new CategoryAdapter(categories, XXCategoryActivity.this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new CategoryItemClickListener(this));
        listView.setOnItemLongClickListener(new CategoryItemLongClickListener(this));
        listView.setOnMenuItemClickListener(new CategoryMenuItemClickListener(this));
        DialogUtils.dismissProgressDialog(progressDialog);
    }

    /**
     * 显示删除分类的提示框
     */
    private void showDeleteDialog(final int position) {
        // tip_select is a format string whose placeholder receives the category name; the "" +
        // turns a null name into "null". position must be a valid index into categories.
        DialogUtils.showSimpleAlterDialog(XXCategoryActivity.this, UIUtils.getString(R.string.tip)
                , String.format(UIUtils.getString(R.string.tip_select), "" + categories.get(position).getName())
                , UIUtils.getString(R.string.confirm)
                , new DeleteConfirmListener(this, position));
    }

    /**
     * 打开指定分类的第二层
     */
    final void openCategoryLevel(String id, String name) {
        //华文界面
        if (AppSession.getLangCode().equals("zh_CN")
                || AppSession.getLangCode().equals("zh_TW")) {
            // zh_CN and zh_TW open CategoryLevelCNActivity, and any other code opens
            // CategoryLevelActivity. Both get the same extras: the id, the name under
            // classifyName, and level "2".
            Intent intent = new Intent(XXCategoryActivity.this, CategoryLevelCNActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("classifyName", name);
            intent.putExtra("classificationLevle", "2");
            XXCategoryActivity.this.startActivity(intent);
        } else {
            Intent intent = new Intent(XXCategoryActivity.this, CategoryLevelActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("classifyName", name);
            intent.putExtra("classificationLevle", "2");
            XXCategoryActivity.this.startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean result = true;
        // Home finishes the activity and returns true; other ids are passed to the superclass.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * 设置标题栏
     */
    private void setupToolbar() {
        // The title is always the category string, whether the session holds a continent or a
        // country.
        toolbar.setTitle(R.string.category);

        // 用toolbar代替actionbar
        setSupportActionBar(toolbar);

        // 获取toolbar的support对象
        if (getSupportActionBar() != null) {
            // 让导航按钮显示出来
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}

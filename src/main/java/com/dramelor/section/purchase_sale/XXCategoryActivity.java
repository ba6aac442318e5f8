/*
 * Shows the top-level product categories in a swipeable list and sends each choice either to a
 * second-level category screen or to a product list. onCreate inflates the layout, injects the
 * annotated views, sets up the toolbar and swipe menu, then loads data. The category list comes
 * from the application object. It is read at once if it is already loaded, or after loadCategories
 * reports completion, and the rows and their listeners are built only once that list is known. A
 * tap opens the next category level, while a long press or the swipe menu's item asks for
 * confirmation and then opens the product list.
 */
package com.dramelor.section.purchase_sale;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.base.MyApplication;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.util.DialogUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.search.product.ProductsListActivity;
import com.dramelor.section.category.activity.CategoryLevelActivity;
import com.dramelor.section.category.activity.CategoryLevelCNActivity;
import com.dramelor.section.category.adapter.CategoryFirstAdapter;
import com.dramelor.section.category.b.CategoryItem;
import com.dramelor.view.swipemenulistview.SwipeMenu;
import com.dramelor.view.swipemenulistview.SwipeMenuCreator;
import com.dramelor.view.swipemenulistview.SwipeMenuItem;
import com.dramelor.view.swipemenulistview.SwipeMenuListView;

import java.util.List;

/**
 * 分类页
 */

public class XXCategoryActivity extends BaseAppCompatActivity {

    /**
     * InjectUtil.injectView fills these fields from their viewId values, so they stay null until
     * initViews runs after setContentView.
     */
    @ViewInject(viewId = R.id.lv_level_xxcategory)
    private SwipeMenuListView menuListView;
    @ViewInject(viewId = R.id.progress)
    private ProgressBar progressBar;
    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;
    @ViewInject(viewId = R.id.noDataRootRL)
    private RelativeLayout noDataLayout;

    private CategoryFirstAdapter categoryAdapter;
    /**
     * Set in showCategories from the application's cache. The click listeners and the dialog index
     * into it by list position, so it must match what the adapter shows.
     */
    private List<CategoryItem> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xxcategory_activity);
        initViews();
    }

    private void initViews() {
        // Injection must come after setContentView, because the ids are looked up in the inflated
        // layout.
        InjectUtil.injectView(this);
        initHandler(this);

        setupActionBarAndMenu();
        //获取分类
        loadData();
    }

    private void setupActionBarAndMenu() {
        toolbar.setTitle(R.string.category);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Width in dp, converted to pixels by dip2px before it is set.
                int itemWidth = 120;
                // create "confirm" item
                SwipeMenuItem confirmItem = new SwipeMenuItem(
                        getApplicationContext());
                confirmItem.setBackground(UIUtils.getDrawable(R.color.blue_drak));
                confirmItem.setWidth(UIUtils.dip2px(itemWidth));
                confirmItem.setTitle(getResources().getString(R.string.confirm));
                confirmItem.setTitleSize(getResources().getDimensionPixelSize(R.dimen.text_small_title_shop));
                confirmItem.setTitleColor(Color.WHITE);
                // Each row's swipe menu gets only this single confirm item.
                menu.addMenuItem(confirmItem);

            }
        };

        // set creator
        menuListView.setMenuCreator(creator);
    }

    private void loadData() {
        // The spinner stays visible until one of the runnables posted by showCategories hides it.
        progressBar.setVisibility(View.VISIBLE);
        // When the cache is already filled, no callback is used and the list is shown straight
        // away; otherwise showCategories runs from the onDone callback.
        if (MyApplication.getInstance().isCategoryLoaded()) {
            showCategories();
        } else {
            MyApplication.getInstance().loadCategories(new MyApplication.VoidCallback() {
                @Override
                public void onDone() {//加载完成
                    showCategories();
                }
            });
        }
    }

    //显示listView
    private void showCategories() {
        // Re-read from the application after loading; a null or empty list is handled as a server
        // error.
        categories = MyApplication.getInstance().getCategories();
        if (categories != null && categories.size() > 0) {
            // View work is posted through handler rather than done inline, since this method can
            // run inside the loadCategories callback.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    menuListView.setVisibility(View.VISIBLE);
                    // A new adapter and new listeners are made on every call, and each listener
                    // reads the categories field at tap time.
                    categoryAdapter = new CategoryFirstAdapter(categories, XXCategoryActivity.this);

                    menuListView.setAdapter(categoryAdapter);
                    // A tap passes the row's iconUrl as the id together with its name; for
                    // example, tapping row 2 opens the next level for categories.get(2).
                    menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            //跳转到二级分类界面
                            openCategoryLevel(categories.get(position).iconUrl, categories.get(position).name);
                        }
                    });
                    menuListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                            // Returning true consumes the long press, so it is not also handled as
                            // a tap.
                            showCategoryDialog(position);
                            return true;
                        }
                    });
                    menuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                            // The swipe menu's confirm item leads to the same dialog as a long
                            // press, for the row that was swiped.
                            showCategoryDialog(position);
                            return false;
                        }
                    });
                    progressBar.setVisibility(View.GONE);
                }
            });

        } else {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Shown whenever the list is null or empty, whether it came from the cache or
                    // from a fresh load.
                    ToastUtils.showMyToast(XXCategoryActivity.this, R.string.load_data_fail_server_error);
                    menuListView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    private void showCategoryDialog(final int position) {
        // The message fills the tip_select format with the category name. Only the confirm button
        // starts the product list, with the row's iconUrl sent as parID.
        DialogUtils.showSimpleAlterDialog(XXCategoryActivity.this, UIUtils.getString(R.string.tip), String.format(UIUtils.getString(R.string.tip_select), "" + categories.get(position).getName()), UIUtils.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //选择了
                Intent intent = new Intent(XXCategoryActivity.this, ProductsListActivity.class);
                intent.putExtra("parID", categories.get(position).getIconUrl());
                intent.putExtra("ctgName", categories.get(position).getName());
                intent.putExtra("from", "CategoryLevelActivity");
                startActivity(intent);
            }
        });
    }

    /**
     * Any language other than zh_CN or zh_TW opens CategoryLevelActivity, and those two open
     * CategoryLevelCNActivity. Both screens receive the same three extras, with
     * classificationLevle fixed at "2".
     */
    private void openCategoryLevel(String id, String classifyName) {
        if (!LocaleManager.getLanguage().equals("zh_CN") && !LocaleManager.getLanguage().equals("zh_TW")) {
            //非中文语言
            Intent intent = new Intent(XXCategoryActivity.this, CategoryLevelActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("classifyName", classifyName);
            intent.putExtra("classificationLevle", "2");
            startActivity(intent);
        } else {
            //中文语言
            Intent intent = new Intent(XXCategoryActivity.this, CategoryLevelCNActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("classifyName", classifyName);
            intent.putExtra("classificationLevle", "2");
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in setupActionBarAndMenu closes this screen; any other item goes
        // to the superclass, whose result is returned.
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}

/*
 * Runs a two-pane category browser: the left list holds the categories under the parent id passed
 * in the intent, and the right list holds the children of the selected left row, which are fetched
 * when needed. onCreate calls initViews, which injects the views, reads the intent extras in
 * initToolbar and then requests the left rows. When that succeeds, the left list is filled and the
 * children of row 0 are requested. Fetched children are cached on their parent item through
 * setChildren. selectedFirstLevelPosition is shared with every child request so that answers for a
 * row that is no longer selected are dropped. Tapping a child row opens the product list.
 */
package com.dramelor.section.category.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dramelor.MainActivity;
import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.search.product.ProductsListActivity;
import com.dramelor.section.category.adapter.CategoryLevel2Adapter;
import com.dramelor.section.category.adapter.CategoryLevel3Adapter;
import com.dramelor.section.category.b.CategoryItem;
import com.dramelor.section.category.parser.CategoryParser;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import org.json.JSONException;

/**
 * 分类下层级联动列表
 */
public class CategoryLevelCNActivity extends BaseAppCompatActivity {

    @ViewInject(viewId = R.id.common_progress_toolbar)
    Toolbar toolbar;

    @ViewInject(viewId = R.id.category_lv2)
    ListView level2List;

    @ViewInject(viewId = R.id.category_lv3)
    ListView level3List;

    /**
     * Placeholder for the right pane, shown when a parent has no children or its request fails;
     * showChildCategories hides it again.
     */
    @ViewInject(viewId = R.id.no_data_category_lv3)
    RelativeLayout noDataLevel3Layout;

    /**
     * Replaces categoryLayout as a whole when the first-level request fails, returns nothing or
     * cannot be parsed.
     */
    @ViewInject(viewId = R.id.noDataRootRL)
    RelativeLayout noDataLayout;

    @ViewInject(viewId = R.id.category_ll)
    LinearLayout categoryLayout;


    @ViewInject(viewId = R.id.loading_ll)
    LinearLayout loadingLayout;

    @ViewInject(viewId = R.id.toolbar_loading_iv)
    private ImageView loadingImage;

    /**
     * Read from the "id" extra and sent as parentId in the first-level request.
     */
    private String categoryId;

    private String categoryName;

    /**
     * Loaded on the first call to showLoading and reused by later calls.
     */
    private Animation loadingAnimation;

    /**
     * Rows of the left list; a non-empty child list stored on an item through setChildren stops
     * later taps on that row from requesting it again.
     */
    private List<CategoryItem> firstLevelItems;

    private CategoryLevel2Adapter firstLevelAdapter;

    private CategoryLevel3Adapter level3Adapter;

    /**
     * Position of the first-level row whose children should currently be shown.
     */
    private int selectedFirstLevelPosition = 0;

    /**
     * Overwritten in initToolbar by the "classificationLevle" extra, which gives null when that
     * extra is absent.
     */
    private String classificationLevel = "2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_activity_cn);

        initViews();
    }

    private void initViews() {
        // Views must be injected before initToolbar and loadFirstLevel use the annotated fields,
        // which are null until then.
        InjectUtil.injectView(this);
        setAnimationEnabled(false);
        initToolbar();
        // Must run after initToolbar, which fills categoryId, the parentId of this request.
        loadFirstLevel();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu holding the right-hand toolbar item is offered only when no region is set;
        // otherwise the base class builds the menu.
        if (LocaleManager.getRegion() == null) {
            getMenuInflater().inflate(R.menu.menu_category_level, menu);
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // With a region set, this case falls through to default and the superclass handles the
            // item.
            case R.id.category_toolbar_right:
                if (LocaleManager.getRegion() == null) {
                    Intent intent = new Intent(this, MainActivity.class);
                    MainActivity.setNeedRestart(true);
                    startActivity(intent);
                    this.finish();
                    return true;
                }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initToolbar() {
        Intent intent = this.getIntent();
        categoryId = intent.getStringExtra("id");
        categoryName = intent.getStringExtra("classifyName");
        classificationLevel = intent.getStringExtra("classificationLevle");
        toolbar.setTitle(categoryName);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Puts the spinner in place of the right-hand list; the left list is not touched here.
     */
    private void showLoading() {
        loadingImage.setVisibility(View.VISIBLE);
        if (loadingAnimation == null) {
            loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        }
        loadingImage.startAnimation(loadingAnimation);
        loadingLayout.setVisibility(View.VISIBLE);
        level3List.setVisibility(View.GONE);
    }

    /**
     * Reverses showLoading and always makes the right list visible again, so callers with nothing
     * to show must hide it again afterwards.
     */
    private void hideLoading() {
        loadingImage.clearAnimation();
        loadingImage.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        level3List.setVisibility(View.VISIBLE);
    }

    private void loadFirstLevel() {
        showLoading();
        // The parameters are built as JSON and appended to the query; both levels use the same
        // endpoint, and only parentId differs.
        String json = NetJson.getInstance().start().add("langCode", LocaleManager.getLanguage())
                .add("parentId", categoryId).add("channelCode", "01").end();
        NetGetRequest request = new NetGetRequest("http://api.example/ws/v1/specSelect/getClassifyByParentId?param=", json);

        // The left list stays hidden until an answer arrives; onResult shows it again even when
        // parsing fails or returns nothing.
        level2List.setVisibility(View.GONE);
        Net.get(request, new NetCallback() {
            @Override
            public void onResult(String data) {
                level2List.setVisibility(View.VISIBLE);
                hideLoading();
                try {
                    firstLevelItems = CategoryParser.parseCategories(data);
                    // A null result and an empty result are handled alike and show the
                    // whole-screen placeholder.
                    if (firstLevelItems != null && firstLevelItems.size() > 0) {
                        setupFirstLevelList();
                        // 默认加载第一项的子分类
                        loadChildCategories(firstLevelItems.get(0).iconUrl, 0);
                    } else {
                        categoryLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    categoryLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    // Passes a fixed message to this callback's own onFailure, which hides loading
                    // and shows the placeholder again.
                    onFailure(new HttpException(), "SECOND_CATEGORY_LOAD_FAIL\u89e3\u6790\u5f02\u5e38");
                }
            }

            @Override
            public void onFailure(HttpException exception, String data) {
                hideLoading();
                categoryLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * The adapter is created on the first call and keeps a reference to firstLevelItems; later
     * calls only notify it that the data changed.
     */
    private void setupFirstLevelList() {
        if (firstLevelAdapter == null) {
            firstLevelAdapter = new CategoryLevel2Adapter(firstLevelItems, this);
        } else {
            firstLevelAdapter.notifyDataSetChanged();
        }
        level2List.setAdapter(firstLevelAdapter);
        level2List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setSelectedPosition redraws the highlight; the stored position lets
                // loadChildCategories drop answers for rows that are no longer selected.
                firstLevelAdapter.setSelectedPosition(position);
                selectedFirstLevelPosition = position;
                // 已加载过子分类时直接显示，否则从网络加载
                if (firstLevelItems.get(position).getChildren() != null && firstLevelItems.get(position).getChildren().size() > 0) {
                    hideLoading();
                    showChildCategories(position);
                } else {
                    loadChildCategories(firstLevelItems.get(position).iconUrl, position);
                }
            }
        });
    }

    /**
     * parId is sent as parentId, and position is captured so that a late answer can be compared
     * with the current selection. Example: tap row 0, then tap row 2 before row 0 answers;
     * selectedFirstLevelPosition is now 2, so row 0's onResult returns early and its children are
     * never stored or shown.
     */
    private void loadChildCategories(String parId, final int position) {
        showLoading();
        String json = NetJson.getInstance().start().add("langCode", LocaleManager.getLanguage())
                .add("parentId", parId).add("channelCode", "01").end();
        NetGetRequest request = new NetGetRequest("http://api.example/ws/v1/specSelect/getClassifyByParentId?param=", json);
        Net.get(request, new NetCallback() {
            @Override
            public void onResult(String data) {
                if (position != selectedFirstLevelPosition) {
                    return;
                }
                hideLoading();
                try {
                    List<CategoryItem> level3Items = CategoryParser.parseCategories(data);
                    if (level3Items != null && level3Items.size() > 0) {
                        // Caching the children on the parent item lets later taps on the same row
                        // skip the network.
                        firstLevelItems.get(position).setChildren(level3Items);
                        showChildCategories(position);
                    } else {
                        // An empty answer is not cached, so tapping the row again sends the
                        // request again.
                        noDataLevel3Layout.setVisibility(View.VISIBLE);
                        level3List.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    noDataLevel3Layout.setVisibility(View.VISIBLE);
                    level3List.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    // Passes control to onFailure, whose position check succeeds here because the
                    // same check already passed above.
                    onFailure(new HttpException(), "SECOND_CATEGORY_LOAD_FAIL\u89e3\u6790\u5f02\u5e38");
                }
            }

            @Override
            public void onFailure(HttpException exception, String data) {
                // Same guard as in onResult, so a failure for a row that is no longer selected
                // does not replace the current right pane.
                if (position != selectedFirstLevelPosition) {
                    return;
                }
                hideLoading();
                noDataLevel3Layout.setVisibility(View.VISIBLE);
                level3List.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The click listener set below captures position, so a tap reads from the children of the row
     * that was shown by the most recent call.
     */
    private void showChildCategories(final int position) {
        level3List.setVisibility(View.VISIBLE);
        noDataLevel3Layout.setVisibility(View.GONE);
        // The right adapter is created once; after that its list is replaced and
        // notifyDataSetChanged redraws the rows.
        if (level3Adapter == null) {
            level3Adapter = new CategoryLevel3Adapter(firstLevelItems.get(position).getChildren(), this);
            level3List.setAdapter(level3Adapter);
        } else {
            level3Adapter.setItems(firstLevelItems.get(position).getChildren());
            level3Adapter.notifyDataSetChanged();
        }
        level3List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int clickPostion, long id) {
                Intent intent = new Intent(CategoryLevelCNActivity.this, ProductsListActivity.class);
                // The child's iconUrl and name are passed on as "parID" and "ctgName", together
                // with the fixed "from" value CategoryLevelActivity.
                intent.putExtra("parID", firstLevelItems.get(position).getChildren().get(clickPostion).iconUrl);
                intent.putExtra("ctgName", firstLevelItems.get(position).getChildren().get(clickPostion).name);
                intent.putExtra("from", "CategoryLevelActivity");
                startActivity(intent);
            }
        });
    }

}

/*
 * Shows the top-level product categories held by MyApplication in a swipe-menu list and sends each
 * selection to the next screen. initView injects the views, sets the title and swipe menu, then
 * calls loadData, which checks connectivity and starts the loading animation. It then either shows
 * categories MyApplication has already loaded or asks it to load them and waits for the callback.
 * showCategories posts through handler either the filled list with its listeners or the no-data
 * state, stopping the animation in both cases. A tap opens the level screen chosen by language,
 * while a long press or the swipe item asks for confirmation before opening the product list.
 */
package com.dramelor.section.category;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.base.BaseFragment;
import com.dramelor.base.MyApplication;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.util.DialogUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.SystemUtils;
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
 * 依照分类得到的商品分类界面fragment
 * Description : CategoryFragment
 */
public class CategoryFragment extends BaseFragment {

    @ViewInject(viewId = R.id.lv_category)
    private SwipeMenuListView categoryList; // 第一分类列表
    /**
     * Created again each time showCategories finds categories, wrapping the categories list
     * current at that moment.
     */
    private CategoryFirstAdapter adapter;
    @ViewInject(viewId = R.id.common_toolbar_tv)
    private TextView titleText;
    @ViewInject(viewId = R.id.categoryNotNetContentRL)
    private RelativeLayout notNetLayout; // 网络不好界面
    @ViewInject(viewId = R.id.noDataRootRL)
    private RelativeLayout noDataLayout; // 无数据界面
    @ViewInject(viewId = R.id.categoryLoadingRL)
    private RelativeLayout loadingLayout; // 加载界面
    @ViewInject(viewId = R.id.categoryLoadingIV)
    private ImageView loadingImage; // 加载框
    /**
     * Taken from loadingImage's background in loadData and kept so showCategories can stop the
     * same animation; it stays null if loadData never reached the connected branch, which is why
     * each stop is guarded.
     */
    private AnimationDrawable loadingAnimation; // 加载动画

    /**
     * Set from MyApplication in showCategories; the click, long-click and dialog handlers index it
     * by list position, so it has to be the same list the adapter shows.
     */
    private List<CategoryItem> categories; // 分类列表

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View categoryView = View.inflate(getActivity(),
                R.layout.fragment_category_content, null);
        return categoryView; // 加载商品分类视图layout
    }

    @Override
    public void initView() {
        // Injection has to run first: every @ViewInject field used by setupToolbarAndMenu and
        // loadData is null until it does.
        InjectUtil.injectView(this); // 注入View

        registerFragment(this);
        setupToolbarAndMenu(); // 设置标题栏和菜单
        loadData(); // 加载显示数据
    }

    /**
     * 设置标题栏和菜单
     */
    private void setupToolbarAndMenu() {
        titleText.setText(R.string.title_category);

        // Every row's swipe menu gets a single item titled with the confirm string, 120 dp
        // converted to pixels wide, on the blue_drak colour with white text in the
        // text_small_title_shop size.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity().getApplicationContext());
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
        categoryList.setMenuCreator(creator);
    }

    /**
     * 加载显示数据
     */
    public void loadData() {
        // With no connection only the no-network layout is shown, the list and loading views are
        // hidden, and no load is started in that branch.
        if (SystemUtils.isConnectNet(context)) { // 网络已连接
            loadingLayout.setVisibility(View.VISIBLE); // 加载对话框可见
            // The loading image's background is cast to AnimationDrawable; a null background just
            // skips starting it.
            loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
            if (null != loadingAnimation) {
                loadingAnimation.start();
            }
            notNetLayout.setVisibility(View.GONE);
            loadWhenLoggedIn(); // 加载分类

        } else { // 网络未连接
            notNetLayout.setVisibility(View.VISIBLE);
            categoryList.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 加载分类
     */
    private void loadWhenLoggedIn() {
        // When MyApplication reports its categories as loaded they are shown at once; otherwise
        // loadCategories fetches them and showCategories runs from its onDone callback, so the
        // list fills only after that load ends.
        if (MyApplication.getInstance().isCategoryLoaded()) {
            showCategories(); // 显示商品种类
        } else {
            MyApplication.getInstance().loadCategories(
                    new MyApplication.VoidCallback() {
                        @Override
                        public void onDone() {
                            showCategories();
                        }
                    });
        }
    }

    /**
     * 显示商品分类
     */
    private void showCategories() {
        // Both branches post their view changes through handler, so they are applied the same way
        // whether this runs directly or from the load callback. A null or empty list counts as
        // failure: a server-error toast appears and the no-data layout replaces the list.
        categories = MyApplication.getInstance().getCategories();
        if (null != categories && categories.size() > 0) { // 分类信息不为空
            handler.post(new Runnable() {
                @Override
                public void run() {
                    categoryList.setVisibility(View.VISIBLE);

                    adapter = new CategoryFirstAdapter(categories, context); // 初始化分类列表适配器
                    categoryList.setAdapter(adapter);
                    // 点击列表项层进入下一层
                    categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            // The tapped item's iconUrl is passed on as the id of the next level
                            // and its name as that screen's title.
                            openCategoryLevel(
                                    categories.get(position).iconUrl,
                                    categories.get(position).name);
                        }

                    });

                    categoryList
                            .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                                @Override
                                public boolean onItemLongClick(
                                        AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                                    showItemDialog(position);
                                    // Returning true consumes the long press, so the item-click
                                    // listener does not also open the level screen.
                                    return true;
                                }
                            });

                    categoryList
                            .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

                                @Override
                                public boolean onMenuItemClick(int position,
                                                               SwipeMenu menu, int index) {
                                    showItemDialog(position);
                                    return false;
                                }
                            });

                    // The animation is stopped before the loading layout is hidden, as in the
                    // empty-list branch below.
                    if (null != loadingAnimation) {
                        loadingAnimation.stop();
                    }
                    loadingLayout.setVisibility(View.GONE);
                }
            });
        } else { // 分类为空
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showMyToast(context,
                            R.string.load_data_fail_server_error);
                    categoryList.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    if (null != loadingAnimation) {
                        loadingAnimation.stop();
                    }
                    loadingLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * 显示列表项选择对话框
     *
     * @param position - 商品类型对应的索引
     */
    private void showItemDialog(int position) {
        // The message is the tip_select format filled with the category name. Only the confirm
        // button gets a listener; confirming starts ProductsListActivity with parID set to
        // iconUrl, ctgName set to the name and a from value of CategoryLevelActivity, the same
        // extras the level activity sends.
        DialogUtils.showSimpleAlterDialog(getActivity(),
                getResources().getString(R.string.tip), String.format(
                        getResources().getString(R.string.tip_select), ""
                                + categories.get(position).name), getResources()
                        .getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getActivity(),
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

    /**
     * 打开商品分类界面，给商品分类界面传递id和name的值，其中name用于显示在标题栏上
     *
     * @param id   - id值
     * @param name - 对应id下的分类名称
     */
    private void openCategoryLevel(String id, String name) {
        // Only the exact language strings zh_CN and zh_TW open CategoryLevelCNActivity; any other
        // value, for example en_US, opens CategoryLevelActivity. Both receive the same id,
        // classifyName and a classificationLevle of "2".
        if (!LocaleManager.getLanguage().equals("zh_CN")
                && !LocaleManager.getLanguage().equals("zh_TW")) {
            Intent intent = new Intent(context, CategoryLevelActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("classifyName", name);
            intent.putExtra("classificationLevle", "2");
            startActivity(intent);
        } else { // 中文环境下
            Intent intent = new Intent(context, CategoryLevelCNActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("classifyName", name);
            intent.putExtra("classificationLevle", "2");
            startActivity(intent);
        }

    }
}

/*
 * Shows a drill-down list of regions fetched one level at a time from the server and returns the
 * picked node to the calling activity as a result intent. The `level` field (1 to 4) tracks which
 * list is on screen. A tap raises `level` and loads the children of the tapped item. A swipe
 * "confirm" or a long press returns the item at the current level. Back steps up through the
 * cached lists or finishes. Stale network replies are dropped by comparing `pendingParent` and the
 * captured level, and the starting level depends on the `isAllArea` extra and
 * `LocaleManager.getRegion()`.
 */
package com.dramelor.search.product;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.activity.SubGuideActivity;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.SharePreferencesUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.search.adapter.MoveProvinceAdapter;
import com.dramelor.search.adapter.RegionBelongAdapter;
import com.dramelor.section.home.HomeJsonParser;
import com.dramelor.section.home.model.AreaInfo;
import com.dramelor.section.home.model.CountryInfo;
import com.dramelor.view.swipemenulistview.SwipeMenu;
import com.dramelor.view.swipemenulistview.SwipeMenuCreator;
import com.dramelor.view.swipemenulistview.SwipeMenuItem;
import com.dramelor.view.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

/**
 * <p/>
 * 选择地域界面
 * <p/>
 */
public class RegionBelongActivity extends BaseAppCompatActivity implements android.widget.AdapterView.OnItemClickListener
        , AdapterView.OnItemLongClickListener, SwipeMenuListView.OnMenuItemClickListener {

    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;

    // 主界面
    @ViewInject(viewId = R.id.region_content_ll)
    private LinearLayout contentLayout;

    // 地域列表
    @ViewInject(viewId = R.id.region_lv)
    private SwipeMenuListView regionListView;

    /**
     * Shown while a request is in flight; every load and callback toggles it opposite to
     * contentLayout.
     */
    @ViewInject(viewId = R.id.progress)
    ProgressBar progressBar;
    /**
     * Adapter for the level 1 list only; created lazily and reused across returns to that level.
     */
    private RegionBelongAdapter regionAdapter;


    /**
     * One adapter shared by levels 2 to 4; resetToContinents drops it, and showSubRegions creates
     * a new one on the next descent.
     */
    private MoveProvinceAdapter provinceAdapter;

    // 第一级地域列表
    private List<CountryInfo> regions;
    // 选择的国家
    private List<CountryInfo> countries;
    // 选择的省
    private List<CountryInfo> provinces;
    // 选择的城市
    private List<CountryInfo> cities;

    /**
     * Names of the items tapped on the way down, set in onItemClick or initView, and joined into
     * the "area" text by finishWithResult.
     */
    private String continentName;
    private String countryName;
    private String provinceName;

    /**
     * Holds whichever cached list matches `level` when selectItem runs.
     */
    private List<CountryInfo> currentItems;

    // Parent of the latest child load; replies for any other parent are ignored.
    private CountryInfo pendingParent;

    /**
     * Depth of the list being shown or, during a load, of the list being loaded, because callers
     * raise it before calling loadSubRegions.
     */
    private int level = 1;

    // 是否是从搜索页面跳转过来选择全地域的
    private boolean isAllArea;

    // 是否不可选择
    private boolean isNoSelect;

    private Dialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initData, since view injection looks the annotated ids up
        // in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.region_belong);
        initData();

    }

    /**
     * Injection must run first because initView uses the injected views. A missing "isAllArea"
     * extra counts as true, and a missing "isNoSelect" extra counts as false.
     */
    private void initData() {
        InjectUtil.injectView(this);
        isAllArea = getIntent().getBooleanExtra("isAllArea", true);
        isNoSelect = getIntent().getBooleanExtra("isNoSelect", false);
        initView();
    }

    /**
     * The toolbar's up arrow follows the same step-back rules as the hardware back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
           case android.R.id.home:
                handleBack();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Steps up one level, or finishes when the screen was opened at the current level. Level 2
     * goes back to the continents only in all-area mode, because otherwise the screen started
     * there. Level 3 goes back to the countries only if the screen started at level 1 or 2
     * (all-area mode, or a continent locale region); otherwise it started at level 3. finish()
     * without setResult gives the caller RESULT_CANCELED.
     */
    private void handleBack() {

        switch (level) {
            case 1:
                finish();
                break;
            case 2:
                if(isAllArea){
                    resetToContinents();
                }else{
                    finish();
                }
                break;
            case 3:
                if (isAllArea || LocaleManager.getRegion().isContinent()) {
                    showCountryList(continentName);
                } else {
                    finish();
                }
                break;
            case 4:
                showProvinceList(countryName);
                break;
            default:
                break;

        }
    }
    /**
     * Shows the one-time guide unless selection is disabled, stores the flag so the guide never
     * repeats, then picks the entry level. With a null locale region and all-area off, nothing is
     * loaded.
     */
    private void initView() {
        toolbar.setTitle(R.string.area_all);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (SharePreferencesUtil.getBoolean(this, "isFirstRegionBelong", true) && !isNoSelect) {
            Intent intent = new Intent(this, SubGuideActivity.class);
            intent.putExtra("imgRid", R.drawable.jackaroo2);
            startActivity(intent);

            SharePreferencesUtil.putBoolean(this, "isFirstRegionBelong", false);
        }
        if (isAllArea) {
            toolbar.setTitle(getResources().getString(R.string.area_all));
            loadRegionsIfNeeded();
        } else {
            AreaInfo areaInfo = LocaleManager.getRegion();
            if (null != areaInfo) {
                if (areaInfo.isContinent()) {
                    // `level` is set before loadSubRegions so the request captures 2 (or 3 below)
                    // as its target level; the name fields are assigned afterwards, which is fine
                    // because the reply arrives asynchronously.
                    level = 2;
                    loadSubRegions(new CountryInfo("" + areaInfo.getName(), "" + areaInfo.getCode(), true));
                    continentName = areaInfo.getName();
                } else {
                    level = 3;
                    loadSubRegions(new CountryInfo("" + areaInfo.getCountryName(), "" + areaInfo.getCode(), false));
                    countryName = areaInfo.getCountryName();
                }
            }

        }

        // The swipe menu exists only when selection is allowed; its single confirm item calls back
        // into onMenuItemClick.
        if (!isNoSelect) {
            SwipeMenuCreator creator = new SwipeMenuCreator() {
                @Override
                public void create(SwipeMenu menu) {
                    // create "confirm" item
                    SwipeMenuItem openItem = new SwipeMenuItem(
                            getApplicationContext());
                    // set item background
                    openItem.setBackground(UIUtils.getDrawable(R.color.blue_drak));
                    // set item width
                    openItem.setWidth(UIUtils.dip2px(100));
                    // set item title
                    openItem.setTitle(getResources().getString(R.string.confirm));
                    // set item title fontsize
                    openItem.setTitleSize(getResources().getDimensionPixelSize(R.dimen.text_small_title_shop));
                    // set item title font color
                    openItem.setTitleColor(Color.WHITE);
                    // add to menu
                    menu.addMenuItem(openItem);
                }
            };
            regionListView.setMenuCreator(creator);

        }
    }

    /**
     * 设置目的地数据和适配器
     */
    private void loadRegions() {
        // Requests the top address level in the current language. On failure only the views are
        // restored and `regions` stays null, so the list stays empty.
        contentLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        String json = NetJson.getInstance().start().
                add("langCode", LocaleManager.getLanguage())
                .add("addrLevel", "1").end();
        Net.get(new NetGetRequest(ServerUrls.findAddressUrl, json),
                new NetCallback() {

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        progressBar.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResult(String resultStr) {
                        contentLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);

                        // The `true` flag is used for the top level and `false` for child levels.
                        // Listeners and the adapter are attached only when parsing yields a list.
                        regions = HomeJsonParser.parseRegions(
                                resultStr, true);
                        if (null != regions) {
                            if (null == regionAdapter) {
                                regionAdapter = new RegionBelongAdapter(
                                        RegionBelongActivity.this);
                            }
                            regionAdapter.setRegions(regions);
                            regionListView.setAdapter(regionAdapter);
                            level = 1;
                            regionListView.setOnItemClickListener(RegionBelongActivity.this);
                            regionListView.setOnMenuItemClickListener(RegionBelongActivity.this);
                            regionListView.setOnItemLongClickListener(RegionBelongActivity.this);
                        }
                    }
                });
    }

    /**
     * Fetches the children of `parent`. `requestLevel` snapshots the target level and
     * `pendingParent` marks this as the latest request, so an older reply can be recognised and
     * ignored.
     */
    private void loadSubRegions(final CountryInfo parent) {
        final int requestLevel = level;
        pendingParent = parent;
        progressBar.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        String json = NetJson.getInstance().start().
                add("langCode", LocaleManager.getLanguage())
                .add("parentId", parent.getId()).end();
        Net.get(new NetGetRequest(ServerUrls.findNextLevelsUrl, json),
                new NetCallback() {

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        // Compared by reference. For example, if item A is tapped, back is
                        // pressed, and item B is tapped, `pendingParent` is B, so A's reply
                        // returns here without touching the views.
                        if (parent != pendingParent) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        // If the level changed while the request ran, the views are restored but
                        // the list is not swapped. A failure passes null, which showSubRegions
                        // treats as "no children" and so returns `parent` itself.
                        if (level != requestLevel) {
                            return;
                        }
                        showSubRegions(parent, null);
                    }

                    @Override
                    public void onResult(String resultStr) {
                        if (parent != pendingParent) {
                            return;
                        }
                        // The progress state is reset only after the stale-parent check, so a
                        // superseded reply cannot hide the spinner of the newer request.
                        List<CountryInfo> subRegion = HomeJsonParser.parseRegions(resultStr, false);
                        progressBar.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        if (level != requestLevel) {
                            return;
                        }
                        showSubRegions(parent, subRegion);
                    }
                });
    }


    private void loadRegionsIfNeeded() {
        if(regions==null){
            loadRegions();
        }
    }

    /**
     * A non-empty list is cached in the field for the current level and shown. An empty or null
     * list means `parent` is a leaf, so `level` drops back to the parent's own level and the
     * parent is returned. Example: a province tapped at level 3 sets `level` to 4, the server
     * returns nothing, `level` goes back to 3, and the result carries continent, country and that
     * province.
     */
    protected void showSubRegions(CountryInfo parent, List<CountryInfo> subRegions) {
        if (null != subRegions && subRegions.size() > 0) {
            if (null == provinceAdapter) {
                provinceAdapter = new MoveProvinceAdapter(this);
            }
            switch (level) {
                case 2:
                    countries = subRegions;
                    provinceAdapter.setProvinces(countries);
                    regionListView.setAdapter(provinceAdapter);
                    break;
                case 3:
                    provinces = subRegions;
                    provinceAdapter.setProvinces(provinces);
                    regionListView.setAdapter(provinceAdapter);
                    break;
                case 4:
                    cities = subRegions;
                    provinceAdapter.setProvinces(cities);
                    regionListView.setAdapter(provinceAdapter);
                    break;
                default:
                    break;
            }

            // right_in marks a step down; the backward methods use left_in.
            regionListView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.right_in));
            // Listeners are attached again here because this path can run before loadRegions has
            // attached them, for example when the screen starts at level 2 or 3.
            toolbar.setTitle(parent.getName());
            regionListView.setOnItemClickListener(RegionBelongActivity.this);
            regionListView.setOnMenuItemClickListener(RegionBelongActivity.this);
            regionListView.setOnItemLongClickListener(RegionBelongActivity.this);

        } else {
            // 没有下一级时直接返回当前选择
            level = level - 1;
            finishWithResult(parent);
        }
    }

    /**
     * 显示所有地域
     */
    protected void resetToContinents() {
        // Clearing `countries` in place empties the list object the provinceAdapter was given.
        // Nulling that adapter makes the next descent build a fresh one. The continent list is
        // shown only if it was loaded.
        toolbar.setTitle(getResources().getString(R.string.area_all));
        level = 1;
        if (null != countries && countries.size() > 0) {
            countries.clear();
        }
        if (null != provinceAdapter) {
            provinceAdapter = null;
        }
        if (null == regionAdapter) {
            regionAdapter = new RegionBelongAdapter(
                    RegionBelongActivity.this);
        }
        if (null != regions) {
            regionAdapter.setRegions(regions);
            regionListView.setAdapter(regionAdapter);
        }

    }

    /**
     * Redisplays the cached countries without a request and empties the provinces. provinceAdapter
     * must be non-null here, which holds after any showSubRegions call that displayed level 2 or
     * 3.
     */
    private void showCountryList(String continentName) {
        if (null != countries) {
            provinceAdapter.setProvinces(countries);
        }
        regionListView.setAdapter(provinceAdapter);
        if (null != provinces && provinces.size() > 0) {
            provinces.clear();
        }
        regionListView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
        level = 2;
        toolbar.setTitle(continentName);
    }

    /**
     * Same as showCountryList, one level lower: redisplays the cached provinces and empties the
     * cities.
     */
    private void showProvinceList(String countryName) {
        if (null != provinces) {
            provinceAdapter.setProvinces(provinces);
        }
        regionListView.setAdapter(provinceAdapter);
        if (null != cities && cities.size() > 0) {
            cities.clear();
        }
        regionListView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
        level = 3;
        toolbar.setTitle(countryName);
    }

    /**
     * Returns `areaInfo` as the pick at `level`, along with "currentLevel" and "id" so the caller
     * knows the depth. The "area" text joins the non-empty ancestor names and the item name with
     * single spaces. For example, at level 4 with names A, B, C and city D, it is "A B C D", and
     * an empty country name gives "A C D".
     */
    private void finishWithResult(CountryInfo areaInfo) {
        Intent intent = new Intent();
        intent.putExtra("currentLevel", level);
        intent.putExtra("id", areaInfo.getId());


        StringBuffer areaStr = new StringBuffer();

        switch (level) {
            case 1:
                // At level 1 the item name is used directly as "area", with no joined ancestors.
                intent.putExtra("area", areaInfo.getName());
                intent.putExtra("continentName", "" + areaInfo.getName());
                break;
            case 2:
                if (StringUtils.isNotEmpty(continentName)) {
                    areaStr.append(continentName + " ");
                }
                if (StringUtils.isNotEmpty(areaInfo.getName())) {
                    areaStr.append(areaInfo.getName());
                }

                intent.putExtra("continentName", "" + continentName);
                intent.putExtra("countryName", "" + areaInfo.getName());
                intent.putExtra("area", areaStr.toString());
                break;
            case 3:
                if (StringUtils.isNotEmpty(continentName)) {
                    areaStr.append(continentName + " ");
                }
                if (StringUtils.isNotEmpty(countryName)) {
                    areaStr.append(countryName + " ");
                }
                if (StringUtils.isNotEmpty(areaInfo.getName())) {
                    areaStr.append(areaInfo.getName());
                }
                intent.putExtra("continentName", "" + continentName);
                intent.putExtra("countryName", "" + countryName);
                intent.putExtra("provinceName", "" + areaInfo.getName());
                intent.putExtra("area", areaStr.toString());
                break;
            case 4:
                if (StringUtils.isNotEmpty(continentName)) {
                    areaStr.append(continentName + " ");
                }
                if (StringUtils.isNotEmpty(countryName)) {
                    areaStr.append(countryName + " ");
                }
                if (StringUtils.isNotEmpty(provinceName)) {
                    areaStr.append(provinceName + " ");
                }
                if (StringUtils.isNotEmpty(areaInfo.getName())) {
                    areaStr.append(areaInfo.getName());
                }
                intent.putExtra("continentName", "" + continentName);
                intent.putExtra("countryName", "" + countryName);
                intent.putExtra("provinceName", "" + provinceName);
                intent.putExtra("cityName", "" + areaInfo.getName());
                intent.putExtra("area", areaStr.toString());
                break;
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Each branch bounds-checks `position` against the cached list for the level, records the
     * tapped name as an ancestor, and raises `level` before loading the children. At level 4 there
     * are no deeper lists, so a tap returns the city.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        switch (level) {
            case 1:
                if (null != regions && regions.size() > position && null != regions.get(position)) {
                    level = 2;
                    continentName = regions.get(position).getName();
                    loadSubRegions(regions.get(position));
                }
                break;
            case 2:
                if (null != countries && countries.size() > position && null != countries.get(position)) {
                    countryName = countries.get(position).getName();
                    level = 3;
                    loadSubRegions(countries.get(position));
                }
                break;
            case 3:
                if (null != provinces && provinces.size() > position && null != provinces.get(position)) {
                    provinceName = provinces.get(position).getName();
                    level = 4;
                    loadSubRegions(provinces.get(position));
                }
                break;
            case 4:
                if (null != cities && cities.size() > position && null != cities.get(position)) {
                    finishWithResult(cities.get(position));
                }
                break;
        }
    }

    /**
     * The menu has one item, so `index` is not needed; the row at `position` is returned as the
     * selection.
     */
    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        selectItem(position);
        return false;
    }

    /**
     * Returning true consumes the long press, so the same touch does not also produce an item
     * click that would descend.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!isNoSelect) {
            selectItem(position);
        }
        return true;
    }

    /**
     * Returns the item at `position` from the list cached for the current level. A null list or a
     * null entry leaves the screen open.
     */
    private void selectItem(int position) {
        switch (level) {
            case 1:
                currentItems = regions;
                break;
            case 2:
                currentItems = countries;
                break;
            case 3:
                currentItems = provinces;
                break;
            case 4:
                currentItems = cities;
                break;
        }
        if (null != currentItems && null != currentItems.get(position)) {
            finishWithResult(currentItems.get(position));
        }
    }

    /**
     * Replaces the default finish so back walks up the levels first.
     */
    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * The back key runs the step-back logic without calling super; every other key goes to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

}

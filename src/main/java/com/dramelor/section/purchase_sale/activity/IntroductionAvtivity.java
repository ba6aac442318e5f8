/*
 * Loads and shows a region's profile: two pictures, an HTML summary and introduction, and economy
 * and population lines. onCreate decides where the region comes from: the intent extras when
 * isFromSelf is true, otherwise LocaleManager.getRegion(). It then sets the title and starts
 * requests through Net.get, each with a callback object that is handed this activity.
 * bindIntroduction parses a response string whose "ret" array holds the profile in its first
 * element and fills the views. The fields fromSelf, isContinent, countryId and countryInfo are set
 * in onCreate before any request, and requestIntroduction relies on them to pick its URL and
 * parameters.
 */
package com.dramelor.section.purchase_sale.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.SercurityUtils;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.section.home.model.AreaInfo;
import com.dramelor.section.home.model.BriefItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Shows the summary, introduction and key figures for a country or a continent. When the intent
 * has isFromSelf true, it uses the id and name from the intent. Otherwise it uses the region
 * stored in LocaleManager.
 */
@SuppressWarnings("deprecation")
public class IntroductionAvtivity extends BaseAppCompatActivity {

    @ViewInject(viewId = R.id.inductionIV)
    ImageView inductionImageView;
    @ViewInject(viewId = R.id.inductionMinIV)
    ImageView inductionMinImageView;
    @ViewInject(viewId = R.id.tv_summary)
    TextView summaryText;
    @ViewInject(viewId = R.id.tv_introduction)
    TextView introductionText;
    @ViewInject(viewId = R.id.tv_summary_title)
    TextView summaryTitleText;
    @ViewInject(viewId = R.id.tv_introduction_title)
    TextView introductionTitleText;
    @ViewInject(viewId = R.id.tv_national_economy_title)
    TextView nationalEconomyTitleText;
    @ViewInject(viewId = R.id.tv_national_total_population_title)
    TextView nationalPopulationTitleText;
    @ViewInject(viewId = R.id.common_progress_toolbar)
    private Toolbar toolbar;
    @ViewInject(viewId = R.id.toolbar_loading_iv)
    private ImageView loadingImage;
    @ViewInject(viewId = R.id.inductionContentSV)
    ScrollView contentScrollView;
    @ViewInject(viewId = R.id.noDataRootRL)
    RelativeLayout noDataLayout;

    /**
     * Built on the first showCoverDialog call and reused afterwards, so its items reflect
     * countryList as it was at that first call.
     */
    AlertDialog.Builder coverDialogBuilder;

    /**
     * Raw INTRODUCTION HTML from the last bound response, kept beside the rendered text.
     */
    private String introduction;

    /**
     * Countries under the continent; the menu action opens the dialog only when this list is
     * non-null and non-empty.
     */
    List<BriefItem> countryList;
    private AreaInfo countryInfo;
    private Animation loadingAnimation;
    private boolean fromSelf;
    private String countryId;
    /**
     * Drives both the continent title and whether onCreateOptionsMenu inflates the cover-country
     * menu; the isFromSelf path forces it to false.
     */
    boolean isContinent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.induction_activity);
        InjectUtil.injectView(this);

        // Content stays hidden until a response is bound successfully, so empty views are never
        // shown.
        contentScrollView.setVisibility(View.GONE);

        Intent intent = getIntent();
        fromSelf = intent.getBooleanExtra("isFromSelf", false);

        // Intent path: id and name must both be non-empty, otherwise an empty title and the
        // no-data layout are shown and no request is sent; this path does not start the loading
        // animation.
        if (fromSelf) {
            isContinent = false;
            countryId = intent.getStringExtra("id");
            String fromName = intent.getStringExtra("name");
            if (StringUtils.isNotEmpty(countryId) && StringUtils.isNotEmpty(fromName)) {
                setToolbarTitle(fromName);
                requestIntroduction();
            } else {
                setToolbarTitle("");
                noDataLayout.setVisibility(View.VISIBLE);
                contentScrollView.setVisibility(View.GONE);
            }
        } else {
            // Stored-region path: a continent starts with requestCountries only, while a country
            // requests its introduction directly.
            countryInfo = LocaleManager.getRegion();
            if (countryInfo != null) {
                isContinent = countryInfo.isContinent();
                showLoading();
                if (isContinent) {
                    requestCountries();
                } else {
                    requestIntroduction();
                }
            } else {
                noDataLayout.setVisibility(View.VISIBLE);
                contentScrollView.setVisibility(View.GONE);
            }
            // The title is chosen after the branch so it follows isContinent; when getRegion
            // returns null, isContinent stays false and the country title is used.
            if (isContinent) {
                setToolbarTitle(getString(R.string.continent_briefs));
            } else {
                setToolbarTitle(getString(R.string.country_briefs));
            }
        }
    }

    /**
     * 设置标题栏的标题
     */
    private void setToolbarTitle(String title) {
        // Each call registers the toolbar as the support action bar again and turns on the up
        // arrow, which onOptionsItemSelected handles with finish().
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        // 获取toolbar的support对象
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);// 让导航按钮显示出来
        }
    }


    /**
     * 显示Loading
     */
    private void showLoading() {
        loadingImage.setVisibility(View.VISIBLE);
        // The animation is loaded once and reused on later calls.
        if (loadingAnimation == null) {
            loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        }
        loadingImage.startAnimation(loadingAnimation);
    }

    /**
     * 关闭Loading
     */
    final void hideLoading() {
        // Clearing the animation before hiding stops it rather than leaving it attached to an
        // invisible view.
        loadingImage.clearAnimation();
        loadingImage.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reads isContinent as set in onCreate, so the cover-country button exists only for a
        // continent taken from the stored region.
        if (isContinent) {//如果是洲，则显示覆盖国家按钮，否则不显示
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_xxcountry_introduction, menu);
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.xxcountry_introduction_toolbar_right:
                // Covers a tap made before the country list has arrived or after it came back
                // empty.
                if (countryList != null && countryList.size() > 0) {
                    showCoverDialog();
                } else {
                    ToastUtils.showMyToast(this, R.string.no_data);
                }
                break;
            default:
                // Unhandled items go to the superclass; the handled ones fall through to return
                // true.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * 请求国家列表接口
     */
    private void requestCountries() {
        // parentId takes countryInfo.getCode(), while the introduction requests send the continent
        // or country id. The language key here is langCode, not langtype.
        String params = NetJson.getInstance().start()
                .add("langCode", LocaleManager.getLanguage())
                .add("parentId", countryInfo.getCode())
                .end();
        NetGetRequest request = new NetGetRequest(ServerUrls.findNextLevelsUrl, params);
        Net.get(request, new CountriesCallback(IntroductionAvtivity.this));
    }

    /**
     * 请求国家简介
     */
    final void requestIntroduction() {
        NetGetRequest request;
        // Three cases: an intent id goes to countryDetailsUrl, a stored continent goes to
        // continentDetailsUrl with its continentId, and a stored country goes to countryDetailsUrl
        // with getCountryId. fromSelf is checked first because countryInfo is null on that path,
        // and the else branch would dereference it.
        if (fromSelf) {
            String params = NetJson.getInstance().start()
                    .add("countryId", countryId)
                    .add("langtype", LocaleManager.getLanguage())
                    .end();
            request = new NetGetRequest(ServerUrls.countryDetailsUrl, params);
        } else {
            if (isContinent) {//洲时调用此接口
                String params = NetJson.getInstance().start()
                        .add("continentId", countryInfo.getContinentId())
                        .add("langtype", LocaleManager.getLanguage())
                        .end();
                request = new NetGetRequest(ServerUrls.continentDetailsUrl, params);
            } else {//国家时调用此接口
                String params = NetJson.getInstance().start()
                        .add("countryId", countryInfo.getCountryId())
                        .add("langtype", LocaleManager.getLanguage())
                        .end();
                request = new NetGetRequest(ServerUrls.countryDetailsUrl, params);
            }
        }

        Net.get(request, new IntroductionCallback(this));
    }

    /**
     * 显示覆盖国家列表
     */
    private void showCoverDialog() {
        if (coverDialogBuilder == null) {
            coverDialogBuilder = new AlertDialog.Builder(this);
            coverDialogBuilder.setIcon(R.drawable.channel_club_btn_joined_h);
            coverDialogBuilder.setTitle(R.string.cover_country);

            // Each item contributes its name, or its alternate name when the name is empty, and
            // items with both empty are dropped. For example, items ("A", -), ("", "B") and ("",
            // "") give ["A", "B"], so the dialog can have fewer entries than countryList.
            List<String> names = new ArrayList<>();
            for (BriefItem item : countryList) {
                if (StringUtils.isNotEmpty(item.getName())) {
                    names.add(item.getName());
                } else if (StringUtils.isNotEmpty(item.getAlternateName())) {
                    names.add(item.getAlternateName());
                }
            }
            // A presized array gives the String[] that setItems needs.
            String[] strings = new String[names.size()];
            names.toArray(strings);

            coverDialogBuilder.setNegativeButton(R.string.cancel, new CancelClickListener(this));
            coverDialogBuilder.setItems(strings, new CoverItemClickListener(this));
            coverDialogBuilder.show();
        } else {
            // The reused builder shows the same items, so later changes to countryList are not
            // picked up.
            coverDialogBuilder.show();
        }
    }

    /**
     * 绑定数据
     */
    void bindIntroduction(String result) {
        try {
            // Expects a JSON object holding a "ret" array and takes element 0. A malformed string,
            // a missing key or an empty array throws, and the catch then shows the no-data layout.
            JSONObject obj = JSONObjectInstrumentation.init(result).getJSONArray("ret").getJSONObject(0);

            if (obj != null) {
                noDataLayout.setVisibility(View.GONE);
                contentScrollView.setVisibility(View.VISIBLE);

                // Missing keys fall back to "". Each path is URL-encoded as UTF-8, and an empty
                // result skips loading, so the view keeps its current image.
                String path = StringUtils.tryGetString(obj, "MAPREALFILEPATH", "");
                path = SercurityUtils.encodeURL(path, "UTF-8");
                if (StringUtils.isNotEmpty(path)) {
                    ImageLoaderUtils.displayImage(inductionImageView, path,
                            ImageLoaderUtils.getWholeOptions(true, R.drawable.default_image_604x422));
                }

                path = StringUtils.tryGetString(obj, "POSITIONMAPREALFILEPATH", "");
                path = SercurityUtils.encodeURL(path, "UTF-8");
                if (StringUtils.isNotEmpty(path)) {
                    ImageLoaderUtils.displayImage(inductionMinImageView, path,
                            ImageLoaderUtils.getWholeOptions(true, R.drawable.default_image_319x174));
                }

                // An empty summary hides both the text and its title, so no heading is left
                // without content.
                String text = StringUtils.tryGetString(obj, "SUMMARY", "");
                if (StringUtils.isEmpty(text)) {
                    summaryText.setVisibility(View.GONE);
                    summaryTitleText.setVisibility(View.GONE);
                } else {
                    summaryText.setText(Html.fromHtml(text));
                }
                // The chained assignment stores the raw HTML in introduction and reuses text for
                // the emptiness check.
                introduction = text = StringUtils.tryGetString(obj, "INTRODUCTION", "");
                if (StringUtils.isEmpty(text)) {
                    introductionText.setVisibility(View.GONE);
                    introductionTitleText.setVisibility(View.GONE);
                } else {
                    // LinkMovementMethod makes links in the HTML clickable. Html.fromHtml asks
                    // imgGetter for a Drawable for each img tag, and imgGetter is given the
                    // TextView it renders into.
                    introductionText.setMovementMethod(LinkMovementMethod.getInstance());
                    IntroImageGetter imgGetter = new IntroImageGetter(this, introductionText);
                    introductionText.setText(Html.fromHtml(text, imgGetter, null));
                }

                text = StringUtils.tryGetString(obj, "ECONOMYAMOUNT", "");
                // Any value whose first character is 0, such as "0" or "0.5", hides the line;
                // "120" is appended to the label.
                if (StringUtils.isNotEmpty(text) && !text.startsWith("0")) {
                    nationalEconomyTitleText.setText(UIUtils.getString((R.string.national_economy)) + text);
                } else {
                    nationalEconomyTitleText.setVisibility(View.GONE);
                }
                text = StringUtils.tryGetString(obj, "POPULATIONAMOUNT", "");
                // Same rule as the economy line: empty values or values starting with "0" hide the
                // population line.
                if (StringUtils.isNotEmpty(text) && !text.startsWith("0")) {
                    nationalPopulationTitleText.setText(UIUtils.getString(R.string.national_economy) + text);
                } else {
                    nationalPopulationTitleText.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // Any exception, from parsing or from binding, leaves the no-data layout visible and
            // the content hidden.
            noDataLayout.setVisibility(View.VISIBLE);
            contentScrollView.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }
}

/*
 * Shows a themed page of five sections, each with up to four product tiles, under a header image.
 * onCreate binds the views, then parseRemark reads the "remark" extra into classOneId and the
 * paired keys and values lists and loads the header; when online, loadData sends them back in one
 * request. parseTopicItems reads one section array per key and bindSectionItems fills the tiles in
 * order, while any error hides the scroll view and shows the no-data layout. Tapping a tile opens
 * the product screen for the item held in its tag.
 */
package com.dramelor.search.specialtopic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.SystemUtils;
import com.dramelor.search.model.SpecialProduct;
import com.dramelor.search.product.product_detail.ProductActivity;
import com.dramelor.view.SpecialItemView;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is handed to each tile's setItem, and onClick expects the clicked view's tag
 * to be a SpecialProduct.
 */
public class CostumeSpecialTopicActivity extends BaseAppCompatActivity implements View.OnClickListener {

    @ViewInject(viewId = R.id.common_toolbar)
    Toolbar toolbar;
    @ViewInject(viewId = R.id.top_image)
    ImageView topImage;
    @ViewInject(viewId = R.id.scrollView)
    ScrollView scrollView;
    /**
     * Twenty tiles named by section then slot: section N fills specialItemN1 to specialItemN4 in
     * list order.
     */
    @ViewInject(viewId = R.id.sp_item_1_1)
    SpecialItemView specialItem11;
    @ViewInject(viewId = R.id.sp_item_1_2)
    SpecialItemView specialItem12;
    @ViewInject(viewId = R.id.sp_item_1_3)
    SpecialItemView specialItem13;
    @ViewInject(viewId = R.id.sp_item_1_4)
    SpecialItemView specialItem14;
    @ViewInject(viewId = R.id.sp_item_2_1)
    SpecialItemView specialItem21;
    @ViewInject(viewId = R.id.sp_item_2_2)
    SpecialItemView specialItem22;
    @ViewInject(viewId = R.id.sp_item_2_3)
    SpecialItemView specialItem23;
    @ViewInject(viewId = R.id.sp_item_2_4)
    SpecialItemView specialItem24;
    @ViewInject(viewId = R.id.sp_item_3_1)
    SpecialItemView specialItem31;
    @ViewInject(viewId = R.id.sp_item_3_2)
    SpecialItemView specialItem32;
    @ViewInject(viewId = R.id.sp_item_3_3)
    SpecialItemView specialItem33;
    @ViewInject(viewId = R.id.sp_item_3_4)
    SpecialItemView specialItem34;
    @ViewInject(viewId = R.id.sp_item_4_1)
    SpecialItemView specialItem41;
    @ViewInject(viewId = R.id.sp_item_4_2)
    SpecialItemView specialItem42;
    @ViewInject(viewId = R.id.sp_item_4_3)
    SpecialItemView specialItem43;
    @ViewInject(viewId = R.id.sp_item_4_4)
    SpecialItemView specialItem44;
    @ViewInject(viewId = R.id.sp_item_5_1)
    SpecialItemView specialItem51;
    @ViewInject(viewId = R.id.sp_item_5_2)
    SpecialItemView specialItem52;
    @ViewInject(viewId = R.id.sp_item_5_3)
    SpecialItemView specialItem53;
    @ViewInject(viewId = R.id.sp_item_5_4)
    SpecialItemView specialItem54;
    /**
     * Shown in place of the scroll view when offline, when the remark can't be parsed, on a
     * non-zero code, or on any request or parse failure.
     */
    @ViewInject(viewId = R.id.noDataRootRL)
    RelativeLayout noDataLayout;

    /**
     * The classOne value from the remark; it is sent back in the request and used in the header
     * image URL.
     */
    private String classOneId;
    /**
     * Paired by index: keys.get(i) belongs with values.get(i), and the first five keys also name
     * the section arrays in the response.
     */
    ArrayList<String> keys = new ArrayList<>();
    ArrayList<String> values = new ArrayList<>();
    /**
     * Stays null when the response has an empty array for that section, and bindSectionItems then
     * leaves those tiles alone.
     */
    private List<SpecialProduct> section1Items;
    private List<SpecialProduct> section2Items;
    private List<SpecialProduct> section3Items;
    private List<SpecialProduct> section4Items;
    private List<SpecialProduct> section5Items;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.costume_special_topic_activity);

        // Must run before the toolbar is used, since the toolbar is one of the injected fields.
        InjectUtil.injectView(this);
        toolbar.setTitle(R.string.costume_title);
        setSupportActionBar(toolbar);
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Runs before loadData because loadData reads classOneId, keys and values.
        parseRemark();

        // Offline, no request is made and the no-data layout replaces the content.
        if (SystemUtils.isConnectNet(this)) {
            loadData();
        } else {
            scrollView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
    }

    private void parseRemark() {
        // For example, "classOne=A&classId=k1@v1,k2@v2" yields classOneId "A", keys [k1, k2] and
        // values [v1, v2].
        String remark = getIntent().getStringExtra("remark");
        try {
            // 格式: classOne=值&classId=键@值,键@值,...
            String[] split = remark.split("&");
            String[] classOneArray = split[0].split("=");

            // String.split drops trailing empty strings, so "classOne=" with nothing after it
            // throws here and ends in the catch below.
            if (StringUtils.isEmpty(classOneArray[1])) {
                return;
            }

            classOneId = classOneArray[1];
            String classId = split[1].split("=")[1];
            String[] classIdArray = classId.split(",");

            // Each comma-separated entry is split on "@" into a key and its value.
            for (int i = 0; i < classIdArray.length; i++) {
                String[] keyValues = classIdArray[i].split("@");

                String classIdKey = keyValues[0];
                // An empty value stops parsing early, keeping the pairs read so far and skipping
                // the header image.
                if (StringUtils.isEmpty(keyValues[1])) {
                    return;
                }
                String classIdValue = keyValues[1];
                // Added together so the two lists keep the same length and indexes.
                keys.add(classIdKey);
                values.add(classIdValue);
            }
        } catch (Exception e) {
            // Any failure, such as a missing remark or part, shows the no-data layout, but
            // execution still goes on to the header image.
            scrollView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }

        // The header image path is built from the base URL, the language and classOneId.
        ImageLoaderUtils.displayImage(topImage, ServerUrls.b2bBaseUrl + LocaleManager.getLanguage()
                + "/phone/b-" + classOneId + "-1.jpg", ImageLoaderUtils.getWholeOptions(false, R.drawable.default_image_540x400));


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void loadData() {
        // 拼接
        StringBuffer classIdBuilder = new StringBuffer();

        // Rebuilds the classId part of the remark; keys [k1, k2] with values [v1, v2] become
        // "k1@v1,k2@v2", with no comma after the last pair.
        for (int i = 0; i < keys.size(); i++) {
            if (i == keys.size() - 1) {
                classIdBuilder.append(keys.get(i) + "@" + values.get(i));
            } else {
                classIdBuilder.append(keys.get(i) + "@" + values.get(i) + ",");
            }
        }

        // Sends the classOne, the language and the joined class pairs as the request's JSON.
        String jsonData = NetJson.getInstance()
                .start()
                .add("classOne", classOneId)
                .add("langCode", LocaleManager.getLanguage())
                .add("classId", classIdBuilder.toString())
                .end();


        Net.get(new NetGetRequest(ServerUrls.specFindByClassifyProductUrl, jsonData), new NetCallback() {
            @Override
            public void onResult(String result) {
                try {
                    // A non-zero "code" shows the no-data layout before any section is read.
                    if (JSONObjectInstrumentation.init(result).getInt("code") != 0) {
                        scrollView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                    // Exactly five keys are read: fewer than five throws
                    // IndexOutOfBoundsException, caught below, and keys after the fifth are
                    // ignored.
                    section1Items = parseTopicItems(result, keys.get(0));
                    section2Items = parseTopicItems(result, keys.get(1));
                    section3Items = parseTopicItems(result, keys.get(2));
                    section4Items = parseTopicItems(result, keys.get(3));
                    section5Items = parseTopicItems(result, keys.get(4));

                    // Runs only after all five sections parsed without an exception.
                    bindSectionItems();
                } catch (JSONException | IndexOutOfBoundsException e) {
                    scrollView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String message) {
                e.printStackTrace();
                scrollView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void bindSectionItems() {
        // Each section follows the same pattern: at most four items are shown, later ones are
        // ignored, and a null item leaves its tile unchanged.
        if (section1Items != null && section1Items.size() > 0) {
            if (section1Items.get(0) != null) {
                specialItem11.setItem(section1Items.get(0), this);
            }
            if (section1Items.size() >= 2 && section1Items.get(1) != null) {
                specialItem12.setItem(section1Items.get(1), this);
            }
            if (section1Items.size() >= 3 && section1Items.get(2) != null) {
                specialItem13.setItem(section1Items.get(2), this);
            }
            if (section1Items.size() >= 4 && section1Items.get(3) != null) {
                specialItem14.setItem(section1Items.get(3), this);
            }
        }

        if (section2Items != null && section2Items.size() > 0) {
            if (section2Items.get(0) != null) {
                specialItem21.setItem(section2Items.get(0), this);
            }
            if (section2Items.size() >= 2 && section2Items.get(1) != null) {
                specialItem22.setItem(section2Items.get(1), this);
            }
            if (section2Items.size() >= 3 && section2Items.get(2) != null) {
                specialItem23.setItem(section2Items.get(2), this);
            }
            if (section2Items.size() >= 4 && section2Items.get(3) != null) {
                specialItem24.setItem(section2Items.get(3), this);
            }
        }

        if (section3Items != null && section3Items.size() > 0) {
            if (section3Items.get(0) != null) {
                specialItem31.setItem(section3Items.get(0), this);
            }
            if (section3Items.size() >= 2 && section3Items.get(1) != null) {
                specialItem32.setItem(section3Items.get(1), this);
            }
            if (section3Items.size() >= 3 && section3Items.get(2) != null) {
                specialItem33.setItem(section3Items.get(2), this);
            }
            if (section3Items.size() >= 4 && section3Items.get(3) != null) {
                specialItem34.setItem(section3Items.get(3), this);
            }
        }

        if (section4Items != null && section4Items.size() > 0) {
            if (section4Items.get(0) != null) {
                specialItem41.setItem(section4Items.get(0), this);
            }
            if (section4Items.size() >= 2 && section4Items.get(1) != null) {
                specialItem42.setItem(section4Items.get(1), this);
            }
            if (section4Items.size() >= 3 && section4Items.get(2) != null) {
                specialItem43.setItem(section4Items.get(2), this);
            }
            if (section4Items.size() >= 4 && section4Items.get(3) != null) {
                specialItem44.setItem(section4Items.get(3), this);
            }
        }

        if (section5Items != null && section5Items.size() > 0) {
            if (section5Items.get(0) != null) {
                specialItem51.setItem(section5Items.get(0), this);
            }
            if (section5Items.size() >= 2 && section5Items.get(1) != null) {
                specialItem52.setItem(section5Items.get(1), this);
            }
            if (section5Items.size() >= 3 && section5Items.get(2) != null) {
                specialItem53.setItem(section5Items.get(2), this);
            }
            if (section5Items.size() >= 4 && section5Items.get(3) != null) {
                specialItem54.setItem(section5Items.get(3), this);
            }
        }
    }

    /**
     * Parses the whole response again on each call, so the result string is read once per section
     * plus once for the code check in loadData.
     */
    private List<SpecialProduct> parseTopicItems(String result, String section) throws JSONException {
        JSONObject object = JSONObjectInstrumentation.init(result);
        int code = object.getInt("code");
        // A non-zero code or an empty section array gives null rather than an empty list.
        if (code == 0) {
            JSONObject objRet = object.getJSONObject("ret");
            if (objRet != null) {
                // getJSONArray throws JSONException when the section key is missing, and loadData
                // catches it and shows the no-data layout.
                JSONArray topic1Array = objRet.getJSONArray(section);
                if (topic1Array != null && topic1Array.length() > 0) {
                    List<SpecialProduct> array = new ArrayList<>();
                    for (int i = 0; i < topic1Array.length(); i++) {
                        SpecialProduct item = new SpecialProduct();
                        JSONObject itemObject = topic1Array.getJSONObject(i);

                        // Each field is read with "" as the fallback passed to
                        // StringUtils.tryGetString.
                        item.imageUrl = StringUtils.tryGetString(itemObject, "imageUrl", "");
                        item.productName = StringUtils.tryGetString(itemObject, "productName", "");
                        item.price = StringUtils.tryGetString(itemObject, "price", "");
                        item.id = StringUtils.tryGetString(itemObject, "id", "");
                        item.objId = StringUtils.tryGetString(itemObject, "objId", "");
                        item.productId = StringUtils.tryGetString(itemObject, "productId", "");

                        array.add(item);
                    }
                    return array;
                }
            }
        }
        // Callers treat null as "nothing to show" for that section.
        return null;
    }

    @Override
    public void onClick(View v) {
        // The tile's item supplies the extras: productId is sent as "id" and objId as "shopId".
        SpecialProduct spItem = (SpecialProduct) v.getTag();
        Intent intent = new Intent(this, ProductActivity.class);
        intent.putExtra("id",spItem.productId);
        intent.putExtra("shopId",spItem.objId);

        startActivity(intent);

    }
}

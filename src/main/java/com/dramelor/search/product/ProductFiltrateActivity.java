/*
 * Lets the user narrow a product search by category, brand, price range and attribute values, then
 * returns the choices to the calling screen as result Intent extras. initData reads the incoming
 * categories, navigation facets and an earlier filter string, restores those selections, and binds
 * the facets to a list below a header row holding category, brand and price. Dialog picks write
 * into the shared fields filterParams, currentCategoryId, categoryName and selectedBrand. The
 * commit menu item packs these fields into the result, and the reset item clears them. loadFilters
 * fetches brands, attributes and norms for a category and rebinds the list to attributeList.
 */
package com.dramelor.search.product;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.util.DialogUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.search.adapter.FilterExpandAdapter;
import com.dramelor.search.model.Attribute;
import com.dramelor.search.model.KeyValue;
import com.dramelor.search.model.SearchResult;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductFiltrateActivity extends BaseAppCompatActivity implements View.OnClickListener {

    @ViewInject(viewId = R.id.features_lv)
    private ListView featureListView;
    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;
    private ProgressDialog loadingDialog;
    private View headerView;
    private LinearLayout brandLayout;
    private TextView brandText;
    private TextView categoryText;
    private TextView priceText;
    private LinearLayout priceLayout;
    private EditText priceFromEdit;
    private EditText priceToEdit;
    /**
     * Category id received from the caller. Reset and the first entry of the category dialog fall
     * back to it, while currentCategoryId holds the id that commit sends back.
     */
    private String originCategoryId;
    private String currentCategoryId;
    private String categoryName;
    private LinearLayout categoryLayout;
    private AlertDialog brandDialog;
    private AlertDialog categoryDialog;
    /**
     * Categories from the caller with one entry inserted at index 0 by initData, so dialog
     * position 0 is that entry and later positions match the received categories.
     */
    private ArrayList<KeyValue> categoryList;
    /**
     * Filled by parseBrands with an "all" placeholder at index 0. A null or empty list keeps the
     * brand row hidden.
     */
    private ArrayList<SearchResult> brandList;
    /**
     * Facets from parseAttributes followed by parseNorms. Each facet is kept only if it has at
     * least one value.
     */
    private ArrayList<SearchResult> attributeList = new ArrayList<>();
    /**
     * Starts at -1, so the first pick in the category dialog always counts as a change and clears
     * brands and attributes.
     */
    @SuppressLint("UseSparseArrays")
    private int selectedCategoryIndex = -1;
    private FilterExpandAdapter filterAdapter;
    private AlertDialog optionDialog;
    /**
     * Brand name sent as the "brand" extra. It is empty or null when "all" is chosen or nothing is
     * picked.
     */
    private String selectedBrand;
    /**
     * Filled only at commit from filterParams, so it holds the serialized filters sent as "fq".
     */
    private StringBuffer filterQuery = new StringBuffer();
    /**
     * Maps a filter key to the chosen value plus a "###" terminator. Keys are "brand" or "attr_"
     * followed by the facet name, and a key is removed when "all" is chosen for it.
     */
    private HashMap<String, String> filterParams = new HashMap<>();
    private ProgressDialog requestDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filtrate);
        // Runs after setContentView so the annotated views exist in the inflated layout; initData
        // needs featureListView and toolbar to be set.
        injectViews();
    }

    private void injectViews() {
        InjectUtil.injectView(this);
        // Called only after injection, because initData uses the injected toolbar and list view at
        // once.
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_product_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            // Reset clears all filters, restores the caller's category and empties the price
            // fields. It also blanks every facet selection and rebinds the list to the navigation
            // facets rather than any loaded attributes.
            case R.id.resert:
                if (filterQuery != null) {
                    filterQuery.setLength(0);
                }
                if (filterParams != null) {
                    filterParams.clear();
                }
                if (brandList != null) {
                    brandList.clear();
                }
                if (attributeList != null) {
                    attributeList.clear();
                }
                currentCategoryId = originCategoryId;
                categoryName = "";
                priceLayout.setVisibility(View.GONE);
                priceFromEdit.setText("");
                priceToEdit.setText("");
                for (int i = 0; i < navigationList.size(); i++) {
                    navigationList.get(i).selectedValue = "";
                }
                bindFilterAdapter(navigationList);
                // brandList was just cleared, so this hides the brand row.
                updateBrandVisibility();
                brandText.setText(getResources().getString(R.string.all));
                categoryText.setText(getResources().getString(R.string.all));
                priceText.setText(getResources().getString(R.string.all));
                return true;
            // Commit returns the selections to the caller as extras and closes the screen.
            case R.id.commit:
                Intent intent = new Intent(this, ProductsListActivity.class);
                intent.putExtra("ctgId", currentCategoryId);
                // Blank price fields are sent as empty strings, so the caller always receives both
                // price extras.
                if (priceFromEdit.getText().toString() == null || priceFromEdit.getText().toString().equals("")) {
                    intent.putExtra("priceBegin", "");
                } else {
                    intent.putExtra("priceBegin", priceFromEdit.getText().toString());
                }
                if (priceToEdit.getText().toString() == null || priceToEdit.getText().toString().equals("")) {
                    intent.putExtra("priceEnd", "");
                } else {
                    intent.putExtra("priceEnd", priceToEdit.getText().toString());
                }
                // categoryName is empty after reset or an "all" pick, and then no categoryName
                // extra is added.
                if (StringUtils.isNotEmpty(categoryName)) {
                    intent.putExtra("categoryName", categoryName);
                }
                if (StringUtils.isNotEmpty(selectedBrand)) {
                    intent.putExtra("brand", selectedBrand);
                } else {
                    intent.putExtra("brand", "");
                }
                // Each entry appends key@value, and every value already ends in "###". For
                // example, two filters give "brand@Acme###attr_color@Red###" in HashMap iteration
                // order, which is unspecified.
                for (Map.Entry<String, String> entry : filterParams.entrySet()) {
                    filterQuery.append(entry.getKey() + "@" + entry.getValue());
                }
                if (StringUtils.isNotEmpty(filterQuery.toString())) {
                    intent.putExtra("fq", filterQuery.toString());
                } else {
                    intent.putExtra("fq", "");
                }
                // The caller reads ctgId, priceBegin, priceEnd, brand, fq and the optional
                // categoryName from this result.
                setResult(RESULT_OK, intent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initData() {
        toolbar.setTitle(R.string.filter);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        Intent intent = getIntent();
        // currentCategoryId starts equal to the caller's id and changes only through the category
        // dialog or reset.
        originCategoryId = intent.getStringExtra("ctgId");
        currentCategoryId = originCategoryId;
        categoryList = (ArrayList) intent.getSerializableExtra("category");
        navigationList = (ArrayList) intent.getSerializableExtra("navigationArray");
        categoryName = intent.getStringExtra("categoryName");
        String fqBackString = intent.getStringExtra("fqBack");
        String priceBegin = intent.getStringExtra("priceBegin");
        String priceEnd = intent.getStringExtra("priceEnd");
        String ctgName = intent.getStringExtra("ctgName");
        // fqBack uses the same key@value### format that commit writes. For example,
        // "attr_color@Red###brand@Acme###" splits into "attr_color@Red" and "brand@Acme". A string
        // without "###" is not parsed at all.
        if (fqBackString != null && fqBackString.length() > 0 && fqBackString.contains("###")) {
            String[] fqStrings = fqBackString.split("###");
            for (int i = 0; i < fqStrings.length; i++) {
                String attribute = fqStrings[i];
                if (attribute != null && attribute.length() > 0 && attribute.contains("@")) {
                    String[] attributes = attribute.split("@");
                    if (attributes.length > 1) {
                        if (attributes[0] != null && attributes[1] != null) {
                            // Removes the prefix so the key matches a facet name; "attr_color"
                            // becomes "color", and "brand" stays as it is.
                            if (attributes[0].contains("attr_")) {
                                attributes[0] = attributes[0].replace("attr_", "");
                            }
                            for (SearchResult result : navigationList) {
                                if (result.name.equals(attributes[0])) {
                                    result.selectedValue = attributes[1];
                                    // Rebuilds the key and the "###" terminator, so a restored
                                    // filter looks exactly like one chosen in the option dialog.
                                    filterParams.put(result.name.equals("brand") ? result.name : "attr_" + result.name,
                                            attributes[1] + "###");
                                }
                            }
                        }
                    }
                }
            }
        }
        // The header holds the category, brand and price rows and sits at list position 0 above
        // the facets.
        headerView = View.inflate(this, R.layout.filter_listview_head, null);
        categoryLayout = (LinearLayout) headerView.findViewById(R.id.category_ll);
        brandLayout = (LinearLayout) headerView.findViewById(R.id.brand_ll);
        LinearLayout priceItemLayout = (LinearLayout) headerView.findViewById(R.id.price_ll);
        priceLayout = (LinearLayout) headerView.findViewById(R.id.choose_price_ll);
        TextView priceOkText = (TextView) headerView.findViewById(R.id.product_price_commit);
        brandText = (TextView) headerView.findViewById(R.id.show_brand);
        categoryText = (TextView) headerView.findViewById(R.id.show_isdelivered);
        priceText = (TextView) headerView.findViewById(R.id.show_product_price);
        priceFromEdit = (EditText) headerView.findViewById(R.id.price_from_et);
        priceToEdit = (EditText) headerView.findViewById(R.id.price_to_et);
        // Restores a previous price range; the label shows "begin~end" and both edit fields are
        // filled.
        if (StringUtils.isNotEmpty(priceBegin) || StringUtils.isNotEmpty(priceEnd)) {
            priceText.setText(priceBegin + "~" + priceEnd);
            priceFromEdit.setText(priceBegin);
            priceToEdit.setText(priceEnd);
        }
        // The header is added before bindFilterAdapter sets the adapter, which older ListView
        // versions require. It also shifts every facet's list position by one.
        featureListView.addHeaderView(headerView);
        priceOkText.setOnClickListener(this);
        priceItemLayout.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
        // Without categories the category row is hidden and the dialog for it can't be opened.
        if (categoryList != null && categoryList.size() > 0) {
            if (StringUtils.isNotEmpty(ctgName)) {
                // With a caller-given name, entry 0 carries that name and the current id;
                // otherwise it is "all" with id "0". In both cases picking position 0 restores
                // originCategoryId rather than using this entry's id.
                categoryList.add(0, new KeyValue(ctgName, currentCategoryId));
                categoryText.setText(ctgName);
            } else {
                categoryList.add(0, new KeyValue(getResources().getString(R.string.all), "0"));
                categoryText.setText(R.string.all);
            }
        } else {
            categoryLayout.setVisibility(View.GONE);
        }
        // A previously chosen subcategory name overrides the label set above.
        if (StringUtils.isNotEmpty(categoryName)) {
            categoryText.setText(categoryName);
        }
        // Guarantees a non-null list, so reset's loop and later rebinds can use it.
        if (navigationList == null) {
            navigationList = new ArrayList<>();
        }
        bindFilterAdapter(navigationList);
    }

    /**
     * Navigation facets passed in by the caller. Their selectedValue fields are the selections
     * shown in the list and changed by the option dialog.
     */
    ArrayList<SearchResult> navigationList = null;

    /**
     * Requests the filter options for one category and, on success, replaces the listed facets
     * with the attributes and norms it returns.
     */
    private void loadFilters(String categoryId) {
        loadingDialog = DialogUtils.showProgressDialog(this);
        // Sends the category id together with the current language as the data source.
        final String params = NetJson.getInstance()
                .start()
                .add("id", categoryId)
                .add("dataSourceId", LocaleManager.getLanguage())
                .end();
        Net.get(new NetGetRequest(ServerUrls.classifyAllByIdUrl, params), new NetCallback() {
            @Override
            public void onResult(String res) {
                DialogUtils.dismissProgressDialog(loadingDialog);
                // The lists are cleared first, so each response replaces the earlier results
                // instead of adding to them.
                if (attributeList != null && attributeList.size() > 0) {
                    attributeList.clear();
                }
                if (filterQuery != null && filterQuery.length() > 0) {
                    filterQuery.setLength(0);
                }
                try {
                    JSONObject jsonObject = JSONObjectInstrumentation.init(res);
                    int code = jsonObject.getInt("code");
                    JSONObject result = jsonObject.getJSONObject("ret");
                    // "ret" is read before the code check, so a response without it goes to the
                    // catch block even when code is not 0.
                    if (code == 0) {
                        // This order builds brandList first, then attributeList with attributes
                        // before norms, which is the order the list shows them.
                        parseBrands(result);
                        parseAttributes(result);
                        parseNorms(result);
                        updateBrandVisibility();
                        bindFilterAdapter(attributeList);
                    }
                    DialogUtils.dismissProgressDialog(requestDialog);
                } catch (JSONException e) {
                    // JSON errors take the failure path so both progress dialogs are closed.
                    onFailure(new HttpException(), "");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                DialogUtils.dismissProgressDialog(loadingDialog);
                DialogUtils.dismissProgressDialog(requestDialog);
            }
        });
    }

    /**
     * Keeps a single adapter and swaps its items on later calls. The click listener captures this
     * list, so picks change its SearchResult objects in place and the change shows after
     * notifyDataSetChanged.
     */
    protected void bindFilterAdapter(final List<SearchResult> brands) {
        if (brands != null) {
            if (filterAdapter == null) {
                filterAdapter = new FilterExpandAdapter(this);
                filterAdapter.setItems(brands);
                featureListView.setAdapter(filterAdapter);
            } else {
                filterAdapter.setItems(brands);
                featureListView.setAdapter(filterAdapter);
            }
            if (brands != null && brands.size() > 0) {
                // The listener is registered only when the list has entries.
                featureListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        // position 0 is the header view
                        if (position != 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ProductFiltrateActivity.this);
                            View contentView = LayoutInflater.from(ProductFiltrateActivity.this).inflate(R.layout.single_listview, null);
                            ListView singleListView = (ListView) contentView.findViewById(R.id.listView1);
                            List<Map<String, String>> data = new ArrayList<>();
                            // Row positions are offset by the header; tapping position 3 opens the
                            // options of brands.get(2).
                            if (position > 0) {
                                if (brands.get(position - 1).values != null
                                        && brands.get(position - 1).values.size() > 0) {
                                    // Builds size+1 rows: row 0 is "all" and row i is values.get(i
                                    // - 1). For example, two values give three rows.
                                    for (int i = 0; i < brands.get(position - 1).values.size() + 1; i++) {
                                        Map<String, String> map = new HashMap<>();
                                        if (i == 0) {
                                            map.put("name", getResources().getString(R.string.all));
                                        } else {
                                            map.put("name", brands.get(position - 1).values.get(i - 1).name);
                                        }
                                        data.add(map);
                                    }
                                }
                            }
                            SimpleAdapter mAdapter = new SimpleAdapter(ProductFiltrateActivity.this, data, R.layout.single_radiobutton, new String[]{"name"}, new int[]{R.id.radiobutton});
                            singleListView.setAdapter(mAdapter);
                            // A facet without values shows no dialog.
                            if (data.size() > 0) {
                                singleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view,
                                                            int valuePosition, long id) {
                                        // The pick is handled only while the dialog is still
                                        // showing.
                                        if (optionDialog != null && optionDialog.isShowing()) {
                                            optionDialog.dismiss();
                                            // Choosing "all" shows the "all" text and removes the
                                            // facet's key, so the facet is left out of the
                                            // committed fq string.
                                            if (valuePosition == 0) {
                                                brands.get(position - 1).selectedValue = getResources().getString(R.string.all);
                                                if (brands.get(position - 1).name.equals("brand")) {
                                                    filterParams.remove(brands.get(position - 1).name);
                                                } else {
                                                    filterParams.remove("attr_" + brands.get(position - 1).name);
                                                }
                                            } else {
                                                // Picking row 2 of a facet whose values are [S, M]
                                                // selects M, the value at index 1.
                                                brands.get(position - 1).selectedValue =
                                                        brands.get(position - 1).values.get(valuePosition - 1).name;
                                                // The brand facet uses the bare "brand" key, the
                                                // same key the brand dialog writes, so the later
                                                // pick of the two replaces the earlier one.
                                                if (brands.get(position - 1).name.equals("brand")) {
                                                    filterParams.put(brands.get(position - 1).name,
                                                            brands.get(position - 1).values.get(valuePosition - 1).name + "###");
                                                } else {
                                                    filterParams.put("attr_" + brands.get(position - 1).name,
                                                            brands.get(position - 1).values.get(valuePosition - 1).name + "###");
                                                }
                                            }
                                            // Redraws the rows so the new selectedValue is shown.
                                            filterAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                                builder.setView(contentView);
                                optionDialog = builder.create();
                                optionDialog.setCanceledOnTouchOutside(true);
                                optionDialog.setCancelable(true);
                                optionDialog.show();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Reads "listNorms" into SearchResult facets and appends them to attributeList. Its JSON shape
     * is the same as the one parseAttributes handles.
     */
    protected void parseNorms(JSONObject result) {
        try {
            JSONArray norms = result.getJSONArray("listNorms");
            if (norms != null && norms.length() > 0) {
                for (int i = 0; i < norms.length(); i++) {
                    JSONObject item = norms.getJSONObject(i);
                    SearchResult searchResult = new SearchResult();
                    searchResult.name = StringUtils.tryGetString(item, "keyName", "");
                    // The id is converted with Integer.parseInt, so it must be a decimal integer
                    // string.
                    searchResult.id = Integer.parseInt(StringUtils.tryGetString(item, "id", ""));
                    JSONArray values = item.getJSONArray("attributeValuePo");
                    if (values != null && values.length() > 0) {
                        ArrayList<Attribute> attributes = new ArrayList<>();
                        for (int j = 0; j < values.length(); j++) {
                            JSONObject value = values.getJSONObject(j);
                            Attribute attribute = new Attribute();
                            attribute.id = Integer.parseInt(StringUtils.tryGetString(value, "id", ""));
                            attribute.name = StringUtils.tryGetString(value, "valueName", "");
                            attributes.add(attribute);
                        }
                        if (attributes != null && attributes.size() > 0) {
                            searchResult.values = attributes;
                        }
                    }
                    // A facet with no values is dropped, which keeps every listed facet clickable.
                    if (searchResult.values != null && searchResult.values.size() > 0) {
                        attributeList.add(searchResult);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces brandList only when "listBrand" has entries; otherwise the previous brandList,
     * possibly cleared or null, is kept.
     */
    protected void parseBrands(JSONObject result) {
        JSONArray brands = null;
        try {
            brands = result.getJSONArray("listBrand");
            if (brands != null && brands.length() > 0) {
                brandList = new ArrayList<>();
                // Placeholder at index 0 with only brandName set; the brand dialog treats position
                // 0 as "all".
                SearchResult gemBrand = new SearchResult();
                gemBrand.brandName = getResources().getString(R.string.all);
                brandList.add(gemBrand);
                for (int i = 0; i < brands.length(); i++) {
                    JSONObject brand = brands.getJSONObject(i);
                    SearchResult searchResult = new SearchResult();
                    searchResult.brandName = StringUtils.tryGetString(brand, "brandName", "");
                    searchResult.id = Integer.parseInt(StringUtils.tryGetString(brand, "id", ""));
                    brandList.add(searchResult);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads "listAttribute" into facets of keyName, id and attributeValuePo values, and appends
     * those with at least one value to attributeList.
     */
    protected void parseAttributes(JSONObject result) {
        try {
            JSONArray attributes = result.getJSONArray("listAttribute");
            if (attributes != null && attributes.length() > 0) {
                for (int i = 0; i < attributes.length(); i++) {
                    JSONObject item = attributes.getJSONObject(i);
                    SearchResult searchResult = new SearchResult();
                    searchResult.name = StringUtils.tryGetString(item, "keyName", "");
                    searchResult.id = Integer.parseInt(StringUtils.tryGetString(item, "id", ""));
                    // A missing "attributeValuePo" throws and ends the loop, so facets parsed
                    // before that point stay in the list.
                    JSONArray values = item.getJSONArray("attributeValuePo");
                    if (values != null && values.length() > 0) {
                        ArrayList<Attribute> attributes1 = new ArrayList<>();
                        for (int j = 0; j < values.length(); j++) {
                            JSONObject value = values.getJSONObject(j);
                            Attribute attribute = new Attribute();
                            attribute.id = Integer.parseInt(StringUtils.tryGetString(value, "id", ""));
                            attribute.name = StringUtils.tryGetString(value, "valueName", "");
                            attributes1.add(attribute);
                        }
                        if (attributes1 != null && attributes1.size() > 0) {
                            searchResult.values = attributes1;
                        }
                    }
                    if (searchResult.values != null && searchResult.values.size() > 0) {
                        attributeList.add(searchResult);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the brand row and attaches its click handler only when there are brands to choose
     * from.
     */
    private void updateBrandVisibility() {
        if (brandList != null && brandList.size() > 0) {
            brandLayout.setVisibility(View.VISIBLE);
            brandLayout.setOnClickListener(ProductFiltrateActivity.this);
        } else {
            brandLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the header rows: the category dialog, the price panel toggle, the price confirm
     * button and the brand dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.category_ll:
                final AlertDialog.Builder builder = new AlertDialog.Builder(ProductFiltrateActivity.this);
                View contentView = LayoutInflater.from(ProductFiltrateActivity.this).inflate(R.layout.single_listview, null);
                ListView singleListView = (ListView) contentView.findViewById(R.id.listView1);
                List<Map<String, String>> data = new ArrayList<>();
                // Each dialog row shows one category name, in the same order as categoryList, so
                // dialog positions index categoryList directly.
                if (categoryList != null && categoryList.size() > 0) {
                    for (int i = 0; i < categoryList.size(); i++) {
                        Map<String, String> map = new HashMap<>();
                        map.put("name", categoryList.get(i).name);
                        data.add(map);
                    }
                }
                SimpleAdapter mAdapter = new SimpleAdapter(this, data, R.layout.single_radiobutton, new String[]{"name"},
                        new int[]{R.id.radiobutton});
                singleListView.setAdapter(mAdapter);
                singleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        categoryText.setText(categoryList.get(position).name);
                        // Picking a different category clears the loaded brands and attributes.
                        // The brand row and the facet list are not rebound at this point.
                        if (selectedCategoryIndex != position) {
                            if (brandList != null) {
                                brandList.clear();
                            }
                            if (attributeList != null) {
                                attributeList.clear();
                            }
                        }
                        selectedCategoryIndex = position;
                        // Position 0 is the entry inserted by initData; choosing it restores the
                        // caller's category and clears categoryName, so commit sends no
                        // categoryName extra.
                        if (position == 0) {
                            currentCategoryId = originCategoryId;
                            categoryName = "";
                        } else {
                            currentCategoryId = categoryList.get(position).id;
                            categoryName = categoryList.get(position).name;
                        }

                        if (categoryDialog != null && categoryDialog.isShowing()) {
                            categoryDialog.dismiss();
                        }
                    }
                });
                builder.setView(contentView);
                categoryDialog = builder.create();
                categoryDialog.setCanceledOnTouchOutside(true);
                categoryDialog.setCancelable(true);
                categoryDialog.show();
                break;
            case R.id.price_ll:
                // The price range editor is shown or hidden on each tap of the price row.
                if (priceLayout.getVisibility() == View.GONE) {
                    priceLayout.setVisibility(View.VISIBLE);
                } else {
                    priceLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.product_price_commit:
                // The label changes only when both bounds are filled. Commit still sends whatever
                // the edit fields hold, including a single bound.
                if (priceFromEdit.getText().toString() != null && !priceFromEdit.getText().toString().equals("")
                        && priceToEdit.getText().toString() != null && !priceToEdit.getText().toString().equals("")) {
                    priceText.setText(priceFromEdit.getText().toString() + "~" + priceToEdit.getText().toString());
                }
                if (priceLayout.getVisibility() == View.VISIBLE) {
                    priceLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.brand_ll:
                // Closes an open category dialog before opening the brand dialog.
                if (categoryDialog != null && categoryDialog.isShowing()) {
                    categoryDialog.dismiss();
                }
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                View contentView1 = LayoutInflater.from(this).inflate(R.layout.single_listview, null);
                ListView singleListView1 = (ListView) contentView1.findViewById(R.id.listView1);
                List<Map<String, String>> data1 = new ArrayList<>();
                // Dialog rows follow brandList order, so row 0 is the "all" placeholder.
                if (brandList != null && brandList.size() > 0) {
                    for (int i = 0; i < brandList.size(); i++) {
                        Map<String, String> map = new HashMap<>();
                        map.put("name", brandList.get(i).brandName);
                        data1.add(map);
                    }
                }
                SimpleAdapter mAdapter1 = new SimpleAdapter(this, data1, R.layout.single_radiobutton, new String[]{"name"},
                        new int[]{R.id.radiobutton});
                singleListView1.setAdapter(mAdapter1);
                singleListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        brandText.setText(brandList.get(position).brandName);
                        // Any position except 0 sets both the "brand" filter and selectedBrand;
                        // position 0 clears both.
                        if (position != 0) {
                            filterParams.put("brand", brandList.get(position).brandName + "###");
                            selectedBrand = brandList.get(position).brandName;
                        } else {
                            filterParams.remove("brand");
                            selectedBrand = "";
                        }
                        if (brandDialog != null && brandDialog.isShowing()) {
                            brandDialog.dismiss();
                        }
                    }
                });
                builder1.setView(contentView1);
                brandDialog = builder1.create();
                brandDialog.setCanceledOnTouchOutside(true);
                brandDialog.setCancelable(true);
                brandDialog.show();
                break;
        }
    }

    /**
     * Parses ret.category.items into id and name pairs. It returns null when code is not 0, and
     * JSON errors go to the caller.
     */
    private ArrayList<KeyValue> parseCategories(String res) throws JSONException {
        ArrayList<KeyValue> categories = null;
        JSONObject jsonObject = JSONObjectInstrumentation.init(res);
        int code = jsonObject.getInt("code");
        if (code == 0) {
            categories = new ArrayList<>();
            JSONObject result = jsonObject.getJSONObject("ret");
            JSONObject categoryObj = result.getJSONObject("category");
            JSONArray items = categoryObj.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                KeyValue kv = new KeyValue();
                JSONObject item = items.getJSONObject(i);
                kv.id = item.getString("id");
                kv.name = item.getString("name");
                categories.add(kv);
            }
        }
        return categories;
    }

    /**
     * Turns ret.navigation into facets: "field" becomes the name, and each entry's "key" in
     * "values" becomes a value name. A non-zero code gives an empty list, not null.
     */
    private ArrayList<SearchResult> parseNavigation(String res) throws JSONException {
        JSONObject jsonObject = JSONObjectInstrumentation.init(res);
        ArrayList<SearchResult> searchResults = new ArrayList<>();
        int code = jsonObject.getInt("code");
        if (code == 0) {
            JSONObject result = jsonObject.getJSONObject("ret");
            if (result != null) {
                JSONArray navigation = result.getJSONArray("navigation");
                if (navigation != null && navigation.length() > 0) {
                    for (int i = 0; i < navigation.length(); i++) {
                        SearchResult searchResult = new SearchResult();
                        JSONObject nav = navigation.getJSONObject(i);
                        JSONArray values = nav.getJSONArray("values");
                        if (values != null && values.length() > 0) {
                            searchResult.values = new ArrayList<>();
                            for (int j = 0; j < values.length(); j++) {
                                Attribute attribute = new Attribute();
                                attribute.name = values.getJSONObject(j).getString("key");
                                searchResult.values.add(attribute);
                            }
                        }
                        searchResult.name = nav.getString("field");
                        searchResults.add(searchResult);
                    }
                }
            }
        }
        return searchResults;
    }
}

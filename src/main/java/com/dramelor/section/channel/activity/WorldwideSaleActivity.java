/*
 * Lets the user pick a country from a server-supplied catalogue, stores the choice through
 * LocaleManager, and returns RESULT_OK to the caller. On create it issues a GET and parses the
 * reply into a flat list of AreaInfo countries. It then builds one group AreaInfo per continent
 * holding that continent's countries, sorts both levels by numeric code or id, and binds them to a
 * pinned-header expandable list. Typing in the search view swaps that list for a flat result list
 * filtered by country name, and clearing the query swaps it back. The shared state sits in three
 * fields: allItems holds every country, groups holds the continents with their children, and
 * filteredItems holds the current search hits. The adapters read these fields directly instead of
 * keeping copies.
 */
package com.dramelor.section.channel.activity;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.section.home.HomeJsonParser;
import com.dramelor.section.home.model.AreaInfo;
import com.dramelor.view.PinnedHeaderExpandableListView;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WorldwideSaleActivity extends BaseAppCompatActivity implements SearchView.OnQueryTextListener,
        ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener,
        PinnedHeaderExpandableListView.OnHeaderUpdateListener {

    @ViewInject(viewId = R.id.worldwideContentLL)
    LinearLayout contentLayout;

    @ViewInject(viewId = R.id.noDataRootRL)
    RelativeLayout noDataLayout;

    @ViewInject(viewId = R.id.common_progress_toolbar)
    private Toolbar toolbar;

    @ViewInject(viewId = R.id.toolbar_loading_iv)
    private ImageView loadingView;

    @ViewInject(viewId = R.id.world_sale_search_result_lv)
    private ListView searchResultList;

    @ViewInject(viewId = R.id.world_sale_pELV)
    private PinnedHeaderExpandableListView expandableList;

    @ViewInject(viewId = R.id.worldwideSV)
    private SearchView searchView;

    /**
     * Loaded on the first showLoading call and reused for every later spinner start.
     */
    private Animation loadingAnimation;
    private SaleExpandableAdapter groupAdapter;
    private SearchResultAdapter searchAdapter;
    /**
     * Set by either click path just before it is passed to LocaleManager.setRegion.
     */
    private AreaInfo selectedItem;
    /**
     * Written only by SearchFilter.publishResults; it stays null until the first search and
     * becomes null again after a null constraint.
     */
    private List<AreaInfo> filteredItems;
    /**
     * Holds every parsed country, sorted by country code in buildGroups; the search filter scans
     * this list.
     */
    private List<AreaInfo> allItems;
    /**
     * Holds one AreaInfo per continent, built by buildGroups; the expandable adapter and the
     * pinned header index into it, so it must exist before that adapter is set.
     */
    private List<AreaInfo> groups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.world_sale_activity);
        setupViews();
    }

    private void setupViews() {
        InjectUtil.injectView(this);
        // initHandler must run before loadData, because showLoading and hideLoading post to the
        // handler it sets up.
        initHandler(this);

        toolbar.setTitle(R.string.channel_btn02);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        loadData();
    }

    private void loadData() {
        // Paired with hideLoading, which runs either at the end of buildGroups or in onFailure.
        showLoading();

        String encryptedData = NetJson.getInstance().start()
                .add("continentId", null)
                .add("countryId", null)
                .add("langtype", LocaleManager.getLanguage()).end();

        Net.get(new NetGetRequest(ServerUrls.storeTemplateUrl, encryptedData), new NetCallback() {
            @Override
            public void onResult(String result) {
                // An empty body and a body that parses to no countries both fall through to
                // onFailure, so the user sees the no-data view instead of an empty list.
                if (StringUtils.isNotEmpty(result)) {
                    allItems = HomeJsonParser.parseCountryDetails(result);
                    if (allItems != null && allItems.size() > 0) {
                        contentLayout.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);
                        buildGroups();
                    } else {
                        onFailure(new HttpException(), "xxvo to parser failed!");
                    }
                } else {
                    onFailure(new HttpException(), "xxvo to parser failed!");
                }
            }

            @Override
            public void onFailure(HttpException e, String error) {
                hideLoading();
                contentLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Builds the two-level data in three passes: it collects continents in order of first
     * appearance, sorts all countries by code, then appends each country to its continent so the
     * children come out already in code order. Example: countries with continent ids "2", "1", "2"
     * give groups [2, 1] before the final sort and [1, 2] after it, and the two continent-2
     * countries become children of group 2.
     */
    private void buildGroups() {
        groups = new ArrayList<>();

        // Group by continent
        List<String> continentIds = new ArrayList<>();
        for (AreaInfo areaInfo : allItems) {
            // continentIds mirrors groups so membership can be checked by id string; a continent's
            // name comes from the first of its countries seen.
            if (!continentIds.contains(areaInfo.getContinentId())) {
                AreaInfo group = new AreaInfo(areaInfo.getContinentName(), areaInfo.getContinentId());
                groups.add(group);
                continentIds.add(areaInfo.getContinentId());
            }
        }

        // Both comparators parse ids with Integer.parseInt, so non-empty codes and ids must be
        // decimal integers or the sort throws NumberFormatException. An empty code or id sorts
        // after every non-empty one.
        Collections.sort(this.allItems, new CountryComparator());

        // Every country's continent id was registered in the first pass and those ids are unique,
        // so each country is added to exactly one group.
        for (AreaInfo areaInfo : allItems) {
            for (AreaInfo group : groups) {
                if (areaInfo.getContinentId().equals(group.getContinentId())) {
                    group.addChild(areaInfo);
                }
            }
        }

        // Groups are sorted only after their children are attached; the sort reorders the group
        // objects but leaves each group's children in place.
        Collections.sort(groups, new ContinentComparator());

        // The adapter and listeners are attached only here, after groups exists, because the
        // adapter dereferences groups on every call.
        bindListeners();
        hideLoading();
    }

    private void bindListeners() {
        groupAdapter = new SaleExpandableAdapter();
        expandableList.setAdapter(groupAdapter);
        expandableList.setGroupIndicator(null);

        expandableList.setOnHeaderUpdateListener(this);
        expandableList.setOnChildClickListener(this);
        expandableList.setOnGroupClickListener(this);

        // Search is wired up only after the data loads; onQueryTextChange also ignores input while
        // allItems is null.
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        // Always returns true, so the click is consumed whether or not a region is chosen.
        boolean retval = true;

        if (groups != null
                && groups.get(groupPosition) != null
                && groups.get(groupPosition).getChildren() != null
                && groups.get(groupPosition).getChildren().get(childPosition) != null) {

            selectedItem = groups.get(groupPosition).getChildren().get(childPosition);
            AreaInfo curRegion = LocaleManager.getRegion();

            // Picking the country that is already the current region does nothing and leaves the
            // activity open; with no current region, any pick is accepted. Each accepted pick
            // stores the region, sets RESULT_OK and closes the activity.
            if (selectedItem != null) {
                if (curRegion != null) {
                    if (!selectedItem.getCountryCode().equals(curRegion.getCountryCode())) {
                        LocaleManager.setRegion(selectedItem);
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    LocaleManager.setRegion(selectedItem);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
        return retval;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        // Returning false leaves expanding and collapsing to the list's default group-click
        // handling.
        return false;
    }

    @Override
    public View createPinnedHeader() {
        // Inflates the same layout as the group rows so configurePinnedHeader can find tv_group in
        // it; the explicit list layout params fill the width and wrap the height.
        View view = View.inflate(this, R.layout.world_wide_group, null);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public void configurePinnedHeader(View headerView, int position) {
        // position is used as a group index; only the label is updated, so the header's icon keeps
        // its inflated state.
        AreaInfo group = groupAdapter.groupAt(position);
        TextView groupLabel = (TextView) headerView.findViewById(R.id.tv_group);
        groupLabel.setText(group.getContinentName());
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView run its default submit behaviour; filtering already
        // happens on each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (allItems != null) {
            // The result adapter and its click listener are created on the first keystroke after
            // the data has loaded, then reused.
            if (searchAdapter == null) {
                searchAdapter = new SearchResultAdapter();
                searchResultList.setAdapter(searchAdapter);
                searchResultList.setTextFilterEnabled(true);
                searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Unlike onChildClick, a search pick is stored even when it matches the
                        // current region.
                        if (filteredItems != null && filteredItems.get(position) != null) {
                            selectedItem = filteredItems.get(position);
                            if (selectedItem != null) {
                                LocaleManager.setRegion(selectedItem);
                                setResult(RESULT_OK);
                                finish();
                            }
                        }
                    }
                });
            }
            if (searchAdapter instanceof Filterable) {
                Filter filter = searchAdapter.getFilter();
                // An empty query filters with null, which yields results with null values, so
                // filteredItems becomes null and the result list reports zero rows; the grouped
                // list is shown again.
                if (newText == null || newText.length() == 0) {
                    if (filter != null)
                        filter.filter(null);
                    if (searchResultList.getVisibility() == View.VISIBLE) {
                        searchResultList.setVisibility(View.GONE);
                    }
                    if (expandableList.getVisibility() == View.GONE) {
                        expandableList.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Any non-empty query hides the grouped list and shows the flat result list;
                    // the filtering itself runs asynchronously and reaches the list through
                    // publishResults.
                    if (filter != null)
                        filter.filter(newText);
                    if (expandableList.getVisibility() == View.VISIBLE) {
                        expandableList.setVisibility(View.GONE);
                    }
                    if (searchResultList.getVisibility() == View.GONE) {
                        searchResultList.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // Returning true marks the text change as handled by this listener.
        return true;
    }

    private void showLoading() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The visibility check makes repeated calls do nothing while the spinner is
                // already showing.
                if (loadingView.getVisibility() == View.GONE) {
                    loadingView.setVisibility(View.VISIBLE);

                    if (loadingAnimation == null) {
                        loadingAnimation = AnimationUtils.loadAnimation(WorldwideSaleActivity.this, R.anim.loading_animation);
                    }

                    loadingView.startAnimation(loadingAnimation);
                }
            }
        });
    }

    private void hideLoading() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Acts only when the spinner is visible, so calling this twice, or without an
                // earlier showLoading, changes nothing.
                if (loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.clearAnimation();
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Expandable list adapter bound to PinnedHeaderExpandableListView
     */
    class SaleExpandableAdapter extends BaseExpandableListAdapter {

        /**
         * Counts and items are read straight from the activity's groups field at each call.
         */
        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).getChildCount();
        }

        @Override
        public AreaInfo getGroup(int groupPosition) {
            return groupAt(groupPosition);
        }

        public AreaInfo groupAt(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public AreaInfo getChild(int groupPosition, int childPosition) {
            return childAt(groupPosition, childPosition);
        }

        public AreaInfo childAt(int groupPosition, int childPosition) {
            return groups.get(groupPosition).getChildren().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, and hasStableIds returns true, so the list treats a
            // position as the item's identity.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A recycled row takes its holder from the view tag instead of searching the view tree
            // again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(WorldwideSaleActivity.this, R.layout.world_wide_group, null);
                holder.label = (TextView) convertView.findViewById(R.id.tv_group);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_group);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.label.setText(groupAt(groupPosition).getContinentName());

            // The arrow icon follows the expansion state: up when expanded, down when collapsed.
            if (isExpanded) {
                holder.icon.setImageDrawable(UIUtils.getDrawable(R.drawable.button_icon_up));
            } else {
                holder.icon.setImageDrawable(UIUtils.getDrawable(R.drawable.button_icon_down));
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(WorldwideSaleActivity.this, R.layout.world_wide_child, null);
                holder.label = (TextView) convertView.findViewById(R.id.tv_child);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_child);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each child label is the localized sale string followed by the country name; the
            // search filter removes that same prefix from queries.
            holder.label.setText(UIUtils.getString(R.string.sale) + childAt(groupPosition, childPosition).getCountryName());

            // The marker icon shows only on the row whose country code equals the current
            // region's; with no region set, no row is marked.
            if (LocaleManager.getRegion() != null) {

                if (LocaleManager.getRegion().getCountryCode().equals(childAt(groupPosition, childPosition).getCountryCode())) {
                    holder.icon.setVisibility(View.VISIBLE);
                } else {
                    holder.icon.setVisibility(View.GONE);
                }
            } else {
                holder.icon.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Shared by group, child and search rows; search rows fill only label, so their icon stays
     * null.
     */
    class ViewHolder {
        TextView label;
        ImageView icon;
    }

    /**
     * Search Result List ListAdapter
     */
    class SearchResultAdapter extends BaseAdapter implements Filterable {

        /**
         * Created on the first getFilter call and reused after that.
         */
        private SearchFilter filter;

        @Override
        public Object getItem(int position) {
            return resultAt(position);
        }

        @Override
        public int getCount() {
            // Reports zero rows while filteredItems is null, which is the case before any search
            // and after the query is cleared.
            return (filteredItems != null) ? filteredItems.size() : 0;
        }

        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new SearchFilter();
            }
            return filter;
        }

        public AreaInfo resultAt(int position) {
            return filteredItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(WorldwideSaleActivity.this, R.layout.world_wide_search, null);
                holder.label = (TextView) convertView.findViewById(R.id.tv_child);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.label.setText(UIUtils.getString(R.string.sale) + resultAt(position).getCountryName());
            return convertView;
        }
    }

    class SearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs off the UI thread, as Android's Filter does for this method, and only reads
            // allItems. A null constraint returns results with null values and a zero count.
            FilterResults results = new FilterResults();

            if (constraint != null) {
                List<AreaInfo> tmpList = new ArrayList<>();
                String searchStr = constraint.toString().trim();

                // A blank or whitespace-only query yields an empty list.
                if (TextUtils.isEmpty(searchStr)) {
                    tmpList.clear();
                } else {
                    // The sale prefix shown on every row is removed from the query, so typing the
                    // displayed label still matches; replaceAll treats that prefix as a regular
                    // expression. Example: the prefix followed by a country name reduces to just
                    // the name, which is then matched.
                    if (searchStr.contains(UIUtils.getString(R.string.sale)))
                        searchStr = searchStr.replaceAll(UIUtils.getString(R.string.sale), "");

                    if (StringUtils.isNotEmpty(searchStr)) {
                        for (AreaInfo item : allItems) {
                            // Matching is a case-sensitive substring test on the country name, so
                            // the query "an" matches a name containing "an" but not one containing
                            // only "An".
                            if (StringUtils.isNotEmpty(item.getCountryName())
                                    && item.getCountryName().contains(searchStr)) {
                                tmpList.add(item);
                            }
                        }
                    }
                }
                results.values = tmpList;
                results.count = tmpList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and swaps in the new hit list; zero hits invalidate the list,
            // while any hits trigger a redraw.
            filteredItems = (List<AreaInfo>) results.values;
            if (searchAdapter != null) {
                if (results.count > 0) {
                    searchAdapter.notifyDataSetChanged();
                } else {
                    searchAdapter.notifyDataSetInvalidated();
                }
            }
        }
    }

    /**
     * Orders countries by numeric country code through a raw Comparator whose casts require
     * AreaInfo elements.
     */
    class CountryComparator implements Comparator {

        @Override
        public int compare(Object first, Object second) {
            return compareCountry((AreaInfo) first, (AreaInfo) second);
        }

        public int compareCountry(AreaInfo first, AreaInfo second) {
            String firstCode = first.getCountryCode();
            String secondCode = second.getCountryCode();

            if (StringUtils.isNotEmpty(firstCode)
                    && StringUtils.isNotEmpty(secondCode)) {
                // Comparing as integers puts "9" before "10", the reverse of plain string order.
                return Integer.valueOf(Integer.parseInt(firstCode)).compareTo(Integer.parseInt(secondCode));
            }
            if (StringUtils.isNotEmpty(firstCode) || StringUtils.isNotEmpty(secondCode)) {
                return StringUtils.isNotEmpty(firstCode) ? -1 : 1;
            }
            return 0;
        }
    }

    /**
     * Applies the same ordering rule as CountryComparator to the groups' continent ids.
     */
    class ContinentComparator implements Comparator {
        @Override
        public int compare(Object first, Object second) {
            return compareContinent((AreaInfo) first, (AreaInfo) second);
        }

        public int compareContinent(AreaInfo first, AreaInfo second) {
            String firstId = first.getContinentId();
            String secondId = second.getContinentId();

            if (StringUtils.isNotEmpty(firstId)
                    && StringUtils.isNotEmpty(secondId)) {
                return Integer.valueOf(Integer.parseInt(firstId)).compareTo(Integer.parseInt(secondId));
            }
            if (StringUtils.isNotEmpty(firstId) || StringUtils.isNotEmpty(secondId)) {
                return StringUtils.isNotEmpty(firstId) ? -1 : 1;
            }
            return 0;
        }
    }
}

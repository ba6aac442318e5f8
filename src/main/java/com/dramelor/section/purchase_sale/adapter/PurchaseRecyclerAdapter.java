/*
 * Binds supply-and-demand sections to a RecyclerView, optionally preceded by a banner image, and
 * turns taps into launches of shop, shop-list, business-detail or enrolment screens. When
 * showHeader is set, position 0 is the banner and every later position maps to the item one index
 * lower. Each section row shows its name, a title icon and six result slots whose tags carry the
 * SearchResultItem that onClick reads. The context taken from the parent in createItemViewHolder
 * is shared by every launch method. A result of type "0" first queries the server to choose
 * between the shop detail and the business detail screen.
 */
package com.dramelor.section.purchase_sale.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.util.DialogUtils;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.search.model.StoreInfo;
import com.dramelor.search.model.Product;
import com.dramelor.search.model.SearchResultItem;
import com.dramelor.search.parser.SearchJsonParser;
import com.dramelor.search.shop.ShopDetailActivity;
import com.dramelor.search.shop.ShopListActivity;
import com.dramelor.section.home.model.CategoryAdItem;
import com.dramelor.section.purchase_sale.BusinessDetailActivity;
import com.dramelor.section.purchase_sale.BusinessTripEnrollActivity;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import org.json.JSONException;

/**
 * 供求RecyclerView的Adapter
 */

public class PurchaseRecyclerAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Sections to show. It may be null, in which case only the banner, if enabled, is counted.
     */
    private List<CategoryAdItem> items;
    /**
     * Adds a banner row at position 0 and shifts every item index by one.
     */
    private boolean showHeader = false;

    /**
     * Set from the parent view whenever a holder is created. The launch methods check it for null
     * and do nothing before then.
     */
    private Context context;
    /**
     * Created on the first type "0" tap and reused afterwards, so at most one progress dialog
     * exists per adapter.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because createItemViewHolder returns only PurchaseViewHolder subclasses.
        bindItem((PurchaseViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType: 0 for the banner, 1 for a section row.
        return createItemViewHolder(parent, viewType);
    }

    public PurchaseRecyclerAdapter(List<CategoryAdItem> items, boolean showHeader) {
        this.items = items;
        this.showHeader = showHeader;

    }

    public void setContext(Context cx) {
        context = cx;
    }

    public PurchaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Refreshes the shared context that the click handlers and launch methods use to start
        // activities.
        setContext(parent.getContext());
        PurchaseViewHolder holder;
        // The banner is built in code as a full-width ImageView 150 dp high, and HeaderViewHolder
        // relies on the item view being that ImageView.
        if (viewType == 0) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.drawable.purchase_head);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dip2px(150)));
            holder = new HeaderViewHolder(imageView);
        } else {
            // Section rows are inflated with the parent for their layout params but not attached,
            // since RecyclerView attaches them itself.
            holder = new PurchaseItemViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.purchase_recycler_view_item, parent, false));
        }
        return holder;
    }

    public void bindItem(final PurchaseViewHolder holder, int pos) {

        if (holder instanceof PurchaseItemViewHolder) {

            // Converts the adapter position to an items index: with a banner, position 3 binds
            // items.get(2).
            if (showHeader && pos > 0) {
                pos--;
            }
            // A null sections list or a null entry leaves the row as it was last bound.
            if (items == null || items.size() < pos) return;
            if (items.get(pos) == null) return;

            final CategoryAdItem item = items.get(pos);
            PurchaseItemViewHolder itemViewHolder = (PurchaseItemViewHolder) holder;
            itemViewHolder.getTitleTv().setText(item.getName());
            // The title icon and its click are set only for a non-empty id. Otherwise the icon and
            // the tag are cleared, so a tap does nothing.
            if (StringUtils.isNotEmpty(item.getId())) {
                // The title icon is a local drawable resource that ImageLoaderUtils picks from the
                // section id.
                itemViewHolder.getTitleIv().setImageResource(ImageLoaderUtils.getXXImageResourceById(item.getId()));
                // The section itself goes in the tag, so the listener opens the shop list for
                // whichever section is currently bound.
                itemViewHolder.getTitleLayout().setTag(item);
                itemViewHolder.getTitleLayout().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CategoryAdItem adItem = (CategoryAdItem) v.getTag();
                        if (adItem != null) {
                            openShop(adItem);
                        }
                    }
                });
            } else {
                itemViewHolder.getTitleIv().setImageDrawable(null);
                itemViewHolder.getTitleLayout().setTag(null);
            }

            // The six slots are filled only when a section has at least six results. With fewer,
            // all six are cleared. Results beyond the sixth are never shown.
            if (item.getItems() != null && item.getItems().size() >= 6) {

                // Each slot stores its result in its tag and uses this adapter as its listener, so
                // onClick finds the result from the tapped view. Slot n shows result n-1.
                SearchResultItem searchResultItem = item.getItems().get(0);
                itemViewHolder.getItem1TitleTv().setText(searchResultItem.title);
                itemViewHolder.getItem1AddressTv().setText(searchResultItem.getAddress());
                itemViewHolder.getItem1Layout().setTag(searchResultItem);
                itemViewHolder.getItem1Layout().setOnClickListener(this);

                searchResultItem = item.getItems().get(1);
                itemViewHolder.getItem2TitleTv().setText(searchResultItem.title);
                itemViewHolder.getItem2AddressTv().setText(searchResultItem.getAddress());
                itemViewHolder.getItem2Layout().setTag(searchResultItem);
                itemViewHolder.getItem2Layout().setOnClickListener(this);

                searchResultItem = item.getItems().get(2);
                itemViewHolder.getItem3TitleTv().setText(searchResultItem.title);
                itemViewHolder.getItem3AddressTv().setText(searchResultItem.getAddress());
                itemViewHolder.getItem3Layout().setTag(searchResultItem);
                itemViewHolder.getItem3Layout().setOnClickListener(this);

                searchResultItem = item.getItems().get(3);
                itemViewHolder.getItem4TitleTv().setText(searchResultItem.title);
                itemViewHolder.getItem4AddressTv().setText(searchResultItem.getAddress());
                itemViewHolder.getItem4Layout().setTag(searchResultItem);
                itemViewHolder.getItem4Layout().setOnClickListener(this);

                searchResultItem = item.getItems().get(4);
                itemViewHolder.getItem5TitleTv().setText(searchResultItem.title);
                itemViewHolder.getItem5AddressTv().setText(searchResultItem.getAddress());
                itemViewHolder.getItem5Layout().setTag(searchResultItem);
                itemViewHolder.getItem5Layout().setOnClickListener(this);

                searchResultItem = item.getItems().get(5);
                itemViewHolder.getItem6TitleTv().setText(searchResultItem.title);
                itemViewHolder.getItem6AddressTv().setText(searchResultItem.getAddress());
                itemViewHolder.getItem6Layout().setTag(searchResultItem);
                itemViewHolder.getItem6Layout().setOnClickListener(this);
            } else {
                // clearSlot nulls each tag, so a listener left from an earlier binding finds no
                // result and onClick does nothing.
                clearSlot(itemViewHolder.getItem1Layout(), itemViewHolder.getItem1TitleTv(), itemViewHolder.getItem1AddressTv());
                clearSlot(itemViewHolder.getItem2Layout(), itemViewHolder.getItem2TitleTv(), itemViewHolder.getItem2AddressTv());
                clearSlot(itemViewHolder.getItem3Layout(), itemViewHolder.getItem3TitleTv(), itemViewHolder.getItem3AddressTv());
                clearSlot(itemViewHolder.getItem4Layout(), itemViewHolder.getItem4TitleTv(), itemViewHolder.getItem4AddressTv());
                clearSlot(itemViewHolder.getItem5Layout(), itemViewHolder.getItem5TitleTv(), itemViewHolder.getItem5AddressTv());
                clearSlot(itemViewHolder.getItem6Layout(), itemViewHolder.getItem6TitleTv(), itemViewHolder.getItem6AddressTv());
            }

        } else if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).getImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context != null) {
                        context.startActivity(new Intent(context, BusinessTripEnrollActivity.class));
                    }
                }
            });
        }
    }

    private void openShop(CategoryAdItem item) {
        // Does nothing unless context is set and the section has both an id and a name; the name
        // is checked, but only the id is passed.
        if (context != null && StringUtils.isNotEmpty(item.getId()) && StringUtils.isNotEmpty(item.getName())) {
            Intent intent = new Intent(context, ShopListActivity.class);
            intent.putExtra("id", item.getId());//这个是id
            intent.putExtra("SearchItem", "Shop");
            intent.putExtra("from", "PurchaseSaleActivity2");
            context.startActivity(intent);
        }
    }


    /**
     * Blanks a slot's texts and drops its tag, leaving the click listener in place.
     */
    private void clearSlot(LinearLayout layout, TextView titleTv, TextView addressTv) {
        titleTv.setText("");
        addressTv.setText("");
        layout.setTag(null);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 with showHeader set is a banner. Every other position, including 0
        // without a banner, is a section row.
        if (showHeader && position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        if (showHeader) {
            // With a banner, the count is one more than the number of sections, and 1 when items
            // is null, so the banner still shows. Without a banner, a null list counts as 0.
            return items != null ? (items.size() + 1) : 1;
        } else {
            return items != null ? items.size() : 0;
        }
    }

    @Override
    public void onClick(View v) {
        // Reached from a result slot's layout. A cleared slot has a null tag, and an item needs a
        // non-empty type and id to do anything.
        SearchResultItem item = (SearchResultItem) v.getTag();
        if (item != null && StringUtils.isNotEmpty(item.type) && StringUtils.isNotEmpty(item.id)) {
            // Type "0" is settled by a server query before a screen is chosen; any other non-empty
            // type opens the shop detail directly with isGrab false.
            if (item.type.equals("0")) { // 供求
                loadShopAndOpen(item.id);
            } else { // 商店
                openShopDetail(item.id, false);
            }
        }
    }

    private void openBusinessDetail(String busID) {
        // Used only as the fallback in loadShopAndOpen.
        if (context != null) {
            // 供求
            Intent intent = new Intent(context, BusinessDetailActivity.class);
            intent.putExtra("id", busID);
            context.startActivity(intent);
        }
    }

    /**
     * isGrab is true only when reached through the product check in loadShopAndOpen.
     */
    private void openShopDetail(String shopId, boolean isGrab) {
        if (context != null) {
            // 商店
            StoreInfo comp = new StoreInfo();
            comp.shopId = shopId;
            Intent intent = new Intent(context, ShopDetailActivity.class);
            intent.putExtra("shopMsgVo", comp);
            intent.putExtra("isFromDetail", false);
            intent.putExtra("isGrab", isGrab);
            context.startActivity(intent);
        }
    }

    private void loadShopAndOpen(final String shopId) {
        if (context != null) {
            // Created once. Repeated taps reuse it and show it only if it is not already visible.
            if (progressDialog == null) {
                progressDialog = DialogUtils.showProgressDialog(context, false, false);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }

            // 商店
            String json = NetJson.getInstance()
                    .start()
                    .add("pn", "1")
                    .add("ps", "1")
                    .add("shopId", shopId)
                    .add("dataSourceId", LocaleManager.getLanguage())
                    .end();
            // Asks for page 1 with a page size of one product for this shopId, in the current
            // language's data source, only to learn whether any product comes back.
            NetGetRequest request = new NetGetRequest(ServerUrls.goodsQueryPageGrabUrl, json);
            Net.get(request, new NetCallback() {
                @Override
                public void onResult(String json) {
                    try {
                        // At least one product opens the shop detail with isGrab true; an empty or
                        // null list is routed to onFailure.
                        List<Product> products = SearchJsonParser.parseProductList(json);
                        if (products != null && products.size() > 0) {
                            openShopDetail(shopId, true);
                            DialogUtils.dismissProgressDialog(progressDialog);
                        } else {
                            onFailure(new HttpException(), "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailure(new HttpException(), "");
                    }
                }

                @Override
                public void onFailure(HttpException ex, String strMsg) {
                    // Every failure, whether from the network, from parsing or from an empty list,
                    // falls back to the business detail screen with the same id, then closes the
                    // dialog.
                    openBusinessDetail(shopId);

                    DialogUtils.dismissProgressDialog(progressDialog);
                }
            });
        }
    }

    // 商店布局
    private class PurchaseItemViewHolder extends PurchaseViewHolder {

        private LinearLayout titleLayout;
        private TextView titleTv;
        private ImageView titleIv;
        private LinearLayout item1Layout;
        private TextView item1TitleTv;
        private TextView item1AddressTv;
        private LinearLayout item2Layout;
        private TextView item2TitleTv;
        private TextView item2AddressTv;
        private LinearLayout item3Layout;
        private TextView item3TitleTv;
        private TextView item3AddressTv;
        private LinearLayout item4Layout;
        private TextView item4TitleTv;
        private TextView item4AddressTv;
        private LinearLayout item5Layout;
        private TextView item5TitleTv;
        private TextView item5AddressTv;
        private LinearLayout item6Layout;
        private TextView item6TitleTv;
        private TextView item6AddressTv;

        /**
         * Looks up the title and all six slots once, by their ids in the inflated layout; findView
         * casts each view to its field's type.
         */
        private PurchaseItemViewHolder(View itemView) {
            super(itemView);

            titleLayout = findView(R.id.purchase_rv_item_title);

            titleTv = findView(R.id.purchase_rv_item_title_tv);

            titleIv = findView(R.id.purchase_rv_item_title_iv);

            item1Layout = findView(R.id.purchase_rv_item_1);
            item1TitleTv = findView(R.id.purchase_rv_item_title_tv_1);
            item1AddressTv = findView(R.id.purchase_rv_item_address_tv_1);

            item2Layout = findView(R.id.purchase_rv_item_2);
            item2TitleTv = findView(R.id.purchase_rv_item_title_tv_2);
            item2AddressTv = findView(R.id.purchase_rv_item_address_tv_2);

            item3Layout = findView(R.id.purchase_rv_item_3);
            item3TitleTv = findView(R.id.purchase_rv_item_title_tv_3);
            item3AddressTv = findView(R.id.purchase_rv_item_address_tv_3);

            item4Layout = findView(R.id.purchase_rv_item_4);
            item4TitleTv = findView(R.id.purchase_rv_item_title_tv_4);
            item4AddressTv = findView(R.id.purchase_rv_item_address_tv_4);

            item5Layout = findView(R.id.purchase_rv_item_5);
            item5TitleTv = findView(R.id.purchase_rv_item_title_tv_5);
            item5AddressTv = findView(R.id.purchase_rv_item_address_tv_5);

            item6Layout = findView(R.id.purchase_rv_item_6);
            item6TitleTv = findView(R.id.purchase_rv_item_title_tv_6);
            item6AddressTv = findView(R.id.purchase_rv_item_address_tv_6);
        }

        LinearLayout getTitleLayout() {
            return titleLayout;
        }

        LinearLayout getItem1Layout() {
            return item1Layout;
        }

        TextView getItem1TitleTv() {
            return item1TitleTv;
        }

        TextView getItem1AddressTv() {
            return item1AddressTv;
        }

        LinearLayout getItem2Layout() {
            return item2Layout;
        }

        TextView getItem2TitleTv() {
            return item2TitleTv;
        }

        TextView getItem2AddressTv() {
            return item2AddressTv;
        }

        LinearLayout getItem3Layout() {
            return item3Layout;
        }

        TextView getItem3TitleTv() {
            return item3TitleTv;
        }

        TextView getItem3AddressTv() {
            return item3AddressTv;
        }

        LinearLayout getItem4Layout() {
            return item4Layout;
        }

        TextView getItem4TitleTv() {
            return item4TitleTv;
        }

        TextView getItem4AddressTv() {
            return item4AddressTv;
        }

        LinearLayout getItem5Layout() {
            return item5Layout;
        }

        TextView getItem5TitleTv() {
            return item5TitleTv;
        }

        TextView getItem5AddressTv() {
            return item5AddressTv;
        }

        LinearLayout getItem6Layout() {
            return item6Layout;
        }

        TextView getItem6TitleTv() {
            return item6TitleTv;
        }

        TextView getItem6AddressTv() {
            return item6AddressTv;
        }

        TextView getTitleTv() {
            return titleTv;
        }

        ImageView getTitleIv() {
            return titleIv;
        }
    }

    //头布局
    private class HeaderViewHolder extends PurchaseViewHolder {

        private ImageView imageView;

        /**
         * The item view must be the ImageView built in createItemViewHolder, since it is cast
         * directly.
         */
        HeaderViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView;
        }

        public ImageView getImageView() {
            return imageView;
        }
    }
}

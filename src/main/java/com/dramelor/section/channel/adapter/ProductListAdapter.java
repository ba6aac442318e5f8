package com.dramelor.section.channel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.search.model.ProductDetail;

import java.util.List;

/**
 * List-row version of the product grid. Each row also has up to five trust badges and an area
 * line.
 */
public class ProductListAdapter extends RecyclerView.Adapter
{
    public interface OnItemClickListener
    {
        void onItemClick(View paramView, int paramInt);
    }

    public static class ListViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener
    {
        public TextView area;
        public OnItemClickListener listener;
        public ImageView picture;
        public LinearLayout rootView;
        public TextView title;
        public ImageView[] trustIcons;

        public ListViewHolder(View paramView, OnItemClickListener paramItemOnClickListener)
        {
            super(paramView);
            // Fixed at five slots to match the five trust ImageViews in the row layout. Slot 0 is
            // ipl_iv_trust_1.
            this.trustIcons = new ImageView[5];
            this.listener = paramItemOnClickListener;
            this.picture = ((ImageView)paramView.findViewById(R.id.ipl_iv_prodcut_pic));
            this.rootView = ((LinearLayout)paramView.findViewById(R.id.ipl_searchProductItemRootRL));
            this.rootView.setOnClickListener(this);
            ImageView localImageView1 = (ImageView)paramView.findViewById(R.id.ipl_iv_trust_1);
            ImageView localImageView2 = (ImageView)paramView.findViewById(R.id.ipl_iv_trust_2);
            ImageView localImageView3 = (ImageView)paramView.findViewById(R.id.ipl_iv_trust_3);
            ImageView localImageView4 = (ImageView)paramView.findViewById(R.id.ipl_iv_trust_4);
            ImageView localImageView5 = (ImageView)paramView.findViewById(R.id.ipl_iv_trust_5);
            this.trustIcons[0] = localImageView1;
            this.trustIcons[1] = localImageView2;
            this.trustIcons[2] = localImageView3;
            this.trustIcons[3] = localImageView4;
            this.trustIcons[4] = localImageView5;
            this.title = ((TextView)paramView.findViewById(R.id.ipl_tv_title));
            this.area = ((TextView)paramView.findViewById(R.id.ipl_tv_area));
        }

        @Override
        public void onClick(View paramView)
        {
            if (this.listener != null)
                this.listener.onItemClick(paramView, getPosition());
        }

        /**
         * Clears every badge, so a recycled row stops showing the icons of the product it held
         * before.
         */
        public void resetIcons()
        {
            ImageView[] arrayOfImageView = this.trustIcons;
            int i = arrayOfImageView.length;
            for (int j = 0; ; j++)
            {
                if (j >= i)
                    return;
                arrayOfImageView[j].setImageDrawable(null);
            }
        }
    }

    private Context context;
    private OnItemClickListener listener;
    private List<ProductDetail> products;

    public ProductListAdapter(Context paramContext, List<ProductDetail> paramList, OnItemClickListener paramItemOnClickListener)
    {
        this.context = paramContext;
        this.products = paramList;
        this.listener = paramItemOnClickListener;
    }

    public List<ProductDetail> getProducts()
    {
        return this.products;
    }

    @Override
    public int getItemCount()
    {
        int i = 0;
        if ((this.products != null) && (this.products.size() != 0))
            i = this.products.size();
        return i;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder paramViewHolder, int paramInt)
    {
        // trustIconUrls must not be null, because its size is read below without a check.
        ProductDetail localProductDetail = this.products.get(paramInt);
        ListViewHolder localListViewHolder = (ListViewHolder)paramViewHolder;
        ImageLoaderUtils.displayImage(localListViewHolder.picture, localProductDetail.pictureUrl, ImageLoaderUtils.getWholeOptions(false, R.drawable.default_image_320x320));
        localListViewHolder.title.setText(Html.fromHtml(localProductDetail.title));
        // Must run before the loop below, which fills only the first slots and leaves the rest
        // blank.
        localListViewHolder.resetIcons();
        // Badges load only when there are 1 to 5 URLs. For example, 3 URLs fill slots 0 to 2,
        // while 6 or more URLs fill none.
        if ((localProductDetail.trustIconUrls.size() > 0) && (localProductDetail.trustIconUrls.size() <= 5))
        {
            for (int j = 0; j < localProductDetail.trustIconUrls.size(); j++)
            {
                ImageLoaderUtils.displayImage(localListViewHolder.trustIcons[j], localProductDetail.trustIconUrls.get(j), ImageLoaderUtils.getWholeOptions(true, true));
            }
        }
        localListViewHolder.area.setText(localProductDetail.getArea());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt)
    {
        // Width is match_parent (-1) so the row spans the list, and height wraps. This is set here
        // because inflating with a null parent drops the root's params.
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        View localView = LayoutInflater.from(this.context).inflate(R.layout.investment_products_list_style_item, null);
        localView.setLayoutParams(localLayoutParams);
        return new ListViewHolder(localView, this.listener);
    }

    public void setProducts(List<ProductDetail> paramList)
    {
        this.products = paramList;
    }
}

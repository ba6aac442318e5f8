/*
 * A vertical grid cell showing a product: a square image, a name of up to two lines and a one-line
 * price. initViews builds the child views in code. setItem fills them, loads the image through
 * ImageLoaderUtils and stores the product as the cell's tag, so a shared click listener can read
 * it from the clicked view.
 */
package com.dramelor.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.search.model.SpecialProduct;

/**
 * 专题页的一个商品格子: 方形图片, 商品名, 价格.
 * 绑定后整个格子以该商品为 tag, 点击交给调用方的监听.
 */
public class SpecialItemView extends LinearLayout {

	private SmartImageView imageView;

	private TextView nameView;

	private TextView priceView;

	public SpecialItemView(Context context) {
		super(context);
		initViews();
	}

	public SpecialItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		setOrientation(LinearLayout.VERTICAL);
		// 4 dp padding on every side.
		int pad = (int) (4 * getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);

		imageView = new SmartImageView(getContext());
		// Ratio 1 makes the image as tall as the cell's content width; CENTER_CROP fills that
		// square.
		imageView.setRatio(1.0f);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		nameView = new TextView(getContext());
		nameView.setTextColor(Color.DKGRAY);
		nameView.setTextSize(12);
		// Long names are cut to two lines with a trailing ellipsis.
		nameView.setMaxLines(2);
		nameView.setEllipsize(TextUtils.TruncateAt.END);
		addView(nameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		priceView = new TextView(getContext());
		priceView.setTextColor(Color.RED);
		priceView.setTextSize(12);
		priceView.setSingleLine(true);
		priceView.setGravity(Gravity.START);
		addView(priceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 显示商品, 点击时 v.getTag() 为该商品
	 */
	public void setItem(SpecialProduct product, OnClickListener onClickListener) {
		// product must not be null; its fields are read directly.
		nameView.setText(product.productName);
		priceView.setText(product.price);
		ImageLoaderUtils.displayImage(imageView, product.imageUrl,
				ImageLoaderUtils.getWholeOptions(true, R.drawable.default_image_320x320));
		// The tag and listener are replaced on every call, so a reused cell reports the product it
		// shows now.
		setTag(product);
		setOnClickListener(onClickListener);
	}

	/**
	 * 同 setItem
	 */
	public void bindProduct(SpecialProduct product, OnClickListener onClickListener) {
		// Same effect as setItem.
		setItem(product, onClickListener);
	}
}

/*
 * Shows a fixed group of six banner images from the home_theme_one_item_group layout. Construction
 * inflates that layout, finds the six SmartImageView slots and fixes each slot's width-to-height
 * ratio; bindData then fills them from a list, slot n taking item n-1. Each slot gets its item's
 * link as the view tag and one shared click listener, so the listener can tell slots apart by
 * reading the clicked view's tag.
 */
package com.dramelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dramelor.R;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.view.vo.BannerItem;

import java.util.ArrayList;

public class MyHomeThemeOneADView extends LinearLayout {

	private SmartImageView imageView1;
	
	private SmartImageView imageView2;
	
	private SmartImageView imageView3;
	
	private SmartImageView imageView4;
	
	private SmartImageView imageView5;
	
	private SmartImageView imageView6;

	/**
	 * Read only by initViews during construction.
	 */
	private Context context;

	public MyHomeThemeOneADView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	public MyHomeThemeOneADView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public MyHomeThemeOneADView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	/**
	 * Drops the stored context; bindData does not use this field, so the view can still be bound
	 * after this call.
	 */
	public void release() {
		this.context = null;
	}

	private void initViews() {
		// Inflated with no parent, so the XML root's layout params are not kept; they are set by
		// hand on the next line.
		View view = View.inflate(context, R.layout.home_theme_one_item_group, null);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		imageView1 = (SmartImageView) view.findViewById(R.id.iv_1);
		imageView2 = (SmartImageView) view.findViewById(R.id.iv_2);
		imageView3 = (SmartImageView) view.findViewById(R.id.iv_3);
		imageView4 = (SmartImageView) view.findViewById(R.id.iv_4);
		imageView5 = (SmartImageView) view.findViewById(R.id.iv_5);
		imageView6 = (SmartImageView) view.findViewById(R.id.iv_6);
		
		// Ratios are width divided by height in float; as ints 294/320 would be 0, as floats it is
		// about 0.919. Slots 2 and 3 share 344/159, about 2.16, and slots 4 to 6 share 212/174,
		// about 1.22.
		float imageView1_width = 294;
		float imageView1_height = 320;
		imageView1.setRatio(imageView1_width/imageView1_height);
		
		float imageView2_width = 344;
		float imageView2_height = 159;
		imageView2.setRatio(imageView2_width/imageView2_height);
		
		float imageView3_width = 344;
		float imageView3_height = 159;
		imageView3.setRatio(imageView3_width/imageView3_height);
		
		float imageView4_width = 212;
		float imageView4_height = 174;
		imageView4.setRatio(imageView4_width/imageView4_height);
		
		float imageView5_width = 212;
		float imageView5_height = 174;
		imageView5.setRatio(imageView5_width/imageView5_height);
		
		float imageView6_width = 212;
		float imageView6_height = 174;
		imageView6.setRatio(imageView6_width/imageView6_height);
		
		// Clearing first leaves the inflated group as the only child.
		removeAllViews();
		addView(view);
	}

	/**
	 * 添加项目
	 */
	public void bindData(ArrayList<BannerItem> items,
			OnClickListener onClickListener) {

		// Expects at least six items; a shorter list throws IndexOutOfBoundsException, and items
		// past the sixth are ignored. Tags and listeners are all set before any image load starts.
		imageView1.setTag(items.get(0).link);
		imageView1.setOnClickListener(onClickListener);
		
		imageView2.setTag(items.get(1).link);
		imageView2.setOnClickListener(onClickListener);
		
		imageView3.setTag(items.get(2).link);
		imageView3.setOnClickListener(onClickListener);
		
		imageView4.setTag(items.get(3).link);
		imageView4.setOnClickListener(onClickListener);
		
		imageView5.setTag(items.get(4).link);
		imageView5.setOnClickListener(onClickListener);
		
		imageView6.setTag(items.get(5).link);
		imageView6.setOnClickListener(onClickListener);
		
		ImageLoaderUtils.displayImage(imageView1, items.get(0).imageUrl,
				ImageLoaderUtils.getWholeOptions(true, R.drawable.default_image_294x320));
		
		ImageLoaderUtils.displayImage(imageView2, items.get(1).imageUrl,
				ImageLoaderUtils.getWholeOptions(true, R.drawable.default_image_344x159));
		
		ImageLoaderUtils.displayImage(imageView3, items.get(2).imageUrl,
				ImageLoaderUtils.getWholeOptions(true, R.drawable.default_image_344x159));
		
		ImageLoaderUtils.displayImage(imageView4, items.get(3).imageUrl,
				ImageLoaderUtils.getWholeOptions(true, R.drawable.default_image_212x164));
		
		ImageLoaderUtils.displayImage(imageView5, items.get(4).imageUrl,
				ImageLoaderUtils.getWholeOptions(true, R.drawable.default_image_212x164));
		
		ImageLoaderUtils.displayImage(imageView6, items.get(5).imageUrl,
				ImageLoaderUtils.getWholeOptions(true, R.drawable.default_image_212x164));
		
	}
}

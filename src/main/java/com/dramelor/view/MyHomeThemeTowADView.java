/*
 * Five-slot variant of the home banner group, built from home_theme_tow_item_group. Construction
 * inflates the layout, finds slots iv_1 to iv_5 and fixes each slot's width-to-height ratio;
 * bindData then maps item n-1 to slot n, storing the item's link as the view tag, attaching the
 * shared click listener and loading the image with a placeholder sized for that slot.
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

public class MyHomeThemeTowADView extends LinearLayout {

	private SmartImageView imageView1;
	
	private SmartImageView imageView2;
	
	private SmartImageView imageView3;
	
	private SmartImageView imageView4;
	
	private SmartImageView imageView5;

	/**
	 * Only initViews reads it, during construction.
	 */
	private Context context;

	public MyHomeThemeTowADView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	public MyHomeThemeTowADView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public MyHomeThemeTowADView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	private void initViews() {
		// With no parent the XML root's layout params are dropped, hence the explicit MATCH_PARENT
		// by WRAP_CONTENT params.
		View view = View.inflate(context, R.layout.home_theme_tow_item_group, null);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		imageView1 = (SmartImageView) view.findViewById(R.id.iv_1);
		imageView2 = (SmartImageView) view.findViewById(R.id.iv_2);
		imageView3 = (SmartImageView) view.findViewById(R.id.iv_3);
		imageView4 = (SmartImageView) view.findViewById(R.id.iv_4);
		imageView5 = (SmartImageView) view.findViewById(R.id.iv_5);
		
		// Float division keeps the ratio: the three upper slots get 212/320, about 0.663, where
		// int division would give 0; slots 4 and 5 get 319/174, about 1.83.
		float imageView1_width = 212;
		float imageView1_height = 320;
		imageView1.setRatio(imageView1_width/imageView1_height);
		
		float imageView2_width = 212;
		float imageView2_height = 320;
		imageView2.setRatio(imageView2_width/imageView2_height);
		
		float imageView3_width = 212;
		float imageView3_height = 320;
		imageView3.setRatio(imageView3_width/imageView3_height);
		
		float imageView4_width = 319;
		float imageView4_height = 174;
		imageView4.setRatio(imageView4_width/imageView4_height);
		
		float imageView5_width = 319;
		float imageView5_height = 174;
		imageView5.setRatio(imageView5_width/imageView5_height);
		
		// Leaves the inflated group as the single child.
		removeAllViews();
		addView(view);
	}

	/**
	 * 添加项目
	 */
	public void bindData(ArrayList<BannerItem> items,
			OnClickListener onClickListener) {

		// Needs at least five items, else get throws IndexOutOfBoundsException; items past the
		// fifth are not used. A click listener can read the link back with getTag on the clicked
		// view.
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
		
		ImageLoaderUtils.displayImage(imageView1, items.get(0).imageUrl,
				ImageLoaderUtils.getWholeOptions(true, R.drawable.default_image_212x320));
		
		ImageLoaderUtils.displayImage(imageView2, items.get(1).imageUrl,
				ImageLoaderUtils.getWholeOptions(true, R.drawable.default_image_212x320));
		
		ImageLoaderUtils.displayImage(imageView3, items.get(2).imageUrl,
				ImageLoaderUtils.getWholeOptions(true, R.drawable.default_image_212x320));
		
		ImageLoaderUtils.displayImage(imageView4, items.get(3).imageUrl,
				ImageLoaderUtils.getWholeOptions(true, R.drawable.default_image_319x174));
		
		ImageLoaderUtils.displayImage(imageView5, items.get(4).imageUrl,
				ImageLoaderUtils.getWholeOptions(true, R.drawable.default_image_319x174));
		
	}
}

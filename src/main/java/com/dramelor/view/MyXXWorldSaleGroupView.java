/*
 * Lays out one topic block: a wide banner plus two tall and two short images, all from
 * worldwide_sale_country_topic_view. Construction stacks the inflated layout vertically and fixes
 * each image's width-to-height ratio; bindData then reads one BannerGroup. For every slot, an
 * image is loaded only when its imageUrl is non-empty, and a click target is wired only when its
 * link is non-empty, so a slot without a link stays unclickable.
 */
package com.dramelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dramelor.R;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.common.util.StringUtils;
import com.dramelor.view.vo.BannerGroup;

/*******************************************************************************************************
 *│ Description ： 
 *│ 按图片宽高比例设置各图片尺寸以适应手机屏幕
 ********************************************************************************************************/
public class MyXXWorldSaleGroupView extends LinearLayout {

	private SmartImageView bannerImage;
	
	private SmartImageView topLeftImage;

	private SmartImageView topRightImage;
	
	private SmartImageView bottomLeftImage;

	private SmartImageView bottomRightImage;

	/**
	 * Used only by initViews during construction.
	 */
	Context context;

	public MyXXWorldSaleGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public MyXXWorldSaleGroupView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	private void initViews() {
		setOrientation(LinearLayout.VERTICAL);
		// Inflated with no parent, so the root's XML layout params are not applied.
		View view = View.inflate(context,
				R.layout.worldwide_sale_country_topic_view, null);
		bannerImage = (SmartImageView) view.findViewById(R.id.iv_Android_GX_HOME1_bottom);
		topLeftImage = (SmartImageView) view.findViewById(R.id.iv_Android_GX_HOME2_0);
		topRightImage = (SmartImageView) view.findViewById(R.id.iv_Android_GX_HOME2_1);
		bottomLeftImage = (SmartImageView) view.findViewById(R.id.iv_Android_GX_HOME2_2);
		bottomRightImage = (SmartImageView) view.findViewById(R.id.iv_Android_GX_HOME2_3);
		
		// Float division: 212/330 is about 0.642 for the top pair, where int division would give
		// 0.
		float topImageWidth = 212;
		float topImageHeight = 330;
		topLeftImage.setRatio(topImageWidth/topImageHeight);
		topRightImage.setRatio(topImageWidth/topImageHeight);
		
		// Bottom pair 212/164, about 1.29; banner 640/200 = 3.2.
		float bottomImageWidth = 212;
		float bottomImageHeight = 164;
		bottomLeftImage.setRatio(bottomImageWidth/bottomImageHeight);
		bottomRightImage.setRatio(bottomImageWidth/bottomImageHeight);
		
		float bannerImageWidth = 640;
		float bannerImageHeight = 200;
		bannerImage.setRatio(bannerImageWidth/bannerImageHeight);
		// The inflated group becomes the only child.
		removeAllViews();
		addView(view);
	}

	/**
	 * Needs a non-null banner item and at least two top and two bottom items; shorter lists throw
	 * IndexOutOfBoundsException, and extra items are ignored.
	 */
	public void bindData(BannerGroup bannerGroup,
			OnClickListener onClickListener) {
		// 设置底部Banner图片
		if (StringUtils.isNotEmpty(bannerGroup.getBannerItem().imageUrl)) {
			ImageLoaderUtils.displayImage(bannerImage, bannerGroup.getBannerItem().imageUrl,
					ImageLoaderUtils.getWholeOptions(true, R.drawable.default_image_640x200));
		}
		if (StringUtils.isNotEmpty(bannerGroup.getBannerItem().link)) {
			// The link travels as the view tag, which the shared listener can read with getTag.
			bannerImage.setTag(bannerGroup.getBannerItem().link);
			bannerImage.setOnClickListener(onClickListener);
		}
		
		// 设置上部左边图片
		if (StringUtils.isNotEmpty(bannerGroup.getTopItems().get(0).imageUrl)) {
			ImageLoaderUtils.displayImage(topLeftImage, bannerGroup.getTopItems().get(0).imageUrl,
					ImageLoaderUtils.getWholeOptions(true, R.drawable.default_image_212x320));
		}
		// Image and link are checked separately: a slot can show an image yet ignore clicks, or
		// react to clicks without any image being loaded.
		if (StringUtils.isNotEmpty(bannerGroup.getTopItems().get(0).link)) {
			topLeftImage.setTag(bannerGroup.getTopItems().get(0).link);
			topLeftImage.setOnClickListener(onClickListener);
		}
		// 设置上部右边图片
		if (StringUtils.isNotEmpty(bannerGroup.getTopItems().get(1).imageUrl)) {
			ImageLoaderUtils.displayImage(topRightImage, bannerGroup.getTopItems().get(1).imageUrl,
					ImageLoaderUtils.getWholeOptions(true, R.drawable.default_image_212x320));
		}
		if (StringUtils.isNotEmpty(bannerGroup.getTopItems().get(1).link)) {
			topRightImage.setTag(bannerGroup.getTopItems().get(1).link);
			topRightImage.setOnClickListener(onClickListener);
		}
		// 设置下部左边图片
		if (StringUtils.isNotEmpty(bannerGroup.getBottomItems().get(0).imageUrl)) {
			// Bottom slots use the 212x164 placeholder, matching their 212/164 ratio.
			ImageLoaderUtils.displayImage(bottomLeftImage, bannerGroup.getBottomItems().get(0).imageUrl,
					ImageLoaderUtils.getWholeOptions(true, R.drawable.default_image_212x164));
		}
		if (StringUtils.isNotEmpty(bannerGroup.getBottomItems().get(0).link)) {
			bottomLeftImage.setTag(bannerGroup.getBottomItems().get(0).link);
			bottomLeftImage.setOnClickListener(onClickListener);
		}
		// 设置下部右边图片
		if (StringUtils.isNotEmpty(bannerGroup.getBottomItems().get(1).imageUrl)) {
			ImageLoaderUtils.displayImage(bottomRightImage, bannerGroup.getBottomItems().get(1).imageUrl,
					ImageLoaderUtils.getWholeOptions(true, R.drawable.default_image_212x164));
		}
		if (StringUtils.isNotEmpty(bannerGroup.getBottomItems().get(1).link)) {
			bottomRightImage.setTag(bannerGroup.getBottomItems().get(1).link);
			bottomRightImage.setOnClickListener(onClickListener);
		}
	}

}

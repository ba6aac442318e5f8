/*
 * Image carousel with up to seven indicator dots. Construction inflates home_slide_show_view and
 * finds the pager container and the dots; a later bind call builds a ViewPager, one SmartImageView
 * page per BannerItem, a pager adapter over those pages and a page listener. On each page change
 * the listener fades the new page in, resets every dot to the normal drawable and marks one dot
 * with the focus drawable. setRatio must run before binding, because page views read the ratio
 * only when they are created.
 */
package com.dramelor.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dramelor.R;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.common.util.StringUtils;
import com.dramelor.view.vo.BannerItem;

import java.util.ArrayList;
import java.util.List;

public class MySlideShowView extends RelativeLayout {
	
	private Context context;

	/**
	 * 轮播控件的集合
	 */
	private List<View> pageViews;

	private RelativeLayout viewPagerContainer;

	/**
	 * 滚动图片
	 */
	private ViewPager viewPager;

	private ImageView dot1;

	private ImageView dot2;

	private ImageView dot3;

	private ImageView dot4;

	private ImageView dot5;

	private ImageView dot6;
	
	private ImageView dot7;

	/**
	 * Dots looked up by page position in onPageSelected; rebuilt by updateDots on each bind.
	 */
	private List<ImageView> dotViews;
	
	private List<BannerItem> items;
	
	/** 图片宽/高 */
	private float ratio = 1.0f;

	// 填充进来的图片
	public Drawable dotDrawable;

	// 填充进来的焦点图片
	public Drawable focusDrawable;

	/** 轮播控件布局 */
	private View rootView;

	public MySlideShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	public MySlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public MySlideShowView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	private void initViews() {
		// Inflated with no parent, so the params are set explicitly before it becomes the only
		// child.
		rootView = LayoutInflater.from(context).inflate(
				R.layout.home_slide_show_view, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rootView.setLayoutParams(layoutParams);
		this.removeAllViews();
		this.addView(rootView);
		this.viewPagerContainer = (RelativeLayout) rootView
				.findViewById(R.id.slideShowViewPagerRL);

		dot1 = (ImageView) rootView.findViewById(R.id.dot1IV);
		dot2 = (ImageView) rootView.findViewById(R.id.dot2IV);
		dot3 = (ImageView) rootView.findViewById(R.id.dot3IV);
		dot4 = (ImageView) rootView.findViewById(R.id.dot4IV);
		dot5 = (ImageView) rootView.findViewById(R.id.dot5IV);
		dot6 = (ImageView) rootView.findViewById(R.id.dot6IV);
		dot7 = (ImageView) rootView.findViewById(R.id.dot7IV);
	}
	
	/**
	 * 设置图片宽/高
	 */
	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	/**
	 * Same steps as bindItems, but with a plain ViewPager sized by the given params instead of a
	 * SmartHeightViewPager.
	 */
	public void bindItemsWithParams(ArrayList<BannerItem> items,
			ViewPager.LayoutParams params, OnClickListener onClickListener) {
		viewPager = new ViewPager(context);
		viewPager.setLayoutParams(params);
		this.viewPagerContainer.addView(viewPager);
		// items must be stored before updateDots, which reads items.size() to hide unused dots.
		this.items = items;
		// 设置数据
		dotViews = new ArrayList<ImageView>();
		updateDots();
		pageViews = createPageViews(items, onClickListener);
		ImagePagerAdapter adapter = new ImagePagerAdapter(pageViews);
		viewPager.setAdapter(adapter);
		// Page 0 is selected before the listener is added, so onPageSelected does not run for it
		// and the dots keep their layout look until the first page change.
		viewPager.setCurrentItem(0);// 初始显示项
		viewPager.addOnPageChangeListener(new PageChangeListener());
	}

	public void bindItems(List<BannerItem> items,
			OnClickListener onClickListener) {
		viewPager = new SmartHeightViewPager(context);
		this.viewPagerContainer.addView(viewPager);
		this.items = items;
		// 设置数据
		dotViews = new ArrayList<ImageView>();
		updateDots();
		pageViews = createPageViews(items, onClickListener);
		ImagePagerAdapter adapter = new ImagePagerAdapter(pageViews);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);// 初始显示项
		viewPager.addOnPageChangeListener(new PageChangeListener());
	}

	/**
	 * Serves the prebuilt page list; each page object is the view itself, so isViewFromObject
	 * compares by identity and instantiateItem returns the view it just added.
	 */
	class ImagePagerAdapter extends PagerAdapter {

		private List<View> pages;

		public ImagePagerAdapter(List<View> pages) {
			this.pages = pages;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// getCount equals pages.size(), so the modulo leaves any valid position unchanged; for
			// example, position 2 of 5 pages removes page 2.
			container.removeView(this.pages.get(position % this.pages.size()));
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			container.addView(this.pages.get(position), 0);
			return this.pages.get(position);
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	private List<View> createPageViews(List<BannerItem> items,
			OnClickListener onClickListener) {
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < items.size(); i++) {
			// One page per item, including null items and items without an imageUrl; those pages
			// stay blank and get no click listener.
			SmartImageView imageView = new SmartImageView(context);
			imageView.setRatio(ratio);
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // setTransitionName exists only from API 21, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            	imageView.setTransitionName("product");
            }
			BannerItem item = items.get(i);
			if (item != null && StringUtils.isNotEmpty(item.imageUrl)) {
				ImageLoaderUtils.displayImage(imageView, item.imageUrl,
						ImageLoaderUtils.getWholeOptions(true, false, R.drawable.default_image_320x320));
				if (onClickListener != null) {
					// The tag is the item index, not its link, so a listener reading getTag gets
					// the position in items.
					imageView.setTag(i);
					imageView.setOnClickListener(onClickListener);
				}
			}
			views.add(imageView);
		}
		return views;
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Created on the first selection and reused for every later page: alpha 0 to 1 over 1000
		 * ms.
		 */
		public AlphaAnimation fadeAnimation;

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			try {
				if (fadeAnimation == null) {
					fadeAnimation = new AlphaAnimation(0, 1);
					fadeAnimation.setDuration(1000);
				}
				pageViews.get(position).startAnimation(fadeAnimation);
				refreshDots();
				// Example: with 4 items and page 2 selected, 2 % 4 = 2; dotViews has 7 entries and
				// 2 % 7 = 2, so dot3 gets the focus drawable after refreshDots has reset all
				// seven.
				position = (position % items.size());
				setIvFoucs(dotViews.get(position % dotViews.size()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 设置点
	 */
	private void updateDots() {
		this.dotViews.add(this.dot1);
		this.dotViews.add(this.dot2);
		this.dotViews.add(this.dot3);
		this.dotViews.add(this.dot4);
		this.dotViews.add(this.dot5);
		this.dotViews.add(this.dot6);
		this.dotViews.add(this.dot7);
		// Counts 1 to 6 hide the dots past the item count; seven or more items leave all seven
		// dots visible, and an empty list hides none.
		if(items.size()==6) {
			this.dot7.setVisibility(View.GONE);
			this.dotViews.add(this.dot1);
			this.dotViews.add(this.dot2);
			this.dotViews.add(this.dot3);
			this.dotViews.add(this.dot4);
			this.dotViews.add(this.dot5);
			this.dotViews.add(this.dot6);
		}
		if(items.size()==5) {
			this.dot6.setVisibility(View.GONE);
			this.dot7.setVisibility(View.GONE);
		}
		if(items.size()==4) {
			this.dot5.setVisibility(View.GONE);
			this.dot6.setVisibility(View.GONE);
			this.dot7.setVisibility(View.GONE);
		}
		if(items.size()==3) {
			this.dot4.setVisibility(View.GONE);
			this.dot5.setVisibility(View.GONE);
			this.dot6.setVisibility(View.GONE);
			this.dot7.setVisibility(View.GONE);
		}
		if(items.size()==2) {
			this.dot3.setVisibility(View.GONE);
			this.dot4.setVisibility(View.GONE);
			this.dot5.setVisibility(View.GONE);
			this.dot6.setVisibility(View.GONE);
			this.dot7.setVisibility(View.GONE);
		}
		if(items.size()==1) {
			this.dot2.setVisibility(View.GONE);
			this.dot3.setVisibility(View.GONE);
			this.dot4.setVisibility(View.GONE);
			this.dot5.setVisibility(View.GONE);
			this.dot6.setVisibility(View.GONE);
			this.dot7.setVisibility(View.GONE);
		}
	}

	/**
	 * 刷新点,全部设为普通点
	 */
	@SuppressWarnings("deprecation")
	private void refreshDots() {
		// Used as the normal dot unless a caller set dotDrawable beforehand; loaded once and
		// shared by all seven dots.
		if (dotDrawable == null) {
			dotDrawable = getResources().getDrawable(R.drawable.vp_dot);
		}
		dot1.setImageDrawable(dotDrawable);
		dot2.setImageDrawable(dotDrawable);
		dot3.setImageDrawable(dotDrawable);
		dot4.setImageDrawable(dotDrawable);
		dot5.setImageDrawable(dotDrawable);
		dot6.setImageDrawable(dotDrawable);
		dot7.setImageDrawable(dotDrawable);
	}

	/**
	 * 设置焦点
	 */
	@SuppressWarnings("deprecation")
	private void setIvFoucs(ImageView iv) {
		// Same lazy pattern as refreshDots: a preset focusDrawable takes precedence over vp_dot_h.
		if (focusDrawable == null) {
			focusDrawable = getResources().getDrawable(R.drawable.vp_dot_h);
		}
		iv.setImageDrawable(focusDrawable);
	}

	public void clear() {
	}
	
	/**
	 * Null until a bind call has run.
	 */
	public ViewPager getVpager(){
		return viewPager;
	}

	
}

/*
 * Shows a looping, auto-scrolling banner carousel: setBanners builds one ImageView per item, and a
 * click reports that item's url. When the caller pads the list with a copy of the last item in
 * front and of the first at the end, so pages number dots plus two, isLooping holds and
 * jumpFromPadPage swaps a padding page for its real page without animation. scrollTask, posted on
 * a main-looper handler, advances one page every three seconds; a touch, detaching or
 * stopAutoScroll cancels it, and attaching or lifting a finger restarts it while autoScroll is
 * set. LoopPageListener lights the dot matching the selected page.
 */
package com.dramelor.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dramelor.R;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.view.vo.BannerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播图: 循环, 自动翻页, 点击回调该图的 url.
 * 调用方在首尾各补一张 (如 [5,1,2,3,4,5,1]), 翻到首尾的补图时无动画跳到对应的真实页;
 * 圆点 dotList 与真实页一一对应.
 */
public class BannerPager extends ViewPager {

	/** 点击轮播图, url 为该图的跳转地址 */
	public interface OnBannerClickListener {
		void onViewClick(String url);
	}

	/** 自动翻页间隔 */
	private static final long AUTO_SCROLL_INTERVAL = 3000;

	/** 高度未定时按 640x200 的宽高比 */
	private static final float DEFAULT_RATIO = 640f / 200f;

	private List<View> dotList;

	private List<BannerItem> banners = new ArrayList<BannerItem>();

	private List<View> pages = new ArrayList<View>();

	private OnBannerClickListener onBannerClickListener;

	private boolean autoScroll;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			// Once autoScroll is off or there are fewer than two pages the task ends without
			// reposting, and only startAutoScroll, a finger lift or reattaching starts it again.
			if (autoScroll && getAdapter() != null && getAdapter().getCount() > 1) {
				if (isLooping()) {
					// 停在首尾补图上时先无动画跳到对应的真实页
					jumpFromPadPage();
				}
				int next = getCurrentItem() + 1;
				// Past the last page it wraps to 0 with animation; in looping mode the jump above
				// keeps a pad page from being current here, e.g. with 7 pages at index 6 it jumps
				// to 1 and then slides to 2.
				setCurrentItem(next < getAdapter().getCount() ? next : 0, true);
				handler.postDelayed(this, AUTO_SCROLL_INTERVAL);
			}
		}
	};

	public BannerPager(Context context, List<View> dotList) {
		super(context);
		// A null dot list becomes empty, which turns off both looping and dot updates.
		this.dotList = dotList != null ? dotList : new ArrayList<View>();
		addOnPageChangeListener(new LoopPageListener());
	}

	public void setBanners(List<BannerItem> items) {
		banners = items != null ? items : new ArrayList<BannerItem>();
		pages = new ArrayList<View>();
		for (int i = 0; i < banners.size(); i++) {
			final BannerItem item = banners.get(i);
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// A null item still gets a page, blank and not clickable, so page positions stay
			// aligned with the list.
			if (item != null) {
				ImageLoaderUtils.displayImage(imageView, item.imageUrl,
						ImageLoaderUtils.getWholeOptions(true, R.drawable.default_image_640x200));
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onBannerClickListener != null) {
							onBannerClickListener.onViewClick(item.url);
						}
					}
				});
			}
			pages.add(imageView);
		}
		// A new adapter on each call replaces the pages built by any earlier call.
		setAdapter(new BannerAdapter());
	}

	public void setOnViewClickListener(OnBannerClickListener listener) {
		this.onBannerClickListener = listener;
	}

	public void startAutoScroll() {
		autoScroll = true;
		// Removing first keeps at most one pending run, so repeated calls do not speed up
		// scrolling.
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, AUTO_SCROLL_INTERVAL);
	}

	public void stopAutoScroll() {
		autoScroll = false;
		handler.removeCallbacks(scrollTask);
	}

	/** 首尾各补一张时为循环模式 */
	private boolean isLooping() {
		// E.g. 5 dots with 7 pages is looping; 5 dots with 5 pages is not, and then no jumps
		// happen.
		return dotList.size() > 0 && pages.size() == dotList.size() + 2;
	}

	/** 当前在首尾补图上时, 无动画跳到它所重复的真实页 */
	private void jumpFromPadPage() {
		int current = getCurrentItem();
		if (current == 0) {
			// Page 0 copies the last real item, which sits at size - 2; with 7 pages it jumps to
			// 5.
			setCurrentItem(pages.size() - 2, false);
		} else if (current == pages.size() - 1) {
			// The last page copies the first real item, which sits at index 1.
			setCurrentItem(1, false);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 手指按住时暂停自动翻页
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// Only pending runs are cancelled; autoScroll stays set, so lifting the finger
			// restarts the three-second wait.
			handler.removeCallbacks(scrollTask);
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && autoScroll) {
			handler.removeCallbacks(scrollTask);
			handler.postDelayed(scrollTask, AUTO_SCROLL_INTERVAL);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// No page turns are posted while detached; onAttachedToWindow restarts them if autoScroll
		// is still set.
		handler.removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoScroll) {
			startAutoScroll();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no exact height and a known width, the height follows the 640x200 ratio, capped by
		// an AT_MOST limit; e.g. width 1080 gives 1080 / 3.2 = 337.5, truncated to 337.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
				&& MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			int height = (int) (MeasureSpec.getSize(widthMeasureSpec) / DEFAULT_RATIO);
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is its own key, since instantiateItem returns the view it adds.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = pages.get(position);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	private class LoopPageListener implements OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			if (dotList.isEmpty()) {
				return;
			}
			int index;
			if (isLooping()) {
				// 0 是最后一张的补图, 最后一页是第一张的补图
				index = (position - 1 + dotList.size()) % dotList.size();
			} else {
				// Without padding, page positions map straight onto dots, wrapping by modulo if
				// there are more pages than dots.
				index = position % dotList.size();
			}
			for (int i = 0; i < dotList.size(); i++) {
				dotList.get(i).setBackgroundResource(i == index ? R.drawable.vp_dot_h : R.drawable.vp_dot);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// The jump waits until scrolling settles, so the animated slide onto a pad page
			// finishes before the silent switch.
			if (state != SCROLL_STATE_IDLE || !isLooping()) {
				return;
			}
			jumpFromPadPage();
		}
	}
}

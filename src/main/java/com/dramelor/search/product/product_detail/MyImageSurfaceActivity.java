/*
 * Shows a swipeable pager of images whose URLs arrive in the launching intent under "urlList",
 * opening on the index given under "position". onCreate injects the views and sets up the toolbar.
 * It then builds the pager through setupViewPager, or shows a Snackbar when the list is null or
 * empty. setupViewPager fills the dot list, creates one image view per URL, hands them to
 * ImagePagerAdapter and highlights the starting dot. PageChangeListener then fades in each newly
 * selected page and moves the highlight, and tapping an image or the toolbar home arrow closes the
 * screen.
 */
package com.dramelor.search.product.product_detail;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.view.SmartHeightViewPager;
import com.dramelor.view.SmartImageView;

import java.util.ArrayList;
import java.util.List;

public class MyImageSurfaceActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * Fields marked with ViewInject stay null until InjectUtil.injectView runs in onCreate. The
     * six dots are a fixed indicator row, so with more than six images the highlight wraps around,
     * e.g. image index 7 lights dot2.
     */
    @ViewInject(viewId = R.id.myImageSufaceVP)
    private SmartHeightViewPager viewPager;
    @ViewInject(viewId = R.id.dot1IV)
    private ImageView dot1;
    @ViewInject(viewId = R.id.dot2IV)
    private ImageView dot2;
    @ViewInject(viewId = R.id.dot3IV)
    private ImageView dot3;
    @ViewInject(viewId = R.id.dot4IV)
    private ImageView dot4;
    @ViewInject(viewId = R.id.dot5IV)
    private ImageView dot5;
    @ViewInject(viewId = R.id.dot6IV)
    private ImageView dot6;

    @ViewInject(viewId = R.id.image_surface_toolbar)
    Toolbar toolbar;

    /**
     * One view per URL in imageUrls order, shared by the adapter and the page listener so a pager
     * position indexes both.
     */
    private List<SmartImageView> pageViews;

    /**
     * Built by updateDotVisibility and read modulo its size, so any pager position maps to some
     * dot.
     */
    private List<ImageView> dotImages;

    public Drawable normalDot;
    public Drawable activeDot;
    private int currentPosition=0;

    private ArrayList<String> imageUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_image_surface);
        // Must follow setContentView because the injected views are looked up in the inflated
        // layout, and must precede the toolbar calls below.
        InjectUtil.injectView(this);

        toolbar.setTitle(R.string.enquiries_show_detail);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        imageUrls = getIntent().getStringArrayListExtra("urlList");
        currentPosition = getIntent().getIntExtra("position",0);
        // With no URLs the pager gets no adapter and no page listener.
        if (imageUrls != null && imageUrls.size() > 0) {
            setupViewPager();
        }else {
            showNoDataMessage();
        }

    }

    private void setupViewPager() {
        // An out-of-range start index falls back to the first page, e.g. position 4 with three
        // URLs opens image 0.
        if (currentPosition >= imageUrls.size()){
            currentPosition = 0;
        }
        dotImages = new ArrayList<>();
        updateDotVisibility();

        pageViews = createPageViews();
        viewPager.setAdapter(new ImagePagerAdapter(pageViews));
        // The page listener is added only after this call, so the starting dot is highlighted by
        // hand just below instead of through onPageSelected.
        viewPager.setCurrentItem(currentPosition);


        refreshDotDrawables();
        highlightDot(dotImages.get(currentPosition % dotImages.size()));
        viewPager.addOnPageChangeListener(new PageChangeListener());
    }


    private void showNoDataMessage() {
        if (viewPager != null){
            Snackbar.make(viewPager, R.string.zero_date, Snackbar.LENGTH_SHORT).show();
        }
    }

    // titleBar的左箭头和menu item的点击事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rea;
        switch (item.getItemId()) {
            case android.R.id.home:
                // finishAfterTransition exists from API 21, so older devices close with a plain
                // finish; onClick below makes the same choice.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition();
                } else {
                    finish();
                }

                rea = true;
                break;
            default:
                rea = super.onOptionsItemSelected(item);
                break;
        }
        return rea;
    }

    /**
     * Builds full-width square views (ratio 1.0). A URL that StringUtils.isNotEmpty rejects still
     * gets a view with no image load, so page indexes stay aligned with imageUrls.
     */
    private List<SmartImageView> createPageViews() {
        List<SmartImageView> images = new ArrayList<>();

        for (int i=0;i<imageUrls.size();i++) {
            SmartImageView imageView = new SmartImageView(MyImageSurfaceActivity.this);
            imageView.setRatio(1.0f);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            String imageUrl = imageUrls.get(i);
            if (StringUtils.isNotEmpty(imageUrl)){
                ImageLoaderUtils.displayImage(imageView, imageUrl, ImageLoaderUtils.getWholeOptions(true,true, R.drawable.default_image_touming_100x100));
            }
            // The activity itself is the click listener, so tapping any page closes the screen
            // through onClick.
            imageView.setOnClickListener(this);
            images.add(imageView);
        }

        return images;
    }



    /**
     * Adds the six dots in order, then hides the trailing ones so one to five images show exactly
     * that many dots, e.g. three images leave dot1 to dot3 visible. Six or more images keep all
     * six visible. For exactly six, the dots are appended a second time, giving twelve entries
     * where positions 0 to 5 still map to dot1 to dot6.
     */
    private void updateDotVisibility() {
        dotImages.add(dot1);
        dotImages.add(dot2);
        dotImages.add(dot3);
        dotImages.add(dot4);
        dotImages.add(dot5);
        dotImages.add(dot6);
        if (imageUrls.size() == 6){
            dotImages.add(dot1);
            dotImages.add(dot2);
            dotImages.add(dot3);
            dotImages.add(dot4);
            dotImages.add(dot5);
            dotImages.add(dot6);
        }

        if (imageUrls.size() == 5){
            dot6.setVisibility(View.GONE);
        }
        if (imageUrls.size() == 4){
            dot5.setVisibility(View.GONE);
            dot6.setVisibility(View.GONE);
        }
        if (imageUrls.size() == 3){
            dot4.setVisibility(View.GONE);
            dot5.setVisibility(View.GONE);
            dot6.setVisibility(View.GONE);
        }
        if (imageUrls.size() == 2){
            dot3.setVisibility(View.GONE);
            dot4.setVisibility(View.GONE);
            dot5.setVisibility(View.GONE);
            dot6.setVisibility(View.GONE);
        }
        if (imageUrls.size() == 1){
            dot2.setVisibility(View.GONE);
            dot3.setVisibility(View.GONE);
            dot4.setVisibility(View.GONE);
            dot5.setVisibility(View.GONE);
            dot6.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    // Listen when sliding or the viewpager
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        /*
         * This method will be invoked when a new page becomes
         * selected.Position:Position index of the new selected page.
		 */
        @Override
        public void onPageSelected(int position) {
            // The fade, from transparent to opaque over 1000 ms, is created once and reused for
            // every page.
            try {
                if (fadeAnimation == null){
                    fadeAnimation = new AlphaAnimation(0, 1);
                    fadeAnimation.setDuration(1000);
                }
                SmartImageView imageview = pageViews.get(position);
                imageview.startAnimation(fadeAnimation);
                // All dots are reset to the normal drawable first, so the previously highlighted
                // dot is cleared before the new one is lit.
                refreshDotDrawables();
                // Change the point picture
                int index = position % imageUrls.size();
                // position is below imageUrls.size() because the adapter count equals it, so the
                // first modulo leaves it unchanged and only the dot-list modulo can wrap.
                highlightDot(dotImages.get(index % dotImages.size()));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        public AlphaAnimation fadeAnimation;
    }

    /**
     * Pages are built up front. instantiateItem adds the existing view to the container and
     * returns that same view as the page key, which isViewFromObject matches by identity.
     * destroyItem only detaches it, so a page revisited later reuses its view.
     */
    class ImagePagerAdapter extends PagerAdapter {

        public ImagePagerAdapter(List<SmartImageView> pageViews) {
            this.pages = pageViews;
        }

        private List<SmartImageView> pages;

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position % pages.size()));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position), 0);
            return pages.get(position);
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

    private void refreshDotDrawables() {
        if (normalDot == null){
            normalDot = getResources().getDrawable(R.drawable.vp_dot);
        }
        dot1.setImageDrawable(normalDot);
        dot2.setImageDrawable(normalDot);
        dot3.setImageDrawable(normalDot);
        dot4.setImageDrawable(normalDot);
        dot5.setImageDrawable(normalDot);
        dot6.setImageDrawable(normalDot);
    }

    private void highlightDot(ImageView dot) {
        if (activeDot == null){
            activeDot = getResources().getDrawable(R.drawable.vp_dot_h);
        }
        dot.setImageDrawable(activeDot);
    }
}

/*
 * Shows a four-page swipeable guide of full-screen images with four indicator dots and leaves it
 * by a tap or an enter button. init injects the annotated views and reads the isForNewUserHelp
 * extra into forNewUser before it builds the pages and then the dots, so both steps see the flag.
 * The flag picks one of two image sets and the way out. When it is true the button stays hidden
 * and tapping a page closes the screen; when it is false the button fades in on the last page and
 * opens MainActivity. PageChangeListener keeps the dots and the button in step with the pager.
 */
package com.dramelor.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dramelor.MainActivity;
import com.dramelor.R;
import com.dramelor.base.BaseActivity;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.UIUtils;
import com.dramelor.section.channel.adapter.SimplePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页面
 */
public class GuideActivity extends BaseActivity {

    @ViewInject(viewId = R.id.guideActivityVP)
    private ViewPager pager;// 导航页面
    @ViewInject(viewId = R.id.guideActivityDotLL)
    private LinearLayout dotLayout;// 导航小圆点
    @ViewInject(viewId = R.id.guideActivityBtn)
    private Button button;// "点击进入"按钮

    /**
     * Page views keyed by position; createPage reuses an entry if one exists, but setupPager makes
     * a new cache first, so each of its four calls builds a fresh page.
     */
    private SparseArray<ImageView> imageCache;
    private SimplePagerAdapter adapter;
    private List<View> pages;// 导航页面集合
    /**
     * The page shown before the latest selection; onPageSelected updates it only after
     * updateButtonVisibility has compared it with the new page.
     */
    private int currentPosition = 0;// 当前页面
    /**
     * Defaults to true when the extra is missing; SplashActivity passes false on first launch.
     */
    private boolean forNewUser = true;// 是否为新用户导引页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticity_guide);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // 注解注入
        InjectUtil.injectView(this);
        forNewUser = getIntent().getBooleanExtra("isForNewUserHelp", true);
        setupPager();
        setupIndicators();
    }

    /**
     * 初始化导航标志点
     */
    private void setupIndicators() {
        // In new-user mode the button never appears, because updateButtonVisibility is only called
        // when the flag is false; otherwise the button exits through onClick.
        if (forNewUser) {
            button.setVisibility(View.INVISIBLE);
        } else {
            button.setOnClickListener(this);
        }

        // Each dot is 5dp square, while the 15 side margins are raw pixels, not dp.
        LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(
                UIUtils.dip2px(5), UIUtils.dip2px(5));
        ll_params.setMargins(15, 0, 15, 0);
        // Four dots match the four pages built in setupPager; onPageSelected indexes dots by page
        // position, so the two counts must agree. Dot 0 starts focused because the pager opens on
        // page 0.
        for (int i = 0; i < 4; i++) {
            ImageView iv = new ImageView(this);
            iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // 获取并显示图片
            if (i == 0) {
                iv.setImageResource(R.drawable.img_indicator_focused);
            } else {
                iv.setImageResource(R.drawable.img_indicator_unfocused);
            }
            iv.setLayoutParams(ll_params);
            dotLayout.addView(iv);
        }
    }

    /**
     * 设置导航页面
     */
    private void setupPager() {
        imageCache = new SparseArray<>();
        pages = new ArrayList<>();
        pages.add(createPage(0));
        pages.add(createPage(1));
        pages.add(createPage(2));
        pages.add(createPage(3));

        adapter = new SimplePagerAdapter(pages);
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
        pager.setOffscreenPageLimit(0);
        pager.addOnPageChangeListener(new PageChangeListener());
    }

    /**
     * 创建导航View
     */
    private View createPage(final int position) {
        ImageView imageView = imageCache.get(position);
        if (null == imageView) {
            imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Page views carry their position, 0 to 3, as id; when a page is tapped, onClick
            // treats it like any view other than the button and only finishes.
            imageView.setId(position);
            // Each position picks one of two drawable URIs by forNewUser, and all four loads use
            // the same display options.
            switch (position) {
            case 0:
                ImageLoaderUtils
                        .displayImage(imageView, forNewUser ? "drawable://2130837844"
                                : "drawable://2130837800", ImageLoaderUtils.getWholeOptions(false,R.drawable.def_guide_bluepng));
                break;
            case 1:
                ImageLoaderUtils
                        .displayImage(imageView, forNewUser ? "drawable://2130837845"
                                : "drawable://2130837801", ImageLoaderUtils.getWholeOptions(false,R.drawable.def_guide_bluepng));
                break;
            case 2:
                ImageLoaderUtils
                        .displayImage(imageView, forNewUser ? "drawable://2130837846"
                                : "drawable://2130837802", ImageLoaderUtils.getWholeOptions(false,R.drawable.def_guide_bluepng));
                break;
            case 3:
                ImageLoaderUtils
                        .displayImage(imageView, forNewUser ? "drawable://2130837847"
                                : "drawable://2130837803", ImageLoaderUtils.getWholeOptions(false,R.drawable.def_guide_bluepng));
                break;
            default:
                break;
            }
            imageCache.put(position, imageView);

            // In new-user mode the pages are the tap targets, since the button stays hidden.
            if (forNewUser) {
                imageView.setOnClickListener(this);
            }
        }
        return imageView;
    }

    /**
     * Handles both the enter button and page taps. The button first starts MainActivity, then
     * every click finishes the guide, so a page tap just closes it.
     */
    @Override
    public void onClick(View v) {
        // 点击"点击进入"按钮
        if (v.getId() == R.id.guideActivityBtn) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }

        finish();
    }

    /**
     * 页面改变监听类
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Unfocuses every dot but the selected one, then focuses it; position must stay below
            // the dot count, which holds while pages and dots are both four.
            int count = dotLayout.getChildCount();
            for (int i = 0; i < count; i++) {
                if (i != position) {
                    ((ImageView) dotLayout.getChildAt(i))
                            .setImageResource(R.drawable.img_indicator_unfocused);
                }
            }

            // 设置Indicators
            ((ImageView) dotLayout.getChildAt(position))
                    .setImageResource(R.drawable.img_indicator_focused);

            // 显示或隐藏"点击进入"按钮
            if (!forNewUser) {
                updateButtonVisibility(position);
            }
            currentPosition = position;
        }
    }

    /**
     * 更新"点击进入"按钮状态
     */
    private void updateButtonVisibility(int position) {
        // Reacts only to a step between the last two pages. With 4 pages, moving from 2 to 3 shows
        // the button and moving from 3 to 2 hides it; any other move, such as a jump from 0 to 3,
        // leaves it as it is.
        int max = pages.size();
        if (position == max - 1 && currentPosition == max - 2) {
            showButton();
        } else if (position == max - 2 && currentPosition == max - 1) {
            hideButton();
        }
    }

    /**
     * 显示"进入"按钮
     */
    private void showButton() {
        // Made visible before the fade-in starts so the animation is drawn.
        button.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.alpha_appear);
        button.startAnimation(animation);
    }

    /**
     * 隐藏"进入"按钮
     */
    private void hideButton() {
        Animation animation = AnimationUtils.loadAnimation(this,
                R.anim.alpha_disappear);
        button.startAnimation(animation);
        button.setVisibility(View.INVISIBLE);
    }
}

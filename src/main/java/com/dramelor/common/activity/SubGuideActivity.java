/*
 * Full-screen guide overlay that shows one image taken from the int extra "imgRid" and closes when
 * that image is tapped.
 */
package com.dramelor.common.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dramelor.R;

/**
 * 功能引导（蒙层）页：全屏显示一张引导图片，点击后关闭
 * <p>
 * 启动时传入 int 类型的 extra "imgRid"（图片资源id）。
 */
public class SubGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_guide);
        ImageView guideImage = (ImageView) findViewById(R.id.sub_guide_iv);
        int imgRid = getIntent().getIntExtra("imgRid", 0);
        // 0 is the default when the extra is absent, and then the image set in the layout stays.
        if (imgRid != 0) {
            guideImage.setImageResource(imgRid);
        }
        // 点击任意位置关闭
        guideImage.setOnClickListener(new View.OnClickListener() {
            /**
             * 点击后关闭页面
             */
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}

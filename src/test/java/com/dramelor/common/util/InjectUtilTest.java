/*
 * Checks that InjectUtil.injectView fills a private field marked with @ViewInject with the view
 * whose id the annotation gives. The test compares the field with findViewById to show that the
 * same instance was stored.
 */
package com.dramelor.common.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.dramelor.R;
import com.dramelor.common.inject.ViewInject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InjectUtilTest {

    public static class SampleActivity extends Activity {
        @ViewInject(viewId = R.id.sp_iv)
        private ImageView image;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_splash);
            // Injection finds the view by its id, so it must run after setContentView has inflated
            // the layout.
            InjectUtil.injectView(this);
        }
    }

    @Test
    public void fillsPrivateAnnotatedField() {
        SampleActivity activity = Robolectric.buildActivity(SampleActivity.class).setup().get();
        assertNotNull(activity.image);
        assertSame(activity.findViewById(R.id.sp_iv), activity.image);
    }
}

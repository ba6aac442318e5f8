/*
 * Fragment base that stores its context and host activity on attach, then, once the view exists,
 * calls five empty init hooks in a fixed order so a subclass can override the ones it uses. Its
 * handler exists from construction and sends messages to this fragment until registerFragment
 * points it at another.
 */
package com.dramelor.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Fragment 基类
 * <p>
 * 视图创建后依次调用 initView / initViews / initData / init / initialize（子类按需重写其一）；
 * context、activity 在 onCreateView 之前已赋值；handler 总是可用，
 * 消息分发给 registerFragment 登记的对象（默认是本 Fragment）中标注了 @MessageId 的方法。
 */
public class BaseFragment extends Fragment {

    protected Context context;
    protected Activity activity;
    /**
     * Built at construction with this fragment as the target, so it can be used even before
     * attach; the target is held weakly.
     */
    protected Handler handler = new MessageHandler(this);

    @Override
    public void onAttach(Context context) {
        this.context = context;
        if (context instanceof Activity) {
            // activity stays null when the attached context is not an Activity.
            this.activity = (Activity) context;
        }
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order is fixed, so a subclass that overrides several hooks gets them in this
        // sequence.
        initView();
        initViews();
        initData();
        init();
        initialize();
    }

    /**
     * 登记接收 handler 消息的 Fragment
     */
    protected void registerFragment(Fragment fragment) {
        ((MessageHandler) handler).setTarget(fragment);
    }

    public void initView() {
    }

    public void initViews() {
    }

    public void initData() {
    }

    public void init() {
    }

    public void initialize() {
    }
}

/*
 * Hosts the two-tab IM home screen: a ViewPager with a chat list page at index 0 and a contact
 * list page at index 1, two radio buttons, and a cursor image that slides to follow the selected
 * page. onCreate injects views and, only when LocaleManager.user is set, builds the toolbar,
 * cursor, pages and broadcast receiver; otherwise the activity finishes at once. Handler messages
 * 1213 to 1216 open chat or search screens or refresh the chat list. Results returned under
 * request codes 8001 to 8003 update the pages. IMManager keep-alive is turned off while this
 * screen is open and back on in finish.
 */
package com.dramelor.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.inject.HandlerMessage;
import com.dramelor.common.inject.MessageId;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.im.activity.IMMainSettingActivity;
import com.dramelor.im.activity.IMUserSearchActivity;
import com.dramelor.im.adapter.TabPagerAdapter;
import com.dramelor.im.chat_window.ChatWindowActivity;
import com.dramelor.im.core.IMManager;
import com.dramelor.im.fragment.ChatListFragment;
import com.dramelor.im.fragment.UserListFragment;
import com.dramelor.im.protocol.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天首页tabview
 */
public class IMMainActivity extends BaseAppCompatActivity implements View.OnClickListener {

    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;
    @ViewInject(viewId = R.id.imMainHomeLeftRB)
    RadioButton leftRadioButton;
    @ViewInject(viewId = R.id.imMainHomeRightRB)
    RadioButton rightRadioButton;
    @ViewInject(viewId = R.id.imMainViewPager)
    private ViewPager viewPager;
    @ViewInject(viewId = R.id.imCursor)
    ImageView cursorView;
    /**
     * Index of the page the cursor sits on; onPageSelected reads it as the animation start before
     * overwriting it.
     */
    private int currentPage = 0;
    /**
     * Width in pixels of the scaled cursor bitmap, and below it the margin on each side of it
     * within half the screen; initCursor sets both.
     */
    private int cursorWidth;
    private int cursorOffset = 0;
    /**
     * Rebuilt by initFragments; chatFragment and contactFragment are the same objects as its
     * entries 0 and 1.
     */
    private List<Fragment> fragments;
    private ChatListFragment chatFragment;
    private UserListFragment contactFragment;
    /**
     * Holds the two IMServer actions the receiver handles; it is built in initViews and registered
     * in initViewPager.
     */
    private IntentFilter intentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_main_activity);
        initHandler(this);
        InjectUtil.injectView(this);

        // initViews uses the @ViewInject fields, so it runs after InjectUtil.injectView.
        initViews();
    }

    private void initViews() {
        // Keep-alive stays off while this screen is shown; finish turns it back on, including on
        // the early finish below.
        IMManager.getInstance().setKeepAlive(false);
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.dramelor.im.server.IMServer.IM_TYPE_ACTION");
        intentFilter.addAction("com.dramelor.im.server.IMServer.IM_EPSERVER_OFFLONE_ACTION");
        // Without a user, no listener, page or receiver is set up; onDestroy tolerates the
        // receiver never having been registered.
        if (null != LocaleManager.user) {
            String title = StringUtils.isNotEmpty(LocaleManager.user.getNickname()) ? LocaleManager.user.getNickname() : "IM";
            toolbar.setTitle(title);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            leftRadioButton.setOnClickListener(this);
            rightRadioButton.setOnClickListener(this);
            initCursor();
            initViewPager();
        } else {
            finish();
        }
    }

    private void initViewPager() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                switch (arg0) {
                    case 0:
                        leftRadioButton.setChecked(true);
                        rightRadioButton.setChecked(false);
                        break;
                    case 1:
                        rightRadioButton.setChecked(true);
                        leftRadioButton.setChecked(false);
                        break;
                    default:
                        break;
                }
                // one is the distance between the cursor's two resting spots, margin + width +
                // margin, which is half the screen. With a 1080-pixel screen and a 540-pixel
                // cursor it is 540, so moving from page 0 to page 1 animates x from 0 to 540.
                int one = cursorOffset * 2 + cursorWidth;
                Animation animation = new TranslateAnimation(currentPage * one, one * arg0, 0, 0);
                // The animation start uses the old currentPage, which is why the field is updated
                // only after the animation is built.
                currentPage = arg0;
                // Keeps the cursor at its end position after the 300 ms slide instead of snapping
                // back.
                animation.setFillAfter(true);
                animation.setDuration(300);
                cursorView.startAnimation(animation);
            }
        });

        initFragments();
        // An existing adapter is reused with the new list instead of setting a second one.
        TabPagerAdapter pagerAdapter = (TabPagerAdapter) viewPager.getAdapter();
        if (null == pagerAdapter) {
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.setFragments(fragments);
            pagerAdapter.notifyDataSetChanged();
        }
        viewPager.setCurrentItem(0);
        leftRadioButton.setChecked(true);
        // Registered only here, so the receiver is live only when a user was present in initViews.
        registerReceiver(receiver, intentFilter);
    }

    private void initFragments() {
        // The old list is emptied before new fragment objects replace it.
        if (null != fragments) {
            fragments.clear();
            fragments = null;
        }
        chatFragment = new ChatListFragment();
        contactFragment = new UserListFragment();
        fragments = new ArrayList<Fragment>();
        // Order matters: index 0 must be the chat list and index 1 the contacts, to match
        // onPageSelected, onClick and the receiver.
        fragments.add(chatFragment);
        fragments.add(contactFragment);
    }

    private void initCursor() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        Bitmap cursorBitmap = BitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.blue_line);
        int bitmapW = cursorBitmap.getWidth();// 获取图片宽度
        // Scales the bitmap so its width equals half the screen; a 1080-pixel screen and a
        // 300-pixel bitmap give a scale of 1.8 and a width of 540. screenW / 2 is integer
        // division, so an odd screen width loses one pixel.
        float scale = (float) (screenW / 2) / (float) bitmapW;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        cursorBitmap = Bitmap.createBitmap(cursorBitmap, 0, 0, cursorBitmap.getWidth(), cursorBitmap.getHeight(), matrix, true);
        cursorView.setImageBitmap(cursorBitmap);
        cursorWidth = cursorBitmap.getWidth();
        // Any difference between the scaled width and half the screen is split evenly on both
        // sides, so the cursor is centered under the left tab.
        cursorOffset = (screenW / 2 - cursorWidth) / 2;
        Matrix offsetMatrix = new Matrix();
        offsetMatrix.postTranslate(cursorOffset, 0);// 将图片移动到初始位置
        cursorView.setImageMatrix(offsetMatrix);
    }

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.dramelor.im.server.IMServer.IM_TYPE_ACTION".equals(action)) {
                // A missing TYPE extra defaults to 0 and so also triggers the refresh; other
                // values are ignored. The pager is switched back to the chat page before the list
                // reloads.
                switch (intent.getShortExtra("TYPE", (short) 0)) {
                    case 0://刷新聊天列表
                        if (currentPage == 1) {
                            viewPager.setCurrentItem(0);
                            leftRadioButton.setChecked(true);
                        }
                        if (null != chatFragment) {
                            chatFragment.loadChats();
                        }
                        break;
                }
            }
            // The contact status fetch runs only when the intent carries extras; their contents
            // are not read.
            if ("com.dramelor.im.server.IMServer.IM_EPSERVER_OFFLONE_ACTION".equals(action) && intent.getExtras() != null) {
                contactFragment.fetchUserStatus();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws when initViews finished early and never registered the
        // receiver; that case is swallowed and any other IllegalArgumentException is rethrown.
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException ex) {
            if (!ex.getMessage().contains("Receiver not registered")) {
                throw ex;
            }
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Every exit through finish, including the toolbar home button and the missing-user case,
        // re-enables keep-alive before closing.
        IMManager.getInstance().setKeepAlive(true);
        super.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_im_main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.im_main_toolbar_right:
                Intent intent = new Intent(this, IMMainSettingActivity.class);
                // onActivityResult reloads the chat list when settings return under 8003 with
                // RESULT_OK.
                startActivityForResult(intent, 8003);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // A tab click only moves the pager; onPageSelected then checks the buttons and slides the
        // cursor.
        switch (v.getId()) {
            case R.id.imMainHomeLeftRB:
                viewPager.setCurrentItem(0);
                break;
            case R.id.imMainHomeRightRB:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @MessageId(what = 1213)
    private void openChatWindow(Message message) {
        UserInfo contact = (UserInfo) message.obj;
        // Opening a chat with a contact needs IMManager to be logged in; otherwise a toast is
        // shown and nothing opens.
        if (IMManager.getInstance().isLoggedIn()) {
            Intent intent = new Intent(this, ChatWindowActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("fromProduct", false);
            bundle.putString("fromUserId", contact.getAccount());
            bundle.putInt("type", 0);
            bundle.putBoolean("isFriend", true);
            // The display name comes from pickName, with the unknown-person string as fallback;
            // the gender is passed under faceIndex.
            bundle.putString("userName", IMManager.getInstance().pickName(contact, UIUtils.getString(R.string.un_know_man)));
            bundle.putString("faceIndex", contact.getGender());
            bundle.putShort("userStatus", contact.getStatus());
            intent.putExtras(bundle);
            startActivityForResult(intent, 8001);
            overridePendingTransition(R.anim.mi_right_in, R.anim.mi_left_out);
        } else {
            ToastUtils.showMyToast(this, R.string.im_server_error);
        }

    }

    @MessageId(what = 1214)
    private void goSearchActivity(Message message) {
        Intent intent = new Intent(this, IMUserSearchActivity.class);
        // Under 8002, onActivityResult turns the chosen account back into a 1213 message.
        startActivityForResult(intent, 8002);
        overridePendingTransition(R.anim.mi_right_in, R.anim.mi_left_out);
    }

    @MessageId(what = 1215)
    private void refreshChatList(Message message) {
        // Same reload the receiver does for TYPE 0, but without switching pages.
        chatFragment.loadChats();
    }

    @MessageId(what = 1216)
    private void openStrangerChat(Message message) {
        // Unlike openChatWindow, this takes only an account string, marks the peer as not a
        // friend, passes no name, gender or status, and skips the login check.
        String strangerId = (String) message.obj;
        Intent intent = new Intent(this, ChatWindowActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromProduct", false);
        bundle.putString("fromUserId", strangerId);
        bundle.putInt("type", 0);
        bundle.putBoolean("isFriend", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, 8001);
        overridePendingTransition(R.anim.mi_right_in, R.anim.mi_left_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 8001:
                if (resultCode == RESULT_OK) {
                    // The chat window can return a user id whose chat is then removed from the
                    // list, and can set isGoRight to show the contacts page.
                    String userId = data.getStringExtra("fromUserId");
                    boolean isGoMainContact = data.getBooleanExtra("isGoRight", false);
                    if (StringUtils.isNotEmpty(userId)) {
                        chatFragment.deleteChat(userId);
                    }
                    if (isGoMainContact) {
                        viewPager.setCurrentItem(1);
                        rightRadioButton.setChecked(true);
                    }
                }
                break;
            case 8002:
                if (resultCode == RESULT_OK) {
                    String userId = data.getStringExtra("fromUserId");
                    // Finds the contact whose account equals the returned id and reuses the 1213
                    // path, so the login check and extras match opening from the list. An unknown
                    // id or a null contact list does nothing.
                    List<UserInfo> userInfos = IMManager.getInstance().getContacts();
                    if (null != userInfos) {
                        for (UserInfo userInfo : userInfos) {
                            if (userInfo.getAccount().equals(userId)) {
                                HandlerMessage.of(1213).setObj(userInfo).send(handler);
                                break;
                            }
                        }
                    }
                }
                break;
            case 8003:
                if (resultCode == RESULT_OK) {
                    chatFragment.loadChats();
                }
                break;
        }
    }
}

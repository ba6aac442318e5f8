/*
 * Shows the signed-in user's clubs. On create it injects views, sets up the toolbar, reads the
 * current user id and posts an encrypted request for the club list. The JSON reply is parsed into
 * MyClub objects, which are split by their manager flag into clubs the user manages and clubs the
 * user only belongs to. Managed clubs become rows inside a header view, along with the user's
 * avatar, name and total club count. Member clubs fill the list view through MyClubAdapter, and
 * when there are none the header goes into a separate layout instead of the list.
 */
package com.dramelor.section.channel.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.net.NetPostRequest;
import com.dramelor.common.util.ImageLoaderUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.crypto.ParamEncryptor;
import com.dramelor.section.channel.adapter.MyClubAdapter;
import com.dramelor.section.channel.model.MyClub;
import com.dramelor.view.CircleImageView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelClubMyClubActivity extends BaseAppCompatActivity implements View.OnClickListener {
    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;
    @ViewInject(viewId = R.id.my_join_club_lv)
    private ListView joinedClubListView;
//    我创建的相关信息
    @ViewInject(viewId = R.id.no_create_club_tv)
    private TextView noCreateClubText;
//    我加入的相关信息
    @ViewInject(viewId = R.id.no_join_club_tv)
    private TextView noJoinClubText;
    @ViewInject(viewId = R.id.no_join_club_ll)
    private LinearLayout noJoinClubLayout;
    @ViewInject(viewId = R.id.progress)
    ProgressBar progressBar;
    /**
     * Created only when at least one member club exists; it is never built on the empty paths.
     */
    private MyClubAdapter clubAdapter;
    /**
     * Clubs whose ISCLBMANAGER value is anything other than "N". Each header row's tag is its
     * index here, and onClick uses that tag to look the club up.
     */
    private List<MyClub> managedClubs;
    /**
     * Clubs flagged "N". A list position minus the one header maps to an index here.
     */
    private List<MyClub> memberClubs;
    /**
     * Full parsed reply. It stays null when the request fails, when the reply code is non-zero or
     * when the JSON can't be read.
     */
    private List<MyClub> clubs;
    /**
     * Set in setupToolbar only when a user exists. Otherwise it stays null and is sent as it is in
     * the request body.
     */
    private String memberId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_club_my_club_activity);
        initView();
    }

    private void initView() {
        // Injection must come first because setupToolbar uses the injected toolbar. setupToolbar
        // must then come before loadClubs, because it fills memberId, which buildRequestParams
        // reads.
        InjectUtil.injectView(this);
        setupToolbar();
        loadClubs();
    }

    private void setupToolbar() {
        toolbar.setTitle(R.string.title_channel_club_my_club);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Read here so that loadClubs, which runs next, can put the id into the request.
        if (LocaleManager.hasUser()) {
            memberId = LocaleManager.user.userId;
        }
    }

    /**
     * 加载俱乐部数据列表
     */
    private void loadClubs() {
        // The spinner stays up until showClubs or onFailure hides it.
        progressBar.setVisibility(View.VISIBLE);
        RequestParams params = buildRequestParams();
        Net.post(new NetPostRequest(ServerUrls.myClubListUrl, params), new NetCallback() {
            @Override
            public void onResult(String result) {
                // A null parse result is passed on as it is; showClubs treats null and empty alike
                // and shows the no-join message.
                clubs = parseClubs(result);
                showClubs();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On failure no header is built, so the screen shows only the toast and the empty
                // layout.
                ToastUtils.showMyToast(ChannelClubMyClubActivity.this, R.string.load_data_error);
                progressBar.setVisibility(View.GONE);
            }
        }, true, true);
    }

    /**
     * 解析数据结果并封装对象
     */
    synchronized List<MyClub> parseClubs(String result) {
        List<MyClub> clubs = null;
        try {
            JSONObject object = new JSONObject(result);
            // Only code 0 is read. Any other code leaves clubs null without throwing.
            int code = object.getInt("code");
            if (code == 0) {
                JSONArray jsonArray = object.getJSONArray("ret");
                clubs = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    MyClub info = new MyClub();
                    // getString throws when a key is missing, so a single incomplete entry drops
                    // the whole list through the catch below.
                    info.setMemberName(obj.getString("CLBMEMBERNAME"));
                    info.setClubDesc(obj.getString("CLUBDESC"));
                    info.setClubLogo(obj.getString("CLUBLOGO"));
                    info.setClubName(obj.getString("CLUBNAME"));
                    info.setClubStatus(obj.getString("CLUBSTATUS"));

                    info.setCreatedDate(obj.getString("CREATEDDATE"));

                    info.setIsManager(obj.getString("ISCLBMANAGER"));
                    info.setMemberId(obj.getString("MEMBERID"));
                    info.setPostCount(obj.getString("POSTCOUNT"));
                    info.setStatus(obj.getString("STATUS"));
                    info.setSubBoardId(obj.getString("SUBBOARDID"));
                    info.setBoardId(obj.getString("BOARDID"));
                    clubs.add(info);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            clubs = null;
        }
        return clubs;
    }

    /**
     * 构造请求参数
     */
    private RequestParams buildRequestParams() {
        RequestParams params = new RequestParams();
        // Plain JSON holding one memberId key, built by NetJson before it is encrypted.
        String value = NetJson.getInstance().start()
                .add("memberId", memberId).end();
        String encrypt = null;
        try {
            // The body becomes {"paramPo":{"param":<encrypted text>}}. If any step throws, the
            // exception is only printed and params goes back without a body entity.
            encrypt = ParamEncryptor.encrypt(value);
            JSONObject jsonObject = new JSONObject();
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("param", encrypt);
            jsonObject.putOpt("paramPo", jsonBody);
            StringEntity stringEntity = new StringEntity(jsonObject.toString());
            stringEntity.setContentType("text/json");
            params.setBodyEntity(stringEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    private void splitClubs() {
        // Both lists are rebuilt from clubs on every call. clubs must be non-null, which showClubs
        // checks before calling.
        memberClubs = new ArrayList<>();
        managedClubs = new ArrayList<>();
        for (int i = 0; i < clubs.size(); i++) {
            // Only the exact string "N" counts as a plain member; any other value is treated as
            // managed. For example, flags N, Y, N give two member clubs and one managed club.
            if (clubs.get(i).getIsManager().equals("N")) {//不是管理员
                memberClubs.add(clubs.get(i));
            } else {
                managedClubs.add(clubs.get(i));
            }
        }
    }

    /**
     * Builds a new header on each call from managedClubs and clubs. It must run after splitClubs
     * for the managed rows to appear, and on the no-club path managedClubs is still null, so no
     * rows are added.
     */
    private View createHeaderView() {
        View headerView = View.inflate(this, R.layout.channel_club_my_club_header, null);
        CircleImageView userIconImg = (CircleImageView) headerView.findViewById(R.id.my_club_user_icon_img);
        TextView userNameText = (TextView) headerView.findViewById(R.id.my_club_user_name_tv);
        TextView clubCountText = (TextView) headerView.findViewById(R.id.my_club_count_tv);
        Button disClubBtn = (Button) headerView.findViewById(R.id.my_club_dis_club_btn);
        LinearLayout myCreateLayout = (LinearLayout) headerView.findViewById(R.id.my_create_club_ll);
        // This local shadows the injected field with the same id; it is the copy inside the
        // inflated header.
        TextView noCreateClubText = (TextView) headerView.findViewById(R.id.no_create_club_tv);

        // The button's click is handled in onClick, which returns RESULT_OK with finish=true to
        // the caller.
        disClubBtn.setOnClickListener(this);

        String url = LocaleManager.user.avatarUrl;
        if (StringUtils.isNotEmpty(url)) {
            //如果是第三方登录 需要从共享首选项获取图片
            SharedPreferences sp = getSharedPreferences("LoginMessage",
                    MODE_PRIVATE);
            // For a third-party login, when the avatar equals either of two fixed paths, the
            // profile_image_url stored in the LoginMessage preferences replaces it, or "" if none
            // is stored.
            if (sp != null && sp.getBoolean("isOtherThirdPartyLogin", false)
                    && (url.equals("/admin/default/image/6-60.jpg") || url
                    .equals("http://f0.images.example/admin/default/image/6-60.jpg"))) {
                url = sp.getString("profile_image_url", "");

            }
            // Loading is skipped when the original URL is empty, so the view keeps whatever image
            // its layout gives it.
            ImageLoaderUtils.displayImage(userIconImg, url,
                    ImageLoaderUtils.getWholeOptions(true,
                            R.drawable.default_photo));
        }
        userNameText.setText(LocaleManager.user.userName);
        // The count covers all parsed clubs, managed and member together. For example, 2 managed
        // plus 3 joined shows 5, and a null list shows 0.
        clubCountText.setText(getResources().getString(
                R.string.title_channel_club_my_club_)
                + (clubs == null ? 0 : clubs.size())); // 参加俱乐部数量
        if (managedClubs != null && managedClubs.size() > 0) {
            for (int i = 0; i < managedClubs.size(); i++) {
                // createItemView reads managedClubs.get(i), so i stays within that list's size.
                View itemView = createItemView(i);
                myCreateLayout.addView(itemView);
            }
            noCreateClubText.setVisibility(View.GONE);
        } else {
            noCreateClubText.setVisibility(View.VISIBLE);
        }
        return headerView;
    }

    /**
     * Inflates one header row for the managed club at index i.
     */
    private View createItemView(int i) {
        View itemView = View.inflate(this, R.layout.channel_club_my_club_item,
                null);
        LinearLayout clubItemLayout = (LinearLayout) itemView
                .findViewById(R.id.my_club_item_root_view);
        ImageView clubImg = (ImageView) itemView
                .findViewById(R.id.my_club_item_img);
        TextView titleText = (TextView) itemView
                .findViewById(R.id.my_club_item_title_tv);
        TextView statusText = (TextView) itemView
                .findViewById(R.id.my_club_item_status_tv);
        TextView contentText = (TextView) itemView
                .findViewById(R.id.my_club_item_content_tv);
        TextView amountText = (TextView) itemView
                .findViewById(R.id.my_club_item_amount_tv);

        clubItemLayout.setOnClickListener(this);
        // The tag links the row back to managedClubs when onClick fires.
        clubItemLayout.setTag(i);
        if (StringUtils.isNotEmpty(managedClubs.get(i).getClubLogo())) {
            // The logo is a path that gets prefixed with fileHostUrl. An empty path falls back to
            // the local default drawable.
            ImageLoaderUtils.displayImage(clubImg, ServerUrls.fileHostUrl
                            + managedClubs.get(i).getClubLogo(),
                    ImageLoaderUtils.getWholeOptions(false,
                            R.drawable.default_image_320x320));
        } else {
            clubImg.setImageResource(R.drawable.default_image_320x320);
        }
        // Status "2" rows get the audit label. onClick also refuses to open these rows and shows a
        // toast instead.
        if (managedClubs.get(i).getClubStatus().equals("2")) { // 待审核
            statusText.setText("(" + getResources().getString(R.string.audit)
                    + ")");
        } else {
            statusText.setVisibility(View.GONE);
        }
        titleText.setText(managedClubs.get(i).getClubName()); // 俱乐部名称
        contentText.setText(managedClubs.get(i).getClubDesc()); // 俱乐部描述
        amountText.setText(managedClubs.get(i).getPostCount()); // 俱乐部贴子数量
        return itemView;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    //　对View的点击事件添加监听
    @Override
    public void onClick(View v) {
        // One Intent serves as result data for the button or as the launch intent for a row.
        Intent dataIntent = new Intent();
        switch (v.getId()) {
            case R.id.my_club_dis_club_btn:
                // 返回结果并关闭当前界面
                dataIntent.putExtra("finish", true);
                setResult(RESULT_OK, dataIntent);
                finish();
                break;
            case R.id.my_club_item_root_view:
                // 进入俱乐部帖子列表
                int position = (int) v.getTag();
                if (managedClubs.get(position).getClubStatus().equals("2")) { // 待审核
                    ToastUtils.showMyToast(this, R.string.my_club_is_not_to_examine);
                } else {
                    // Managed rows pass subBoardId, clubTitle and BOARDID. Member rows also pass
                    // MEMBERID.
                    dataIntent.setClass(this, ChannelClubPostListActivity.class);
                    dataIntent.putExtra("subBoardId", managedClubs.get(position)
                            .getSubBoardId());// 俱乐部子板块
                    dataIntent.putExtra("clubTitle", managedClubs.get(position)
                            .getClubName());// 俱乐部标题
                    dataIntent.putExtra("BOARDID", managedClubs.get(position)
                            .getBoardId());// 俱乐部板块
                    startActivity(dataIntent);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Hides the spinner and picks one of three layouts: a list with a header, a header with a
     * no-join message, or a header alone with a zero count.
     */
    private void showClubs(){
        progressBar.setVisibility(View.GONE);
        // A null list and an empty list both go to the last branch.
        if (clubs != null && clubs.size() > 0) {
            splitClubs();
            if (memberClubs != null && memberClubs.size() > 0) {// 有加入俱乐部
                clubAdapter = new MyClubAdapter(memberClubs, this);
                // The header is added before setAdapter, so every list position is shifted by one.
                joinedClubListView.addHeaderView(createHeaderView());
                joinedClubListView.setAdapter(clubAdapter);

                joinedClubListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // 进入俱乐部帖子列表，减去列表头的位置
                        position = position - 1;
                        if (position < 0) {
                            return;
                        }
                        Intent dataIntent = new Intent();
                        dataIntent.setClass(ChannelClubMyClubActivity.this,
                                ChannelClubPostListActivity.class);
                        dataIntent.putExtra("subBoardId", memberClubs.get(
                                position).getSubBoardId());
                        dataIntent.putExtra("clubTitle", memberClubs.get(
                                position).getClubName());
                        dataIntent.putExtra("MEMBERID", memberClubs.get(
                                position).getMemberId());
                        dataIntent.putExtra("BOARDID", memberClubs.get(
                                position).getBoardId());
                        startActivity(dataIntent);
                    }
                });
                noJoinClubText.setVisibility(View.GONE);
            } else {// 未加入俱乐部
                noJoinClubText.setVisibility(View.VISIBLE);
                // With no member clubs the header is placed in noJoinClubLayout, so managed clubs
                // stay visible above the message.
                noJoinClubLayout.addView(createHeaderView());
            }
        } else {// 未加入或创建俱乐部
            noJoinClubText.setVisibility(View.VISIBLE);
            // With no clubs at all the header still shows, with a count of 0 and its no-create
            // text visible, because managedClubs was never filled.
            noJoinClubLayout.addView(createHeaderView());
        }
    }
}

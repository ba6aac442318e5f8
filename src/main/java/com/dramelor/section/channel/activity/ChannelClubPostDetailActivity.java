/*
 * Shows one club post. onCreate reads the post id from the "id" extra, then after view injection
 * and toolbar setup it posts an encrypted request for the post's details while a progress dialog
 * shows. A code-0 reply is parsed into a ClubPost and bound to the title, author, date, view-count
 * and reply-count views. The post body is loaded into a WebView with images scaled to the screen
 * width. A null parse result goes down the same onFailure path as a network error.
 */
package com.dramelor.section.channel.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.net.NetPostRequest;
import com.dramelor.common.util.DialogUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.common.util.UIUtils;
import com.dramelor.crypto.ParamEncryptor;
import com.dramelor.section.channel.model.ClubPost;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelClubPostDetailActivity extends BaseAppCompatActivity{
    @ViewInject(viewId = R.id.common_toolbar)
    private Toolbar toolbar;
    @ViewInject(viewId = R.id.club_post_detail_title_tv)
    private TextView titleText;
    @ViewInject(viewId = R.id.club_post_detail_username_tv)
    private TextView usernameText;
    @ViewInject(viewId = R.id.club_post_detail_date_tv)
    private TextView dateText;
    @ViewInject(viewId = R.id.club_post_detail_view_amount_tv)
    private TextView viewCountText;
    @ViewInject(viewId = R.id.club_post_detail_reply_amount_tv)
    private TextView replyCountText;
    @ViewInject(viewId = R.id.club_post_detail_content_tv)
    private WebView contentWebView;

    /**
     * Shown in loadPostDetail and dismissed either at the end of showPostDetail or in onFailure.
     */
    private ProgressDialog progressDialog;
    /**
     * Null when the "id" extra is absent; it is sent in the request as it is.
     */
    private String postId;
    private ClubPost postDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_club_post_detail_activity);
        // Read before initView because loadPostDetail uses it when building the request.
        postId = getIntent().getStringExtra("id");
        initView();
    }

    private void initView() {
        InjectUtil.injectView(this);
        setupToolbar();
        loadPostDetail();
    }

    private void setupToolbar() {
        toolbar.setTitle(R.string.post_details);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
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

    private void loadPostDetail() {
        progressDialog = DialogUtils.showProgressDialog(this);
        RequestParams params = buildRequestParams();
        if (params != null) {
            Net.post(new NetPostRequest(ServerUrls.clubPostDetailUrl, params), new NetCallback() {
                @Override
                public void onResult(String result) {
                    postDetail = parsePostDetail(result);
                    if (postDetail != null){
                        showPostDetail();
                    } else {
                        // Calls this callback's own onFailure so that an unparseable reply gives
                        // the same toast and closes the dialog, just like a network error.
                        onFailure(new HttpException(), "");
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    ToastUtils.showMyToast(ChannelClubPostDetailActivity.this, R.string.load_data_error);
                    DialogUtils.dismissProgressDialog(progressDialog);
                }
            }, true, true);
        }
    }

    /**
     * Returns null when the code is non-zero or when any of the seven keys is missing, since
     * getString throws and the catch clears post.
     */
    synchronized ClubPost parsePostDetail(String result) {
        ClubPost post = null;
        try {
            JSONObject object = new JSONObject(result);
            int code = object.getInt("code");
            if (code == 0) {
                post = new ClubPost();
                JSONObject obj = object.getJSONObject("ret");
                post.setPostTitle(obj.getString("POSTTITLE"));
                post.setPostUserName(obj.getString("POSTUSERNAME"));
                // Keeps only the text before the first space; a value with no space is kept whole.
                post.setCreatedDate(obj.getString("CREATEDDATE").split(" ")[0]);
                post.setViewAmount(obj.getString("VIEWAMOUNT"));
                post.setReplyAmount(obj.getString("REPLYAMOUNT"));
                post.setFilePath(obj.getString("FILEPATH"));
                post.setPostContent(obj.getString("POSTCONTENT"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            post = null;
        }
        return post;
    }

    /**
     * 构造请求参数
     */
    private RequestParams buildRequestParams() {
        RequestParams params = new RequestParams();
        // Same body shape as the club-list request, {"paramPo":{"param":<encrypted text>}}, but
        // carrying the id key.
        String value = NetJson.getInstance().start()
                .add("id", postId).end();
        String encrypt = null;
        try {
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

    /**
     * Relies on postDetail being non-null, which onResult checks before calling.
     */
    private void showPostDetail() {
        // Empty or missing strings are shown as "" instead of whatever text StringUtils rejects.
        titleText.setText(StringUtils.isNotEmpty(postDetail.getPostTitle())
                ? postDetail.getPostTitle() : "");// 贴子标题
        usernameText.setText(StringUtils.isNotEmpty(postDetail.getPostUserName())
                ? postDetail.getPostUserName() : "");// 发帖人
        dateText.setText(StringUtils.isNotEmpty(postDetail.getCreatedDate())
                ? postDetail.getCreatedDate() : "");// 日期
        replyCountText.setText(StringUtils.isNotEmpty(postDetail.getReplyAmount())
                ? postDetail.getReplyAmount() : "");
        viewCountText.setText(StringUtils.isNotEmpty(postDetail.getViewAmount())
                ? postDetail.getViewAmount() : "");

        // When the content is empty the WebView is left untouched, but the dialog is still
        // dismissed below.
        if (StringUtils.isNotEmpty(postDetail.getPostContent())) {
        // 使webView 的显示比例和图片的大小相适应
            WebSettings webSettings = contentWebView.getSettings();
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);

            contentWebView.setWebViewClient(new WebViewClient(){
                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    // On a load error the page is replaced with a centred no_data heading.
                    contentWebView.loadData("<h1 style=\"text-align: center;" +
                                    "color:grey;margin:50px\">" +
                                    UIUtils.getString(R.string.no_data) + "</h1>"
                            , "text/html; charset=utf-8", "utf-8");
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true stops the WebView from following tapped links, and nothing
                    // else opens them.
                    return true;
                }
            });
            // Prepends a rule that makes every img span the full width, plus a viewport allowing
            // zoom up to three times.
            StringBuilder content = new StringBuilder("<style>img{width:100%}" +
                    "</style><meta name=\"viewport\" content=\"width=device-width," +
                    " initial-scale=1.0, maximum-scale=3.0\">");
            content.append(postDetail.getPostContent());// 详细内容并合成html语句
            // The base URL is null, so relative paths inside the content have no server host to
            // resolve against.
            contentWebView.loadDataWithBaseURL(null, content.toString(), "text/html", "UTF-8", null);
        }

        // Runs whether or not content was loaded, so the dialog always closes on success.
        DialogUtils.dismissProgressDialog(progressDialog);
    }
}

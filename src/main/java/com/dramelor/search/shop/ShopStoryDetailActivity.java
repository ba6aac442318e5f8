/*
 * Shows one store story: its title, view count, publish date and HTML body, fetched from the
 * server. The story id and data source come as Intent extras from the store screen. onCreate
 * injects views, sets up the toolbar and WebView, then sends the request. The parsed response
 * fills the views, and the body is loaded into the WebView with JavaScript turned off.
 */
package com.dramelor.search.shop;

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
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.util.DialogUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.UIUtils;
import com.dramelor.search.model.ShopStory;
import com.dramelor.search.parser.SearchJsonParser;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONException;

/**
 * 店铺故事详情页
 */
public class ShopStoryDetailActivity extends BaseAppCompatActivity {

	@ViewInject(viewId =  R.id.common_toolbar)
	private Toolbar toolbar;
	@ViewInject(viewId = R.id.title)
	private TextView titleText; // 标题
	@ViewInject(viewId = R.id.look_number)
	private TextView lookNumberText; // 浏览次数
	@ViewInject(viewId = R.id.pub_date)
	private TextView pubDateText; // 发布时间
	@ViewInject(viewId = R.id.content)
	private WebView contentWebView; //内容
	private ProgressDialog progressDialog;	
	/**
	 * Read from the "tbDynamicId" extra and sent under the same key in the request.
	 */
	private String dynamicId; // 动态id
    /**
     * Read from the "languageID" extra; it matches the data source the story list used.
     */
    private String languageId; // 数据源id
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_story);
		initialize();
	}

	/**
	 * The extras must be read before loadStory, which puts both into the request.
	 */
	private void initialize() {
		InjectUtil.injectView(this);
		dynamicId = getIntent().getStringExtra("tbDynamicId");
        languageId = getIntent().getStringExtra("languageID");
		setupViews();
		loadStory();
	}

	/**
	 * 基本配置
	 */
	private void setupViews() {

		toolbar.setTitle(R.string.shop_story);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		// On a load error the page is replaced by a centered grey heading built from the no_data
		// string.
		contentWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				contentWebView.loadData("<h1 style=\"text-align: center;color:grey;margin:50px\">"+ UIUtils.getString(R.string.no_data)  + "</h1>",
						"text/html; charset=utf-8", "utf-8");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops taps on links from navigating anywhere, so the story stays
				// on screen.
				return true;
			}
		});
	}
	
	/**
	 * 从服务器获取商铺故事
	 */
	private void loadStory(){
		progressDialog = DialogUtils.showProgressDialog(this);
		String json = NetJson.getInstance().start()
				.add("dataSourceId", languageId)
				.add("tbDynamicId", dynamicId).end();
		NetGetRequest request = new NetGetRequest(ServerUrls.dynamicQueryUrl, json);
		Net.get(request, new NetCallback() {
			@Override
			public void onResult(String json) {
				// The dialog closes first on every path. A parse error is only logged, and a null
				// story leaves the views empty.
				DialogUtils.dismissProgressDialog(progressDialog);
				try {
					ShopStory story = SearchJsonParser.parseDynamic(json);
					if (story != null) {
						showStory(story);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException e, String msg) {
				DialogUtils.dismissProgressDialog(progressDialog);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	// 展示内容界面                                                                                                                      
	protected void showStory(ShopStory story) {
		titleText.setText(story.title);
		// Label and value are joined with no separator: the views text followed directly by the
		// count.
		lookNumberText.setText(getResources().getString(R.string.views)+story.times);
		pubDateText.setText(getResources().getString(R.string.published)+story.publishDate);
		// WebView优化
		WebSettings settings = contentWebView.getSettings();
		//使图片适应屏幕
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		//店铺故事内容只做展示，不执行其中的JavaScript
		settings.setJavaScriptEnabled(false);
		//使能缩放
		settings.setSupportZoom(true);
		//使能显示缩放按钮
		settings.setBuiltInZoomControls(true);
		// Prepends a rule forcing images to the page width and a viewport allowing zoom up to 4x,
		// so wide images fit the screen before any zooming.
		String content = "<style>img{width:100%}</style>"+"<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=4.0\">"+ story.content;
		// With a null base URL, relative paths in the body are not resolved against any site.
		contentWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
		
		
	}

}

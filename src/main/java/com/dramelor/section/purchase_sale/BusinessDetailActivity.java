/*
 * Shows the detail screen for one store, whose id arrives as the "id" intent extra, and lets the
 * user add or remove that store as a favorite. Startup reads the id and sends two independent GET
 * requests: one for the favorite state and one for the store record. Once the store record is
 * shown, it chains a request for the company introduction and, when the record has a search
 * keyword, an encrypted search POST for up to four related shops. The fields collected and
 * favoriteId are set by the state query and by the add and remove callbacks, and they decide what
 * a star tap does. Tapping a related shop either checks its product list and opens the shop
 * screen, or reopens this screen for that shop; login is started with request code 100, and the
 * favorite state is reloaded when it returns.
 */
package com.dramelor.section.purchase_sale;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dramelor.R;
import com.dramelor.base.BaseAppCompatActivity;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.inject.ViewInject;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.net.NetPostRequest;
import com.dramelor.common.util.DialogUtils;
import com.dramelor.common.util.InjectUtil;
import com.dramelor.common.util.StringUtils;
import com.dramelor.common.util.SystemUtils;
import com.dramelor.common.util.ToastUtils;
import com.dramelor.crypto.ParamEncryptor;
import com.dramelor.search.model.Product;
import com.dramelor.search.model.SearchRequest;
import com.dramelor.search.model.SearchResultItem;
import com.dramelor.search.model.StoreInfo;
import com.dramelor.search.parser.SearchJsonParser;
import com.dramelor.search.shop.ShopDetailActivity;
import com.dramelor.section.center.activity.login.LoginActivity;
import com.dramelor.section.home.model.AreaInfo;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务圈详情
 */
public class BusinessDetailActivity extends BaseAppCompatActivity implements View.OnClickListener{
    
    
    @ViewInject(viewId=R.id.common_toolbar)
    Toolbar            mtoolbar;
    @ViewInject(viewId=R.id.progress)
    ProgressBar        progressBar;
    @ViewInject(viewId=R.id.tv_top_title)
    TextView           tv_top_title;
    @ViewInject(viewId=R.id.tv_top_address)
    TextView           tv_top_address;
    @ViewInject(viewId=R.id.tv_company_name)
    TextView           tv_company_name;
    @ViewInject(viewId=R.id.tv_yewu)
    TextView           tv_yewu;
    @ViewInject(viewId=R.id.tv_date)
    TextView           tv_date;
    @ViewInject(viewId=R.id.tv_address)
    TextView           tv_address;
    @ViewInject(viewId=R.id.tv_contact)
    TextView           tv_contact;
    @ViewInject(viewId=R.id.tv_phone)
    TextView           tv_phone;
    @ViewInject(viewId=R.id.tv_telephone)
    TextView           tv_telephone;
    @ViewInject(viewId=R.id.tv_fax)
    TextView           tv_fax;
    @ViewInject(viewId=R.id.tv_e_mail)
    TextView           tv_e_mail;
    @ViewInject(viewId=R.id.tv_website)
    TextView           tv_website;
    @ViewInject(viewId=R.id.about_us_tv)
    TextView           about_us_tv;
    @ViewInject(viewId=R.id.iv_collect)
    ImageView          iv_collect;
    @ViewInject(viewId=R.id.you_like_more_ll)
    LinearLayout       you_like_more_ll;
    @ViewInject(viewId=R.id.you_like_more_add_ll)
    LinearLayout       you_like_more_add_ll;
    /**
     * Parsed store record, null until loadStoreDetail succeeds; onCollectClick refuses to add a
     * favorite while it is null.
     */
    private StoreInfo       shopInfo;
    /**
     * Store id from the intent; it is reused as tbStoreId for the introduction request and as
     * itemId for the favorite insert.
     */
    private String             storeId;
    /**
     * True when the store is in the user's favorites; the star click adds when false and asks to
     * remove when true.
     */
    private boolean            collected;
    /**
     * Id of the favorite record that removeFavorite deletes; when it is null,
     * confirmRemoveFavorite sends the user to login instead of showing the dialog.
     */
    private String             favoriteId;
    /**
     * Set while an insert request is in flight, so repeated taps don't send duplicate inserts;
     * every callback path clears it again.
     */
    private boolean            favoriteRequesting;
    /**
     * Created lazily on the first related-shop check and reused afterwards.
     */
    private ProgressDialog     progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_detail);
        initView();
    }

    private void initView() {
        // Fills the @ViewInject fields from the layout set just before, so it must run after
        // setContentView and before any of those views are touched.
        InjectUtil.injectView(this);
        mtoolbar.setTitle(R.string.business_detail);
        setSupportActionBar(mtoolbar);
        if(getSupportActionBar() != null){ 
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        
        setAnimationEnabled(false);
        
        // With a missing or empty id, nothing is loaded and the star gets no listener, so the
        // screen keeps its empty layout.
        storeId = getIntent().getStringExtra("id");
        if(StringUtils.isNotEmpty(storeId)) {
            iv_collect.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (!collected) {
                        onCollectClick();
                    } else {
                        confirmRemoveFavorite();
                    }
                }
            });
            // Both requests start at once; the favorite state does not depend on the store record,
            // so they may finish in either order.
            loadCollectState(storeId);
            loadStoreDetail(storeId);
        } 
    }
    
    /**
     * Anonymous users skip the request and simply get the plain star icon.
     */
    private void loadCollectState(String itemId) {
        if (LocaleManager.hasUser()) {
            String collectQuery = NetJson.getInstance().start().add("itemFlag", 0)
                    .add("tbMemberId", LocaleManager.getUserIdString())
                    .add("languageId", LocaleManager.getLanguage()).add("itemId", itemId).end();

            Net.get(new NetGetRequest(ServerUrls.favoritesQueryUrl, collectQuery), new NetCallback() {

                @Override
                public void onResult(String result) {
                    try {
                        JSONObject json = JSONObjectInstrumentation.init(result);
                        // Only code 0 changes the state; any other code leaves collected and the
                        // icon as they were.
                        if (json.getInt("code") == 0) {
                            // org.json throws when ret is missing or not an object, so that case
                            // lands in the catch below rather than the else branch.
                            JSONObject data = json.getJSONObject("ret");
                            if (data != null) {
                                collected = true;
                                favoriteId = StringUtils
                                        .tryGetString(data, "tbMemberFavoritesId", "");
                            } else {
                                collected = false;
                            }
                            updateCollectIcon();
                        }
                    } catch (JSONException e) {
                        // A parse failure is routed to onFailure, which marks the store as not
                        // collected.
                        onFailure(new HttpException(), "");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String msg) {
                    collected = false;
                    updateCollectIcon();
                }
            });
        } else {
            collected = false;
            updateCollectIcon();
        }
    }
    
    /** 更新收藏的图标 */
    private void updateCollectIcon() {
        if (collected) {
            iv_collect.setBackgroundResource(R.drawable.collect_start_h);
        } else {
            iv_collect.setBackgroundResource(R.drawable.collect_start);
        }
    }
    
    /** 加载商铺详情 */
    private void loadStoreDetail(String tbStoreId) {
        // The progress bar is hidden on every outcome: both branches of showStoreDetail and
        // onFailure.
        progressBar.setVisibility(View.VISIBLE);
        String storeRequest = NetJson.getInstance().start()
                .add("dataSourceId", LocaleManager.getLanguage()).add("tbStoreId", tbStoreId).end();
        Net.get(new NetGetRequest(ServerUrls.grabAuditStoreByMemberIdUrl, storeRequest),
                new NetCallback() {

                    @Override
                    public void onResult(String result) {
                        try {
                            // The parser may return null without throwing; showStoreDetail handles
                            // that case with its own toast.
                            shopInfo = SearchJsonParser.parseStoreInfo(result);
                            showStoreDetail();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure(new HttpException(), "解析异常");
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        ToastUtils.showMyToast(BusinessDetailActivity.this, R.string.no_data);
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }
    
    /** 显示商铺详情 */
    private void showStoreDetail() {
        // A null record shows a server-error toast instead of the no-data toast used for network
        // failure.
        if (shopInfo == null) {
            ToastUtils.showMyToast(R.string.load_data_fail_server_error);
            progressBar.setVisibility(View.GONE);
        } else {
            tv_top_title.setText(shopInfo.getCompanyName());
            tv_company_name.setText(shopInfo.getCompanyName());
            tv_top_address.setText(shopInfo.getAddress());
            tv_date.setText(shopInfo.getDate());
            tv_address.setText(shopInfo.getAddress());
            tv_contact.setText(shopInfo.getContact());
            tv_phone.setText(shopInfo.getPhone());
            tv_telephone.setText(shopInfo.getTelephone());
            tv_fax.setText(shopInfo.getFax());
            tv_e_mail.setText(shopInfo.getEmail());
            tv_yewu.setText(shopInfo.getBusiness());
            progressBar.setVisibility(View.GONE);
            // Related shops are searched only when the record has a keyword, while the
            // introduction is always requested once the record is shown.
            if (StringUtils.isNotEmpty(shopInfo.getSearchKeyword())) {
                loadRelatedShops(shopInfo.getSearchKeyword());
            }
            loadAboutUs();
        }
    }
    
    /**
     * Reads the store id from the field rather than shopInfo; failures and non-zero codes are
     * silent and leave the introduction text empty.
     */
    private void loadAboutUs() {
        // 加载公司简介
        String aboutUsRequest = NetJson
                .getInstance()
                .start()
                .add("tbStoreId", storeId)
                .add("grabsign", "grab")
                .add("dataSourceId", LocaleManager.getLanguage())
                .end();
        Net.get(new NetGetRequest(ServerUrls.storeInfoUrl, aboutUsRequest), new NetCallback() {

            @Override
            public void onResult(String result) {
                if (StringUtils.isNotEmpty(result)) {
                    try {
                        JSONObject json = JSONObjectInstrumentation.init(result);
                        int code = json.getInt("code");
                        if (code == 0) {
                            JSONObject ret = json.getJSONObject("ret");
                            String info = StringUtils.tryGetString(ret, "info", "");
                            about_us_tv.setText(info);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(HttpException e, String msg) {

            }
        });
    }
    
    
    /**
     * Builds a shop search for page 1 with four results, using the store's search keyword as the
     * query text.
     */
    private void loadRelatedShops(String shopName) {
        SearchRequest request = new SearchRequest();
        request.userId = LocaleManager.getUserIdString();
        request.language = LocaleManager.getLanguage();
        request.clientIp = SystemUtils.getLocalIpAddress();
        request.sortMode = -1;
        request.searchMode = 1;
        request.categoryId = null;
        request.firstValueNum = 0;
        request.currPage = 1;
        request.searchStr = shopName;
        request.searchItem = "Shop";
        request.pageSize = 4;

        // Narrows the search to the user's region when one is set; countryId is always filled in,
        // provinceId only when the region is not the whole country and has an area id.
        AreaInfo area = LocaleManager.getRegion();
        if (area != null) {
            request.countryId = Integer.parseInt(area.getCountryId());
            if (!area.isWholeCountry() && StringUtils.isNotEmpty(area.getAreaId())) {
                // These three area ids map to province 110 with the area id as city, e.g. "11071"
                // gives provinceId 110 and cityId 11071, while another id such as "120" gives
                // provinceId 120 and no city.
                if (area.getAreaId().equals("11071") || area.getAreaId().equals("11081")
                        || area.getAreaId().equals("11082")) {
                    request.provinceId = 110;
                    request.cityId = Integer.parseInt(area.getAreaId());
                } else {
                    request.provinceId = Integer.parseInt(area.getAreaId());
                }
            }
        }

        // The request body is the encrypted parameter string sent as text/json; if encryption
        // fails, the method returns before any request is sent.
        RequestParams params = new RequestParams();
        try {
            String json = ParamEncryptor.encrypt(request.toParams());
            StringEntity entity = new StringEntity(json);
            entity.setContentType("text/json");
            params.setBodyEntity(entity);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Net.post(new NetPostRequest("http://search2.example:8888/search/search", params), new NetCallback() {

            @Override
            public void onResult(String result) {
                try {
                    List<SearchResultItem> list = SearchJsonParser.parseShopLocations(result);
                    // A null or empty list leaves the related-shops section hidden.
                    if (list != null) {
                        if (list.size() > 0) {
                            addShopItems(list);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(new HttpException(), "解析 异常！");
                }

            }

            @Override
            public void onFailure(HttpException e, String msg) {

            }
        }, false, true);
    }
    
    /**
     * Shows the related-shops section and adds one row per item that has a non-empty title; items
     * without a title are skipped.
     */
    private void addShopItems(List<SearchResultItem> list) {
        you_like_more_ll.setVisibility(View.VISIBLE);
        for (SearchResultItem item : list) {
            if (item != null && StringUtils.isNotEmpty(item.title)) {
                View inflate = View.inflate(this, R.layout.layout_shop_item, null);
                TextView title_tv = (TextView) inflate.findViewById(R.id.shop_item_title_tv);
                TextView address_tv = (TextView) inflate
                        .findViewById(R.id.shop_item_item_address_tv);
                title_tv.setText(item.title);
                address_tv.setText(item.getAddress());
                // The item is stored as the row's tag so onClick can read it back; every row
                // shares this activity as its click listener.
                inflate.setTag(item);
                inflate.setOnClickListener(this);
                you_like_more_add_ll.addView(inflate);  
            }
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
        }
        return result;
    }

    /**
     * Only related-shop rows use this listener, so the tag is always a SearchResultItem or null.
     * Rows need both a shop type and a shop id; type "0" is checked first, and any other type
     * opens the shop screen directly.
     */
    @Override
    public void onClick(View v) {
        SearchResultItem item = (SearchResultItem) v.getTag();
        if (item != null && StringUtils.isNotEmpty(item.shopType) && StringUtils.isNotEmpty(item.shopId)) {
            if (item.shopType.equals("0")) {
                checkShopThenOpen(item.shopId);
            } else {
                openShopDetail(item.shopId, false);
            }
        }
    }
    
    /**
     * Replaces this screen with a new instance for the given shop id: finish closes the current
     * one and startActivity opens the new one.
     */
    private void reopenWithStoreId(String storeId) {
        Intent intent = new Intent(this, BusinessDetailActivity.class);
        intent.putExtra("id", storeId);
        finish();
        startActivity(intent);
    }
    
    /** 打开商铺详情 */
    private void openShopDetail(String shopId, boolean forceCloseFlag) {
        StoreInfo shopMsgVo = new StoreInfo();
        shopMsgVo.shopId = shopId;
        Intent intent = new Intent(this, ShopDetailActivity.class);
        intent.putExtra("shopMsgVo", shopMsgVo);
        intent.putExtra("isFromDetail", false);
        intent.putExtra("isGrab", forceCloseFlag);
        startActivity(intent);
    }
    
    /**
     * Asks for one product (page 1, size 1) of the shop. If at least one comes back, the shop
     * screen opens with isGrab true; an empty list, a parse error or a network failure reopens
     * this screen for that shop instead.
     */
    private void checkShopThenOpen(final String shopId) {
        if (progressDialog == null) {
            progressDialog = DialogUtils.showProgressDialog(this, false, false);
        }

        // Repeated taps reuse the dialog and don't show it a second time.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        String goodsRequest = NetJson.getInstance().start().add("pn", "1").add("ps", "1")
                .add("shopId", shopId).add("dataSourceId", LocaleManager.getLanguage()).end();
        Net.get(new NetGetRequest(ServerUrls.goodsQueryPageGrabUrl, goodsRequest),
                new NetCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            List<Product> list = SearchJsonParser.parseProductList(result);
                            if (list != null && list.size() > 0) {
                                openShopDetail(shopId, true);
                                DialogUtils.dismissProgressDialog(progressDialog);
                            } else {
                                onFailure(new HttpException(), "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure(new HttpException(), "");
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        reopenWithStoreId(shopId);
                        DialogUtils.dismissProgressDialog(progressDialog);
                    }
                });
    }
    
    /**
     * The first-time add path needs the store record to be loaded; users cannot favorite their own
     * store, found by comparing member ids, and anonymous users are sent to login with request
     * code 100.
     */
    private void onCollectClick() {
        if (shopInfo != null) {
            if (LocaleManager.user != null) {
                if (LocaleManager.user.getMemberId().equals(shopInfo.memberId)) {
                    ToastUtils.showMyToast(this,
                            getResources().getString(R.string.not_to_own_shop_favorite));
                } else {
                    addFavorite();
                }
            } else {
                Intent goToLogin = new Intent(this, LoginActivity.class);
                startActivityForResult(goToLogin, 100);
            }
        } else {
            ToastUtils.showMyToast(this, R.string.favorite_fail);
        }
    }
    /** 添加收藏 */
    private void addFavorite() {
        // Ignores taps while an insert is still pending.
        if (!favoriteRequesting) {
            favoriteRequesting = true;
            RequestParams params = buildFavoriteParams();
            Net.post(new NetPostRequest(ServerUrls.favoritesInsertUrl, params), new NetCallback() {

                @Override
                public void onResult(String result) {
                    try {
                        JSONObject json = JSONObjectInstrumentation.init(result);
                        if (json.getInt("code") == 0) {
                            collected = true;
                            // Keeps the new record id from ret so a later removal works without
                            // querying the state again.
                            favoriteId = json.getString("ret");
                            updateCollectIcon();
                            ToastUtils.showMyToast(BusinessDetailActivity.this,
                                    R.string.favorite_sucess);
                            // Marks the result as OK so the calling screen can tell that favorites
                            // changed.
                            setResult(Activity.RESULT_OK);
                        } else {
                            onFailure(new HttpException(), "");
                        }
                        // Reached only when parsing succeeds; the exception path clears the flag
                        // through onFailure instead.
                        favoriteRequesting = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailure(new HttpException(), "");
                    }
                }

                @Override
                public void onFailure(HttpException e, String msg) {
                    ToastUtils.showMyToast(BusinessDetailActivity.this, R.string.favorite_fail);
                    favoriteRequesting = false;
                }
            }, true, true);
        }

    }
  
  /**
   * Wraps the encrypted parameters as {"paramPo":{"param":<encrypted>}} in a text/json body. If
   * encryption or entity creation throws, the params come back without a body.
   */
  private RequestParams buildFavoriteParams() {
    RequestParams params = new RequestParams();
    String json = NetJson.getInstance().start().add("languageId", LocaleManager.getLanguage())
            .add("tbMemberId", LocaleManager.getUserIdString()).add("itemFlag", 0)
            .add("itemId", storeId).add("isCrawl", 0).end();
    try {
        String content = ParamEncryptor.encrypt(json);
        JSONObject wrapper = new JSONObject();
        JSONObject param = new JSONObject();
        param.put("param", content);
        wrapper.putOpt("paramPo", param);
        StringEntity entity = new StringEntity(wrapper.toString());
        entity.setContentType("text/json");
        params.setBodyEntity(entity);
    } catch (Exception e) {
        e.printStackTrace();
    }

    return params;
}
  
  /** 确认移除收藏 */
  private void confirmRemoveFavorite() {
      // A null favoriteId is read as not being logged in, so login is started instead of showing
      // the confirmation dialog.
      if(favoriteId != null){
          DialogUtils.showSimpleAlterDialog(this, getResources()
                  .getString(R.string.tip), getResources().getString(R.string.fav_delete),
                  getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                          // The removal request is sent only after the user confirms in the
                          // dialog.
                          removeFavorite();
                      }
                  });
      }else {
          Intent goToLogin = new Intent(this,LoginActivity.class);
          startActivityForResult(goToLogin, 100);
      }
  }
  
  /** 移除收藏 */
  private void removeFavorite() {
      String param = NetJson.getInstance().start().add("tbMemberFavoritesId", favoriteId)
              .end();
      // Deletes by favorite record id only; a non-zero code shows no toast and keeps the star as
      // it is.
      Net.get(new NetGetRequest(ServerUrls.favoritesDeleteUrl, param), new NetCallback() {

          @Override
          public void onResult(String result) {
              try {
                  if (JSONObjectInstrumentation.init(result).getInt("code") == 0) {
                      collected = false;
                      updateCollectIcon();
                      ToastUtils.showMyToast(BusinessDetailActivity.this,
                              R.string.mail_box_delete_ok);
                      // Like the insert path, this tells the caller that favorites changed.
                      setResult(Activity.RESULT_OK);
                  }
              } catch (JSONException e) {
                  e.printStackTrace();
              }
          }

          @Override
          public void onFailure(HttpException e, String msg) {
              ToastUtils.showMyToast(BusinessDetailActivity.this, R.string.mail_box_delete_fail);
          }
      });
  }
  
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is the login started by onCollectClick and confirmRemoveFavorite; after
        // returning, the favorite state is reloaded so the star matches the user who is now logged
        // in.
        super.onActivityResult(requestCode, resultCode, data);
        // The state is reloaded for every result code, including a cancelled login, which just
        // resets the star to not collected.
        if (requestCode == 100) {
            if (StringUtils.isNotEmpty(storeId)) {
                loadCollectState(storeId);
            }
        }
    }
        
}

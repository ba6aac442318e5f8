/*
 * Turns product, favourite and store operations into network requests. Each method builds a JSON
 * parameter string with the NetJson builder, usually adding the current user id and language from
 * LocaleManager. It then picks an endpoint from ServerUrls and hands the request to Net with the
 * caller's callback. Four methods send GET requests, while getProductDetailEncrypted posts an
 * encrypted body built by buildProductParams. Where isCrawl is passed, it selects one of two
 * endpoints.
 */
package com.dramelor.search.product.product_detail;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.config.ServerUrls;
import com.dramelor.common.net.Net;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.net.NetGetRequest;
import com.dramelor.common.net.NetJson;
import com.dramelor.common.net.NetPostRequest;
import com.dramelor.common.util.SystemUtils;
import com.dramelor.crypto.ParamEncryptor;
import com.lidroid.xutils.http.RequestParams;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Product detail API implementation.
 */
public class ProductApiImpl implements ProductApi {

    /**
     * Queries the favourites endpoint for this member and item; the presenter reads the reply as
     * the favourite status.
     */
    @Override
    public void getProductDetail(String productId, NetCallback callback) {
        String json = NetJson.getInstance()
                .start()
                .add("itemFlag", 1)
                .add("tbMemberId", LocaleManager.getUserIdString())
                .add("languageId", LocaleManager.getLanguage())
                .add("itemId", productId)
                .end();
        NetGetRequest request = new NetGetRequest(ServerUrls.favoritesQueryUrl, json);
        Net.get(request, callback);
    }

    /**
     * Sends the product id under both "id" and "itemId", plus the user id, the device's local IP
     * and a fixed source "3"; the presenter parses the reply as the product detail.
     */
    @Override
    public void getFavoriteStatus(String productId, boolean isCrawl, NetCallback callback) {
        String json = NetJson.getInstance()
                .start()
                .add("id", productId)
                .add("type", 1)
                .add("itemId", productId)
                .add("userId", LocaleManager.getUserIdString())
                .add("ip", SystemUtils.getLocalIpAddress())
                .add("source", "3")
                .add("dataSourceId", LocaleManager.getLanguage())
                .end();
        String url = isCrawl ? ServerUrls.grabGoodsByIdUrl : ServerUrls.goodsQueryUrl;
        NetGetRequest request = new NetGetRequest(url, json);
        Net.get(request, callback);
    }

    /**
     * Posts to the favourites insert endpoint; the presenter reads the reply's "ret" as the new
     * favourite id.
     */
    @Override
    public void getProductDetailEncrypted(String productId, boolean isCrawl, NetCallback callback) {
        RequestParams params = buildProductParams(productId, isCrawl);
        NetPostRequest request = new NetPostRequest(ServerUrls.favoritesInsertUrl, params);
        Net.post(request, callback, true, true);
    }

    @Override
    public void removeFavorite(String favoriteId, NetCallback callback) {
        String json = NetJson.getInstance()
                .start()
                .add("tbMemberFavoritesId", favoriteId)
                .end();
        NetGetRequest request = new NetGetRequest(ServerUrls.favoritesDeleteUrl, json);
        Net.get(request, callback);
    }

    @Override
    public void getStoreInfo(String shopId, boolean isCrawl, NetCallback callback) {
        String json = NetJson.getInstance()
                .start()
                .add("dataSourceId", LocaleManager.getLanguage())
                .add("tbStoreId", shopId)
                .end();
        String url = isCrawl ? ServerUrls.grabAuditStoreByMemberIdUrl : ServerUrls.auditStoreByMemberIdUrl;
        NetGetRequest request = new NetGetRequest(url, json);
        Net.get(request, callback);
    }

    /**
     * isCrawl is sent as 0 when true and 1 when false. The plain JSON is encrypted by
     * ParamEncryptor and wrapped as {"paramPo":{"param":<encrypted>}} with content type text/json.
     */
    private RequestParams buildProductParams(String productId, boolean isCrawl) {
        RequestParams params = new RequestParams();
        String json = NetJson.getInstance()
                .start()
                .add("languageId", LocaleManager.getLanguage())
                .add("tbMemberId", LocaleManager.getUserIdString())
                .add("itemFlag", 1)
                .add("itemId", productId)
                .add("isCrawl", isCrawl ? 0 : 1)
                .end();
        // On any failure while encrypting or building the body, the trace is printed and the
        // params are returned without a body, so the post still goes out.
        try {
            String encryptedParam = ParamEncryptor.encrypt(json);
            JSONObject jsonObject = new JSONObject();
            JSONObject itemPoJSON = new JSONObject();
            itemPoJSON.put("param", encryptedParam);
            jsonObject.putOpt("paramPo", itemPoJSON);
            StringEntity se = new StringEntity(JSONObjectInstrumentation.toString(jsonObject));
            se.setContentType("text/json");
            params.setBodyEntity(se);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

}

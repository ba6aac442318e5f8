/*
 * Drives the product detail screen. loadProduct starts up to three independent requests through
 * ProductApi, each with its own NetCallback that stores the parsed result in a field and pushes it
 * to the weakly held ProductDetailView. productLoaded and shopLoaded are set on success and
 * failure alike, and hideLoading runs once both are true. The favourite query, add and remove
 * callbacks share isFavorite and favoriteId, while addingFavorite and removingFavorite suppress
 * repeat requests. loadProduct must run first, since later actions reuse productId, shopId and
 * isCrawl.
 */
package com.dramelor.search.product.product_detail;

import android.content.Intent;
import android.os.Bundle;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.dramelor.R;
import com.dramelor.common.config.LocaleManager;
import com.dramelor.common.net.NetCallback;
import com.dramelor.common.util.StringUtils;
import com.dramelor.im.core.IMManager;
import com.dramelor.search.model.StoreInfo;
import com.dramelor.search.model.Product;
import com.dramelor.search.parser.SearchJsonParser;
import com.lidroid.xutils.exception.HttpException;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product detail business logic implementation.
 */
public class ProductDetailPresenterImpl implements ProductDetailPresenter {

    // Data
    private Product productInfo;
    /**
     * Filled only by sellerInfoCallback and null until the store reply parses; until then
     * addFavorite skips its own-product check and the contact actions report an error.
     */
    private StoreInfo sellerInfo;
    private String productId;
    private String shopId;
    private boolean isCrawl = false;
    /**
     * Reset by loadProduct and set by either outcome of the matching request.
     */
    private boolean productLoaded = false;
    private boolean shopLoaded = false;

    /**
     * addFavorite treats the item as already favourited only when isFavorite is true and
     * favoriteId is non-empty.
     */
    private boolean isFavorite = false;
    private String favoriteId;
    private boolean addingFavorite = false;
    private boolean removingFavorite = false;

    private ProductApi api;
    /**
     * Weak so the presenter does not keep the screen alive. detachView also nulls the reference
     * itself, so callbacks check both the reference and its target.
     */
    private WeakReference<ProductDetailView> viewRef;

    public ProductDetailPresenterImpl(ProductDetailView productDetailView) {
        viewRef = new WeakReference<>(productDetailView);
        api = new ProductApiImpl();
        addingFavorite = false;
        removingFavorite = false;
    }

    /**
     * Calls viewRef.get() without a check, so it needs an attached view. The favourite query is
     * sent only for a logged-in user, and the replies may arrive in any order.
     */
    @Override
    public void loadProduct(String productId, String shopId, boolean isGrab) {
        this.productId = productId;
        this.shopId = shopId;
        this.isCrawl = isGrab;

        viewRef.get().showLoading();
        // Reset after showLoading so flags left true by an earlier load cannot hide the indicator
        // before the new replies arrive.
        productLoaded = false;
        shopLoaded = false;

        // getFavoriteStatus feeds productInfoCallback and getProductDetail feeds
        // favoriteStatusCallback, matching the endpoints each API method calls.
        api.getFavoriteStatus(productId, isGrab, productInfoCallback());
        if (LocaleManager.hasUser()) {
            api.getProductDetail(productId, favoriteStatusCallback());
        }
        api.getStoreInfo(shopId, isGrab, sellerInfoCallback());
    }

    /**
     * A reply with code 0 and a non-null "ret" object marks the item favourited and keeps its
     * tbMemberFavoritesId as favoriteId, while a null "ret" clears both. Any other code leaves the
     * previous values but still pushes them to the view. A parse error goes to onFailure, which
     * reports not favourited.
     */
    private NetCallback favoriteStatusCallback() {
        return new NetCallback() {
            @Override
            public void onResult(String t) {
                if (viewRef == null || viewRef.get() == null) {
                    return;
                }

                try {
                    JSONObject responseObj = JSONObjectInstrumentation.init(t);
                    if (responseObj.getInt("code") == 0) {
                        if (!responseObj.isNull("ret")) {
                            JSONObject retObj = responseObj.getJSONObject("ret");
                            if (retObj == null) {
                                isFavorite = false;
                            } else {
                                isFavorite = true;
                                favoriteId = StringUtils.tryGetString(retObj, "tbMemberFavoritesId", "");
                            }
                        } else {
                            isFavorite = false;
                            favoriteId = "";
                        }
                    }
                    viewRef.get().updateFavoriteState(isFavorite);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(new HttpException(), "");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (viewRef == null || viewRef.get() == null) {
                    return;
                }

                isFavorite = false;
                viewRef.get().updateFavoriteState(isFavorite);
            }
        };
    }

    /**
     * After this, each callback returns at its null check or only clears its in-flight flag, so
     * late replies do not reach the view.
     */
    @Override
    public void detachView() {
        viewRef = null;
        api = null;
    }

    @Override
    public Product getProductInfo() {
        return productInfo;
    }

    /**
     * True once both requests have finished, even if either failed.
     */
    @Override
    public boolean isDataLoaded() {
        return productLoaded && shopLoaded;
    }

    /**
     * Checks run in this order: login, already favourited, own product, request already in flight.
     * The own-product check is skipped while sellerInfo is null, that is, before the store reply
     * arrives.
     */
    @Override
    public void addFavorite() {
        if (viewRef == null || viewRef.get() == null) {
            return;
        }

        if (!LocaleManager.hasUser()) {
            viewRef.get().showLoginRequired();
            return;
        }

        // Check if the product is already favorited.
        if (isFavorite && StringUtils.isNotEmpty(favoriteId)) {
            // While a removal is pending the tap is ignored without a message.
            if (!removingFavorite) {
                viewRef.get().showAlreadyFavorite();
            }
            return;
        }

        if (sellerInfo != null
                && StringUtils.isNotEmpty(sellerInfo.memberId)
                && LocaleManager.user.getMemberId().equals(sellerInfo.memberId)) {
            viewRef.get().showMessage(R.string.not_to_own_product_favorite);
            return;
        }

        // Cleared on every path of addFavoriteCallback, so taps during a pending request do
        // nothing.
        if (!addingFavorite) {
            addingFavorite = true;
            viewRef.get().showLoading();
            api.getProductDetailEncrypted(productId, isCrawl, addFavoriteCallback());
        }

    }

    /**
     * Does nothing when favoriteId is empty; it checks neither login nor a pending request.
     */
    @Override
    public void cancelFavorite() {
        if (StringUtils.isNotEmpty(favoriteId)) {
            removingFavorite = true;
            api.removeFavorite(favoriteId, removeFavoriteCallback());
        }
    }

    @Override
    public StoreInfo getSellerInfo() {
        return sellerInfo;
    }

    /**
     * Needs login, loaded seller and product data, and a seller other than the current member. It
     * then sends the product and store ids, the title and the unit fields (empty when blank) to
     * the view with needLogin false, leaving the target screen to the view.
     */
    @Override
    public void contactSeller() {
        if (viewRef == null || viewRef.get() == null) {
            return;
        }

        if (!LocaleManager.hasUser()) {
            viewRef.get().showLoginRequired();
            return;
        }

        if (sellerInfo == null || !StringUtils.isNotEmpty(sellerInfo.memberId)) {
            viewRef.get().showMessage(R.string.product_detail_load_error_msg);
            return;
        }

        if (LocaleManager.user.getMemberId().equals(sellerInfo.memberId)) {
            viewRef.get().showMessage(R.string.not_to_own_shop_inquiry);
            return;
        }

        if (productInfo == null || !StringUtils.isNotEmpty(productInfo.id)
                || !StringUtils.isNotEmpty(productInfo.title)
                || !StringUtils.isNotEmpty(sellerInfo.memberId)
                || !StringUtils.isNotEmpty(sellerInfo.storeId)) {
            viewRef.get().showMessage(R.string.product_detail_load_error_msg);
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("id", productInfo.id);
        intent.putExtra("title", productInfo.title);
        intent.putExtra("unit", StringUtils.isNotEmpty(productInfo.unit) ? productInfo.unit : "");
        intent.putExtra("unitName", StringUtils.isNotEmpty(productInfo.unitName) ? productInfo.unitName : "");
        intent.putExtra("tbMemberId", sellerInfo.memberId);
        intent.putExtra("tbStoreId", sellerInfo.storeId);
        viewRef.get().openIntent(intent, false);
    }

    @Override
    public void chatWithSeller() {
        // Does nothing unless LocaleManager.debugMode is on. It then also needs login, a logged-in
        // IMManager session and a seller other than the current member.
        if (viewRef == null || viewRef.get() == null || !LocaleManager.debugMode) {
            return;
        }

        if (!LocaleManager.hasUser()) {
            viewRef.get().showLoginRequired();
            return;
        }

        if (!IMManager.getInstance().isLoggedIn()) {
            viewRef.get().showMessage(R.string.im_server_error);
            return;
        }

        if (sellerInfo == null || !StringUtils.isNotEmpty(sellerInfo.memberId)) {
            viewRef.get().showMessage(R.string.no_shop_data_error_msg);
            return;
        }

        if (LocaleManager.user.getMemberId().equals(sellerInfo.memberId)) {
            viewRef.get().showMessage(R.string.not_to_own_shop_IM);
            return;
        }

        // The chat intent carries fromProduct true, type 2 and the seller's member id as
        // fromUserId, and asks the view to require login.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromProduct", true);
        bundle.putInt("type", 2);
        bundle.putString("fromUserId", sellerInfo.memberId);
        intent.putExtras(bundle);

        viewRef.get().openIntent(intent, true);
    }

    /**
     * Re-runs only the favourite query, and only for a logged-in user.
     */
    @Override
    public void refreshFavoriteStatus() {
        if (LocaleManager.hasUser()) {
            api.getProductDetail(productId, favoriteStatusCallback());
        }
    }

    /**
     * The parsed store is stamped with shopId because contactSeller needs storeId. A null parse or
     * a failure still marks shopLoaded so the loading indicator can end.
     */
    private NetCallback sellerInfoCallback() {
        return new NetCallback() {

            @Override
            public void onResult(String result) {
                if (viewRef == null || viewRef.get() == null) {
                    return;
                }

                try {
                    sellerInfo = SearchJsonParser.parseStoreInfo(result);
                    if (sellerInfo != null) {
                        sellerInfo.storeId = shopId;
                        viewRef.get().showSellerInfo(sellerInfo);
                        shopLoaded = true;
                        notifyIfLoaded();
                    } else {
                        onFailure(new HttpException(), "解析异常");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(new HttpException(), "解析异常");
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                if (viewRef == null || viewRef.get() == null) {
                    return;
                }

                shopLoaded = true;
                notifyIfLoaded();
            }
        };
    }

    /**
     * Code 0 stores "ret" as the favoriteId later used by cancelFavorite. Any other code or a
     * parse error goes to onFailure, which shows the failure message and hides loading. The flag
     * is cleared on every path, including when the view is gone.
     */
    private NetCallback addFavoriteCallback() {
        return new NetCallback() {

            @Override
            public void onResult(String result) {
                if (viewRef != null && viewRef.get() != null) {
                    try {
                        JSONObject responseObj = JSONObjectInstrumentation.init(result);
                        if (responseObj != null && responseObj.getInt("code") == 0) {
                            favoriteId = responseObj.getString("ret");
                            isFavorite = true;
                            viewRef.get().showMessage(R.string.favorite_sucess);
                            viewRef.get().updateFavoriteState(isFavorite);
                        } else {
                            onFailure(new HttpException(""), "");
                        }
                        viewRef.get().hideLoading();
                        addingFavorite = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailure(new HttpException(""), "");
                    }

                } else {
                    addingFavorite = false;
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                if (viewRef != null && viewRef.get() != null) {
                    viewRef.get().showMessage(R.string.favorite_fail);
                    viewRef.get().hideLoading();
                }

                addingFavorite = false;
            }
        };
    }

    /**
     * Success clears isFavorite but keeps favoriteId; since addFavorite needs both, a later add is
     * sent again. The loading indicator is not touched here.
     */
    private NetCallback removeFavoriteCallback() {
        return new NetCallback() {

            @Override
            public void onResult(String result) {
                if (viewRef != null && viewRef.get() != null) {
                    try {
                        JSONObject responseObj = JSONObjectInstrumentation.init(result);
                        if (responseObj != null && responseObj.getInt("code") == 0) {
                            isFavorite = false;
                            viewRef.get().showMessage(R.string.mail_box_delete_ok);
                            viewRef.get().updateFavoriteState(isFavorite);
                            removingFavorite = false;
                        } else {
                            onFailure(new HttpException(""), "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailure(new HttpException(""), "");
                    }
                } else {
                    removingFavorite = false;
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                if (viewRef != null && viewRef.get() != null) {
                    viewRef.get().showMessage(R.string.mail_box_delete_fail);
                }

                removingFavorite = false;
            }
        };
    }

    /**
     * A null parse or a failure still marks productLoaded so loading can end; productInfo keeps
     * whatever the parser returned, including null.
     */
    public NetCallback productInfoCallback() {
        return new NetCallback() {

            @Override
            public void onResult(String result) {
                if (viewRef == null || viewRef.get() == null) {
                    return;
                }

                try {
                    productInfo = SearchJsonParser.parseProductDetail(result);
                    if (productInfo != null) {
                        viewRef.get().showProductInfo(productInfo);
                        productLoaded = true;
                        notifyIfLoaded();
                    } else {
                        onFailure(new HttpException(), "shuju is null");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(new HttpException(), "");
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                if (viewRef == null || viewRef.get() == null) {
                    return;
                }

                productLoaded = true;
                notifyIfLoaded();
            }

        };
    }

    /**
     * Whichever of the two requests finishes second hides loading. For example, if the store
     * request fails first nothing happens; when the product then arrives, both flags are true and
     * loading is hidden.
     */
    private void notifyIfLoaded() {
        if (productLoaded && shopLoaded) {
            viewRef.get().hideLoading();
        }
    }
}

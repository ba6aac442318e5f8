/*
 * Contract the product detail screen calls to load product and seller data and read them back, add
 * or remove the favourite, refresh its status, reach the seller, and detach on teardown.
 */
package com.dramelor.search.product.product_detail;

import com.dramelor.search.model.StoreInfo;
import com.dramelor.search.model.Product;

/**
 * Product detail business logic interface.
 */
public interface ProductDetailPresenter {

    void loadProduct(String productId, String itemSource, boolean isGrabProduct);

    void detachView();

    Product getProductInfo();

    boolean isDataLoaded();

    void addFavorite();

    void cancelFavorite();

    StoreInfo getSellerInfo();

    void contactSeller();

    void chatWithSeller();

    void refreshFavoriteStatus();
}

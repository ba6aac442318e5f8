package com.dramelor.search.product.product_detail;

import com.dramelor.common.net.NetCallback;

/**
 * Product detail API interface.
 */
public interface ProductApi {

    /**
     * Check if product is favorited
     */
    void getProductDetail(String productId, NetCallback callback);

    /**
     * Product info
     *
     * @param productId Product id
     * @param isCrawl   Is crawl
     * @param callback  callback
     */
    void getFavoriteStatus(String productId, boolean isCrawl, NetCallback callback);

    /**
     * Insert favorite
     *
     * @param productId Product id
     * @param isCrawl   Is crawl
     * @param callback  callback
     */
    void getProductDetailEncrypted(String productId, boolean isCrawl, NetCallback callback);

    /**
     * Delete favorite
     *
     * @param favoriteId Favorite id
     * @param callback   callback
     */
    void removeFavorite(String favoriteId, NetCallback callback);

    /**
     * Shop info
     * @param shopId   Shop id
     * @param isCrawl  Is crawl
     * @param callback callback
     */
    void getStoreInfo(String shopId, boolean isCrawl, NetCallback callback);
}

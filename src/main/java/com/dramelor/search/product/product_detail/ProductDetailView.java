/*
 * Screen operations the presenter calls: showing product and seller data, favourite state and the
 * loading indicator, messages by string resource or text, login prompts, and opening intents.
 */
package com.dramelor.search.product.product_detail;

import android.content.Intent;

import com.dramelor.search.model.StoreInfo;
import com.dramelor.search.model.Product;

public interface ProductDetailView {
    void showMessage(int stringId);

    void openIntent(Intent intent, boolean needLogin);

    void showProductInfo(Product productInfo);

    void showSellerInfo(StoreInfo sellerInfo);

    void showToast(String message);

    void updateFavoriteState(boolean isFavorite);

    void showLoading();

    void hideLoading();

    void showAlreadyFavorite();

    void showLoginRequired();
}

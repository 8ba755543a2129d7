/*
 * Carries a list of product detail responses; the list is kept by reference, so a null list or
 * later edits to it show through getProductList.
 */
package com.melrora.app.appstore.appdirectcore.events;

import com.melrora.app.appstore.appdirectcore.api.model.responses.ProductDetailResponse;

import java.util.List;

public class CategoryProductListEvent {

    private final List<ProductDetailResponse> productList;

    public CategoryProductListEvent(List<ProductDetailResponse> response) {
        productList = response;
    }

    public List<ProductDetailResponse> getProductList() {
        return productList;
    }
}

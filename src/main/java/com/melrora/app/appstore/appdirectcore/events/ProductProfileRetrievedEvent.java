package com.melrora.app.appstore.appdirectcore.events;

import com.melrora.app.appstore.appdirectcore.api.model.responses.ProductDetailResponse;

/**
 * Event that is triggered whenever a product profile is successfully retrieved
 */
public class ProductProfileRetrievedEvent {
    private static final String TAG = ProductProfileRetrievedEvent.class.getSimpleName();

    /**
     * The ProductDetailResponse of the product, or {@code null} if failed.
     */
    public final ProductDetailResponse product;

    /**
     * The application ID of the product
     */
    public final int applicationId;

    /**
     * Failure form: product is null, so isSuccessful returns false, but the application ID is
     * still reported.
     */
    public ProductProfileRetrievedEvent(int appId) {
        this(appId, null);
    }

    public ProductProfileRetrievedEvent(int appId, ProductDetailResponse product) {
        applicationId = appId;
        this.product = product;
    }

    /**
     * True only when a product detail was supplied.
     */
    public boolean isSuccessful() {
        return product != null;
    }

}

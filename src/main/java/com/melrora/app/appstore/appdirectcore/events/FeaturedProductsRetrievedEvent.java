package com.melrora.app.appstore.appdirectcore.events;

import com.melrora.app.appstore.appdirectcore.api.model.responses.FeaturedProductsResponse;

/**
 * Event that is triggered whenever the featured products are successfully retrieved.
 */
public class FeaturedProductsRetrievedEvent {
    /**
     * Featured products object, null if failed
     */
    public final FeaturedProductsResponse featuredProducts;

    /**
     * Pass null to signal failure; listeners must check featuredProducts for null themselves.
     */
    public FeaturedProductsRetrievedEvent(FeaturedProductsResponse featuredProducts) {
        this.featuredProducts = featuredProducts;
    }

}

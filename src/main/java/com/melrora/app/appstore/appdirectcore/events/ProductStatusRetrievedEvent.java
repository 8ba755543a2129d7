package com.melrora.app.appstore.appdirectcore.events;

import com.melrora.app.appstore.appdirectcore.models.ProductStatus;
import com.melrora.app.appstore.appdirectcore.storage.DataStore;

/**
 * Event that is triggered whenever the product status is successfully retrieved.
 */
public class ProductStatusRetrievedEvent {
    private static final String TAG = ProductStatusRetrievedEvent.class.getSimpleName();

    private static final boolean LOG = DataStore.getInstance().hasLogging();

    public final ProductStatus productStatus;

    /**
     * Passing null here also reads as failure, since isSuccessful checks only for null.
     */
    public ProductStatusRetrievedEvent(ProductStatus productStatus) {
        this.productStatus = productStatus;
    }

    /**
     * Failure form: leaves productStatus null so isSuccessful returns false.
     */
    public ProductStatusRetrievedEvent() {
        this.productStatus = null;
    }

    /**
     * @return true if the API call was successful, else false
     */
    public boolean isSuccessful() {
        return productStatus != null;
    }

}

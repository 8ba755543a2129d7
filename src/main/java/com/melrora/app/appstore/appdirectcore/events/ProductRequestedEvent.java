package com.melrora.app.appstore.appdirectcore.events;

import com.melrora.app.appstore.appdirectcore.storage.DataStore;

/**
 * Event that is triggered whenever a product is successfully requested.
 */
public class ProductRequestedEvent {
    private static final String TAG = ProductRequestedEvent.class.getSimpleName();

    private static final boolean LOG = DataStore.getInstance().hasLogging();

    /**
     * Holds -1 when the request failed.
     */
    public final int productId;

    public ProductRequestedEvent(int productId) {
        this.productId = productId;
    }

    /**
     * -1 marks a failed request, so a real product ID of -1 would also read as failure.
     */
    public ProductRequestedEvent() {
        this.productId = -1;
    }

    /**
     * @return true if the API call was successful, else false
     */
    public boolean isSuccessful() {
        return productId != -1;
    }

}

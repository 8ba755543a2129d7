/*
 * Callback event delivering one product after a detail load, with the inherited error flag set
 * when its details could not be fetched.
 */
package com.solnetec.tomtom.tomtombridgeappstore.event;

import com.solnetec.tomtom.tomtombridgeappstore.model.Product;

public class ProductLoadedEvent extends CallbackEvent
{
    Product mProduct;
    public ProductLoadedEvent(Product product, boolean error)
    {
        super(error);
        this.mProduct = product;
    }

    public Product getProduct() {
        return mProduct;
    }
}

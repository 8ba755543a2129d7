/*
 * Callback event carrying a product with two flags, whether it is loaded and whether a size
 * exists, plus the inherited error flag. Every value is fixed at construction and is only read
 * back through getters.
 */
package com.solnetec.tomtom.tomtombridgeappstore.event;

import com.solnetec.tomtom.tomtombridgeappstore.model.Product;

public class ProductReadyEvent extends CallbackEvent
{
    Product mProduct;
    private boolean mLoaded;
    private boolean mSizeExist;

    public ProductReadyEvent(Product product, boolean isLoaded, boolean sizeExist, boolean error)
    {
        super(error);
        this.mProduct = product;
        this.mLoaded = isLoaded;
        this.mSizeExist = sizeExist;
    }

    public Product getProduct() {
        return mProduct;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public boolean sizeExist() {
        return mSizeExist;
    }
}

/*
 * Event for a failed request, holding the affected product id, or -1 when no single product
 * applies.
 */
package com.solnetec.tomtom.tomtombridgeappstore.event;

public class NetworkError
{
    int productId;
    public NetworkError()
    {
        productId = -1;
    }

    public NetworkError(int productId)
    {
        this.productId = productId;
    }

    public int getProductId() {
        return productId;
    }
}

/*
 * Callback event signalling that the product list is ready, with an error flag.
 */
package com.solnetec.tomtom.tomtombridgeappstore.event;

public class ProductListReadyEvent extends CallbackEvent
{
    public ProductListReadyEvent(boolean error) {

        super(error);
    }
}

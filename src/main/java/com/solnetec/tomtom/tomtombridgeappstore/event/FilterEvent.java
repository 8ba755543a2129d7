/*
 * Base for events that deliver a product list. The constructor sorts the given list in place by
 * Product's natural order, so the caller's own list is reordered and the event keeps that same
 * list object.
 */
package com.solnetec.tomtom.tomtombridgeappstore.event;

import com.solnetec.tomtom.tomtombridgeappstore.model.Product;

import java.util.Collections;
import java.util.List;

public class FilterEvent
{
    List<Product> filteredProducts;

    public FilterEvent(List<Product> filteredProducts)
    {
        this.filteredProducts = filteredProducts;
        Collections.sort(this.filteredProducts);
    }

    public List<Product> getFilteredProducts() {
        return filteredProducts;
    }
}

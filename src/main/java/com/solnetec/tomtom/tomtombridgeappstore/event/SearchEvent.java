/*
 * Carries the products that match a search query, sorted in place when the event is built.
 */
package com.solnetec.tomtom.tomtombridgeappstore.event;

import com.solnetec.tomtom.tomtombridgeappstore.model.Product;

import java.util.List;

public class SearchEvent extends FilterEvent
{
    public SearchEvent(List<Product> filterList) {
        super(filterList); }
}

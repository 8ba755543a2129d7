/*
 * Carries the products picked by a category filter, which the FilterEvent constructor sorts in
 * place.
 */
package com.solnetec.tomtom.tomtombridgeappstore.event;

import com.solnetec.tomtom.tomtombridgeappstore.model.Product;

import java.util.List;

public class CategoryFilterEvent extends FilterEvent
{
    public CategoryFilterEvent(List<Product> filterList) {
        super(filterList); }
}

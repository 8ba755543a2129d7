/*
 * Carries product matches for type-ahead suggestions, which the FilterEvent constructor sorts in
 * place when the event is created.
 */
package com.solnetec.tomtom.tomtombridgeappstore.event;

import com.solnetec.tomtom.tomtombridgeappstore.model.Product;

import java.util.List;

public class AutoCompleteEvent extends FilterEvent
{
    public AutoCompleteEvent(List<Product> filterList) {
        super(filterList); }
}

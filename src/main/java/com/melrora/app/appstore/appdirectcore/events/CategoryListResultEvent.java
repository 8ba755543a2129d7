/*
 * Carries a list of category responses; the constructor keeps the given reference without copying,
 * so a null list or later changes to it reach getCategories.
 */
package com.melrora.app.appstore.appdirectcore.events;

import com.melrora.app.appstore.appdirectcore.api.model.responses.CategoriesResponse;

import java.util.List;

public class CategoryListResultEvent {

    private final List<CategoriesResponse> categories;

    public CategoryListResultEvent(List<CategoriesResponse> response) {
        categories = response;
    }

    public List<CategoriesResponse> getCategories() {
        return categories;
    }
}

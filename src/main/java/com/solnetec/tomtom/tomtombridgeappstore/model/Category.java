/*
 * Holds a category's id and name, copied once from a CategoriesResponse, and sorts categories by
 * name.
 */
package com.solnetec.tomtom.tomtombridgeappstore.model;

import com.melrora.app.appstore.appdirectcore.api.model.responses.CategoriesResponse;

/**
 * A product category.
 */
public class Category implements Comparable<Category> {

    private int id;
    private String name;

    public Category(CategoriesResponse categoriesResponse) {
        id = categoriesResponse.getId();
        name = categoriesResponse.getName();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Orders categories by name with String.compareTo, which is case-sensitive.
     */
    @Override
    public int compareTo(final Category other) {
        // Throws NullPointerException if either name is null; for example "Zoo" sorts before
        // "audio" because uppercase letters have lower char values.
        return getName().compareTo(other.getName());
    }
}

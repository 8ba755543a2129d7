/*
 * Read-only category record whose constructor sets the name, id and tagged-product count.
 */
package com.melrora.app.appstore.appdirectcore.api.model.responses;

public class CategoriesResponse {
    private String name;
    private int id;
    private int numTaggedProducts;
    private int numSubcategories;

    public CategoriesResponse(int id, String name, int numTaggedProducts){
        this.id = id;
        this.name = name;
        this.numTaggedProducts = numTaggedProducts;
    }


    public String getName() {
        return name;
    }

    public int getNumTaggedProducts() {
        return numTaggedProducts;
    }

    public int getId() {
        return id;
    }

    /**
     * The constructor never sets numSubcategories, so it stays 0 on instances built through it.
     */
    public int getNumSubcategories() {
        return numSubcategories;
    }
}

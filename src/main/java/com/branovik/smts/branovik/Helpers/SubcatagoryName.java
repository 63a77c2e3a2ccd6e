/*
 * Holds one subcategory name and its slug; CatagoryName keeps a list of these as its items.
 */
package com.branovik.smts.branovik.Helpers;

public class SubcatagoryName {
    private String subcategory;
    private String subSlug;
    public String getSubSlug() {
        return subSlug;
    }

    public void setSubSlug(String subSlug) {
        this.subSlug = subSlug;
    }
    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public String getSubcategory() {
        return subcategory;
    }
}

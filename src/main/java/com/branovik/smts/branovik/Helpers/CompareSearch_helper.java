/*
 * Holds one product search result as three strings (id, name and image), each null until its
 * setter runs and stored exactly as passed, with no parsing or checks.
 */
package com.branovik.smts.branovik.Helpers;

/**
 * One product found while choosing a product to compare.
 */
public class CompareSearch_helper {
    private String product_id;
    private String product_name;
    private String product_image;

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_image() {
        return product_image;
    }

    public void setProduct_image(String product_image) {
        this.product_image = product_image;
    }
}

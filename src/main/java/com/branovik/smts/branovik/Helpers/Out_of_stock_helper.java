/*
 * Holds one store entry for a product: the store's id, logo and name, plus the product's rating
 * and reviews as text.
 */
package com.branovik.smts.branovik.Helpers;

public class Out_of_stock_helper {
    private String store_id;
    private String store_logo;
    private String store_name;
    /**
     * Rating and reviews are strings, so any numeric display or sorting needs parsing by the
     * caller.
     */
    private String productRating;
    private String productReviews;

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public void setStore_logo(String store_logo) {
        this.store_logo = store_logo;
    }

    public String getStore_id() {
        return store_id;
    }

    public String getStore_logo() {
        return store_logo;
    }

    public String getStore_name() {
        return store_name;
    }

    public String getProductRating() {
        return productRating;
    }

    public String getProductReviews() {
        return productReviews;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public void setProductRating(String productRating) {
        this.productRating = productRating;
    }

    public void setProductReviews(String productReviews) {
        this.productReviews = productReviews;
    }
}

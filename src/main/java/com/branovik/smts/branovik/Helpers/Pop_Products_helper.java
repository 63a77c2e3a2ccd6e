/*
 * Holds one popular product as six strings, each stored exactly as passed with no parsing. Five
 * describe the product itself; wishlist is a separate flag, so code that reads getWishlist has to
 * cope with both a missing value and whatever text the setter received.
 */
package com.branovik.smts.branovik.Helpers;

/**
 * One popular product. The wishlist flag is null unless setWishlist is called.
 */
public class Pop_Products_helper {
    private String product_id;
    private String product_name;
    /**
     * The price stays text as received; nothing here formats it or converts it to a number.
     */
    private String product_price;
    private String product_image;
    private String product_slug;
    private String wishlist;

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

    public String getProduct_price() {
        return product_price;
    }

    public void setProduct_price(String product_price) {
        this.product_price = product_price;
    }

    public String getProduct_image() {
        return product_image;
    }

    public void setProduct_image(String product_image) {
        this.product_image = product_image;
    }

    public String getProduct_slug() {
        return product_slug;
    }

    public void setProduct_slug(String product_slug) {
        this.product_slug = product_slug;
    }

    public String getWishlist() {
        return wishlist;
    }

    public void setWishlist(String wishlist) {
        this.wishlist = wishlist;
    }
}

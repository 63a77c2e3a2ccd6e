/*
 * Holds one product listing's data as plain strings, each with its own getter and setter, plus a
 * clicked flag that is kept apart from the listing values.
 */
package com.branovik.smts.branovik.Helpers;

public class AllProductItem_Data {
    private String product_id;
    private String product_image;
    private String catagory_name;
    /**
     * The price is kept as text, so any arithmetic or sorting by price needs parsing by the caller
     * first.
     */
    private String product_price;
    private String product_name;
    private String product_short_name;
    private String product_slug;
    /**
     * The rating is also text and is stored exactly as it is set.
     */
    private String rating;
    /**
     * Wishlist state is a string, not a boolean like clicked, so callers compare its text.
     */
    private String wishlist;
    /**
     * A local toggle that stays false until setClicked is called.
     */
    private boolean clicked;

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }
    public String getProduct_id() {
        return product_id;
    }
    public String getProduct_slug() {
        return product_slug;
    }

    public void setProduct_slug(String product_slug) {
        this.product_slug = product_slug;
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

    public String getProduct_short_name() {
        return product_short_name;
    }

    public void setProduct_short_name(String product_short_name) {
        this.product_short_name = product_short_name;
    }
    public String getProduct_image() {
        return product_image;
    }

    public void setProduct_image(String product_image) {
        this.product_image = product_image;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getProduct_price() {
        return product_price;
    }

    public void setProduct_price(String product_price) {
        this.product_price = product_price;
    }

    public String getCatagory_name() {
        return catagory_name;
    }

    public void setCatagory_name(String catagory_name) {
        this.catagory_name = catagory_name;
    }

    public String getWishlist() {
        return wishlist;
    }

    public void setWishlist(String wishlist) {
        this.wishlist = wishlist;
    }
}

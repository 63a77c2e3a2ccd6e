/*
 * Holds one store's offer for a product as thirteen strings, each null until set and kept exactly
 * as passed. No field is parsed, so prices, points and the yes/no style fields stay text.
 */
package com.branovik.smts.branovik.Helpers;

/**
 * One store offer for a product. The last update is null unless setLastupdate is called.
 */
public class StoreList_Data {
    /**
     * The price is kept as text, so any numeric comparison between stores needs a parse by the
     * caller.
     */
    private String product_price;
    private String product_url;
    private String store_id;
    private String store_logo;
    private String store_name;
    /**
     * cod, emi, delivery and shipping are kept as received text rather than booleans or numbers,
     * so callers compare the strings they were given.
     */
    private String cod;
    private String emi;
    private String delivery;
    private String shipping;
    /**
     * The points value stays text as received; nothing here converts it to a number.
     */
    private String crushpoints;
    private String productRating;
    private String productReviews;
    private String lastupdate;

    public String getProduct_price() {
        return product_price;
    }

    public void setProduct_price(String product_price) {
        this.product_price = product_price;
    }

    public void setProduct_url(String product_url) {
        this.product_url = product_url;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getStore_logo() {
        return store_logo;
    }

    public void setStore_logo(String store_logo) {
        this.store_logo = store_logo;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getCod() {
        return cod;
    }

    public void setCod(String cod) {
        this.cod = cod;
    }

    public String getEmi() {
        return emi;
    }

    public void setEmi(String emi) {
        this.emi = emi;
    }

    public String getDelivery() {
        return delivery;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public String getShipping() {
        return shipping;
    }

    public void setShipping(String shipping) {
        this.shipping = shipping;
    }

    public String getCrushpoints() {
        return crushpoints;
    }

    public void setCrushpoints(String crushpoints) {
        this.crushpoints = crushpoints;
    }

    public void setProductRating(String productRating) {
        this.productRating = productRating;
    }

    public void setProductReviews(String productReviews) {
        this.productReviews = productReviews;
    }

    public String getLastupdate() {
        return lastupdate;
    }

    public void setLastupdate(String lastupdate) {
        this.lastupdate = lastupdate;
    }
}

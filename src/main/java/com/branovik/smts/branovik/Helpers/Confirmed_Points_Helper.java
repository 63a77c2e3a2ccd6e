/*
 * Holds one confirmed points entry with product name and id, store, credits, price, date and
 * status, all as strings. The setters are all lowercase after set, such as setproduct_name, while
 * the getters use the capitalised form, so callers must use the exact spelling.
 */
package com.branovik.smts.branovik.Helpers;

public class Confirmed_Points_Helper {
    private String product_name;
    private String store_name;
    /**
     * Credits, price and date are plain text; any parsing or formatting is left to the caller.
     */
    private String crush_credits;
    private String price;
    private String date;
    private String status;
    private String product_id;

    public void setproduct_name(String product_name) {
        this.product_name = product_name;
    }

    public void setproduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getStore_name() {
        return store_name;
    }

    public String getCrush_credits() {
        return crush_credits;
    }

    public String getPrice() {
        return price;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public void setstore_name(String store_name) {
        this.store_name = store_name;
    }

    public void setcrush_credits(String crush_credits) {
        this.crush_credits = crush_credits;
    }

    public void setprice(String price) {
        this.price = price;
    }

    public void setdate(String date) {
        this.date = date;
    }

    public void setstatus(String status) {
        this.status = status;
    }


}

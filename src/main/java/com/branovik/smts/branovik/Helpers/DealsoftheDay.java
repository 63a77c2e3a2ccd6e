/*
 * Holds one deal entry with an image, name, amount, rating, price, discount and two ids, all as
 * strings. Several accessors use lowercase names such as getamount, setrating and getmobileName,
 * so callers must match them exactly.
 */
package com.branovik.smts.branovik.Helpers;

public class DealsoftheDay {

    private String image;
    private String mobileName;
    private String amount;
    private String rating;
    private String productprice;
    private String discount;
    /**
     * Kept separate from offer_id; the two ids are set and read independently.
     */
    private String product_url_id;
    private String offer_id;

    public String getOffer_id() {
        return offer_id;
    }

    public void setOffer_id(String offer_id) {
        this.offer_id = offer_id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getProduct_url_id() {
        return product_url_id;
    }

    public void setProduct_url_id(String product_url_id) {
        this.product_url_id = product_url_id;
    }

    public String getImage() {
        return image;
    }

    public void setamount(String amount) {
        this.amount = amount;
    }

    public String getamount() {
        return amount;
    }

    public void setdiscount(String discount) {
        this.discount = discount;
    }

    public String getdiscount() {
        return discount;
    }

    public void setrating(String rating) {
        this.rating = rating;
    }

    public String getProductprice() {
        return productprice;
    }

    /**
     * setProductprice and setproductprice both write this same productprice field, so either
     * spelling stores the same value and the later call wins.
     */
    public void setProductprice(String productprice) {
        this.productprice = productprice;
    }

    public String getrating() {
        return rating;
    }

    public void setmobileName(String mobileName) {
        this.mobileName = mobileName;
    }

    public String getmobileName() {
        return mobileName;
    }

    public void setproductprice(String productprice) {
        this.productprice = productprice;
    }


}

/*
 * Holds one sale listing. It carries product name, short name, image, sub slug, price, store name,
 * icon and id, a count, wishlist text, a second image and name pair, a slug, an id, an amount and
 * a local clicked flag. Both setAmount and setamount write amount, and both setMobileName and
 * setmobileName write mobileName, so either spelling stores the same value.
 */
package com.branovik.smts.branovik.Helpers;

public class SeasonSaleHelper {
    private String product_name;
    private String product_short_name;
    private String product_image;
    private String sub_slug;
    private String product_price;
    private String store_name;
    private String store_icon;
    /**
     * The count is text, so it must be parsed before it is compared or added.
     */
    private String count;
    /**
     * Wishlist state is kept as a string, not as a boolean like clicked.
     */
    private String wish_list;
    private String store_id;
    /**
     * Separate from product_image; only setImage and getImage touch this field.
     */
    private String image;
    /**
     * Separate from product_name; it is read through getMobileName.
     */
    private String mobileName;
    private String product_slug;
    /**
     * Capitalised field; setProduct_id assigns it without this, because the lowercase parameter
     * does not shadow it.
     */
    private String Product_id;
    private String amount;
    /**
     * A local toggle that stays false until setClicked runs; it is not one of the listing strings.
     */
    private boolean clicked;

    public boolean isClicked() {
        return clicked;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Writes the same field as setamount below, so the later of the two calls wins.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setMobileName(String mobileName) {
        this.mobileName = mobileName;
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

    public String getSub_slug() {
        return sub_slug;
    }

    public void setSub_slug(String sub_slug) {
        this.sub_slug = sub_slug;
    }

    public String getProduct_price() {
        return product_price;
    }

    public void setProduct_price(String product_price) {
        this.product_price = product_price;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getStore_icon() {
        return store_icon;
    }

    public void setStore_icon(String store_icon) {
        this.store_icon = store_icon;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getWish_list() {
        return wish_list;
    }

    public void setWish_list(String wish_list) {
        this.wish_list = wish_list;
    }

    public String getStore_id() {
        return store_id;
    }

    public void setStore_id(String store_id) {
        this.store_id = store_id;
    }

    public String getImage() {
        return image;
    }

    public String getProduct_slug() {
        return product_slug;
    }

    public void setProduct_slug(String product_slug) {
        this.product_slug = product_slug;
    }

    public String getProduct_id() {
        return Product_id;
    }

    public void setProduct_id(String product_id) {
        Product_id = product_id;
    }

    public void setamount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * Duplicate of setMobileName.
     */
    public void setmobileName(String mobileName) {
        this.mobileName = mobileName;
    }

    public String getMobileName() {
        return mobileName;
    }


}

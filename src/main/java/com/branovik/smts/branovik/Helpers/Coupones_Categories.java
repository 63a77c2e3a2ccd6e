/*
 * Holds one coupon category entry: a count, slug, campaign name, store image and category, each a
 * string with its own getter and setter.
 */
package com.branovik.smts.branovik.Helpers;

public class Coupones_Categories {
    /**
     * The count is text, so comparing or adding counts needs parsing first.
     */
    private String count;
    private String slug;
    private String camp_name;
    private String store_image;
    private String category;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getStore_image() {
        return store_image;
    }

    public void setStore_image(String store_image) {
        this.store_image = store_image;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getCamp_name() {
        return camp_name;
    }

    public void setCamp_name(String camp_name) {
        this.camp_name = camp_name;
    }
}

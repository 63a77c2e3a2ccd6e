package com.branovik.smts.branovik.Helpers;

/**
 * One coupon category and the number of offers in it.
 */
public class Coupones_AllSores_Helper {
    private String category;
    private String count;

    public String getCategory() {
        return category;
    }

    public void setcategory(String category) {
        this.category = category;
    }

    public String getCount() {
        return count;
    }

    public void setcount(String count) {
        this.count = count;
    }
}

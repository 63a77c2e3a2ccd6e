package com.branovik.smts.branovik.Helpers;

/**
 * One specification group of a product, named by its feature.
 */
public class Product_Specification_Helper {
    private String feature_name;

    public String getFeature_name() {
        return feature_name;
    }

    public void setFeature_name(String feature_name) {
        this.feature_name = feature_name;
    }
}

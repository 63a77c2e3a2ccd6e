/*
 * Holds one specification line as a key and value pair of strings, each null until its setter
 * runs.
 */
package com.branovik.smts.branovik.Helpers;

public class ProductSpecification_child_helper {

    String feature_value;
    String feature_key;


    public String getFeature_value() {
        return feature_value;
    }

    public void setFeature_value(String feature_value) {
        this.feature_value = feature_value;
    }

    public String getFeature_key() {
        return feature_key;
    }

    public void setFeature_key(String feature_key) {
        this.feature_key = feature_key;
    }

}

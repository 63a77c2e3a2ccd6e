/*
 * Holds one feature heading string behind a single getter and setter.
 */
package com.branovik.smts.branovik.Helpers;

public class CompareFeatures_helper {
    String Feature_header;

    public String getFeature_header() {
        return Feature_header;
    }

    public void setFeature_header(String feature_header) {
        Feature_header = feature_header;
    }
}

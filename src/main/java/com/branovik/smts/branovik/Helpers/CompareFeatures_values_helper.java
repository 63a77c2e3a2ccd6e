/*
 * Holds one compared feature: its name plus one value for the left side and one for the right, all
 * as strings.
 */
package com.branovik.smts.branovik.Helpers;

public class CompareFeatures_values_helper {

    String featureName;
    /**
     * Each side stays null until its own setter runs, so a row can have just one value filled.
     */
    String featureValue_left;
    String featureValue_right;


    public String getFeatureName() {
        return featureName;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public String getFeatureValue_left() {
        return featureValue_left;
    }

    public void setFeatureValue_left(String featureValue_left) {
        this.featureValue_left = featureValue_left;
    }

    public String getFeatureValue_right() {
        return featureValue_right;
    }

    public void setFeatureValue_right(String featureValue_right) {
        this.featureValue_right = featureValue_right;
    }
}

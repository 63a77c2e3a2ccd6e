/*
 * Holds one filter label string behind a getter and setter.
 */
package com.branovik.smts.branovik.Helpers;

public class Filter_labels_helper {
    String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}

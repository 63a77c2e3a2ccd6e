package com.branovik.smts.branovik.Helpers;

/**
 * One value of a filter label: its text, how many products have it, and whether it is checked.
 */
public class Filter_values_helper {
    private String value;
    private String count;
    private boolean selected;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

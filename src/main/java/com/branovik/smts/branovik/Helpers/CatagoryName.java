/*
 * Pairs a category name with its list of subcategories; the list is the one passed to setItems and
 * stays null until then.
 */
package com.branovik.smts.branovik.Helpers;

import java.util.ArrayList;

public class CatagoryName {
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    public void setItems(ArrayList<SubcatagoryName> items) {
        this.items = items;
    }

    private ArrayList<SubcatagoryName> items;

    public ArrayList<SubcatagoryName> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }
}

/*
 * Holds a single title string; the setter is spelled setgroupfitness_title while the getter is
 * getGroupfitness_title.
 */
package com.branovik.smts.branovik.Helpers;

public class Coupones_Tabs_Helper {
    private String groupfitness_title;
    public String getGroupfitness_title() {
        return groupfitness_title;
    }

    public void setgroupfitness_title(String groupfitness_title) {
        this.groupfitness_title = groupfitness_title;
    }
}

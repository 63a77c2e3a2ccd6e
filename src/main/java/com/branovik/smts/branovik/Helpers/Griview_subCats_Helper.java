/*
 * Holds one subcategory tile as three strings (display text, image path and slug), each null until
 * set. Nothing is checked or derived; values are stored exactly as passed.
 */
package com.branovik.smts.branovik.Helpers;

/**
 * One popular subcategory: its name, image and slug.
 */
public class Griview_subCats_Helper {
    private String text;
    private String image;
    private String subSlug;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSubSlug() {
        return subSlug;
    }

    public void setSubSlug(String subSlug) {
        this.subSlug = subSlug;
    }
}

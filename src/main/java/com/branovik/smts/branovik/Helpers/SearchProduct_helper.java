/*
 * Holds one search result: product id, name and slug, plus a type, a sub slug and a separate name
 * field, each a plain string with its own getter and setter.
 */
package com.branovik.smts.branovik.Helpers;

public class SearchProduct_helper {
    private String product_id;
    private String product_name;
    private String product_slug;
    /**
     * Free text; nothing here limits which values it may hold.
     */
    private String type;
    private String sub_slug;
    /**
     * Separate from product_name; the two fields are set and read independently.
     */
    private String name;

    public String getProduct_slug() {
        return product_slug;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSub_slug() {
        return sub_slug;
    }

    public void setSub_slug(String sub_slug) {
        this.sub_slug = sub_slug;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setProduct_slug(String product_slug) {
        this.product_slug = product_slug;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }
}

/*
 * Holds one store coupon or offer as eleven strings, each with a getter and a setter and each null
 * until set. Nothing is parsed or checked: both dates stay text, the code may be any string, and
 * type is kept verbatim, so comparing, formatting or validating any of them is left to the caller.
 */
package com.branovik.smts.branovik.Helpers;

/**
 * One coupon or offer of a store, with every field kept as received.
 */
public class StoreCouponItem {
    private String store_image;
    private String camp_name;
    private String slug;
    private String title;
    private String code;
    /**
     * The end and start dates are separate strings; this class does not check that the start comes
     * before the end, or that either one is a date at all.
     */
    private String end_date;
    private String start_date;
    private String type;
    /**
     * The link is stored as given, with no URL checks.
     */
    private String link;
    private String details;
    /**
     * cp_id is a separate identifier from slug; each is stored independently.
     */
    private String cp_id;

    public String getStore_image() {
        return store_image;
    }

    public void setStore_image(String store_image) {
        this.store_image = store_image;
    }

    public String getCamp_name() {
        return camp_name;
    }

    public void setCamp_name(String camp_name) {
        this.camp_name = camp_name;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getCp_id() {
        return cp_id;
    }

    public void setCp_id(String cp_id) {
        this.cp_id = cp_id;
    }
}

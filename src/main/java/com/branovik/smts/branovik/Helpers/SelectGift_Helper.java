/*
 * Holds one gift as SelectGiftTab builds it from each JSON object: title, image path, description,
 * credit cost, redeem flag, gift type and gift id.
 */
package com.branovik.smts.branovik.Helpers;

public class SelectGift_Helper {
    private String producttitle;
    /**
     * A boxed Boolean, so getRedeem returns null if setRedeem was never called, and unboxing that
     * null throws NullPointerException. SelectGiftTab sets it from getBoolean before it adds the
     * item.
     */
    private Boolean redeem;
    private String imagepath;
    private String description;
    /**
     * The credit cost is kept as text, exactly as the crush_credit field gives it.
     */
    private String crushcredit;
    private String gift_type;
    private String cp_gift_id;

    public String getCp_gift_id() {
        return cp_gift_id;
    }

    public void setCp_gift_id(String cp_gift_id) {
        this.cp_gift_id = cp_gift_id;
    }

    public String getProducttitle() {
        return producttitle;
    }

    public Boolean getRedeem() {
        return redeem;
    }

    public String getGift_type() {
        return gift_type;
    }

    public void setGift_type(String gift_type) {
        this.gift_type = gift_type;
    }

    public void setRedeem(Boolean redeem) {
        this.redeem = redeem;
    }

    public String getImagepath() {
        return imagepath;
    }

    public String getDescription() {
        return description;
    }

    public String getCrushcredit() {
        return crushcredit;
    }

    public void setproducttitle(String producttitle) {
        this.producttitle = producttitle;
    }

    public void setimagepath(String imagepath) {
        this.imagepath = imagepath;
    }

    public void setdescription(String description) {
        this.description = description;
    }

    public void setcrushcredit(String crushcredit) {
        this.crushcredit = crushcredit;
    }
}

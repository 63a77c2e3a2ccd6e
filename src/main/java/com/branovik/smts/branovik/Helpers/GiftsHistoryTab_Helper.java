/*
 * Holds one row of gift history as eleven strings, each null until its setter runs and stored
 * exactly as passed. Nothing is parsed or checked here, so status, date and credit keep the exact
 * text they were given.
 */
package com.branovik.smts.branovik.Helpers;

/**
 * One redeemed gift: the gift, its status and date, the credit spent and the delivery address.
 */
public class GiftsHistoryTab_Helper {
    private String product_title;
    private String status;
    /**
     * The date stays a string in whatever format it arrived in; this class neither parses nor
     * validates it.
     */
    private String gift_date;
    private String firstname;
    private String mobile;
    /**
     * The delivery address is spread over address1, address2, state, city and zipcode, and no
     * field is combined into a single address here.
     */
    private String address1;
    private String address2;
    private String state;
    private String city;
    private String zipcode;
    /**
     * The credit spent is kept as text, so any arithmetic on it needs a parse by the caller.
     */
    private String crush_credit;

    public String getProduct_title() {
        return product_title;
    }

    public void setproduct_title(String product_title) {
        this.product_title = product_title;
    }

    public String getStatus() {
        return status;
    }

    public void setstatus(String status) {
        this.status = status;
    }

    public String getGift_date() {
        return gift_date;
    }

    public void setgift_date(String gift_date) {
        this.gift_date = gift_date;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setfirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setmobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress1() {
        return address1;
    }

    public void setaddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setaddress2(String address2) {
        this.address2 = address2;
    }

    public String getState() {
        return state;
    }

    public void setstate(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setcity(String city) {
        this.city = city;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setzipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getCrush_credit() {
        return crush_credit;
    }

    public void setcrush_credit(String crush_credit) {
        this.crush_credit = crush_credit;
    }
}

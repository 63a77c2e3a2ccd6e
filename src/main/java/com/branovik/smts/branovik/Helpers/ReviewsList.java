/*
 * Holds one user review: email, rating, comment title, comment text and a rating count, all as
 * strings. The getters use camel case while the setters are all lowercase after set, such as
 * setuseremail.
 */
package com.branovik.smts.branovik.Helpers;

public class ReviewsList {
    private String useremail;
    private String userrating;
    private String usercomment_title;
    private String usercomment;
   /**
    * Kept beside the single review's rating; both values are text and are set independently.
    */
   private String userratingcount;

    public String getUserratingcount() {
        return userratingcount;
    }

    public String getUseremail() {
        return useremail;
    }

    public String getUserrating() {
        return userrating;
    }

    public String getUsercomment_title() {
        return usercomment_title;
    }

    public String getUsercomment() {
        return usercomment;
    }

    public void setuseremail(String useremail) {
        this.useremail = useremail;
    }

    public void setuserrating(String userrating) {
        this.userrating = userrating;
    }

    public void setusercomment_title(String usercomment_title) {
        this.usercomment_title = usercomment_title;
    }

    public void setusercomment(String usercomment) {
        this.usercomment = usercomment;
    }

    public void setuserratingcount(String userratingcount) {
        this.userratingcount = userratingcount;
    }
}

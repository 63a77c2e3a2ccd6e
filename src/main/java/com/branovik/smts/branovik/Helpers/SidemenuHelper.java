/*
 * Holds one side menu entry: an id, a name, an image and a sidemenuArray string, each set and read
 * on its own.
 */
package com.branovik.smts.branovik.Helpers;

public class SidemenuHelper {

    private String menu_Name;
  private String menu_image;
    private   String id;
        /**
         * A plain string; splitting it into separate entries is left to the caller.
         */
        private String sidemenuArray;

    public void setId(String id) {
        this.id = id;
    }

    public void setMenu_Name(String menu_Name) {
        this.menu_Name = menu_Name;
    }



    public String getId() {
        return id;
    }

    public String getSidemenuArray() {
        return sidemenuArray;
    }

    public void setSidemenuArray(String sidemenuArray) {
        this.sidemenuArray = sidemenuArray;
    }

    public void setMenu_image(String menu_image) {
        this.menu_image = menu_image;
    }

    public String getMenu_Name() {
        return menu_Name;
    }

    public String getMenu_image() {
        return menu_image;
    }


}

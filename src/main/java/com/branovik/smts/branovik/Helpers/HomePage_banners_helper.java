package com.branovik.smts.branovik.Helpers;

/**
 * One image for a pager: a home banner (slider id, image, image id and link) or a product image (image only).
 */
public class HomePage_banners_helper {
    private String id;
    private String image;
    private String img_id;
    private String url_link;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImg_id() {
        return img_id;
    }

    public void setImg_id(String img_id) {
        this.img_id = img_id;
    }

    public void seturl_link(String url_link) {
        this.url_link = url_link;
    }
}

/*
 * Plain mutable bean for one picture or video entry. Every field except the favourite flag is a
 * string, including size and date. Those hold whatever text the filling code produced, so they
 * compare only as text, not as numbers or dates.
 */
package com.alremex.tvphoto.helper;

/**
 * One picture or video file as the lists and pagers show it.
 */
public class PictureFacer {
    private String pictureName;
    private String picturePath;
    private String pictureSize;
    private String pictureDate;
    private String folderName;
    /**
     * Boxed and false by default; a null passed to the setter is stored as is.
     */
    private Boolean favorited = false;

    public String getPictureName() {
        return pictureName;
    }

    public void setPictureName(String pictureName) {
        this.pictureName = pictureName;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public String getPictureSize() {
        return pictureSize;
    }

    public void setPictureSize(String pictureSize) {
        this.pictureSize = pictureSize;
    }

    public String getPictureDate() {
        return pictureDate;
    }

    public void setPictureDate(String pictureDate) {
        this.pictureDate = pictureDate;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public Boolean getFavorited() {
        return favorited;
    }

    public void setFavorited(Boolean favorited) {
        this.favorited = favorited;
    }
}

/*
 * Plain mutable bean for a grid card that stands for either an album or a single picture. It has
 * no behaviour beyond its getters and setters.
 */
package com.alremex.tvphoto.helper;

/**
 * A card of the grids: an album or a picture, with its cover URL and flags.
 */
public class Photo {
    private int id;
    private String title;
    private String imageUrl;
    private String albumName;
    private int count;
    /**
     * The flags are boxed and default to false, so a fresh card reads as neither favorited nor
     * locked. The setters accept null as well, and unboxing a null flag in a condition throws.
     */
    private Boolean favorited = false;
    private Boolean locked = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Boolean getFavorited() {
        return favorited;
    }

    public void setFavorited(Boolean favorited) {
        this.favorited = favorited;
    }

    public Boolean getLocked() {
        return locked;
    }

    public void setLocked(Boolean locked) {
        this.locked = locked;
    }
}

/*
 * Mutable holder for one album, filled through setters. It keeps the path, display name, cover
 * picture path and that picture's date as strings, plus a count that only grows.
 */
package com.alremex.tvphoto.helper;

/**
 * One album: a folder with its cover picture and the number of files counted in it.
 */
public class ImageFolder {
    private String path;
    private String folderName;
    private String firstPic;
    private String firstPicDate;
    private int numberOfPics = 0;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFirstPic() {
        return firstPic;
    }

    public void setFirstPic(String firstPic) {
        this.firstPic = firstPic;
    }

    public String getFirstPicDate() {
        return firstPicDate;
    }

    public void setFirstPicDate(String firstPicDate) {
        this.firstPicDate = firstPicDate;
    }

    public int getNumberOfPics() {
        return numberOfPics;
    }

    /**
     * There is no setter or reset, so the count starts at 0 and rises by exactly one per call.
     */
    public void addpics() {
        this.numberOfPics++;
    }
}

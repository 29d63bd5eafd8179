/*
 * Carries the data of one slide of the home carousel: its ID and position, a title, the image as a
 * string and the title colour as a string. ID and index have setters only, and the other three
 * fields have both getter and setter.
 */
package com.dranolin.wifiyemenapp;

/**
 * One slide of the home carousel: background image URI, title and title colour.
 */
public class ImgSliderItem {
    private int ID;
    private int index;
    private String title;
    private String imgString;
    private String txtColor;

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImgString() {
        return imgString;
    }

    public void setImgString(String imgString) {
        this.imgString = imgString;
    }

    public String getTxtColor() {
        return txtColor;
    }

    public void setTxtColor(String txtColor) {
        this.txtColor = txtColor;
    }
}

/*
 * One entry of MyThemesList: file name, preview string, theme name and info, and a shared flag.
 */
package com.mirilor.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MyListObject implements Serializable {

    @SerializedName("filename")
    public String filename;
    @SerializedName("b64Preview")
    public String b64Preview;
    @SerializedName("themeName")
    public String themeName;
    @SerializedName("themeInfo")
    public String themeInfo;
    @SerializedName("shared")
    public boolean shared;

    public MyListObject() {
    }

    /**
     * The constructor takes b64Preview before filename, the reverse of the field order, so callers
     * must pass arguments in this order.
     */
    public MyListObject(String b64Preview, String filename, String themeName, String themeInfo, boolean shared) {
        this.filename = filename;
        this.b64Preview = b64Preview;
        this.themeName = themeName;
        this.themeInfo = themeInfo;
        this.shared = shared;
    }

    static final long serialVersionUID = 3741669080426329793L;
}

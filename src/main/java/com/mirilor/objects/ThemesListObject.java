/*
 * Describes one theme entry, either listed for download or pre-installed, as a Java- and
 * Gson-serializable record. The String-based constructors build list themes and the int-based
 * constructor builds pre-installed ones. The runtime type of themeFile therefore records the
 * origin, which SettingsObject.setActiveTheme reads to choose the theme type. SettingsObject also
 * uses themeName and themeFile as unlock and price keys, and idx when reporting time spent on a
 * theme.
 */
package com.mirilor.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ThemesListObject implements Serializable {

    static final long serialVersionUID = 3741669080426329793L;

    /**
     * Marks the entry as not pre-installed and leaves keywords and status null.
     */
    public ThemesListObject(String remoteFile,  String previewFile, String themeName, String themeInfo, int mVersion,String credits, int idx,long uploaded, boolean payed, int tokensCost, int category){
        this.themeFile=remoteFile;
        this.previewFile=previewFile;
        this.themeName=themeName;
        this.themeInfo=themeInfo;
        this.isPreInstalled = false;
        this.mVersion = mVersion;
        this.credits = credits;
        this.idx = idx;
        this.uploaded = uploaded;
        this.payed = payed;
        this.tokensCost = tokensCost;
        this.category = category;
    }

    /**
     * Same as the constructor above, but it also stores keywords.
     */
    public ThemesListObject(String remoteFile,  String previewFile, String themeName, String themeInfo, int mVersion,String credits, int idx,long uploaded, boolean payed, int tokensCost, int category, String keywords){
        this.themeFile=remoteFile;
        this.previewFile=previewFile;
        this.themeName=themeName;
        this.themeInfo=themeInfo;
        this.isPreInstalled = false;
        this.mVersion = mVersion;
        this.credits = credits;
        this.idx = idx;
        this.uploaded = uploaded;
        this.payed = payed;
        this.tokensCost = tokensCost;
        this.category = category;
        this.keywords = keywords;
    }

    public ThemesListObject(){}

    @SerializedName("themeName") public String themeName;
    /**
     * Holds a String when built by the list constructors and an Integer when built by the int
     * constructor. Gson maps JSON numbers read into an Object field to Double by default, so only
     * the String form survives a JSON round trip unchanged.
     */
    @SerializedName("themeFile") public Object themeFile; //Depending on the origin
    @SerializedName("previewFile" )public Object previewFile;  // Depending on the origin
    @SerializedName("uploaded") public long uploaded;
    @SerializedName("payed") public boolean payed;
    @SerializedName("tokensCost") public int tokensCost;
    @SerializedName("themeInfo") public String themeInfo;
    @SerializedName("credits") public String credits;
    @SerializedName("isPreInstalled") public boolean isPreInstalled;
    @SerializedName("mVersion") public int mVersion;
    /**
     * No constructor sets this, so it stays null until assigned.
     */
    @SerializedName("status") public Status status;
    @SerializedName("idx") public int idx;
    @SerializedName("category") public int category;
    @SerializedName("keywords") public String keywords;

    public enum Status{
        INSTALLED,
        MISSING
    }

    /**
     * Marks the entry as pre-installed with empty credits and idx 0. uploaded stays 0 and keywords
     * stays null.
     */
    public ThemesListObject(int remoteFile,  int previewFile, String themeName, String themeInfo, int mVersion,boolean payed, int tokensCost, int category){
        this.themeFile=remoteFile;
        this.previewFile=previewFile;
        this.themeName=themeName;
        this.themeInfo=themeInfo;
        this.isPreInstalled = true;
        this.mVersion = mVersion;
        this.credits = "";
        idx = 0;
        this.payed = payed;
        this.tokensCost = tokensCost;
        this.category = category;
    }
}

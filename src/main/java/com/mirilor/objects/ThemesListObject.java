package com.mirilor.objects;

import c.b.c.a.c_2;

import java.io.Serializable;

/**
 * Theme entry, either from a remote list or pre-installed. themeFile and previewFile hold a String
 * for the first kind and an Integer for the second.
 */
public class ThemesListObject implements Serializable {

    /**
     * Changing this value makes stored instances fail Java deserialization.
     */
    static final long serialVersionUID = 3741669080426329793L;

    /**
     * Remote list theme. keywords stays null and status stays unset.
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

    @c_2("themeName") public String themeName;
    /**
     * SettingsObject tells a list theme from a pre-installed one by whether this is a String.
     */
    @c_2("themeFile") public Object themeFile; //Depending on the origin
    @c_2("previewFile" )public Object previewFile;  // Depending on the origin
    @c_2("uploaded") public long uploaded;
    @c_2("payed") public boolean payed;
    @c_2("tokensCost") public int tokensCost;
    @c_2("themeInfo") public String themeInfo;
    @c_2("credits") public String credits;
    @c_2("isPreInstalled") public boolean isPreInstalled;
    @c_2("mVersion") public int mVersion;
    @c_2("status") public Status status;
    @c_2("idx") public int idx;
    @c_2("category") public int category;
    @c_2("keywords") public String keywords;

    public enum Status{
        INSTALLED,
        MISSING
    }

    /**
     * Pre-installed theme. The int files box to Integer. credits is "", idx is 0 and uploaded is
     * 0, so durations for these themes report idx 0.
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

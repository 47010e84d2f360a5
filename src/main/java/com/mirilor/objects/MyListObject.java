package com.mirilor.objects;

import c.b.c.a.c_2;

import java.io.Serializable;

public class MyListObject implements Serializable {

    @c_2("filename")
    public String filename;
    @c_2("b64Preview")
    public String b64Preview;
    @c_2("themeName")
    public String themeName;
    @c_2("themeInfo")
    public String themeInfo;
    @c_2("shared")
    public boolean shared;

    public MyListObject() {
    }

    /**
     * b64Preview comes before filename, the reverse of the field order. Both are Strings, so
     * swapping them still compiles.
     */
    public MyListObject(String b64Preview, String filename, String themeName, String themeInfo, boolean shared) {
        this.filename = filename;
        this.b64Preview = b64Preview;
        this.themeName = themeName;
        this.themeInfo = themeInfo;
        this.shared = shared;
    }

    /**
     * Changing this breaks reading stored instances.
     */
    static final long serialVersionUID = 3741669080426329793L;
}

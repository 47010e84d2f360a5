/*
 * Holds the user's MyListObject entries and an ex error message. The error constructor starts with
 * an empty list; the no-argument one leaves it null.
 */
package com.mirilor.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MyThemesList implements Serializable {

    @SerializedName("ex")
    public String ex = null;
    @SerializedName("myThemes")
    public ArrayList<MyListObject> myThemes;

    public MyThemesList() {
    }

    public MyThemesList(String exception) {
        myThemes = new ArrayList<>();
        this.ex = exception;
    }

    static final long serialVersionUID = 3741669080426329793L;
}

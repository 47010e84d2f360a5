package com.mirilor.objects;

import c.b.c.a.c_2;

import java.io.Serializable;
import java.util.ArrayList;

public class MyThemesList implements Serializable {

    @c_2("ex")
    public String ex = null;
    @c_2("myThemes")
    public ArrayList<MyListObject> myThemes;

    public MyThemesList() {
    }

    /**
     * The error form has an empty list. The no-arg form leaves it null.
     */
    public MyThemesList(String exception) {
        myThemes = new ArrayList<>();
        this.ex = exception;
    }

    static final long serialVersionUID = 3741669080426329793L;
}

package com.mirilor.objects;

import c.b.c.a.c_2;

import java.util.ArrayList;

/**
 * Not Serializable, unlike most classes here. themeFile is typed Object and takes any value.
 */
public class ItemReq {

    @c_2("ID")
    public int ID = 0;
    @c_2("themeFile")
    public Object themeFile;
    @c_2("signature")
    public ArrayList<String> signature;

    public ItemReq(ArrayList<String> signature, int ID, Object themeFile) {
        this.signature = signature;
        this.ID = ID;
        this.themeFile = themeFile;
    }

    public ItemReq() {
    }
}

/*
 * Request body naming an item by ID with a signature list. themeFile is typed Object, so Gson
 * writes whatever runtime value is given.
 */
package com.mirilor.objects;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ItemReq {

    @SerializedName("ID")
    public int ID = 0;
    @SerializedName("themeFile")
    public Object themeFile;
    @SerializedName("signature")
    public ArrayList<String> signature;

    public ItemReq(ArrayList<String> signature, int ID, Object themeFile) {
        this.signature = signature;
        this.ID = ID;
        this.themeFile = themeFile;
    }

    public ItemReq() {
    }
}

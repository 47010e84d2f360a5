/*
 * Sends a like or unlike for an item ID with a signature list. The JSON keys are "ID", "like" and
 * "signature".
 */
package com.mirilor.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Like implements Serializable {

    @SerializedName("ID")
    public int ID = 0;
    @SerializedName("like")
    public boolean like;
    @SerializedName("signature")
    public ArrayList<String> signature;

    public Like() {
    }

    public Like(ArrayList<String> signature, int ID, boolean like) {
        this.signature = signature;
        this.ID = ID;
        this.like = like;
    }

    static final long serialVersionUID = 3741669080426329793L;
}

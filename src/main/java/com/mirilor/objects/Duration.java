/*
 * Records a long duration value with an item ID and a signature list. Gson uses the JSON keys
 * "signature", "duration" and "ID".
 */
package com.mirilor.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Duration implements Serializable {

    @SerializedName("signature")
    public ArrayList<String> signature;
    @SerializedName("duration")
    public long duration;
    @SerializedName("ID")
    public int ID;

    public Duration() {
    }

    public Duration(ArrayList<String> signature, int ID, long duration) {
        this.signature = signature;
        this.ID = ID;
        this.duration = duration;
    }


    static final long serialVersionUID = 3741669080426329793L;
}

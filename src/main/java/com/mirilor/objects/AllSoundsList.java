/*
 * Holds the sound catalogue, with an ex field for an error message. The error constructor also
 * creates an empty list, while the no-argument constructor leaves mySounds null.
 */
package com.mirilor.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AllSoundsList implements Serializable {

    @SerializedName("ex")
    public String ex = null;
    @SerializedName("mySounds")
    public ArrayList<SoundInfo> mySounds;

    public AllSoundsList(String exception) {
        mySounds = new ArrayList<>();
        this.ex = exception;
    }

    public AllSoundsList() {
    }

    /**
     * A fixed value, shared by these data classes, so serialized copies stay readable after
     * compatible changes.
     */
    static final long serialVersionUID = 3741669080426329793L;
}

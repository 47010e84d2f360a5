/*
 * Carries sound bytes, their SoundInfo, a key string and an ex error message. The String-only
 * constructor builds an error result. The three-argument constructor leaves ex null, and ex maps
 * to the "ex" key by field name.
 */
package com.mirilor.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NewSound implements Serializable {

    @SerializedName("sound")
    public byte[] sound;
    @SerializedName("info")
    public SoundInfo info;
    @SerializedName("key")
    public String key;
    public String ex;

    public NewSound() {
    }

    public NewSound(byte[] sound, SoundInfo info, String key, String exception) {
        this.sound = sound;
        this.info = info;
        this.key = key;
        this.ex = exception;
    }

    public NewSound(String exception) {
        this.ex = exception;
    }

    public NewSound(byte[] sound, SoundInfo info, String key) {
        this.sound = sound;
        this.info = info;
        this.key = key;
    }

    static final long serialVersionUID = 3741669080426329793L;
}

/*
 * Describes one sound entry as a plain Java- and Gson-serializable record. It holds identity, file
 * name, credits, description, price flag, token cost, upload time, install status and whether the
 * sound is currently playing. SettingsObject keeps the active sound as one of these.
 */
package com.mirilor.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SoundInfo implements Serializable {

    static final long serialVersionUID = 3741669080426329793L;

    public enum Status{
        INSTALLED,
        MISSING
    }

    @SerializedName("theme_name") public String theme_name;
    @SerializedName("file_name") public String file_name;
    @SerializedName("credits") public String credits;
    @SerializedName("description") public String description;
    @SerializedName("ID") public int ID;
    @SerializedName("payed") public boolean payed;
    @SerializedName("tokensCost") public int tokensCost;
    @SerializedName("uploaded") public long uploaded;
    /**
     * The only private field. It is reached through isPlaying and setPlaying and serialized under
     * "isPlaying".
     */
    @SerializedName("isPlaying") private boolean playing;
    @SerializedName("status") public Status status;

    public boolean isPlaying(){
        return playing;
    }

    public void setPlaying(boolean playing){
        this.playing = playing;
    }

    /**
     * Assigns the descriptive fields only, so playing starts false and status starts null until
     * set separately.
     */
    public SoundInfo(int ID, String theme_name,String file_name, String credits, String description, boolean canPlay, boolean payed, int tokensCost, long uploaded){

        this.theme_name = theme_name;
        this.file_name = file_name;
        this.credits = credits;
        this.description = description;
        this.payed = payed;
        this.tokensCost = tokensCost;
        this.ID = ID;
        this.uploaded = uploaded;
    }

    /**
     * Leaves every field at its default: null strings and status, zero numbers, false flags.
     */
    public SoundInfo(){}


}

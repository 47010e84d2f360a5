package com.mirilor.objects;

import c.b.c.a.c_2;

import java.io.Serializable;

/**
 * Sound entry. Equality is by identity because neither equals nor hashCode is overridden.
 */
public class SoundInfo implements Serializable {

    /**
     * Shares the value used by ThemesListObject. Changing it makes stored instances fail Java
     * deserialization.
     */
    static final long serialVersionUID = 3741669080426329793L;

    public enum Status{
        INSTALLED,
        MISSING
    }

    @c_2("theme_name") public String theme_name;
    @c_2("file_name") public String file_name;
    @c_2("credits") public String credits;
    @c_2("description") public String description;
    @c_2("ID") public int ID;
    @c_2("payed") public boolean payed;
    @c_2("tokensCost") public int tokensCost;
    @c_2("uploaded") public long uploaded;
    @c_2("isPlaying") private boolean playing;
    @c_2("status") public Status status;

    public boolean isPlaying(){
        return playing;
    }

    public void setPlaying(boolean playing){
        this.playing = playing;
    }

    /**
     * status stays null and playing stays false. Callers set them afterwards.
     */
    public SoundInfo(int ID, String theme_name,String theme_file, String credits, String description, boolean canPlay, boolean payed, int tokensCost, long uploaded){

        this.theme_name = theme_name;
        this.file_name = theme_file;
        this.credits = credits;
        this.description = description;
        this.payed = payed;
        this.tokensCost = tokensCost;
        this.ID = ID;
        this.uploaded = uploaded;
    }

    public SoundInfo(){}


}

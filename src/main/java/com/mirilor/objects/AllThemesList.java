/*
 * Holds the theme catalogue: theme entries, like and install counts and category names keyed by
 * integer, plus ex for an error message.
 */
package com.mirilor.objects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class AllThemesList implements Serializable {

    @SerializedName("ex")
    public String ex = null;
    @SerializedName("allLikes")
    public HashMap<Integer, LikesAndInstalls> allLikes;
    @SerializedName("allCategories")
    public HashMap<Integer, String> allCategories;
    @SerializedName("myThemes")
    public ArrayList<ThemesListObject> myThemes;

    public AllThemesList() {
    }

    /**
     * An error result starts with all three collections empty rather than null, so callers can
     * iterate without null checks.
     */
    public AllThemesList(String exception) {
        myThemes = new ArrayList<>();
        this.ex = exception;
        allLikes = new HashMap<>();
        allCategories = new HashMap<>();
    }

    static final long serialVersionUID = 3741669080426329793L;
}

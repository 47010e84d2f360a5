package com.mirilor.wallpaper;

import android.widget.SearchView;

import com.mirilor.objects.ThemesListObject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * On submit, sorts a copy of the full theme list with KeywordComparator for the query; no theme is
 * removed.
 */
class SearchQueryListener implements SearchView.OnQueryTextListener {
    final ThemesList3DMOBI owner;

    SearchQueryListener (ThemesList3DMOBI mmenu) {
        this.owner = mmenu;
    }

    @Override
    public boolean onQueryTextSubmit (String s) {
        // Sorting a copy leaves allThemes.myThemes in its order, which the diff reads as the old
        // list.
        ArrayList<ThemesListObject> alFiltered = new ArrayList<> ();
        alFiltered.addAll (this.owner.allThemes.myThemes);
        Collections.sort (alFiltered, owner.new KeywordComparator (s));
        owner.updateThemeList (alFiltered, true, 3);
        return false;
    }

    @Override
    public boolean onQueryTextChange (String s) {
        // Typing does nothing; only a submitted query reorders the list.
        return false;
    }
}

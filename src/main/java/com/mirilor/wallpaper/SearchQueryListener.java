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

    SearchQueryListener (ThemesList3DMOBI owner) {
        this.owner = owner;
    }

    @Override
    public boolean onQueryTextSubmit (String s) {
        // Sorting a copy leaves allThemes.myThemes in its order, which the diff reads as the old
        // list.
        ArrayList<ThemesListObject> sortedThemes = new ArrayList<> ();
        sortedThemes.addAll (this.owner.allThemes.myThemes);
        Collections.sort (sortedThemes, owner.new KeywordComparator (s));
        owner.updateThemeList (sortedThemes, true, 3);
        return false;
    }

    @Override
    public boolean onQueryTextChange (String s) {
        // Typing does nothing; only a submitted query reorders the list.
        return false;
    }
}

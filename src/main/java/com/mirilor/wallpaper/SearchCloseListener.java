/*
 * Works entirely through the ThemesList3DMOBI it is given: it reads the owner's full theme set and
 * passes a sorted copy back to the owner's updateThemeList.
 */
package com.mirilor.wallpaper;

import android.view.View;
import android.widget.SearchView;

import com.mirilor.objects.ThemesListObject;
import com.mirilor.parallaxlw.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * When search closes, restores the full list in IndexComparator order and shows textView4 again.
 */
class SearchCloseListener implements SearchView.OnCloseListener {
    final ThemesList3DMOBI owner;

    SearchCloseListener (ThemesList3DMOBI owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClose () {
        // Sorting a fresh copy leaves the order of allThemes.myThemes untouched.
        ArrayList<ThemesListObject> sortedThemes = new ArrayList<> ();
        sortedThemes.addAll (this.owner.allThemes.myThemes);
        Collections.sort (sortedThemes, owner.new IndexComparator ());
        owner.updateThemeList (sortedThemes, true, 3);
        this.owner.findViewById (R.id.textView4).setVisibility (View.VISIBLE);
        // Returning false keeps SearchView's default close behaviour of clearing and dismissing
        // the field.
        return false;
    }
}

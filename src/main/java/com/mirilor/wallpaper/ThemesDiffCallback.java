/*
 * Supplies RecyclerView's DiffUtil with the old theme list, read live from the owner, and a new
 * list fixed at construction, so DiffUtil can find which rows moved or changed. Because the old
 * side is re-read on every call, the diff must be computed before the owner replaces
 * allThemes.myThemes with the new list.
 */
package com.mirilor.wallpaper;

import com.mirilor.objects.ThemesListObject;

import java.util.ArrayList;

/**
 * Diffs allThemes.myThemes as the old list against newList as the new one; getNewListSize() gives
 * the new size, getOldListSize() the old size.
 */
class ThemesDiffCallback extends androidx.recyclerview.widget.DiffUtil.Callback {
    final com.mirilor.wallpaper.ThemesList3DMOBI owner;
    final ArrayList<ThemesListObject> newList;

    ThemesDiffCallback ( com.mirilor.wallpaper.ThemesList3DMOBI owner, ArrayList<ThemesListObject> newList ) {
        this.owner = owner;
        this.newList = newList;
    }

    @Override
    public int getNewListSize () {
        return this.newList.size ();
    }

    @Override
    public int getOldListSize () {
        return this.owner.allThemes.myThemes.size ();
    }

    // Compares every displayed field of the two themes
    @Override
    public boolean areContentsTheSame ( int oldItemPosition, int newItemPosition ) {

        // A position past the end of either list gives false instead of an exception, e.g. with
        // three old themes, position 3 fails because 3 < 4.
        if (owner.allThemes.myThemes.size () < oldItemPosition + 1) return false;
        if (this.newList.size () < newItemPosition + 1) return false;

        ThemesListObject object1 = this.owner.allThemes.myThemes.get (oldItemPosition);
        ThemesListObject object2 = newList.get (newItemPosition);

        if (object1.themeName.equals (object2.themeName) && object1.payed == object2.payed && object1.tokensCost == object2.tokensCost && object1.isPreInstalled == object2.isPreInstalled
                && object1.status == object2.status && object1.themeFile.equals (object2.themeFile) && object1.uploaded == object2.uploaded) return true;
        return false;
    }

    // Compares only the theme names
    @Override
    public boolean areItemsTheSame (int oldItemPosition, int newItemPosition) {

        if (this.owner.allThemes.myThemes.size () < oldItemPosition + 1) return false;
        if (this.newList.size () < newItemPosition + 1) return false;

        ThemesListObject object1 = owner.allThemes.myThemes.get (oldItemPosition);
        ThemesListObject object2 = newList.get (newItemPosition);

        // Themes with the same name count as one item even if other fields differ;
        // areContentsTheSame then decides whether a change is reported.
        return object1.themeName.equals (object2.themeName);
    }
}

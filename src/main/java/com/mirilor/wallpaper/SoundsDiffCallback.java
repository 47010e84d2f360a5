/*
 * Compares the list's current sounds with a new list for DiffUtil. Two rows are the same item when
 * their theme names match. They are unchanged when name, paid flag, token cost, status, file name
 * and upload value all match. The old list is read live through soundsList, so replacing
 * soundsList.sounds during the diff changes what is compared.
 */
package com.mirilor.wallpaper;

import androidx.recyclerview.widget.DiffUtil;

import com.mirilor.objects.SoundInfo;

import java.util.ArrayList;

// Old list: the sounds currently shown; new list: the given sounds.
class SoundsDiffCallback extends DiffUtil.Callback {
    final SoundsList soundsList;
    final ArrayList<SoundInfo> newSounds;

    SoundsDiffCallback(SoundsList soundsList, ArrayList<SoundInfo> newSounds) {
        this.soundsList = soundsList;

        this.newSounds = newSounds;
    }

    @Override
    public int getNewListSize() {
        return newSounds.size();
    }

    @Override
    public int getOldListSize() {
        return  soundsList.sounds.mySounds.size();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {

        // Positions out of range give false instead of throwing. For example, position 3 in a
        // 3-item list fails because 3 < 3 + 1.
        if(soundsList.sounds.mySounds.size() < oldItemPosition + 1) return false;
        if(newSounds.size() < newItemPosition + 1) return false;
        SoundInfo info1 = soundsList.sounds.mySounds.get(oldItemPosition);
        SoundInfo info2 = newSounds.get(newItemPosition);

        // Both names are compared with equals, so a null theme_name or file_name in the old item
        // throws.
        return info1.theme_name.equals(info2.theme_name) && info1.payed == info2.payed   &&
                info1.tokensCost == info2.tokensCost
                && info1.status == info2.status && info1.file_name.equals(info2.file_name) && info1.uploaded == info2.uploaded;

    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        if(soundsList.sounds.mySounds.size() < oldItemPosition + 1) return false;
        if(newSounds.size() < newItemPosition + 1) return false;
        // Identity rests only on theme_name, so two sounds with the same name are treated as the
        // same row.
        return soundsList.sounds.mySounds.get(oldItemPosition).theme_name.equals(newSounds.get(newItemPosition).theme_name);
    }
}

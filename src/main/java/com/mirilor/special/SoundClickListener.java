/*
 * Routes clicks from sound rows to SoundListAdapter's static listener and picks the action from
 * the tags that onBindViewHolder set on the clicked view. A PLAY flag wins first, then SET_SOUND,
 * then the sound's installation status. A view that carries its sound under ACTiON rather than
 * VIEW counts as an action-button click.
 */
package com.mirilor.special;

import android.view.View;

import com.mirilor.objects.SoundInfo;
import com.mirilor.parallaxlw.R;

class SoundClickListener implements View.OnClickListener {
    final SoundListAdapter adapter;

    SoundClickListener(SoundListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while no listener is registered.
        if (SoundListAdapter.listener != null) {
            // Every view the adapter wires to this listener carries an IDX tag holding its
            // bind-time position.
            int index = (int) view.getTag(R.id.IDX);
            Object isPlay = view.getTag(R.id.PLAY);
            boolean playSound = false;
            if (isPlay != null) playSound = (boolean) isPlay;
            Object setAsRingtoneFlag = view.getTag(R.id.SET_SOUND);
            boolean isSetAs = false;
            if (setAsRingtoneFlag != null) isSetAs = (boolean) setAsRingtoneFlag;
            SoundInfo sound = (SoundInfo) view.getTag(R.id.VIEW);
            boolean isActionClick = false;
            // Only the action button stores its sound under ACTiON, so a missing VIEW tag marks an
            // action-button click.
            if (sound == null) {
                sound = (SoundInfo) view.getTag(R.id.ACTiON);
                isActionClick = true;
            }
            if (playSound) {
                SoundListAdapter.listener.onPlaySound(sound, index);
            } else if (isSetAs) {
                SoundListAdapter.listener.onSetSound(sound, index);
            } else if (sound.status == SoundInfo.Status.INSTALLED) {
                if (isActionClick) {
                    SoundListAdapter.listener.onRemoveSound(sound, index);
                }
            } else if (sound.status == SoundInfo.Status.MISSING) {
                SoundListAdapter.listener.onPlaySound(sound, index);
            }
        }
    }
}

/*
 * Click handler that asks RingtoneSetter to apply the chosen sound as the notification sound, with
 * NotificationSetCallback reporting the outcome, and then closes the list's dialog.
 */
package com.mirilor.wallpaper;

import android.view.View;

import com.mirilor.objects.SoundInfo;
import com.mirilor.special.RingtoneSetter;

class NotificationClickListener implements View.OnClickListener {

    final SoundsList list;
    final SoundInfo info;

    NotificationClickListener(SoundsList list, SoundInfo info) {

        this.list = list;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        RingtoneSetter.setSound(list, info, RingtoneSetter.SoundTarget.NOTIFICATION, new NotificationSetCallback(this));
        list.dialog.dismiss();
    }
}

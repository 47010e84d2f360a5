/*
 * Sets the chosen sound as the alarm sound through RingtoneSetter, with an AlarmSetCallback that
 * reports the outcome. The list's dialog is dismissed after that call returns.
 */
package com.mirilor.wallpaper;

import android.view.View;

import com.mirilor.objects.SoundInfo;
import com.mirilor.special.RingtoneSetter;

class SetAlarmClickListener implements View.OnClickListener {
    final SoundsList list;
    final SoundInfo soundInfo;

    SetAlarmClickListener(SoundsList list, SoundInfo soundInfo) {
        this.list = list;
        this.soundInfo = soundInfo;
    }

    @Override
    public void onClick(View view) {
        RingtoneSetter.setSound(list, soundInfo, RingtoneSetter.SoundTarget.ALARM, new AlarmSetCallback(this));
        list.dialog.dismiss();
    }
}

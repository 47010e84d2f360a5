package com.mirilor.wallpaper;

import android.net.Uri;
import android.util.Log;

import com.mirilor.parallaxlw.R;
import com.mirilor.special.MessageBar;
import com.mirilor.special.RingtoneSetter;

class AlarmSetCallback implements RingtoneSetter.SetSoundCallback {
    final SetAlarmClickListener host;

    AlarmSetCallback(SetAlarmClickListener host) {
        this.host = host;
    }

    @Override
    public void onSoundSet(boolean success, Uri soundUri) {
        // Logs the outcome, then shows an info bar on success or an error bar on failure;
        // soundUri is not used.
        Log.e("set_alarm", success + "");
        if (success) {
            MessageBar.show(host.list, host.list.coordinator, host.list.getString(R.string.alarm_ch), MessageBar.MessageType.INFO);
        } else {
            MessageBar.show(host.list, host.list.coordinator, host.list.getString(R.string.sound_error), MessageBar.MessageType.ERROR);
        }
    }
}

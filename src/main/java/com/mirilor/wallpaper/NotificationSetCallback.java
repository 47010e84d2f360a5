/*
 * Receives RingtoneSetter's result for a notification-sound request and shows an info or error
 * message bar on the sounds list's coordinator view. The list is reached through the click
 * listener that started the request.
 */
package com.mirilor.wallpaper;

import android.net.Uri;
import android.util.Log;

import com.mirilor.parallaxlw.R;
import com.mirilor.special.MessageBar;
import com.mirilor.special.RingtoneSetter;

class NotificationSetCallback implements RingtoneSetter.SetSoundCallback {

    final NotificationClickListener owner;

    NotificationSetCallback(NotificationClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onSoundSet(boolean success, Uri soundUri) {
        // Logs the outcome at error level whether or not it succeeded.
        Log.e("set_notif", "" + success);
        if (success) {
            MessageBar.show(owner.list, owner.list.coordinator,
                    owner.list.getString(R.string.notif_ch), MessageBar.MessageType.INFO);
        } else {
            MessageBar.show(owner.list, owner.list.coordinator,
                    owner.list.getString(R.string.sound_error), MessageBar.MessageType.ERROR);
        }
    }
}

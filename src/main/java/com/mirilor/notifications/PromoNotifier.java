/*
 * Builds and posts the app's notifications: two promo notices that open store pages, and a
 * new-items notice that opens the theme or sound list. On Android O and later, each method first
 * creates a channel whose id and name are the app name string, so all three notices share one
 * channel. Each then builds with NotificationCompat and posts under the caller's id. Posting again
 * with the same id replaces the earlier notice, and cancelNotification removes one by that id.
 */
package com.mirilor.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.mirilor.parallaxlw.R;
import com.mirilor.wallpaper.SoundsList;
import com.mirilor.wallpaper.ThemesList3DMOBI;

public class PromoNotifier {

    /**
     * notifyId must equal the id passed to notify. For new-items notices that id is the mode
     * value.
     */
    public static void cancelNotification(Context context, int notifyId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notifyId);
    }

    /**
     * The body comes from the promo_notif layout through setContent, which replaces the standard
     * content view. The big-text style is also set on the builder.
     */
    public static void showPromoNotif(final Context context, int notifId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.promo_notif);
        Intent intent;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel id is the app name string. If that string changes, a new channel is created
        // on Android O and later, and the old one stays registered.
        String channelId = context.getString(R.string.app_name); //the app name
        // Channels exist only from API 26. On older devices NotificationCompat ignores the channel
        // id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId, importance);
            // Configure the notification channel.
            notificationChannel.setDescription(channelId);
            notificationChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context, channelId);

        notifBuilder.setSmallIcon(R.mipmap.notif_icon);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        String longText = "Something new is waiting for you!";
        bigTextStyle.bigText(longText);
        notifBuilder.setStyle(bigTextStyle);
        notifBuilder.setContent(remoteViews);
        // Tapping fires ACTION_VIEW on a market: URI, which is handled by whichever app claims
        // that scheme.
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.livewallpaper"));
        // Both promo methods use request code 0. Their Intents differ in data URI, so they still
        // yield separate PendingIntents.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        notifBuilder.setContentIntent(pendingIntent);
        Notification notification = notifBuilder.build();
        // These flags are set on the built Notification: auto-cancel removes it when tapped, and
        // default sound and vibration are requested. On Android O and later, the channel's
        // settings govern sound and vibration instead.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notificationManager.notify(notifId,notification);
    }

    /**
     * Same steps as showPromoNotif, but with the promo_notif2 layout and a different store URI.
     * AutoUpdate passes a different id, so both notices can be shown together.
     */
    public static void showPromoNotif2(final Context context, int notifId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.promo_notif2);
        Intent intent;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = context.getString(R.string.app_name); //the app name
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId, importance);
            // Configure the notification channel.
            notificationChannel.setDescription(channelId);
            notificationChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context, channelId);

        notifBuilder.setSmallIcon(R.mipmap.notif_icon);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        String longText = "Something new is waiting for you!";
        bigTextStyle.bigText(longText);
        notifBuilder.setStyle(bigTextStyle);
        notifBuilder.setContent(remoteViews);
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=0000000000000000000"));
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        notifBuilder.setContentIntent(pendingIntent);
        Notification notification = notifBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notificationManager.notify(notifId,notification);
    }

    /**
     * mode 197344 picks the theme text and theme list screen, and any other value picks
     * sounds. It is also the notification id, so a new notice replaces the last one of the same
     * mode.
     */
    public static void showNewItemsNotification(Context context, int count, int mode) {
        // Mode 197344 selects new_theme_available, and any other mode selects new_rings_available.
        // The count and a space come before the string. For each mode, both arms of the count test
        // build the same text, so count 3 with mode 197344 gives "3 " followed by
        // new_theme_available.
        String message =
                mode == 197344 ? count < 2 ?
                        count + " " + context.getString(R.string.new_theme_available) : count + " " + context.getString(R.string.new_theme_available) :
                        count < 2 ? count + " " + context.getString(R.string.new_rings_available) : count + " " + context.getString(R.string.new_rings_available);
        // This is the system's default notification sound URI. On Android O and later, the
        // channel's sound applies instead.
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = context.getString(R.string.app_name); //the app name
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelId, importance);
            // Configure the notification channel.
            notificationChannel.setDescription(channelId);
            notificationChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context, channelId);
        notifBuilder.setSmallIcon(R.mipmap.notif_icon);
        notifBuilder.setContentTitle(context.getString(R.string.app_name));
        notifBuilder.setContentText(message);
        // Has the same effect as FLAG_AUTO_CANCEL in the promo methods: tapping removes the
        // notice.
        notifBuilder.setAutoCancel(true);
        notifBuilder.setSound(uri);


        // The target screen is chosen by mode in the same way as the message text.
        Intent activityIntent = new Intent(context, mode == 197344 ? ThemesList3DMOBI.class : SoundsList.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // addParentStack adds the parent activities declared for the target in the manifest. Back
        // from the opened list then walks up the app's screens, and addNextIntent puts the target
        // on top.
        stackBuilder.addParentStack(mode == 197344 ? ThemesList3DMOBI.class : SoundsList.class);
        stackBuilder.addNextIntent(activityIntent);
        // A later call for the same mode finds the matching PendingIntent and updates it because
        // of FLAG_UPDATE_CURRENT. The theme and sound Intents differ in target class, so they stay
        // separate.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        notifBuilder.setContentIntent(resultPendingIntent);
        Notification notif = notifBuilder.build();
        notificationManager.notify(mode, notif);
    }
}

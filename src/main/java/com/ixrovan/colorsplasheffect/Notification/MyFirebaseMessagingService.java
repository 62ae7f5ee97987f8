/*
 * Receives Firebase Cloud Messaging data messages and turns each one into a system notification.
 * onMessageReceived forwards any message carrying data to sendNotification, which reads the "type"
 * entry and picks one of four builders: image banners that open a link or the app, image-and-text
 * promotions that open a link, and plain text that opens SplashActivity. The builders that show a
 * remote image first download it synchronously through getBitmapFromURL and fill custom
 * RemoteViews layouts with it. Each builder plays the default notification tone, vibrates and
 * posts under a random ID. On Android O and later each builder also registers a channel keyed by
 * the app name before posting.
 */
package com.ixrovan.colorsplasheffect.Notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.ixrovan.colorsplasheffect.R;
import com.ixrovan.colorsplasheffect.SplashActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/**
 * Holds no fields; every handler reads what it needs from the incoming message, so nothing carries
 * over between messages.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Fetches the image at strURL and decodes it in one pass, blocking the calling thread until
     * the body is read. Returns null when connecting or reading throws an IOException, and
     * BitmapFactory also yields null for bytes it cannot decode, so callers may pass a null bitmap
     * on to their views.
     */
    public static Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only messages with at least one data entry are handled; a message whose data map is
        // empty produces no notification here.
        if (remoteMessage.getData().size() > 0) {
            sendNotification(remoteMessage);
        }
    }

    @Override
    public void onNewToken(String token) {
        // The refreshed registration token is only written to the log, at error level under the
        // NEW_TOKEN tag; this class neither stores it nor sends it anywhere.
        super.onNewToken(token);
        Log.e("NEW_TOKEN", token);

    }

    /**
     * The two banner types differ only in where a tap leads: a web link for Banner App Promotion
     * and SplashActivity for Banner Notification.
     */
    @SuppressLint("MissingPermission")
    private void sendNotification(RemoteMessage message) {
        // The "type" entry is compared without regard to case, so "text" and "TEXT" both reach
        // textnotification. A type that matches none of the four strings is dropped silently.
        String id = message.getData().get("type");
        if (id.equalsIgnoreCase("Banner App Promotion")) {
            bannerappnotification(message);
        } else if (id.equalsIgnoreCase("App Promotion")) {
            appnotification(message);
        } else if (id.equalsIgnoreCase("Text")) {
            textnotification(message);
        } else if (id.equalsIgnoreCase("Banner Notification")){
            bannerappnotificationOpenApp(message);
        }
    }

    /**
     * Posts an image banner whose tap opens the message's "url" with ACTION_VIEW, reading the data
     * keys "icon", "title" and "url". The O and later branch adds a channel and a tint colour; the
     * older branch instead attaches the default sound to the notification itself.
     */
    private void bannerappnotification(RemoteMessage message) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The image is downloaded before any view is built, so the banner waits for the whole
            // download; a failed download leaves remote_picture null.
            Bitmap remote_picture = getBitmapFromURL(message.getData().get("icon"));

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The channel ID is the app name string and is shared with every other builder here,
            // so all these notifications land in one channel. Once that channel exists, Android
            // keeps the importance it was created with, and later calls with the same ID don't
            // change it.
            String CHANNEL_ID = getString(R.string.app_name);
            // The second argument is the channel name users see in the system notification
            // settings.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Channel human readable title", importance);
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_large);
            // The collapsed view hides the title so only the image shows; the expanded view below
            // shows the title over the same image.
            views.setViewVisibility(R.id.tv_title, View.GONE);
            views.setImageViewBitmap(R.id.iv_image, remote_picture);

            RemoteViews bigViews = new RemoteViews(getPackageName(), R.layout.notification_large);
            bigViews.setImageViewBitmap(R.id.iv_image, remote_picture);
            bigViews.setTextViewText(R.id.tv_title, message.getData().get("title"));

            Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
            notificationIntent.setData(Uri.parse(message.getData().get("url")));
            // Request code 0 with FLAG_UPDATE_CURRENT: intents that compare equal, here the same
            // ACTION_VIEW and URL, share one PendingIntent, while a different URL gets its own.
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The builder's channel ID must match CHANNEL_ID above; both read the same app name
            // string. DecoratedCustomViewStyle wraps the custom views in the standard system
            // header.
            Notification notification = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomBigContentView(bigViews)
                    .setContent(views)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.notification_color))
                    .build();

            // Tone and vibration are started directly, apart from whatever the channel plays. Any
            // exception here, such as a null Ringtone or a refused vibration, is caught and
            // printed so the notification is still posted.
            try {
                Uri notification_sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification_sound);
                r.play();

                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // Vibrates once, for 700 milliseconds.
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }

            NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel must exist before notify, or Android O and later discard the
            // notification; creating a channel that already exists again does no harm.
            mManager.createNotificationChannel(notificationChannel);
            // A random ID makes each message add a new notification instead of replacing the last
            // one, unless two random IDs happen to coincide.
            mManager.notify(new Random().nextInt(), notification);

        } else {

            Bitmap remote_picture = getBitmapFromURL(message.getData().get("icon"));

            // Before O no channel supplies a sound, so this default URI goes to setSound below.
            // The try block also plays the same tone directly.
            Uri notification_sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_large);
            views.setViewVisibility(R.id.tv_title, View.GONE);
            views.setImageViewBitmap(R.id.iv_image, remote_picture);

            RemoteViews bigViews = new RemoteViews(getPackageName(), R.layout.notification_large);
            bigViews.setImageViewBitmap(R.id.iv_image, remote_picture);
            bigViews.setTextViewText(R.id.tv_title, message.getData().get("title"));

            Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
            notificationIntent.setData(Uri.parse(message.getData().get("url")));
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // No channel is created on this path; NotificationCompat ignores the channel ID on
            // platforms older than O.
            Notification notification = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_logo)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomBigContentView(bigViews)
                    .setContent(views)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setSound(notification_sound)
                    .build();

            try {
                Uri notification_sound1 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification_sound1);
                r.play();

                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }
            NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mManager.notify(new Random().nextInt(), notification);
        }
    }

    /**
     * Posts a promotion card with an image, title and body text whose tap opens the "url" link,
     * reading "icon", "title", "text" and "url". Both views carry the same text and image, so the
     * expanded form differs only by its layout.
     */
    private void appnotification(RemoteMessage message) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Bitmap remote_picture = getBitmapFromURL(message.getData().get("icon"));

            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            String CHANNEL_ID = getString(R.string.app_name);

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Channel human readable title", importance);
            // On O and later the notification_small layout serves as both the collapsed and the
            // expanded view, filled through tv_title2, tv_sub2 and imageView2.
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_small);
            views.setTextViewText(R.id.tv_title2, message.getData().get("title"));
            views.setTextViewText(R.id.tv_sub2, message.getData().get("text"));
            views.setImageViewBitmap(R.id.imageView2, remote_picture);

            RemoteViews bigViews = new RemoteViews(getPackageName(), R.layout.notification_small);
            bigViews.setImageViewBitmap(R.id.imageView2, remote_picture);
            bigViews.setTextViewText(R.id.tv_title2, message.getData().get("title"));
            bigViews.setTextViewText(R.id.tv_sub2, message.getData().get("text"));

            Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
            notificationIntent.setData(Uri.parse(message.getData().get("url")));
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setContent(views)
                    .setCustomBigContentView(bigViews)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.notification_color))
                    .build();

            try {
                Uri notification_sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification_sound);
                r.play();

                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }
            NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            mManager.createNotificationChannel(notificationChannel);
            // Posted after the channel is created, as in the other builders, with its own random
            // ID.
            mManager.notify(new Random().nextInt(), notification);

        } else {

            Bitmap remote_picture = getBitmapFromURL(message.getData().get("icon"));

            RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_small);
            views.setTextViewText(R.id.tv_title2, message.getData().get("title"));
            views.setTextViewText(R.id.tv_sub2, message.getData().get("text"));
            views.setImageViewBitmap(R.id.imageView2, remote_picture);
            // Before O the expanded view uses notification_logo instead. It is filled through the
            // same tv_title2, tv_sub2 and imageView2 IDs as notification_small.
            RemoteViews bigViews = new RemoteViews(getPackageName(), R.layout.notification_logo);
            bigViews.setImageViewBitmap(R.id.imageView2, remote_picture);
            bigViews.setTextViewText(R.id.tv_title2, message.getData().get("title"));
            bigViews.setTextViewText(R.id.tv_sub2, message.getData().get("text"));

            Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
            notificationIntent.setData(Uri.parse(message.getData().get("url")));
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Older platforms get app_icon as the small icon and no tint colour.
            Notification notification = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name))
                    .setSmallIcon(R.drawable.app_icon)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setContent(views)
                    .setCustomBigContentView(bigViews)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .build();

            try {
                Uri notification_sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification_sound);
                r.play();

                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }

            NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            mManager.notify(new Random().nextInt(), notification);
        }
    }

    /**
     * Posts a text-only notification whose tap launches SplashActivity, reading only "title" and
     * "text". No expanded view is set, so only the small custom view is shown.
     */
    private void textnotification(RemoteMessage message) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Intent resultIntent = new Intent(getApplicationContext(), SplashActivity.class);
            // Flags 0 with request code 0: every text notification gets the same PendingIntent for
            // this SplashActivity intent, created once and then reused unchanged.
            PendingIntent resultpendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, 0);
            // LOW importance takes effect only if this call is the one that first creates the
            // shared app-name channel.
            int importance = NotificationManager.IMPORTANCE_LOW;

            String CHANNEL_ID = getString(R.string.app_name);
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_small);
            views.setTextViewText(R.id.tv_title2, message.getData().get("title"));
            views.setTextViewText(R.id.tv_sub2, message.getData().get("text"));
            // The image slot uses a packaged drawable, so this path needs no download and cannot
            // leave the image empty.
            views.setImageViewResource(R.id.imageView2, R.drawable.ic_logo);

            Notification notification = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setContent(views)
                    .setContentIntent(resultpendingIntent)
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.notification_color))
                    .build();

            try {
                Uri notification_sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification_sound);
                r.play();

                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The channel is built only here, after the tone and vibration, but still before
            // notify as posting requires.
            NotificationChannel mNotificationChannel = new NotificationChannel(CHANNEL_ID, "Channel human readable title", importance);
            notificationManager.createNotificationChannel(mNotificationChannel);
            notificationManager.notify(new Random().nextInt(), notification);

        } else {

            Intent resultIntent = new Intent(getApplicationContext(), SplashActivity.class);
            PendingIntent resultpendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, 0);

            RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_small);
            views.setTextViewText(R.id.tv_title2, message.getData().get("title"));
            views.setTextViewText(R.id.tv_sub2, message.getData().get("text"));
            views.setImageViewResource(R.id.imageView2, R.drawable.ic_logo);

            // Like the other pre-O builders, this one uses ic_logo as the small icon and sets no
            // tint colour.
            Notification notification = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_logo)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setContent(views)
                    .setContentIntent(resultpendingIntent)
                    .setAutoCancel(true)
                    .build();

            try {
                Uri notification_sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification_sound);
                r.play();

                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(new Random().nextInt(), notification);
        }
    }

    /**
     * Builds the same image banner as bannerappnotification, but the tap launches SplashActivity
     * instead of opening a link, so the "url" key is never read.
     */
    private void bannerappnotificationOpenApp(RemoteMessage message) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Bitmap remote_picture = getBitmapFromURL(message.getData().get("icon"));

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            String CHANNEL_ID = getString(R.string.app_name);
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Channel human readable title", importance);
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_large);
            views.setViewVisibility(R.id.tv_title, View.GONE);
            views.setImageViewBitmap(R.id.iv_image, remote_picture);

            RemoteViews bigViews = new RemoteViews(getPackageName(), R.layout.notification_large);
            bigViews.setImageViewBitmap(R.id.iv_image, remote_picture);
            bigViews.setTextViewText(R.id.tv_title, message.getData().get("title"));

            // An explicit intent to SplashActivity; with request code 0 and FLAG_UPDATE_CURRENT,
            // every banner of this type shares one PendingIntent.
            Intent notificationIntent = new Intent(getApplicationContext(), SplashActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomBigContentView(bigViews)
                    .setContent(views)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.notification_color))
                    .build();

            try {
                Uri notification_sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification_sound);
                r.play();

                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }

            NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creates the shared app-name channel if it is missing, just before posting as
            // required on O and later.
            mManager.createNotificationChannel(notificationChannel);
            mManager.notify(new Random().nextInt(), notification);

        } else {

            Bitmap remote_picture = getBitmapFromURL(message.getData().get("icon"));

            // Passed to setSound below, since before O the notification carries its own sound.
            Uri notification_sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_large);
            views.setViewVisibility(R.id.tv_title, View.GONE);
            views.setImageViewBitmap(R.id.iv_image, remote_picture);

            RemoteViews bigViews = new RemoteViews(getPackageName(), R.layout.notification_large);
            bigViews.setImageViewBitmap(R.id.iv_image, remote_picture);
            bigViews.setTextViewText(R.id.tv_title, message.getData().get("title"));

            Intent notificationIntent = new Intent(getApplicationContext(), SplashActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new NotificationCompat.Builder(getApplicationContext(), getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_logo)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .setCustomBigContentView(bigViews)
                    .setContent(views)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setSound(notification_sound)
                    .build();

            try {
                Uri notification_sound1 = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification_sound1);
                r.play();

                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(700);
            } catch (Exception e) {
                e.printStackTrace();
            }
            NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Posted with a fresh random ID, so repeated banners stack up instead of replacing
            // each other.
            mManager.notify(new Random().nextInt(), notification);
        }
    }

}

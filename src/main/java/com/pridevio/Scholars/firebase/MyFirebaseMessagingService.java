/*
 * Turns incoming Firebase Cloud Messaging data messages into system notifications, and for some
 * targets it also opens a popup or calling screen straight away. onMessageReceived hands the
 * payload to processMessageData, which stores the text, target and ids in instance fields. For
 * most targets it then posts showNotification to the main thread; for a voice message it first
 * downloads the audio and calls showNotification from the download's completion callback.
 * showNotification picks the tap destination from the target, except for a voice message, where
 * showRedirectNotification leaves its pick in the shared intent field before showNotification
 * builds and posts the notification.
 */
package com.pridevio.Scholars.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pridevio.Scholars.Attendance;
import com.pridevio.Scholars.CallingActivity;
import com.pridevio.Scholars.CircularsModule.CircularsActivity;
import com.pridevio.Scholars.DayCareModule.DaycareViewActivity;
import com.pridevio.Scholars.DigitalContent.DigitalContentActivity;
import com.pridevio.Scholars.Examtimetable;
import com.pridevio.Scholars.GridActivity;
import com.pridevio.Scholars.NewAssignments.New_AssignmentsActivity;
import com.pridevio.Scholars.Notification_popup;
import com.pridevio.Scholars.OnlineExams.OnlineExamsActivity;
import com.pridevio.Scholars.Parent_NotificationView;
import com.pridevio.Scholars.R;
import com.pridevio.Scholars.Parent_Showcase;
import com.pridevio.Scholars.SplashActivity;
import com.pridevio.Scholars.Transport;
import com.pridevio.Scholars.FeeModuleNew.FeeReceiptActivity;
import com.pridevio.Scholars.activities.HomeWorkTabsActivity;
import com.pridevio.Scholars.activities.ProgressnewActivity;
import com.pridevio.Scholars.calenderModule.Callendar_updated;

import prefs.LocationPrefs;
import utils.StringUtils;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;

/**
 * One service instance can handle several messages, so the fields below carry values from one
 * message into the next unless a later payload overwrites them.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * title is reset to the app name on every message; messageText is the payload text, flattened
     * from HTML when needed.
     */
    String title, messageText;
    NotificationManager notificationManager;
    String target;
    /**
     * Notification channel id, "1" for ordinary messages and "2" for voice messages;
     * showNotification resets it to "1" on each call.
     */
    String channelId = "1";
    /**
     * Overwritten only when a payload carries invoice_id, so an invoice notification without one
     * reuses the id from an earlier message.
     */
    String invoiceId = "";
    String audioUrl, redirectionTarget;
    /**
     * Stays 0 unless the voice payload has voice_message_id; it is passed on as a string extra to
     * the calling screen.
     */
    int voiceMessageId = 0;
    LocationPrefs prefs;

    /**
     * Tap target for the notification, shared by both notification methods:
     * showRedirectNotification assigns it and showNotification wraps it in the PendingIntent.
     */
    Intent intent;

    /**
     * String id from the payload, or "showcase"; showNotification shadows this name with a local
     * int, so its own code reaches the field as this.notificationId.
     */
    String notificationId;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Read each time so the title follows the current locale's app_name string.
        title = this.getString(R.string.app_name);
        // Preferences store used to persist the notification id and the downloaded audio path.
        prefs = new LocationPrefs(this);

        if (remoteMessage.getData() != null) {
            processMessageData(remoteMessage);
        }

    }

    private void processMessageData(RemoteMessage remoteMessage) {
        // Logs the raw "message" value before parsing; String.valueOf prints "null" when the key
        // is absent rather than throwing.
        Log.e("received_Msg", String.valueOf(remoteMessage.getData().get("message")));
        try {
            // The data map holds only string values, so every getString/getInt below works on
            // strings; a missing key throws JSONException.
            JSONObject jsonData = new JSONObject(remoteMessage.getData());
            messageText = jsonData.getString("message");
            target = jsonData.getString("target");

            // Optional key: has() guards it so a payload without invoice_id still gets through.
            if (jsonData.has("invoice_id")) {
                invoiceId = jsonData.getString("invoice_id");
            }

            // Showcase messages use the fixed id "showcase", but a notification_id in the payload
            // replaces it further down.
            if (target.equals("showcase")) {
                notificationId = "showcase";
            }
            // When the text holds markup, Html.fromHtml turns it into styled text and
            // String.valueOf drops the styling, e.g. "<b>Hi</b>" becomes "Hi".
            if (StringUtils.containsHtml(messageText)) {
                messageText = String.valueOf(Html.fromHtml(messageText));
            }
            if (target.equals("voice_message")) {
                // Without an audio key, nothing happens for a voice message: no download starts
                // and the branch further down skips it, so no notification appears.
                if (jsonData.has("audio")) {
                    audioUrl = jsonData.getString("audio");
                    // redirection_target is required here; a missing key throws before the
                    // download starts, and the message is dropped.
                    redirectionTarget = jsonData.getString("redirection_target");
                    // The download starts before voice_message_id is read, so if reading that id
                    // throws, the callback already queued can still post the notification.
                    downloadAudio(audioUrl);
                    if (jsonData.has("voice_message_id")) {
                        voiceMessageId = jsonData.getInt("voice_message_id");
                    }
                }
            } else {
                // Only non-voice messages take the payload's notification_id; a voice message
                // keeps whatever the field held before.
                if (jsonData.has("notification_id")) {
                    notificationId = jsonData.getString("notification_id");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // a message without its message or target key is not shown
            return;
        }
        // A voice message never posts here; its notification follows the audio download.
        if (!target.equals("voice_message")) {
            if (remoteMessage.getData() != null) {
                // Moves the notification and activity launches onto the main thread instead of the
                // messaging service's worker thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showNotification(messageText);
                    }
                });
            }
        }

    }

    /**
     * Builds the tap intent for the current target, sometimes launches a popup or calling
     * activity, then posts a notification whose look depends on the API level.
     */
    private void showNotification(String msg) {
        Calendar c = Calendar.getInstance();
        int m = c.get(Calendar.MILLISECOND);
        int d = c.get(Calendar.DAY_OF_MONTH);
        int s = c.get(Calendar.DAY_OF_MONTH);

        // Sum of the current millisecond and the day of month counted twice, e.g. 450 + 12 + 12 =
        // 474; it ranges from 2 to 1061, and two messages at the same millisecond on the same day
        // get the same id, so the later one replaces the earlier.
        int notificationId = m + d + s;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        channelId = "1";

        // Matched by exact string, so any unlisted or misspelled target falls through to the final
        // else and opens SplashActivity.
        if (target.equals("homework")) {

            intent = new Intent(this, HomeWorkTabsActivity.class);

        } else if (target.equals("trip")) {

            intent = new Intent(this, Transport.class);

        } else if (target.equals("attendence")) {

            intent = new Intent(this, Attendance.class);

        } else if (target.equals("assignment")) {

            // Same screen as homework, with the message text passed as the "type" extra.
            intent = new Intent(this, HomeWorkTabsActivity.class).putExtra("type", msg);
        } else if (target.equals("showcase")) {

            // The local intent shadows the field: the popup opens now, and this.intent becomes the
            // notification's tap target. FLAG_ACTIVITY_NEW_TASK is required to start an activity
            // from a service context.
            Intent intent = new Intent(MyFirebaseMessagingService.this, Notification_popup.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("msg", msg);
            intent.putExtra("notification_id", "showcase");
            startActivity(intent);
            this.intent = new Intent(this, Parent_Showcase.class);

        } else if (target.equals("event")) {

            intent = new Intent(this, Callendar_updated.class);

        } else if (target.equals("day_care")) {

            intent = new Intent(this, DaycareViewActivity.class);

        } else if (target.equals("invoice")) {

            intent = new Intent(this, FeeReceiptActivity.class).putExtra("invoice_id", invoiceId);

        } else if (target.equals("holiday")) {

            intent = new Intent(this, Callendar_updated.class);

        } else if (target.equals("new_assignment")) {

            intent = new Intent(this, New_AssignmentsActivity.class);

        } else if (target.equals("notification")) {

            Intent intent = new Intent(MyFirebaseMessagingService.this, Notification_popup.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("msg", msg);
            // this.notificationId is the payload's string id, not the local int computed above.
            intent.putExtra("notification_id", this.notificationId);
            startActivity(intent);

            this.intent = new Intent(this, Parent_NotificationView.class);
            // Saves the id so the notification view screen can read it later.
            prefs.setValue("notification_id", this.notificationId);


        } else if (target.equals("voice_message")) {

            Intent intent = new Intent(MyFirebaseMessagingService.this, CallingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Unlike the popup branches, this passes the local int id built from the clock, not
            // the payload's id.
            intent.putExtra("NOTIFICATION_ID", String.valueOf(notificationId));
            intent.putExtra("voice_message_id", String.valueOf(voiceMessageId));
            startActivity(intent);
            // Set before the builder runs, so voice notifications go to channel "2".
            channelId = "2";
            // Picks the notification's tap target from the redirection target
            showRedirectNotification(redirectionTarget);

        } else if (target.equals("progress_report")) {

            intent = new Intent(this, ProgressnewActivity.class);

        } else if (target.equals("exam")) {

            intent = new Intent(this, Examtimetable.class);

        } else if (target.equals("circular")) {

            Intent intent = new Intent(MyFirebaseMessagingService.this, Notification_popup.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("msg", msg);
            intent.putExtra("notification_id", "circular");
            startActivity(intent);
            this.intent = new Intent(this, CircularsActivity.class);

        } else if (target.equals("digital_content")) {

            intent = new Intent(this, DigitalContentActivity.class);

        } else if (target.equals("welcome_message")) {

            intent = new Intent(this, GridActivity.class);

        } else if (target.equals("online_exam")) {

            intent = new Intent(this, OnlineExamsActivity.class);

        } else {
            // Fallback for any target that matches none of the branches above.
            intent = new Intent(this, SplashActivity.class);
        }

        // setFlags replaces every flag already on the intent, including any set in the branches.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Each notification's own id is its request code, so its PendingIntent keeps its own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_IMMUTABLE);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Custom tone bundled as a raw resource; only the builders below API 26 use it, since from
        // API 26 the channel decides the sound.
        Uri defaultSoundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.notification_tone);

        int version = android.os.Build.VERSION.SDK_INT;

        // From API 26 a notification must name a channel: "2" for a voice message, else "1".
        if (version >= Build.VERSION_CODES.O) {

            // Requires channel channelId to exist already; this method does not create one.
            Notification mNotification = new Notification.Builder(this, channelId)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(title)
                    .setStyle(new Notification.BigTextStyle().bigText(msg))
                    .setContentText(msg)
                    .setAutoCancel(true)
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .setChannelId(channelId)
                    .build();

            // Posted under the clock-based id, so a new message adds a notification instead of
            // replacing the last, unless two ids collide.
            notificationManager.notify(notificationId, mNotification);

        } else if (version == Build.VERSION_CODES.M) {

            // Only exactly API 23 lands here and gets a large icon; other levels below 26, such as
            // 21, 22, 24 or 25, use the else branch.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setContentText(msg)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);


            notificationManager.notify(notificationId, notificationBuilder.build());
        } else {

            // Below API 26 apart from 23: no large icon, and this notification is marked ongoing.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setContentText(msg)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX).setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true);

            notificationManager.notify(notificationId, notificationBuilder.build());
        }

    }

    /**
     * For a voice message, maps redirectionTarget to the activity that tapping the notification
     * should open and stores it in this.intent; the parameter shadows the target field.
     */
    private void showRedirectNotification(String target) {
        Calendar c = Calendar.getInstance();
        int m = c.get(Calendar.MILLISECOND);
        int d = c.get(Calendar.DAY_OF_MONTH);
        int s = c.get(Calendar.DAY_OF_MONTH);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Same chain as in showNotification but without a voice_message case, so that value falls
        // to SplashActivity.
        if (target.equals("homework")) {

            intent = new Intent(this, HomeWorkTabsActivity.class);

        } else if (target.equals("trip")) {

            intent = new Intent(this, Transport.class);

        } else if (target.equals("attendence")) {

            intent = new Intent(this, Attendance.class);

        } else if (target.equals("assignment")) {

            // Uses the messageText field because this method is given only the target.
            intent = new Intent(this, HomeWorkTabsActivity.class).putExtra("type", messageText);
        } else if (target.equals("showcase")) {

            Intent intent = new Intent(MyFirebaseMessagingService.this, Notification_popup.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("msg", messageText);
            intent.putExtra("notification_id", "showcase");
            startActivity(intent);
            this.intent = new Intent(this, Parent_Showcase.class);

        } else if (target.equals("event")) {

            intent = new Intent(this, Callendar_updated.class);

        } else if (target.equals("day_care")) {

            intent = new Intent(this, DaycareViewActivity.class);

        } else if (target.equals("invoice")) {

            intent = new Intent(this, FeeReceiptActivity.class).putExtra("invoice_id", invoiceId);

        } else if (target.equals("holiday")) {

            intent = new Intent(this, Callendar_updated.class);

        } else if (target.equals("new_assignment")) {

            intent = new Intent(this, New_AssignmentsActivity.class);

        } else if (target.equals("notification")) {

            Intent intent = new Intent(MyFirebaseMessagingService.this, Notification_popup.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("msg", messageText);
            // With no local of that name here, notificationId is the string field: the payload's
            // id, or "showcase", or an earlier message's value.
            intent.putExtra("notification_id", notificationId);
            startActivity(intent);

            this.intent = new Intent(this, Parent_NotificationView.class);
            // Persists the same string id that the popup receives.
            prefs.setValue("notification_id", notificationId);


        } else if (target.equals("progress_report")) {

            intent = new Intent(this, ProgressnewActivity.class);

        } else if (target.equals("exam")) {

            intent = new Intent(this, Examtimetable.class);

        } else if (target.equals("circular")) {

            Intent intent = new Intent(MyFirebaseMessagingService.this, Notification_popup.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("msg", messageText);
            intent.putExtra("notification_id", "circular");
            startActivity(intent);
            this.intent = new Intent(this, CircularsActivity.class);

        } else if (target.equals("digital_content")) {

            intent = new Intent(this, DigitalContentActivity.class);

        } else if (target.equals("welcome_message")) {

            intent = new Intent(this, GridActivity.class);

        } else if (target.equals("online_exam")) {

            intent = new Intent(this, OnlineExamsActivity.class);

        } else {
            // Also the landing screen for any redirection target the chain does not list.
            intent = new Intent(this, SplashActivity.class);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Uri defaultSoundUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.notification_tone);

        int version = android.os.Build.VERSION.SDK_INT;

        // The builders here are never posted; the caller posts the notification using this.intent
        if (version >= Build.VERSION_CODES.O) {

            new Notification.Builder(this, channelId)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(title)
                    .setStyle(new Notification.BigTextStyle().bigText(messageText))
                    .setContentText(messageText)
                    .setAutoCancel(true)
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .setChannelId(channelId);

        } else if (version == Build.VERSION_CODES.M) {

            new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageText))
                    .setContentText(messageText)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setSound(defaultSoundUri);

        } else {

            new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageText))
                    .setContentText(messageText)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX).setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true);
        }

    }

    /**
     * Downloads the voice message audio to a fixed path in the external cache directory, records
     * that path, then posts the notification from the completion callback.
     */
    private void downloadAudio(String audioUrl) {
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setDatabaseEnabled(true)
                .build();
        // Called on every voice message with a configuration that turns on the downloader's
        // database.
        PRDownloader.initialize(this.getApplicationContext(), config);
        // The folder and file name never change, so each voice message is saved to the same path
        // as the one before.
        PRDownloader.download(audioUrl, this.getApplicationContext().getExternalCacheDir() + "/Eduvault/AssignmentFiles", "audioFile.mp3")
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {

                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {

                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {

                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // Builds the same path used for the download, so the saved value points at
                        // the file just written.
                        File destinationFile = new File(MyFirebaseMessagingService.this.getApplicationContext().getExternalCacheDir() + "/Eduvault/AssignmentFiles", "audioFile.mp3");
                        // Other screens read the audio location from preferences, not from an
                        // extra.
                        prefs.saveAudioPath(destinationFile.getAbsolutePath());
                        // Uses the messageText field as it stands when the download finishes.
                        showNotification(messageText);
                    }

                    @Override
                    public void onError(Error error) {

                    }
                });
    }
}

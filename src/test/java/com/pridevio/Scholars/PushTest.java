/*
 * Robolectric tests that feed data messages to MyFirebaseMessagingService and check each posted
 * notification through the NotificationManager's shadow. They check its title, its text with HTML
 * tags removed, its channel and the intent saved in its content PendingIntent. setUpService builds
 * the service and fetches the manager before every test. push delivers a bundle, waits until the
 * manager holds more notifications, then drops the ones that were there before so only the new one
 * remains. tap and text read from that notification, and the popup and voice tests go on to build
 * the screens the pushes start.
 */
package com.pridevio.Scholars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.pridevio.Scholars.FeeModuleNew.FeeReceiptActivity;
import com.pridevio.Scholars.firebase.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import testsupport.AppTestBase;

/** Push notifications (issue 15): a data message posts a notification whose tap opens its target's screen. */
public class PushTest extends AppTestBase {
    /**
     * Built afresh before each test, so no test sees another's service instance.
     */
    MyFirebaseMessagingService service;
    /**
     * Its shadow records every posted notification; push and the channel checks read it.
     */
    NotificationManager manager;

    @Before
    public void setUpService() {
        // setupService creates the service and runs its onCreate, so onMessageReceived can be
        // called directly.
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers a data message (key, value, ...) and returns the notification it posts, titled with the app's name. */
    Notification push(String... data) {
        // Snapshot of what is already posted, so a second push in the same test is not confused
        // with the first.
        List<Notification> before = shadowOf(manager).getAllNotifications();
        service.onMessageReceived(new RemoteMessage(bundle(data)));
        // The assertion fails if settleUntil reports that the count never grew, for example when
        // the message lacks its text or target.
        assertTrue(settleUntil(() -> shadowOf(manager).size() > before.size()));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // removeAll leaves only notifications missing from the snapshot, so get(0) is the one this
        // push posted.
        posted.removeAll(before);
        assertEquals("Scholars", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        return posted.get(0);
    }

    /**
     * Reads the arguments as key, value pairs: ("message", "Hi", "target", "exam") runs with i = 0
     * and i = 2 and stores two strings; an odd count fails at data[i + 1].
     */
    static Bundle bundle(String... data) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < data.length; i += 2) bundle.putString(data[i], data[i + 1]);
        return bundle;
    }

    /**
     * Reads the intent held by the PendingIntent without sending it, so no screen is actually
     * launched.
     */
    static Intent tap(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /**
     * Fails with a NullPointerException if the notification has no EXTRA_TEXT.
     */
    static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void plainTargetOpensItsScreenWithHtmlAsText() {
        Notification exam = push("message", "<b>Exams</b> start Monday", "target", "exam");
        // The <b> tags are removed and only their inner text stays in the shown text.
        assertEquals("Exams start Monday", text(exam));
        assertEquals(Examtimetable.class.getName(), tap(exam).getComponent().getClassName());
        // A target the service does not know falls back to the splash screen.
        assertEquals(SplashActivity.class.getName(), tap(push("message", "Hi", "target", "anything")).getComponent().getClassName());
    }

    @Test
    public void eachInvoiceTapCarriesItsOwnInvoiceId() {
        // The first intent is read after the second push, so it must still hold 11 rather than
        // being overwritten by 12.
        Intent first = tap(push("message", "Fee paid", "target", "invoice", "invoice_id", "11"));
        Intent second = tap(push("message", "Fee paid", "target", "invoice", "invoice_id", "12"));
        assertEquals(FeeReceiptActivity.class.getName(), second.getComponent().getClassName());
        assertEquals("11", first.getStringExtra("invoice_id"));
        assertEquals("12", second.getStringExtra("invoice_id"));
    }

    @Test
    public void popupTargetOpensPopupShowingTheMessage() {
        Notification n = push("message", "PTM on Friday", "target", "notification", "notification_id", "77");
        assertEquals(Parent_NotificationView.class.getName(), tap(n).getComponent().getClassName());
        // The notification target stores its id in settings as well as posting the notification.
        assertEquals("77", settings.getValue("notification_id"));
        // The popup has already been started by the push itself, not by a tap; its intent is
        // fetched to build the screen.
        Intent popup = LaunchTest.started(Notification_popup.class);
        assertEquals("77", popup.getStringExtra("notification_id"));
        Notification_popup screen = Robolectric.buildActivity(Notification_popup.class, popup).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The popup's first content view is a TextView holding the message text.
        assertEquals("PTM on Friday", ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void voiceMessageDownloadsAudioOpensCallingThenNotifiesOnVoiceChannel() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).create();
        Notification voice = push("message", "A word from the <b>class teacher</b>", "target", "voice_message",
                "audio", server.url() + "files/clip.wav", "redirection_target", "exam", "voice_message_id", "5");
        // The file saved at settings' audio_path must match the stub server's clip byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/files/clip.wav").toPath()),
                Files.readAllBytes(new File(settings.getValue("audio_path")).toPath()));
        Intent calling = LaunchTest.started(CallingActivity.class);
        assertEquals("5", calling.getStringExtra("voice_message_id"));
        // the screen plays the saved file to its end and closes; or Stop stops it and closes
        DataSource audio = DataSource.toDataSource(settings.getAudioPath());
        // Gives the clip a 3000 ms duration with no preparation delay, so idling the main looper
        // for 3 seconds reaches its end.
        ShadowMediaPlayer.addMediaInfo(audio, new ShadowMediaPlayer.MediaInfo(3000, 0));
        CallingActivity screen = Robolectric.buildActivity(CallingActivity.class, calling).setup().get();
        assertEquals(audio, shadowOf(screen.player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(screen.player).getState());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
        // A second screen is built from the same intent to check the Stop path separately from
        // playing to the end.
        CallingActivity stopped = Robolectric.buildActivity(CallingActivity.class, calling).setup().get();
        ((ViewGroup) stopped.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(stopped.player).getState());
        assertTrue(stopped.isFinishing());
        assertEquals(Examtimetable.class.getName(), tap(voice).getComponent().getClassName());
        assertEquals("A word from the class teacher", text(voice));
        // Voice messages post on channel "2" and other targets on channel "1"; each channel must
        // also be registered with the manager.
        assertEquals("2", voice.getChannelId());
        assertNotNull(manager.getNotificationChannel("2"));
        Notification next = push("message", "Bus late", "target", "trip");
        assertEquals("1", next.getChannelId());
        assertNotNull(manager.getNotificationChannel("1"));
    }

    @Test
    public void aMessageWithoutItsTextOrTargetIsNotShown() {
        // Each message lacks one of the two keys, so neither may post anything.
        service.onMessageReceived(new RemoteMessage(bundle("target", "exam")));
        service.onMessageReceived(new RemoteMessage(bundle("message", "Hi")));
        settle();
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void onAndroid6TheNotificationsTapOpensItsScreen() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to M (23) by reflection and put back in finally, so later tests see
        // the real level even if the assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            assertEquals(Examtimetable.class.getName(), tap(push("message", "Exams start Monday", "target", "exam")).getComponent().getClassName());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}

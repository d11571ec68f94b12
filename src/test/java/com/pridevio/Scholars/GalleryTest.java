/*
 * Robolectric tests log a student in, then drive the gallery, showcase, holiday and event detail,
 * progress chart, graph web page and video screens against the stub school server that AppTestBase
 * supplies. Each test opens screens through open and waits with settleUntil until background loads
 * have filled the views before it asserts. The text and values helpers turn a TextView and an
 * MPAndroidChart bar data set into plain values that can be compared. PostingWebView is switched
 * on only for the graph test; it records the form a WebView posts so the test can send that form
 * to the server itself.
 */
package com.pridevio.Scholars;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.pridevio.Scholars.DigitalContent.Mp4VideoPlayer;
import com.pridevio.Scholars.DigitalContent.VimeoVideoActivity;
import com.pridevio.Scholars.activities.ProgressnewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import stub.SchoolServer;
import testsupport.AppTestBase;

public class GalleryTest extends AppTestBase {
    /**
     * A given intent is reused and pointed at the screen class, so extras set by the caller, or
     * taken from another screen's started intent, reach the new activity; null gives a bare
     * intent. setup() runs the lifecycle through resume, so the work started in onCreate is
     * already under way when the caller reads views.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent == null ? new Intent(app, screen) : intent.setClass(app, screen)).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Copies each entry's y value in order so a whole data set can be compared with
     * assertArrayEquals and a tolerance; an empty set gives an empty array.
     */
    private static float[] values(BarDataSet set) {
        float[] values = new float[set.getYVals().size()];
        for (int i = 0; i < values.length; i++) values[i] = set.getYVals().get(i).getVal();
        return values;
    }

    @Test
    public void galleryDownloadsTheShownImageUnderItsNameOnceStorageIsAllowed() throws Exception {
        logIn("1001");
        // The gallery gets two comma-separated file names, the base address to fetch them from
        // under the stub server's files path, and the header and title texts.
        ImageGalleryView gallery = open(ImageGalleryView.class, new Intent().putExtra("images", "ticket1.png,ticket2.png")
                .putExtra("Image_url", server.url() + "files").putExtra("title_head", "TICKET IMAGE").putExtra("title", "Broken bench"));
        ViewPager pager = gallery.findViewById(R.id.view_pager);
        assertEquals("Broken bench", text(gallery, R.id.title));
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(pager.findViewById(R.id.imageView) instanceof PhotoView);
        // Moving to the second page makes ticket2.png the shown image, which is the file the
        // download must save.
        pager.setCurrentItem(1);

        // The action bar's custom view is the download button; before storage is granted, a click
        // only requests the permission, with request code 1.
        gallery.getSupportActionBar().getCustomView().performClick();
        assertEquals(1, shadowOf(gallery).getLastRequestedPermission().requestCode);
        // Clears the activities started so far, so the later wait only sees the viewer that the
        // finished download starts.
        shadowOf(gallery).clearNextStartedActivities();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not answer permission requests by itself, so the test calls the result
        // callback with both grants, and this starts the download.
        gallery.onRequestPermissionsResult(1, shadowOf(gallery).getLastRequestedPermission().requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        File saved = new File(app.getExternalCacheDir(), "Pridevio/AssignmentFiles/ticket2.png");
        // The viewer intent is started only after the file is written, so waiting for it also
        // waits for the download to finish.
        assertTrue(settleUntil(() -> shadowOf(gallery).peekNextStartedActivity() != null));
        assertArrayEquals(Files.readAllBytes(new File("stubs/files/ticket2.png").toPath()), Files.readAllBytes(saved.toPath()));
        Intent view = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/jpeg", view.getType());
        assertTrue(view.getData().toString().endsWith("/Pridevio/AssignmentFiles/ticket2.png"));
        server.stop(); // the next download fails: its progress dialog closes
        // downloadFile is called directly, with storage already granted by the previous step.
        gallery.downloadFile();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The progress dialog stays open while the request runs; it must close once the request
        // fails, and a failure toast must follow.
        assertTrue(settleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(ShadowToast.showedToast("Download failed"));
    }

    @Test
    public void showcaseListsTheSchoolsPostsAndOpensAPostsImagesFullScreen() throws Exception {
        logIn("1001");
        Parent_Showcase showcase = open(Parent_Showcase.class, null);
        ListView list = showcase.findViewById(R.id.tl_adminshowcasemainlist);
        // Waits for the server's list to arrive: four rows, where positions 1 and 2 hold post
        // titles and the first bound row carries the school's name.
        assertTrue(settleUntil(() -> list.getAdapter().getCount() == 4));
        assertEquals("Annual Day 2021", list.getAdapter().getItem(1));
        assertEquals("Sports Meet", list.getAdapter().getItem(2));
        assertEquals("Green Valley Public School", ((TextView) list.findViewById(R.id.tl_textView1)).getText().toString());

        // Clicking position 1 starts the post screen and passes the post id "301" under
        // "showcase".
        list.performItemClick(null, 1, 0);
        Intent post = shadowOf(showcase).getNextStartedActivity();
        assertEquals("301", post.getStringExtra("showcase"));
        // The full-screen viewer reuses the post's intent with position 1 added; once its image
        // list loads, its pager must open on that page.
        FullScreenViewActivity full = open(FullScreenViewActivity.class, post.putExtra("position", 1));
        ViewPager pager = full.findViewById(R.id.pager);
        assertTrue(settleUntil(() -> pager.getAdapter() != null));
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void holidayAndEventDetailsShowWhatTheServerHoldsAndOfflineSaysSo() throws Exception {
        logIn("1001");
        Full_desc_holidays holiday = open(Full_desc_holidays.class, new Intent().putExtra("holiday_id", "41"));
        // The title is filled only after the server answers, so its text is the condition to wait
        // for.
        assertTrue(settleUntil(() -> text(holiday, R.id.title).equals("Diwali")));
        // Start date, end date and description are joined with spaces, so one assertion covers all
        // three.
        assertEquals("2021-11-03 2021-11-05 School remains closed for Diwali.",
                text(holiday, R.id.startdate) + " " + text(holiday, R.id.enddate) + " " + text(holiday, R.id.desc));

        FulldescofEventsHolidays event = open(FulldescofEventsHolidays.class, new Intent().putExtra("event_id", "51"));
        assertTrue(settleUntil(() -> text(event, R.id.title).equals("Parent Teacher Meeting")));
        assertEquals("2021-11-20 09:30 AM 2021-11-20 01:00 PM", text(event, R.id.startdate) + " " + text(event, R.id.starttime)
                + " " + text(event, R.id.enddate) + " " + text(event, R.id.endtime));

        // With no active network, the detail screen shows the connection toast instead of making a
        // request, and the title stays empty even after pending work has run.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Full_desc_holidays offline = open(Full_desc_holidays.class, new Intent().putExtra("holiday_id", "41"));
        assertEquals("Please Check your internet connection", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals("", text(offline, R.id.title));
    }

    @Test
    public void progressReportChartsPercentageClassAverageAndTopperPerSubject() throws Exception {
        logIn("1001");
        ProgressnewActivity progress = open(ProgressnewActivity.class, null);
        // The progress screen finishes itself after it starts the chart screen; the intent it
        // started is read from its shadow and opened.
        assertTrue(settleUntil(progress::isFinishing));
        Graph_updated graph = open(Graph_updated.class, shadowOf(progress).getNextStartedActivity());
        BarChart chart = graph.findViewById(R.id.chart);
        assertTrue(settleUntil(() -> chart.getData() != null));
        BarData data = chart.getData();
        // Three subjects form the x labels. Data set 0 holds the student's percentages, set 1 the
        // class averages and set 2 the toppers, one value per subject.
        assertEquals(Arrays.asList("Maths", "Science", "English"), data.getXVals());
        assertEquals("Student Scored", data.getDataSets().get(0).getLabel());
        assertArrayEquals(new float[]{87.5f, 80f, 73f}, values(data.getDataSets().get(0)), 0.001f);
        // With a tolerance of 0.001 the second average must lie within 0.001 of 73.33, so an
        // unrounded 73.333 would fail.
        assertArrayEquals(new float[]{72.5f, 73.33f, 81f}, values(data.getDataSets().get(1)), 0.001f);
        assertArrayEquals(new float[]{87.5f, 90f, 88f}, values(data.getDataSets().get(2)), 0.001f);

        Spinner terms = graph.findViewById(R.id.terms);
        assertEquals("Half Yearly", terms.getItemAtPosition(2));
        // Choosing the third term reloads the chart; the wait compares by identity with the
        // earlier BarData, so any new data object ends it.
        terms.setSelection(2);
        assertTrue(settleUntil(() -> chart.getData() != data));
        assertArrayEquals(new float[]{91f, 78.5f, 85f}, values(chart.getData().getDataSets().get(0)), 0.001f);
    }

    /** WebView's postUrl kept as a device would load it: the address and the form it posts (Robolectric's WebView records only loadUrl). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Bytes from the last postUrl call; null until the page posts.
         */
        byte[] posted;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            posted = postData;
            // Passing the address on to loadUrl keeps getLastLoadedUrl working for posted pages.
            loadUrl(url);
        }
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void graphPageIsLoadedForTheStudentsClassType() throws Exception {
        // Each case holds the student id, the class_type set for that student on the server, the
        // page the WebView must post to, and text the returned page must contain.
        String[][] cases = {{"1001", "1", "get-cbse-graph.php", "CBSE progress of Aarav"}, {"2001", "2", "get-others-graph.php", "Others progress of"},
                {"1001", "3", "get-state-graph.php", "State progress of Aarav"}};
        for (String[] c : cases) {
            // Deleting the local database keeps the previous case's stored state from carrying
            // over into the next login.
            app.deleteDatabase("SchoolParent");
            // The class type is changed on the server's record before logging in and opening the
            // graph screen.
            SchoolServer.find(server.data.getJSONArray("students"), "student_id", c[0]).put("class_type", c[1]);
            logIn(c[0]);
            GraphView graph = open(GraphView.class, null);
            PostingWebView web = Shadow.extract(graph.findViewById(R.id.parent_webView1));
            assertEquals(server.url() + c[2], web.getLastLoadedUrl());
            // The shadow WebView fetches nothing, so the test posts the recorded form to the same
            // address itself and reads the reply as UTF-8.
            HttpURLConnection post = (HttpURLConnection) new URL(web.getLastLoadedUrl()).openConnection();
            post.setDoOutput(true);
            post.getOutputStream().write(web.posted);
            String page = new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains(c[3]));
            // Only student 1001's page is checked for a subject line; its Maths figures match the
            // first values of the three bar chart data sets.
            if (c[0].equals("1001")) assertTrue(page, page.contains("Maths 87.5% (class avg 72.5%, topper 87.5%)"));
        }
    }

    @Test
    public void videosPlayTheGivenAddress() throws Exception {
        // Only the address matters here: the test checks what reaches the VideoView, and
        // Robolectric plays nothing.
        String clip = server.url() + "files/clip.wav";
        Mp4VideoPlayer player = open(Mp4VideoPlayer.class, new Intent().putExtra("code", clip));
        VideoView video = player.findViewById(R.id.videoView);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(clip, shadow.getVideoURIString());
        // Robolectric never prepares media by itself, so the test calls the listeners. Prepared
        // must start playback, and completion must finish the screen.
        shadow.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        shadow.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());

        // The Vimeo screen takes the same string under video_id and loads it unchanged in its
        // WebView.
        VimeoVideoActivity vimeo = open(VimeoVideoActivity.class, new Intent().putExtra("video_id", clip));
        assertEquals(clip, shadowOf((WebView) vimeo.findViewById(R.id.videoView)).getLastLoadedUrl());
    }
}

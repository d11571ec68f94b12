package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import prefs.LocationPrefs;
import stub.SchoolServer;

/**
 * Runs the app under Robolectric against the stub school server, started in-process on a free
 * port with the app's server settings pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected SchoolServer server;
    protected LocationPrefs settings;
    private Set<Thread> threadsBefore;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new SchoolServer();
        server.start(0);
        threadsBefore = Thread.getAllStackTraces().keySet();
        settings = new LocationPrefs(app);
        pointSettingsAtServer();
        // FileProvider keeps the file roots it first saw in a static cache; each test has new folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopServer() throws InterruptedException {
        // a request (or download) still running would answer into the next test's main looper: it ends here first
        long end = System.currentTimeMillis() + 10000;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            while (!threadsBefore.contains(thread) && thread.getName().startsWith("Thread-") && thread.getState() == Thread.State.RUNNABLE && System.currentTimeMillis() < end) Thread.sleep(20);
        }
        server.stop();
    }

    protected void pointSettingsAtServer() {
        String url = server.url();
        for (String key : new String[]{"base_url", "server_url", "portal_url"}) settings.setValue(key, url);
        settings.setValue("uploads_url", url + "uploads/schools/");
        settings.setValue("atom_verify_url", url + "paynetz/vfts");
    }

    /** Stores the students as logged in, as the OTP login does: user_data, the SchoolParent rows and the login flag. */
    protected void logIn(String... studentIds) throws Exception {
        JSONArray users = new JSONArray();
        SQLiteDatabase db = app.openOrCreateDatabase("SchoolParent", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS SchoolParent(id INTEGER PRIMARY KEY AUTOINCREMENT,school_id varchar,school_name varchar,student_name varchar,"
                + "student_id varchar,uemail varchar,upwd varchar,utype varchar,class_type varchar,class_id varchar,mute varchar,ulogin varchar,gcm_id text)");
        for (String id : studentIds) {
            JSONObject s = SchoolServer.find(server.data.getJSONArray("students"), "student_id", id);
            JSONObject school = SchoolServer.find(server.data.getJSONArray("schools"), "school_id", s.getString("school_id"));
            ContentValues row = new ContentValues();
            row.put("school_id", s.getString("school_id"));
            row.put("school_name", school.getString("school_name"));
            row.put("student_name", s.getString("first_name"));
            row.put("student_id", id);
            row.put("uemail", s.getString("student_reg_id"));
            row.put("upwd", s.getString("dob"));
            row.put("utype", "parent");
            row.put("class_type", s.getString("class_type"));
            row.put("class_id", s.getString("class_id"));
            row.put("mute", "1");
            row.put("ulogin", "1");
            db.insert("SchoolParent", null, row);
            JSONObject user = new JSONObject();
            for (String key : row.keySet()) user.put(key, row.getAsString(key));
            users.put(user.put("gcm_id", "").put("student_profile", settings.getUploadsUrl() + s.getString("school_id") + "/" + s.optString("image")));
        }
        db.close();
        app.getSharedPreferences("Users", Context.MODE_PRIVATE).edit().putString("user_data", users.toString())
                .putString("mobile", SchoolServer.find(server.data.getJSONArray("students"), "student_id", studentIds[0]).getString("father_mobile")).apply();
        settings.setLoginStatus("1");
    }

    /** Runs the main looper, letting background requests answer and delayed work fall due, until the condition holds (or 10 s pass). */
    protected boolean settleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    /** Runs the main looper for a while (about 1 s of real time) so that requests answer and the screen rests. */
    protected void settle() {
        long end = System.currentTimeMillis() + 1000;
        settleUntil(() -> System.currentTimeMillis() > end);
    }
}

package utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import network.HttpJsonTask;
import prefs.LocationPrefs;

/** The student the app shows now (the first SchoolParent row), and requests about it. */
public class CurrentStudent {
    /** What a screen does with the server's reply to its request. */
    public interface Reply {
        void show(JSONObject request, JSONObject reply) throws Exception;
    }

    /** A request body naming the student's school and the student. */
    public static JSONObject request(Context context) throws JSONException {
        try (SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(context.getApplicationInfo().dataDir + "/databases/SchoolParent", null);
             Cursor cursor = database.rawQuery("select school_id,student_id from SchoolParent", null)) {
            cursor.moveToFirst();
            return new JSONObject().put("school_id", cursor.getString(0)).put("student_id", cursor.getString(1));
        }
    }

    /**
     * Posts the request body with the given name/value pairs to the request path and hands the
     * reply on; a failed request or an unreadable reply toasts "Please try again".
     */
    public static void ask(Context context, String path, Reply reply, String... fields) {
        try {
            JSONObject request = request(context);
            for (int i = 0; i < fields.length; i += 2) request.put(fields[i], fields[i + 1]);
            new HttpJsonTask(context, request, new LocationPrefs(context).getBaseUrl() + path, response -> {
                try {
                    reply.show(request, new JSONObject(response));
                } catch (Exception e) {
                    Toast.makeText(context, "Please try again", Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/** The student the app shows now (the first SchoolParent row), as a request body naming the school and the student. */
public class CurrentStudent {
    public static JSONObject request(Context context) throws JSONException {
        try (SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(context.getApplicationInfo().dataDir + "/databases/SchoolParent", null);
             Cursor cursor = database.rawQuery("select school_id,student_id from SchoolParent", null)) {
            cursor.moveToFirst();
            return new JSONObject().put("school_id", cursor.getString(0)).put("student_id", cursor.getString(1));
        }
    }
}

package com.pridevio.Scholars;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.pridevio.Scholars.LocationPin.LocationRouteActivity;

/**
 * The transport screen: keeps the current student's id (the first SchoolParent row, as login
 * stores it) for the pick-up point screens, which read it here, and opens the pick-up point map.
 */
public class TransportDetails extends BaseActivity {
    public static String studentId;
    public static String selectedStudentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try (SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(getApplicationInfo().dataDir + "/databases/SchoolParent", null);
             Cursor cursor = database.rawQuery("select student_id from SchoolParent", null)) {
            if (cursor.moveToFirst()) {
                studentId = selectedStudentId = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        startActivity(new Intent(this, LocationRouteActivity.class));
    }
}

/*
 * Handles the server reply to a student-details request made for GridActivity and writes the
 * results straight into that activity's fields and statics. A "success" status fills the school
 * and student header text, stores the academic year, leave status and weekly test in GridActivity
 * statics, and may show an ID-card, location or Aadhar prompt. It then loads the profile photo
 * with Glide, may load fee dues, updates this student's entry in the cached "user_data" JSON, and
 * updates their row in the SchoolParent table. Status "9" forces a logout, and status "10" either
 * warns about a login on another device before logging out or shows the message. The activity's
 * views, apiConfig, userPrefs and schoolId must be set before a response arrives; any parsing
 * error stops the rest of the handling and is only printed.
 */
package com.pridevio.Scholars;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pridevio.Scholars.LocationPin.LocationActivity_Update;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.styles.ResponseListener;

class StudentDetailsCallback implements ResponseListener {
    /**
     * The screen whose views, preferences, database handle and helpers this callback updates
     * directly.
     */
    final GridActivity activity;
    /**
     * Request body and route, kept only for logging next to the reply.
     */
    final JSONObject body;
    final String route;
    final String studentId;
    final String schoolId;

    /**
     * Captures the request context so the reply can be matched to the same student and school.
     */
    StudentDetailsCallback(GridActivity activity, JSONObject body, String route, String studentId, String schoolId) {
        this.activity = activity;
        this.body = body;
        this.route = route;
        this.studentId = studentId;
        this.schoolId = schoolId;
    }

    @Override
    public void onResponse(String response) {
        // A null or empty reply shows a retry toast and changes nothing else.
        if (response != null && !TextUtils.isEmpty(response)) {

            Log.e("StudentData", body + route + response);
            try {
                JSONObject jObject = new JSONObject(response);
                // getString throws when "status" is absent, which jumps to the outer catch and
                // skips all handling.
                if (jObject.getString("status").equals("success")) {
                    JSONObject student_det = jObject.getJSONObject("student_details");
                    activity.scName.setText(student_det.getString("school_name"));
                    // For example first "A", middle "", last "C", reg "R1", class "5", academic
                    // "Y" gives "A  C (R1)" followed by a line "Class : 5 (Y)"; an empty middle
                    // name leaves a double space.
                    activity.stdName.setText(student_det.getString("first_name") + " " +
                            student_det.getString("middle_name") + " " +
                            student_det.getString("last_name") + " " + "(" +
                            student_det.getString("student_reg_id") + ")" + "\n" +
                            "Class" + " " + ":" + " " +
                            student_det.getString("class_name") + " " +
                            "(" + student_det.getString("academic_value") + ")");
                    // The address check runs only when the profile flag is "Yes" and the
                    // activity's school id is one of the two listed here.
                    if (student_det.getString("student_profile_update").equals("Yes")) {

                        if (activity.schoolId.equals("SC1737") || activity.schoolId.equals("SC1738")) {
                            activity.checkStudentAddressUpdate(activity.schoolId, studentId);
                        }
                    }
                    // Kept in a GridActivity static so other code can read it without this
                    // response.
                    GridActivity.academicYearId = student_det.getString("academic_year");
                    if (student_det.has("idCard_status")) {
                        // An empty value or the text "null" counts as unconfirmed ID-card details;
                        // a missing key skips the check altogether.
                        if (student_det.getString("idCard_status").equals("") ||
                                student_det.getString("idCard_status").equals("null")) {
                            if (activity.schoolId.equals("SC1737") || activity.schoolId.equals("SC1738")
                                    || activity.schoolId.equals("SC2638")) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                                alertDialog.setTitle("Alert!!");
                                alertDialog.setMessage("Please Confirm ID Card Details")
                                        .setCancelable(false)
                                        .setPositiveButton("VIEW",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        activity.startActivity(new Intent(activity.getApplicationContext(), IDcardEditStudentActivity.class)
                                                                .putExtra("editselection", 1));
                                                    }
                                                });
                                // The dialog cannot be cancelled and has only VIEW, so it is
                                // closed only by opening the ID-card edit screen.
                                Dialog vDailog = alertDialog.create();
                                vDailog.show();
                                vDailog.setCancelable(false);
                            }

                        }
                    }
                    // Leave status is read from the top-level reply, not from student_details.
                    GridActivity.studentLeaveStatus = jObject.getString("student_leave_status");
                    GridActivity.weeklyTest = student_det.getString("weekly_test");
                    // When latitude is present, longitude must be too, or getString throws and the
                    // remaining steps are skipped.
                    if (student_det.has("latitude")) {
                        String latitude = student_det.getString("latitude");
                        String longitude = student_det.getString("longitude");
                        Log.e("incomingLatlongs", latitude + "  " + longitude);
                        // Status "1" asks the user to mark a home location; any other value runs
                        // the Aadhar check and stores the received coordinates.
                        if (student_det.getString("student_loc_update_status").equals("1")) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                            alertDialog.setTitle("Location Alert");
                            alertDialog.setMessage("Scholars App would like to Mark your Home Location");
                            alertDialog.setPositiveButton("Okay",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Real coordinates are passed to the update screen and
                                            // saved in apiConfig; empty, "null" or "0" values are
                                            // replaced by the fixed coordinates in the else
                                            // branch.
                                            if (latitude != null && longitude != null && !latitude.equals("") &&
                                                    !longitude.equals("") && !latitude.equals("null") &&
                                                    !longitude.equals("null") &&
                                                    !latitude.equals("0") && !longitude.equals("0")) {
                                                Log.e("LocationactivityCalling", "loop2");
                                                activity.startActivity(new Intent(activity.getApplicationContext(), LocationActivity_Update.class).
                                                        putExtra("school_id", schoolId).putExtra("student_id", studentId)
                                                        .putExtra("latitude", latitude).putExtra("longitude", longitude));
                                                activity.apiConfig.setLatitude(latitude);
                                                activity.apiConfig.setLongitude(longitude);

                                            } else {
                                                Log.e("LocationactivityCalling", "loop1");
                                                activity.startActivity(new Intent(activity.getApplicationContext(), LocationActivity_Update.class).
                                                        putExtra("school_id", schoolId).putExtra("student_id", studentId)
                                                        .putExtra("latitude", "17.395523").putExtra("longitude", "78.3681636"));
                                                activity.apiConfig.setLatitude("17.395523");
                                                activity.apiConfig.setLongitude("78.3681636");
                                            }
                                        }
                                    });
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                        } else {
                            // The Aadhar prompt appears only when the status is "0" and the school
                            // is one of the two listed ids.
                            if (jObject.has("student_aadhar_status")) {

                                if (jObject.getString("student_aadhar_status").equals("0")) {
                                    if (activity.schoolId.equals("SC1737") || activity.schoolId.equals("SC1738")) {
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                                        alertDialog.setTitle("Aadhar/Address Update");
                                        alertDialog.setMessage("Scholars App would like to update Aadhar/Address");
                                        alertDialog.setPositiveButton("Okay",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {

                                                        activity.startActivity(new Intent(activity.getApplicationContext(), AadharEditStudentActivity.class)
                                                                .putExtra("editselection", 5));
                                                    }
                                                });

                                        alertDialog.setCancelable(false);
                                        // Showing Alert Message
                                        alertDialog.show();
                                    }

                                }
                            }
                            // One bad value resets both; for example latitude "12.3" with
                            // longitude "null" stores "0.00" for each.
                            if (latitude.equals("") || longitude.equals("") ||
                                    latitude.equals("null") || longitude.equals("null") ||
                                    latitude.equals("0") || longitude.equals("0")) {
                                activity.apiConfig.setLatitude("0.00");
                                activity.apiConfig.setLongitude("0.00");
                            } else {
                                activity.apiConfig.setLatitude(latitude);
                                activity.apiConfig.setLongitude(longitude);

                            }

                        }
                    }

                    // The photo URL is image_url followed directly by image, with the default user
                    // drawable shown while it loads.
                    Glide
                            .with(activity)
                            .asBitmap()
                            .load(student_det.getString("image_url")
                                    + student_det.getString("image"))
                            .placeholder(R.drawable.duser).into(new BitmapImageViewTarget(activity.profileImage) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            super.setResource(resource);

                        }
                    });
                    // The fee reminder runs only when the flag is "Yes".
                    if (student_det.has("fee_reminder_status")) {
                        if (student_det.getString("fee_reminder_status").equals("Yes")) {

                            Date cal = new Date();
                            // Today's date in dd/MM/yyyy form is used as the key into the JSON
                            // stored under "date" in apiConfig.
                            SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
                            String dayCal = day.format(cal);
                            try {

                                JSONObject jsonObject = new JSONObject(activity.apiConfig.getValue("date"));
                                if (jsonObject.has(dayCal)) {
                                    // Fee dues load only when today's entry exists and equals "0";
                                    // a missing key or any other value skips them.
                                    if (jsonObject.getString(dayCal).equals("0")) {
                                        activity.loadFeeDues("1");
                                    }

                                }
                            } catch (JSONException e) {
                                // If the stored value is not valid JSON, the fee check is skipped
                                // and only printed.
                                e.printStackTrace();
                            }

                        }
                    }
                    try {
                        // An empty or missing "user_data" throws here and is caught, leaving
                        // preferences unchanged.
                        JSONArray dataJson = new JSONArray(activity.userPrefs.getString("user_data", ""));
                        for (int it = 0; it < dataJson.length(); it++) {
                            JSONObject childJson = dataJson.getJSONObject(it);
                            // Each entry with this student's id gets student_profile set to
                            // image_url + schoolId + "/" + image, and preferences are rewritten
                            // for every match.
                            if (childJson.getString("student_id").equals(studentId)) {
                                childJson.put("student_profile", student_det.getString("image_url")
                                        + schoolId
                                        + "/" + student_det.getString("image"));
                                SharedPreferences.Editor pEditor = activity.userPrefs.edit();
                                dataJson.put(it, childJson);
                                pEditor.putString("user_data", dataJson.toString());
                                pEditor.apply();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Cursor c = null;

                    try {
                        // Opens or creates the SchoolParent database and makes sure its table
                        // exists before the update below.
                        activity.database = activity.openOrCreateDatabase("SchoolParent", Context.MODE_PRIVATE, null);
                        String sql = "CREATE TABLE IF NOT EXISTS " + "SchoolParent"
                                + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
                                + "school_id" + " varchar,"
                                + "school_name" + " varchar,"
                                + "student_name" + " varchar,"
                                + "student_id" + " varchar,"
                                + "uemail" + " varchar,"
                                + "upwd" + " varchar," + "utype" + " varchar," + "class_type" + " varchar,"
                                + "class_id" + " varchar," + "mute" + " varchar," + "ulogin" + " varchar)";

                        activity.database.execSQL(sql);

                        // The row count is only dumped to the log; its value does not affect what
                        // follows.
                        String query = "select count(*) from SchoolParent";
                        c = activity.database.rawQuery(query, null);
                        Log.e("Cursor", DatabaseUtils.dumpCursorToString(c));
                        c.moveToFirst();
                        c.getInt(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Maps the student record onto the table columns: student_reg_id goes into
                    // uemail and dob into upwd.
                    String fname = student_det.getString("first_name");
                    String sid = student_det.getString("school_id");
                    String class_id = student_det.getString("class_id");
                    String type = student_det.getString("user_type");
                    String ctype = student_det.getString("class_type");
                    String stuid = student_det.getString("student_id");
                    String uemail = student_det.getString("student_reg_id");
                    String sName = student_det.getString("school_name");
                    String pass = student_det.getString("dob");
                    ContentValues cValues = new ContentValues();
                    // These parsing calls sit outside the inner try, so a missing key here lands
                    // in the outer catch and the row is not updated.
                    cValues.put("school_id", sid);

                    cValues.put("uemail", uemail);
                    cValues.put("upwd", pass);
                    cValues.put("utype", type);
                    // Sets mute and ulogin to "1"; ImageGalleryView reads these same columns from
                    // this table.
                    cValues.put("mute", "1");
                    cValues.put("ulogin", "1");
                    cValues.put("school_name", sName);
                    cValues.put("student_name", fname);
                    cValues.put("student_id", stuid);
                    cValues.put("class_id", class_id);
                    cValues.put("class_type", ctype);
                    cValues.put("gcm_id", activity.apiConfig.getGcmId());
                    // Only rows with this student's id are updated; if none exist, nothing is
                    // inserted.
                    String where = "student_id" + "=?";

                    activity.database.update("SchoolParent", cValues, where, new String[]{stuid});
                    // The cursor and database are closed only after the update, and only on this
                    // success path.
                    if (c != null)
                        c.close();
                    activity.database.close();

                } else if (jObject.getString("status").equals("9")) {
                    // Status "9" shows the server message and logs the student out.
                    Toast.makeText(activity.getApplicationContext(), "" + jObject.getString("message"), Toast.LENGTH_LONG)
                            .show();
                    activity.logout(activity.schoolId, studentId);
                } else if (jObject.getString("status").equals("10")) {
                    // Only the exact message "Already Loggedin" shows the device warning; any
                    // other status "10" message is just toasted.
                    if (jObject.getString("message").equals("Already Loggedin")) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                        alertDialog.setTitle("Alert!!");
                        alertDialog.setMessage("You are logged in to another Device. You can Login " +
                                "with this device however you will be logged out from the previous device.")
                                .setNegativeButton("LOGIN",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The non-cancelable dialog's only button dismisses
                                                // it and calls activity.logout with the activity's
                                                // school id and this student's id.
                                                dialog.dismiss();
                                                activity.logout(activity.schoolId, studentId);
                                            }
                                        });
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    } else {
                        Toast.makeText(activity, jObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Any other status shows the raw status text.
                    Toast.makeText(activity.getApplicationContext(), "" + jObject.getString("status"), Toast.LENGTH_LONG)
                            .show();
                }
                if (jObject.has("payment_status")) {
                    jObject.getString("payment_status").equals("due");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Empty replies land here, leaving all screen state as it was.
            Toast.makeText(activity.getApplicationContext(), "Please Try Again", Toast.LENGTH_LONG)
                    .show();
        }
    }

}

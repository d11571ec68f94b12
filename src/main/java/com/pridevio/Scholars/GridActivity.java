/*
 * Runs the home screen a signed-in parent sees for one student. It reads the active student from
 * the local SchoolParent table, then builds a grid of module tiles, a rotating banner and a
 * student switcher. The grid comes from the school-menu response when that response lists known
 * module ids; each tile is filtered and marked as fee-restricted or not, and the full built-in
 * list is used otherwise. Most work is done by HttpJsonTask requests whose callbacks update views,
 * preferences and the database. schoolId and studentId are read in onCreate before any request is
 * sent, and every request uses them as its keys. Side flows handle pending payment receipts,
 * fee-due dialogs, permission prompts, in-app updates from the Play store, messaging-token refresh
 * and logout.
 */
package com.pridevio.Scholars;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pridevio.Scholars.AppointmentModuleNew.AppointmentActivity;
import com.pridevio.Scholars.CircularsModule.CircularsActivity;
import com.pridevio.Scholars.DayCareModule.DaycareViewActivity;
import com.pridevio.Scholars.DigitalContent.DigitalContentActivity;
import com.pridevio.Scholars.FeeModuleNew.FeeActivity_new;
import com.pridevio.Scholars.MobileLogin.HelloActivity;
import com.pridevio.Scholars.MobileLogin.NormalLogin_SingleSchool;
import com.pridevio.Scholars.NewAssignments.New_AssignmentsActivity;
import com.pridevio.Scholars.NewNotifications.InboxNotificationsActivity;
import com.pridevio.Scholars.OnlineAssesments.SubjectsListActivity;
import com.pridevio.Scholars.OnlineClasses.OnlineActivity;
import com.pridevio.Scholars.OnlineExams.OnlineExamsActivity;
import com.pridevio.Scholars.Products.CategoriesPage;
import com.pridevio.Scholars.Resources.ResourcesActivity;
import com.pridevio.Scholars.SupportModule.PSupport_ViewOpenTickets;
import com.pridevio.Scholars.activities.HomeWorkTabsActivity;
import com.pridevio.Scholars.activities.ProgressnewActivity;
import com.pridevio.Scholars.activities.SecurityGatepassActivity;
import com.pridevio.Scholars.activities.Student_Profile_Update;
import com.pridevio.Scholars.calenderModule.Callendar_updated;
import com.pridevio.Scholars.hostelModule.StudentCheckinActivity;

import app.adapters.ImageSliderAdapter;
import app.adapters.StudentListAdapter;
import api.ApiEndpoints;
import helpers.FeeDueAdapter;
import app.styles.NetworkChecker;
import app.styles.ResponseListener;
import models.FeeDue;
import models.ModuleInfo;
import models.StudentRecord;
import network.HttpJsonTask;
import utils.ConnectionUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lucasr.twowayview.TwoWayView;

/**
 * Suppresses the Range lint warning that Cursor.getColumnIndex can return -1. The code passes that
 * result straight to getString in several places.
 */
@SuppressLint("Range")
public class GridActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Titles of the student fields the school wants updated, refilled by
     * checkStudentAddressUpdate. Because the list is public and static, its contents outlive this
     * activity instance and can be read from other classes.
     */
    public static ArrayList<String> studentAddressColumns = new ArrayList<>();
    /**
     * Path of the app's private databases folder. onCreate and loadStudentsFromDb set it from the
     * application data directory and join it with databaseName to form databasePath.
     */
    private static String databaseDir = "";
    private static String databaseName = "SchoolParent";
    public static String academicYearId;
    public static String studentLeaveStatus;
    public static String weeklyTest;
    /**
     * Milliseconds to wait before the first automatic banner slide, passed as the Timer's delay in
     * loadSchoolDetails.
     */
    final long bannerDelay = 600;
    /**
     * Milliseconds between automatic banner slides. With 4000, a three-image banner shows each
     * image for four seconds and returns to the first after twelve.
     */
    final long bannerPeriod = 4000;
    /**
     * Badge counts for the built-in grid. No code in this class assigns it, so setupHomeGrid
     * passes null and the adapter hides every badge.
     */
    String[] defaultModuleCounts;
    TwoWayView usersList;
    ImageView profileImage;
    LinearLayout userSwitcherLayout;
    RelativeLayout overlayLayout;
    SharedPreferences userPrefs;

    StudentListAdapter userListAdapter;
    /**
     * Cursor over the SchoolParent table, used only while onCreate reads the first row. It is
     * closed straight after that read.
     */
    Cursor studentCursor;
    Timer bannerTimer;
    AppUpdateManager appUpdateManager;
    TextView scName, stdName;
    /**
     * Handle to the SQLite file at databasePath. onCreate, the student switcher,
     * loadStudentsFromDb and logout each reopen and close it, so it is not held open between
     * operations.
     */
    SQLiteDatabase database;
    String databasePath;
    ViewPager bannerPager;
    FeeDueAdapter feeDueAdapter;
    ImageSliderAdapter bannerAdapter;
    ExpandableHeightGridView1 moduleGrid;
    ArrayList<String> bannerUrls;
    /**
     * mer_txn ids whose payment outcome is still unknown, parsed from the "mer_txns" preference.
     * loadTransactions removes ids as their final status arrives and writes what is left back to
     * the preference.
     */
    ArrayList<String> pendingTxns = new ArrayList<>();
    /**
     * Fee-due rows from the latest loadFeeDues response. The list is cleared and refilled on each
     * successful response and handed to the dialog's adapter.
     */
    ArrayList<FeeDue> feeDues = new ArrayList<>();
    /**
     * One "yes" or "no" per tile of the server-built grid, at the same index as the tile. A tile
     * marked "yes" opens the fee-due dialog instead of its own screen.
     */
    ArrayList<String> moduleRestrictions = new ArrayList<>();
    /**
     * Set to 1 once an immediate update flow has been started, which makes onResume check for and
     * restart that flow. Flexible updates leave it at 0.
     */
    private int pendingUpdateFlow = 0;

    /**
     * Module ids as the school-menu response sends them. Entry i pairs with moduleLabels[i],
     * moduleIcons[i] and moduleColors[i], so all four arrays must keep the same length (29 each)
     * and the same order.
     */
    String[] moduleIdList = {"172", "119", "23", "24", "25", "26", "27", "28", "29", "30", "31", "32", "33", "34",
            "39", "50", "48", "54", "62", "00", "65", "40", "52", "92", "60", "104", "106", "109", "113"};

    /**
     * Lookup from a module id string to its label, icon and colour, built once in onCreate. The
     * server-driven grid and its click handler both resolve ids through this map, and dispatch by
     * the label they get back.
     */
    HashMap<String, ModuleInfo> moduleMap = new HashMap<>();

    /* Module Config */
    String[] moduleLabels = {"GATEPASS REQUEST", "SURVEY", "HOMEWORK", "NOTIFICATIONS", "SHOWCASE", "TIME TABLE",
            "EXAM TIMETABLE", "PROFILE", "CALENDAR", "ATTENDANCE", "SETTINGS", "TRANSPORT", "FEES",
            "PROGRESS REPORT", "MENU", "CIRCULARS", "SUPPORT", "ONLINE CLASSES", "DIGITAL CONTENT", "ONLINE ASSESMENTS",
            "ONLINE EXAMS", "SOCIAL MEDIA", "PRODUCTS","CHAT SUPPORT","APPOINTMENTS","RESOURCES","ASSIGNMENTS","DAY CARE","HOSTEL"};
    /**
     * Drawable per module, in the same order as moduleLabels. setupHomeGrid's click handler
     * depends on this order too: there, position 11 means the transport tile and position 23 the
     * chat-support tile.
     */
    Integer[] moduleIcons = {R.drawable.gatepass, R.drawable.survey, R.drawable.ic_homework, R.drawable.notific,
            R.drawable.ic_showcase, R.drawable.ic_timetable, R.drawable.ic_exam_timetable, R.drawable.ic_suser, R.drawable.ic_icalendar,
            R.drawable.ic_attendance, R.drawable.ic_ssettings, R.drawable.ic_school_bus, R.drawable.rupee, R.drawable.ic_preport,
            R.drawable.menu, R.drawable.circular_icon, R.drawable.support_icon, R.drawable.parent_online, R.drawable.digital_content,
            R.drawable.history, R.drawable.online_exams, R.drawable.connect, R.drawable.products,R.drawable.chaticon,R.drawable.ic_appointment,
            R.drawable.resources,R.drawable.new_assignments,R.drawable.daycare_,R.drawable.hostel};

    /**
     * Label colours, parsed with Color.parseColor when each tile is drawn. Every entry must
     * therefore be a valid "#rrggbb" string, or drawing that tile throws.
     */
    String[] moduleColors = {"#e91e63","#e91e63", "#c2185b", "#ff9800", "#00bcd4", "#cddc39", "#e91e63", "#e91e63",
            "#03a9f4", "#39b885", "#39b885", "#4caf50", "#4caf50", "#673ab7", "#3f51b5", "#673ab7", "#1894ED", "#910691",
            "#018E42", "#ff9800", "#ff9800", "#ff9800", "#ff9800", "#ff9800", "#ff9800","#ff9800","#ff9800","#3374FF","#3374FF"};

    String profileUrl;
    /**
     * School id from the first SchoolParent row. It stays empty if that read fails, and every
     * request built below then sends an empty school_id.
     */
    String schoolId = "";
    String studentId = "";
    /**
     * Primary-key id of the SchoolParent row read in onCreate. The student switcher overwrites
     * exactly this row when another student is chosen.
     */
    String studentRowId = "";
    /**
     * Backing list for the student switcher. It is cleared and rebuilt from the "user_data"
     * preference each time the profile image is tapped.
     */
    ArrayList<StudentRecord> students = new ArrayList<>();

    /**
     * Index of the next banner page the auto-slide runnable will show. It wraps to 0 once it
     * reaches the adapter's count.
     */
    int bannerPage = 0;
    String schoolName = "";
    /**
     * Request code handed to every startUpdateFlowForResult call. onActivityResult has no case for
     * it, so the result of an update flow falls to the default branch.
     */
    int updateRequestCode = 999;
    /**
     * Hostel flag from the school-menu response, kept as text. The value "2" hides the module with
     * id 113, which moduleMap labels HOSTEL.
     */
    String hostelStatus = "";
    /**
     * Survey flag from the school-menu response. A value of 1 opens the "Survey Pending" dialog as
     * soon as that response arrives.
     */
    int surveyStatus = 0;

    static {
        // Lets AppCompat inflate vector drawables referenced from resources on older platform
        // versions. It runs once when the class loads, before any instance sets up its views.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void onCreate(Bundle savedInstanceState) {
        // Everything below needs the layout inflated first, because the findViewById calls that
        // follow depend on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The update manager is created and its listener registered before any update check. That
        // way a flexible download started from loadSchoolDetails can report completion through
        // updateListener.
        appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.registerListener(updateListener);

        // The loader stays up until the school-menu request answers or fails. The offline branch
        // below dismisses it straight away.
        progressLoader.show();
        // The manufacturer name is lower-cased with Locale.ROOT so the comparison does not depend
        // on the device's language. The prompt only appears until onActivityResult sets
        // "sound_enabled" to "1".
        if ("xiaomi".equals(Build.MANUFACTURER.toLowerCase(Locale.ROOT)) && !apiConfig.getValue("sound_enabled").equals("1")) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setMessage("Please Allow Sound Permissions");
            alertDialogBuilder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openNotificationSettings();
                }
            });
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.show();
        }
        // The stored overlay flag is recomputed on every launch, so a permission granted or
        // revoked in system settings between launches is picked up here.
        if ((canDrawOverlays()) == false) {
            apiConfig.setValue("overlay_enabled", "0");
        } else {
            apiConfig.setValue("overlay_enabled", "1");
        }
        if (!apiConfig.getValue("overlay_enabled").equals("1")) {

            // The display-popup prompt is skipped on API level R. On every other version it is
            // non-cancelable and leads to requestOverlayPermission.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.R) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setMessage("Please Allow Display Popup Permissions");
                alertDialogBuilder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestOverlayPermission();
                    }
                });
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.show();
            }
        }
        // Forces a font scale of 1 for this activity's resources, so text size ignores the user's
        // system font setting.
        setFontScale(getResources().getConfiguration(), 1f);
        userPrefs = this.getSharedPreferences("Users", Context.MODE_PRIVATE);
        getSupportActionBar().hide();
        profileImage = findViewById(R.id.circularImageView);

        // An empty "mobile" preference marks a normal login. The flag is stored as the text "true"
        // or "false", not as a boolean.
        if (userPrefs.getString("mobile", "").equals(""))
            userPrefs.edit().putString("isNormalLogin", "true").apply();
        else
            userPrefs.edit().putString("isNormalLogin", "false").apply();
        // The permission list comes from ConnectionUtils and is requested with code 11. This class
        // does not override onRequestPermissionsResult.
        requestNotificationPermission();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            if (!shouldShowRequestPermissionRationale(String.valueOf(112))) {
                ConnectionUtils.checkPermission(this);
            }
        }

        bannerPager = findViewById(R.id.cvp);
        moduleGrid = findViewById(R.id.gridview);
        // Expanded mode lets the grid grow to its full height instead of scrolling on its own.
        moduleGrid.setExpanded(true);
        scName = findViewById(R.id.sc_name);
        stdName = findViewById(R.id.std_name);
        bannerUrls = new ArrayList<>();

        // The map must be filled before the menu request runs, because loadSchoolMenu keeps only
        // ids that are present in moduleMap. The loop length comes from moduleIdList, so the other
        // three arrays must be at least as long.
        for (int i = 0; i < moduleIdList.length; i++) {
            ModuleInfo moduleInfo = new ModuleInfo();
            moduleInfo.setIcon(moduleIcons[i]);
            moduleInfo.setName(moduleLabels[i]);
            moduleInfo.setColor(moduleColors[i]);
            moduleMap.put(moduleIdList[i], moduleInfo);
        }

        // Only the first row of SchoolParent is read, and that row is treated as the active
        // student. On an empty table, getString throws after moveToFirst fails. The exception is
        // caught here, so schoolId and studentId remain empty strings.
        try {
            databaseDir = getApplicationInfo().dataDir + "/databases/";
            databasePath = databaseDir + databaseName;
            database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
            String getStudentQuery = "select id,school_name,school_id,student_name,student_id,gcm_id,uemail,upwd,utype,mute,ulogin,class_id,class_type from SchoolParent";

            studentCursor = database.rawQuery(getStudentQuery, null);
            studentCursor.moveToFirst();
            studentRowId = studentCursor.getString(studentCursor.getColumnIndex("id"));
            schoolName = studentCursor.getString(studentCursor.getColumnIndex("school_name"));
            // The header shows the app name resource, not the school_name read from the row. That
            // value is kept in schoolName instead.
            scName.setText(getString(R.string.app_name));
            schoolId = studentCursor.getString(studentCursor.getColumnIndex("school_id"));
            stdName.setText(studentCursor.getString(studentCursor.getColumnIndex("student_name")));
            studentId = studentCursor.getString(studentCursor.getColumnIndex("student_id"));
            // close the cursor once done...
            studentCursor.close();
            database.close();
        } catch (Exception er) {
            er.printStackTrace();
        }

        if (getPackageName().equals("com.pridevio.parent")) {
            checkAppAllowed();
        }

        // The messaging token arrives asynchronously. On success it is stored as the new id and
        // updateGcmId reports the old and new ids to the server, so this can finish after the
        // other onCreate requests.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    // Get the FCM registration token
                    String token = task.getResult();

                    apiConfig.setNewGcmId(token);
                    updateGcmId(schoolId, studentId);
                }
            }
        });

        // A non-empty "mer_txns" preference means earlier payments are still awaiting a final
        // status. Their ids are sent to loadTransactions for a status check on this launch.
        if (!userPrefs.getString("mer_txns", "").equals("")) {
            String transIds = userPrefs.getString("mer_txns", "");
            JSONObject requestObject = new JSONObject();

            try {
                // The preference holds ArrayList.toString output such as "[A1, B2]". Stripping the
                // brackets sends "A1, B2" as the transaction_ids value.
                requestObject.put("transaction_ids", transIds.replace("[", "").replace("]", ""));
                requestObject.put("school_id", schoolId);
                requestObject.put("student_id", studentId);
                loadTransactions(requestObject);

                // Splitting on a comma plus any spaces turns "A1, B2" into the list [A1, B2].
                // loadTransactions later removes entries from this list as it settles them.
                pendingTxns = new ArrayList<>(Arrays.asList(transIds.replace("[", "").replace("]", "").split(",\\s*")));

            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }

        usersList = findViewById(R.id.users_list);
        overlayLayout = findViewById(R.id.Relativelayout);

        userSwitcherLayout = findViewById(R.id.root_layout);
        // The switcher starts hidden. Tapping the profile image shows it, and tapping either the
        // overlay or the panel itself hides it again.
        userSwitcherLayout.setVisibility(View.GONE);
        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userSwitcherLayout.setVisibility(View.GONE);
            }
        });

        try {
            // "user_data" is a JSON array with one object per saved student. If the preference is
            // empty, the parse throws and is caught, and the header keeps the name read from the
            // database.
            final JSONArray userData = new JSONArray(userPrefs.getString("user_data", ""));

            for (int j = 0; j < userData.length(); j++) {

                JSONObject studentObject = userData.getJSONObject(j);

                // Only the entry whose student_id matches the active student replaces the header
                // name and loads the profile photo, with a placeholder shown while it loads.
                if(studentObject.getString("student_id").equals(studentId)){
                    stdName.setText(studentObject.getString("student_name"));
                    Glide.with(GridActivity.this).load(studentObject.getString("student_profile")).dontAnimate().centerCrop().placeholder(R.drawable.duser).into(profileImage);
                    profileUrl = studentObject.getString("student_profile");
                }
            }
        } catch (Exception er) {
            er.printStackTrace();
        }

        // Registration sends the token currently stored in apiConfig. The fresh Firebase token is
        // sent separately by updateGcmId once it arrives.
        registerDevice(schoolId, studentId);

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userSwitcherLayout.setVisibility(View.VISIBLE);
                try {
                    // The JSON array is parsed again on every tap, so students added to the
                    // preference since onCreate show up in the switcher. The final reference is
                    // captured by the item-click listener below.
                    final JSONArray userData = new JSONArray(userPrefs.getString("user_data", ""));
                    students.clear();

                    for (int j = 0; j < userData.length(); j++) {

                        JSONObject studentObject = userData.getJSONObject(j);

                        StudentRecord studentRecord = new StudentRecord();

                        studentRecord.setProfileUrl(studentObject.getString("student_profile"));
                        studentRecord.setStudentName(studentObject.getString("student_name"));
                        students.add(studentRecord);
                    }

                    // With fewer than three saved students, an extra "ADD" tile is appended at the
                    // end of the list. For example, two students produce three tiles, the third
                    // being ADD.
                    if (students.size() < 3) {
                        StudentRecord studentRecord = new StudentRecord();
                        studentRecord.setProfileUrl("add");
                        studentRecord.setStudentName("ADD");
                        students.add(studentRecord);
                    }

                    userListAdapter = new StudentListAdapter(GridActivity.this, R.layout.user_item, students, "");
                    usersList.setAdapter(userListAdapter);

                    usersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // The extra tile is recognised only by the name "ADD". Every other
                            // position is a real student.
                            if (!students.get(position).getStudentName().equals("ADD")) {

                                loadStudentsFromDb();

                                ContentValues userDetails = new ContentValues();
                                try {
                                    // position indexes userData directly. This works because the
                                    // ADD tile is always appended after the real entries, so
                                    // positions 0..n-1 match the JSON array.
                                    userDetails.put("school_id", userData.getJSONObject(position).getString("school_id"));
                                    userDetails.put("uemail", userData.getJSONObject(position).getString("uemail"));
                                    userDetails.put("upwd", userData.getJSONObject(position).getString("upwd"));
                                    userDetails.put("utype", userData.getJSONObject(position).getString("utype"));
                                    userDetails.put("mute", userData.getJSONObject(position).getString("mute"));
                                    userDetails.put("ulogin", userData.getJSONObject(position).getString("ulogin"));
                                    userDetails.put("school_name", userData.getJSONObject(position).getString("school_name"));
                                    userDetails.put("student_name", userData.getJSONObject(position).getString("student_name"));
                                    userDetails.put("student_id", userData.getJSONObject(position).getString("student_id"));
                                    userDetails.put("class_id", userData.getJSONObject(position).getString("class_id"));
                                    userDetails.put("class_type", userData.getJSONObject(position).getString("class_type"));
                                    // The stored push id is cleared for the newly chosen student,
                                    // so the registration and token refresh after the restart fill
                                    // it in for that student.
                                    userDetails.put("gcm_id", "");

                                    database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
                                    String whereClause = "id=?";
                                    // The single row read in onCreate is overwritten rather than a
                                    // new row inserted. After this update, the first row is the
                                    // chosen student.
                                    database.update("SchoolParent", userDetails, whereClause, new String[]{studentRowId});
                                    database.close();

                                    loadStudentsFromDb();

                                    // Restarting GridActivity re-runs onCreate, which reads the
                                    // updated row and reloads the menu, banners and registration
                                    // for the new student.
                                    startActivity(new Intent(GridActivity.this, GridActivity.class));
                                    finish();
                                } catch (Exception er) {
                                    er.printStackTrace();
                                }
                            } else {
                                // The ADD tile opens the login screen for this app's package, with
                                // "home" set to "true". The single-school variant also passes the
                                // current school id.
                                if (getPackageName().equals("com.pridevio.parent")) {
                                    startActivity(new Intent(GridActivity.this, HelloActivity.class).putExtra("home", "true"));
                                } else {
                                    startActivity(new Intent(GridActivity.this, NormalLogin_SingleSchool.class).putExtra("school_id", schoolId).putExtra("home", "true"));
                                }
                            }
                        }
                    });
                } catch (Exception er) {
                    er.printStackTrace();
                }

                userSwitcherLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userSwitcherLayout.setVisibility(View.GONE);
                    }
                });
            }
        });
        List<HashMap<String, String>> gridData = new ArrayList<>();

        for (int i = 0; i < moduleIcons.length; i++) {
            HashMap<String, String> item = new HashMap<>();
            item.put("imgnames", moduleLabels[i]);
            item.put("images", Integer.toString(moduleIcons[i]));
            gridData.add(item);
        }

        // Only a connected device requests the menu. The request sends last_launch_time from
        // preferences, which is empty on the first launch.
        if (new NetworkChecker(this).isConnected()) {
            try {
                JSONObject requestObject = new JSONObject();
                requestObject.put("school_id", schoolId);
                requestObject.put("student_id", studentId);
                requestObject.put("last_launch_time", userPrefs.getString("launchTime", ""));
                loadSchoolMenu(requestObject, apiConfig.getBaseUrl() + "get-school-menu.php");
            } catch (Exception ex) {
                progressLoader.dismiss();
                ex.printStackTrace();
            }

        } else {
            // When offline, the loader is dismissed. "Yes" opens Wi-Fi settings and "No" closes
            // every activity in this task via finishAffinity.
            progressLoader.dismiss();
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage("Do You want to Check?");
            alertDialogBuilder.setTitle("No Internet Connection");
            alertDialogBuilder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                    });

            alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishAffinity();
                }
            });

            alertDialogBuilder.show();
        }


        // School details and banners are requested whatever the connection state. Without a
        // network, the response is expected to come back empty and show the retry toast.
        loadSchoolDetails();
    }

    /**
     * Posts the request to the given menu URL and builds the grid from the response. Unknown
     * module ids are dropped, the hostel module is hidden when hostel is "2", and each kept tile
     * gets a fee restriction. An empty or fully unknown module list falls back to setupHomeGrid.
     */
    private void loadSchoolMenu(JSONObject requestObject, String url) {

        Log.e("SendingData", requestObject.toString());

        HttpJsonTask httpJsonTask = new HttpJsonTask(this, requestObject, url,
                new ResponseListener() {
                    @Override
                    public void onResponse(String response) {
                        // A null or empty response leaves the grid empty and only shows "Please
                        // Retry".
                        if (response != null && !response.equals("")) {
                            progressLoader.dismiss();
                            Log.e("getMenuData", response);

                            /* Saving Last Launch Time */
                            Date currentTime = new Date();
                            String currentDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(currentTime);

                            // The second write replaces the first, so the preference ends up
                            // holding the current time as "yyyy-MM-dd HH:mm:ss". The next launch
                            // sends that value as last_launch_time.
                            userPrefs.edit().putString("launchTime", "").apply();
                            userPrefs.edit().putString("launchTime", currentDateTime).apply();

                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                String status = jsonObject.getString("status");
                                String paymentStatus = jsonObject.getString("payment_status");
                                // hostel and survey_status are read with getInt. If either key is
                                // missing or not a number, the catch below skips the whole grid
                                // build.
                                hostelStatus = String.valueOf(jsonObject.getInt("hostel"));
                                surveyStatus = jsonObject.getInt("survey_status");

                                // The survey dialog cannot be cancelled: VIEW opens the survey
                                // screen and SKIP SURVEY closes the dialog.
                                if (surveyStatus == 1) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(GridActivity.this);
                                    builder.setMessage("You have a Survey Pending.")
                                            .setCancelable(false)
                                            .setPositiveButton("VIEW", new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    startActivity(new Intent(getApplicationContext(), SurveyActivity.class));
                                                }
                                            })
                                            .setNegativeButton("SKIP SURVEY", new DialogInterface.OnClickListener() {
                                                public void onClick(final DialogInterface dialog,
                                                                    final int id) {
                                                    dialog.cancel();
                                                }
                                            });
                                    final AlertDialog alert = builder.create();
                                    alert.show();
                                }

                                // Any status other than "success" is shown to the user as a toast
                                // of the raw status text.
                                if (status.equals("success")) {

                                    JSONArray modulesArray = jsonObject.getJSONArray("modules");

                                    if (modulesArray.length() != 0) {
                                        // These local lists shadow the fields of the same name.
                                        // The field arrays therefore stay intact for setupHomeGrid
                                        // and for moduleMap lookups.
                                        ArrayList<String> moduleNames = new ArrayList<>();
                                        ArrayList<String> moduleColors = new ArrayList<>();
                                        ArrayList<String> moduleIdList = new ArrayList<>();
                                        ArrayList<Integer> moduleIcons = new ArrayList<>();
                                        ArrayList<String> moduleCount = new ArrayList<>();

                                        moduleNames.clear();
                                        moduleColors.clear();
                                        moduleCount.clear();
                                        moduleIdList.clear();
                                        moduleIcons.clear();
                                        // The restriction list is a field and is cleared here, so
                                        // it lines up with the new grid rather than keeping
                                        // entries from an earlier response.
                                        moduleRestrictions.clear();

                                        for (int i = 0; i < modulesArray.length(); i++) {
                                            JSONObject singleModule = modulesArray.getJSONObject(i);

                                            // Both branches add to all six lists in the same
                                            // iteration, which keeps index i of every list
                                            // describing the same tile.
                                            if (hostelStatus.equals("2")) {
                                                // When hostel is "2", the module with id 113 is
                                                // skipped entirely. It gets no tile and no
                                                // restriction entry.
                                                if (singleModule.getInt("module_id") != 113) {
                                                    if (moduleMap.containsKey("" + singleModule.getInt("module_id"))) {
                                                        // A tile is restricted only when the module says
                                                        // "yes" and payment_status is "due". If the module
                                                        // says "yes" and the status is anything else, "no"
                                                        // is stored; if the module says "no", that "no" is
                                                        // stored as it is.
                                                        if (singleModule.getString("restriction").equals("yes")) {
                                                            if (!paymentStatus.equals("due")) {
                                                                moduleRestrictions.add("no");

                                                            } else {
                                                                moduleRestrictions.add(singleModule.getString("restriction"));
                                                            }
                                                        } else {
                                                            moduleRestrictions.add(singleModule.getString("restriction"));
                                                        }

                                                        moduleNames.add(moduleMap.get("" + singleModule.getInt("module_id")).getName());
                                                        moduleColors.add(moduleMap.get(("" + singleModule.getInt("module_id"))).getColor());
                                                        moduleIdList.add("" + singleModule.getInt("module_id"));
                                                        // The count is read as an int and stored as text.
                                                        // The adapter shows a badge for any value other than
                                                        // "0".
                                                        moduleCount.add(String.valueOf(singleModule.getInt("count")));
                                                        moduleIcons.add(moduleMap.get("" + singleModule.getInt("module_id")).getIcon());
                                                    }
                                                }
                                            } else {
                                                if (moduleMap.containsKey("" + singleModule.getInt("module_id"))) {
                                                    if (singleModule.getString("restriction").equals("yes")) {
                                                        if (!paymentStatus.equals("due")) {
                                                            moduleRestrictions.add("no");

                                                        } else {
                                                            moduleRestrictions.add(singleModule.getString("restriction"));
                                                        }
                                                    } else {
                                                        moduleRestrictions.add(singleModule.getString("restriction"));
                                                    }
                                                    moduleNames.add(moduleMap.get("" + singleModule.getInt("module_id")).getName());
                                                    moduleColors.add(moduleMap.get(("" + singleModule.getInt("module_id"))).getColor());
                                                    moduleIdList.add("" + singleModule.getInt("module_id"));
                                                    moduleCount.add(String.valueOf(singleModule.getInt("count")));
                                                    moduleIcons.add(moduleMap.get("" + singleModule.getInt("module_id")).getIcon());
                                                }
                                            }
                                        }

                                        // The lists are copied to final arrays so the anonymous
                                        // click listener can capture them. Positions in
                                        // moduleIdList1 match both the adapter's positions and
                                        // moduleRestrictions.
                                        final String[] moduleNames1 = moduleNames.toArray(new String[moduleNames.size()]);
                                        final String[] moduleColors1 = moduleColors.toArray(new String[moduleColors.size()]);
                                        final String[] moduleCount1 = moduleCount.toArray(new String[moduleCount.size()]);
                                        final String[] moduleIdList1 = moduleIdList.toArray(new String[moduleIdList.size()]);
                                        final Integer[] moduleIcons1 = moduleIcons.toArray(new Integer[moduleIcons.size()]);


                                        // If every module id in the response is unknown to
                                        // moduleMap, the arrays are empty and the built-in grid is
                                        // shown instead.
                                        if (moduleNames1.length != 0) {
                                            ModuleGridAdapter gridAdapter = new ModuleGridAdapter(GridActivity.this, moduleNames1,
                                                    R.layout.gridview_layout, moduleIcons1, moduleColors1, moduleCount1);

                                            moduleGrid.setAdapter(gridAdapter);
                                            moduleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                                                    // Each tap resolves the tile's id back to its label
                                                    // and compares it against every label in turn.
                                                    // Labels are distinct, so at most one block below
                                                    // runs, and a restricted tile calls loadFeeDues("2")
                                                    // in place of opening its screen.
                                                    if (moduleMap.get(moduleIdList1[position]).getName().equals("GATEPASS REQUEST")) {
                                                        if (!moduleRestrictions.get(position).equals("yes")) {
                                                            startActivity(new Intent(GridActivity.this, SecurityGatepassActivity.class));
                                                        } else {
                                                            loadFeeDues("2");
                                                        }
                                                    }

                                                    if (moduleMap.get(moduleIdList1[position]).getName().equals("SURVEY")) {
                                                        if (!moduleRestrictions.get(position).equals("yes")) {
                                                            startActivity(new Intent(GridActivity.this, SurveyActivity.class));
                                                        } else {
                                                            loadFeeDues("2");
                                                        }
                                                    }
                                                    if (moduleMap.get(moduleIdList1[position]).getName().equals("HOMEWORK")) {
                                                        if (!moduleRestrictions.get(position).equals("yes")) {
                                                            startActivity(new Intent(GridActivity.this, HomeWorkTabsActivity.class));
                                                        } else {
                                                            loadFeeDues("2");
                                                        }
                                                    }

                                                    if (moduleMap.get(moduleIdList1[position]).getName().equals("NOTIFICATIONS")) {
                                                        if (!moduleRestrictions.get(position).equals("yes")) {
                                                            Intent notificationIntent = new Intent(GridActivity.this, InboxNotificationsActivity.class);
                                                            startActivity(notificationIntent);
                                                        } else {
                                                            loadFeeDues("2");
                                                        }
                                                    }

                                                    if (moduleMap.get(moduleIdList1[position]).getName().equals("SHOWCASE")) {
                                                        if (!moduleRestrictions.get(position).equals("yes")) {
                                                            Intent notificationIntent = new Intent(GridActivity.this, Parent_Showcase.class);
                                                            startActivity(notificationIntent);
                                                        } else {
                                                            loadFeeDues("2");
                                                        }
                                                    }
                                                    if (moduleMap.get(moduleIdList1[position]).getName().equals("TIME TABLE")) {
                                                        if (!moduleRestrictions.get(position).equals("yes")) {
                                                            Intent notificationIntent = new Intent(GridActivity.this, TimetableUpdatedActivity.class);
                                                            startActivity(notificationIntent);
                                                        } else {
                                                            loadFeeDues("2");
                                                        }
                                                    }

                                                    if (moduleMap.get(moduleIdList1[position]).getName().equals("EXAM TIMETABLE")) {
                                                        if (!moduleRestrictions.get(position).equals("yes")) {
                                                            Intent notificationIntent = new Intent(GridActivity.this, Examtimetable.class);
                                                            startActivity(notificationIntent);
                                                        } else {
                                                            loadFeeDues("2");
                                                        }
                                                    }
                                                    if (moduleMap.get(moduleIdList1[position]).getName().equals("SUPPORT")) {
                                                        if (!moduleRestrictions.get(position).equals("yes")) {
                                                            Intent notificationIntent = new Intent(GridActivity.this, PSupport_ViewOpenTickets.class);
                                                            startActivity(notificationIntent);
                                                        } else {
                                                            loadFeeDues("2");
                                                        }
                                                    }

                                                    if (moduleMap.get(moduleIdList1[position]).getName().equals("ONLINE ASSESMENTS")) {
                                                        if (!moduleRestrictions.get(position).equals("yes")) {
                                                            startActivity(new Intent(GridActivity.this, SubjectsListActivity.class));
                                                        } else {
                                                            loadFeeDues("2");
                                                        }
                                                    }

                                                    if (moduleMap.get(moduleIdList1[position]).getName().equals("PROFILE")) {
                                                        if (!moduleRestrictions.get(position).equals("yes")) {
                                                            Intent notificationIntent = new Intent(GridActivity.this, Myprofile.class);
                                                            startActivity(notificationIntent);
                                                        } else {
                                                            loadFeeDues("2");
                                                        }
                                                    }
                                                    if (moduleMap.get(moduleIdList1[position]).getName().equals("CALENDAR")) {
                                                        if (!moduleRestrictions.get(position).equals("yes")) {
                                                            Intent notificationIntent = new Intent(GridActivity.this, Callendar_updated.class);
                                                            startActivity(notificationIntent);
                                                        } else {
                                                            loadFeeDues("2");
                                                        }
                                                    }
                                                    if (moduleMap.get(moduleIdList1[position]).getName().equals("ATTENDANCE")) {
                                                        if (!moduleRestrictions.get(position).equals("yes")) {
                                                            Intent notificationIntent = new Intent(GridActivity.this, Attendance.class);
                                                            startActivity(notificationIntent);
                                                        } else {
                                                            loadFeeDues("2");
                                                        }
                                                    }
                                                    if (moduleMap.get(moduleIdList1[position]).getName().equals("SETTINGS")) {
                                                        if (!moduleRestrictions.get(position).equals("yes")) {
                                                            Intent notificationIntent = new Intent(GridActivity.this, Parent_Settings.class);
                                                            startActivity(notificationIntent);
                                                        } else {
                                                            loadFeeDues("2");
                                                        }
                                                    }

                                                    if (moduleMap.get(moduleIdList1[position]).getName().equals("TRANSPORT")) {
                                                        if (!moduleRestrictions.get(position).equals("yes")) {
                                                            // The transport tile checks connectivity first and
                                                            // opens TransportDetails directly. This differs from
                                                            // the built-in grid, which goes through
                                                            // checkTransport.
                                                            boolean status1 = new NetworkChecker(GridActivity.this).isConnected();
                                                            if (status1) {
                                                                Intent notificationIntent = new Intent(GridActivity.this, TransportDetails.class);
                                                                startActivity(notificationIntent);
                                                            } else {
                                                                Toast.makeText(GridActivity.this, "Please Turnon Internet", Toast.LENGTH_LONG).show();
                                                            }
                                                        } else {
                                                            loadFeeDues("2");
                                                        }
                                                    }

                                                    if (moduleMap.get(moduleIdList1[position]).getName().equals("FEES")) {
                                                        if (!moduleRestrictions.get(position).equals("yes")) {
                                                            Intent notificationIntent = new Intent(GridActivity.this, FeeActivity_new.class);
                                                            startActivity(notificationIntent);
                                                        } else {
                                                            loadFeeDues("2");
                                                        }
                                                    }

                                                    if (moduleMap.get(moduleIdList1[position]).getName().equals("HOSTEL")) {
                                                        if (!moduleRestrictions.get(position).equals("yes")) {
                                                            Intent notificationIntent = new Intent(GridActivity.this, StudentCheckinActivity.class);
                                                            startActivity(notificationIntent);
                                                        } else {
                                                            loadFeeDues("2");
                                                        }
                                                    }
                                                    if (moduleMap.get(moduleIdList1[position]).getName().equals("DAY CARE")) {
                                                        if (!moduleRestrictions.get(position).equals("yes")) {
                                                            Intent notificationIntent = new Intent(GridActivity.this, DaycareViewActivity.class);
                                                            startActivity(notificationIntent);
                                                        } else {
                                                            loadFeeDues("2");
                                                        }
                                                    }

                                                    if (moduleMap.get(moduleIdList1[position]).getName().equals("PROGRESS REPORT")) {
                                                        if (!moduleRestrictions.get(position).equals("yes")) {
                                                            Intent notificationIntent = new Intent(GridActivity.this, ProgressnewActivity.class);
                                                            startActivity(notificationIntent);
                                                        } else {
                                                            loadFeeDues("2");
                                                        }
                                                    }

                                                    if (moduleMap.get(moduleIdList1[position]).getName().equals("RESOURCES")) {
                                                        if (!moduleRestrictions.get(position).equals("yes")) {
                                                            Intent notificationIntent = new Intent(GridActivity.this, ResourcesActivity.class);
                                                            startActivity(notificationIntent);
                                                        } else {
                                                            loadFeeDues("2");
                                                        }
                                                    }

                                                    if (moduleMap.get(moduleIdList1[position]).getName().equals("ASSIGNMENTS")) {
                                                        if (!moduleRestrictions.get(position).equals("yes")) {
                                                            Intent notificationIntent = new Intent(GridActivity.this, New_AssignmentsActivity.class);
                                                            startActivity(notificationIntent);
                                                        } else {
                                                            loadFeeDues("2");
                                                        }
                                                    }

                                                    if (moduleMap.get(moduleIdList1[position]).getName().equals("SOCIAL MEDIA")) {
                                                        if (!moduleRestrictions.get(position).equals("yes")) {
                                                            Intent notificationIntent = new Intent(GridActivity.this, SocialMediaActivity.class);
                                                            startActivity(notificationIntent);
                                                        } else {
                                                            loadFeeDues("2");
                                                        }
                                                    }
                                                    if (moduleMap.get(moduleIdList1[position]).getName().equals("APPOINTMENTS")) {
                                                        if (!moduleRestrictions.get(position).equals("yes")) {
                                                            startActivity(new Intent(GridActivity.this, AppointmentActivity.class));
                                                        } else {
                                                            loadFeeDues("2");
                                                        }
                                                    }

                                                    if (moduleMap.get(moduleIdList1[position]).getName().equals("CHAT SUPPORT")) {
                                                        if (!moduleRestrictions.get(position).equals("yes")) {
                                                            // Chat support opens no activity of its own. It
                                                            // requests a chat URL and opens it in the browser.
                                                            openChatSupport(schoolId);
                                                        } else {
                                                            loadFeeDues("2");
                                                        }
                                                    }
                                                    if (moduleMap.get(moduleIdList1[position]).getName().equals("PRODUCTS")) {
                                                        if (!moduleRestrictions.get(position).equals("yes")) {
                                                            startActivity(new Intent(GridActivity.this, CategoriesPage.class));
                                                        } else {
                                                            loadFeeDues("2");
                                                        }
                                                    }

                                                    if (moduleMap.get(moduleIdList1[position]).getName().equals("MENU")) {
                                                        if (!moduleRestrictions.get(position).equals("yes")) {
                                                            Intent notificationIntent = new Intent(GridActivity.this, Menu.class);
                                                            startActivity(notificationIntent);
                                                        } else {
                                                            loadFeeDues("2");
                                                        }
                                                    }

                                                    if (moduleMap.get(moduleIdList1[position]).getName().equals("CIRCULARS")) {
                                                        if (!moduleRestrictions.get(position).equals("yes")) {
                                                            Intent notificationIntent = new Intent(GridActivity.this, CircularsActivity.class);
                                                            startActivity(notificationIntent);
                                                        } else {
                                                            loadFeeDues("2");
                                                        }
                                                    }
                                                    if (moduleMap.get(moduleIdList1[position]).getName().equals("ONLINE CLASSES")) {
                                                        if (!moduleRestrictions.get(position).equals("yes")) {
                                                            startActivity(new Intent(getApplicationContext(), OnlineActivity.class));
                                                        } else {
                                                            loadFeeDues("2");
                                                        }
                                                    }

                                                    if (moduleMap.get(moduleIdList1[position]).getName().equals("DIGITAL CONTENT")) {
                                                        if (!moduleRestrictions.get(position).equals("yes")) {
                                                            startActivity(new Intent(getApplicationContext(), DigitalContentActivity.class));
                                                        } else {
                                                            loadFeeDues("2");
                                                        }
                                                    }
                                                    if (moduleMap.get(moduleIdList1[position]).getName().equals("ONLINE EXAMS")) {
                                                        if (!moduleRestrictions.get(position).equals("yes")) {
                                                            startActivity(new Intent(getApplicationContext(), OnlineExamsActivity.class));
                                                        } else {
                                                            loadFeeDues("2");
                                                        }
                                                    }
                                                }
                                            });
                                        } else {
                                            // Reached when the modules array is non-empty but none
                                            // of its ids are known.
                                            setupHomeGrid();
                                        }

                                    } else {
                                        // Reached when the server sends an empty modules array.
                                        setupHomeGrid();
                                    }
                                } else {
                                    Toast.makeText(GridActivity.this, status + "", Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception ex) {
                                // Any parse failure, such as a missing "payment_status", ends
                                // here, after the progress loader has already been dismissed.
                                Log.e("Exception", ex.toString());
                                ex.printStackTrace();
                            }
                        } else {
                            progressLoader.dismiss();
                            Toast.makeText(GridActivity.this, "Please Retry", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        httpJsonTask.execute();
    }


    /**
     * Opens this app's notification settings and uses request code 323. onActivityResult treats
     * any return from that screen as sound being enabled.
     */
    private void openNotificationSettings() {
        Intent intent = new Intent();

        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Android O, the standard package extra identifies the app. Older versions are given
        // "app_package" and "app_uid" extras instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //for Android 8.0 and above
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else {
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
        }

        startActivityForResult(intent, 323);
    }


    /**
     * Below API M, or when the permission is already granted, nothing happens. Otherwise the
     * overlay settings page for this package opens with code 123, and onActivityResult checks
     * again.
     */
    private void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (Settings.canDrawOverlays(this)) {
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 123);
            }
    }


    /**
     * Asks the server for the student's transport status. Status "1" opens the Transport screen,
     * status "2" shows a "bus not started" popup, and any other status or an empty response shows
     * a retry toast.
     */
    private void checkTransport(String schoolId, String studentId) {
        try {
            JSONObject requestObject = new JSONObject();

            requestObject.put("schoolId", schoolId);
            requestObject.put("studentId", studentId);

            String url = apiConfig.getBaseUrl() + ApiEndpoints.TRANSPORT_STATUS;

            Log.e("url", url);
            Log.e("sending", requestObject.toString());

            HttpJsonTask httpJsonTask = new HttpJsonTask(this, requestObject, url,
                    new ResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            if (response != null && !TextUtils.isEmpty(response)) {
                                Log.e("response", response);

                                try {
                                    JSONObject jsonObject = new JSONObject(response);

                                    if (jsonObject.getString("status").equals("1")) {
                                        Intent intent = new Intent(GridActivity.this, Transport.class);
                                        intent.putExtra("vehicle_type", jsonObject.getString("vehicle_type"));

                                        // Only vehicle_type "2" also passes the vehicle number and
                                        // transport account id to the Transport screen.
                                        if (jsonObject.getString("vehicle_type").equals("2")) {
                                            intent.putExtra("vehicleNumber", jsonObject.getString("vehicleNumber"));
                                            intent.putExtra("transport_account_id", jsonObject.getString("transport_account_id"));
                                        }
                                        startActivity(intent);
                                    } else if (jsonObject.getString("status").equals("2")) {
                                        final Dialog dialog = new Dialog(GridActivity.this);
                                        dialog.getWindow();
                                        dialog.setCancelable(true);
                                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.getWindow().setGravity(Gravity.CENTER);
                                        dialog.setContentView(R.layout.ocnfrm_pop);

                                        Button button = dialog.findViewById(R.id.ocp_button);
                                        Button dialogButton1 = dialog.findViewById(R.id.ignore);
                                        TextView textview1 = dialog.findViewById(R.id.ocp_tv1);
                                        TextView textview2 = dialog.findViewById(R.id.ocp_tv2);
                                        TextView textview3 = dialog.findViewById(R.id.ocp_tv3);
                                        // The popup reuses a confirm layout. Its second button is
                                        // hidden and its main button only closes the dialog.
                                        dialogButton1.setVisibility(View.GONE);
                                        textview2.setText("Bus has not started yet. Please wait! We will notify you once it starts.");
                                        button.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                                        dialog.show();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception er) {
                                    er.printStackTrace();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
            httpJsonTask.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks the server for a chat URL for the school. A non-success status is ignored silently.
     */
    private void openChatSupport(String schoolId) {

        String url = apiConfig.getBaseUrl() + ApiEndpoints.CHAT_SUPPORT;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("school_id", schoolId);

            HttpJsonTask httpJsonTask = new HttpJsonTask(this, jsonObject, url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject apiResponse = new JSONObject(response);

                        if (apiResponse.getString("status").equals("success")) {
                            String chatUrl = apiResponse.getString("chat_url");

                            // The URL must be non-empty and contain "http" before it is handed to
                            // a browser intent. Otherwise a toast says that no agents are
                            // available.
                            if (!chatUrl.equals("") && chatUrl.contains("http")) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(chatUrl));
                                startActivity(browserIntent);
                            } else {
                                Toast.makeText(context, "Agents Not Available", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
            });

            httpJsonTask.execute();
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }



    /**
     * Runs only for the package name checked in onCreate. It fetches the school's app details and,
     * when Sk_android_app is "No" and package_name is set, shows a non-cancelable dialog pointing
     * to the store listing of that package.
     */
    private void checkAppAllowed() {
        JSONObject requestObject = new JSONObject();

        try {
            requestObject.put("school_id", schoolId);

            String url = apiConfig.getBaseUrl() + ApiEndpoints.APP_DETAILS;

            HttpJsonTask httpJsonTask = new HttpJsonTask(this, requestObject, url, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject resObject = new JSONObject(response);

                        if (resObject.getString("status").equals("success")) {
                            JSONObject jsonObject = resObject.getJSONObject("appDetails");

                            if (jsonObject.getString("Sk_android_app").equals("No")) {
                                final String packageName = jsonObject.getString("package_name");

                                if (!packageName.equals("")) {
                                    AlertDialog alertDialog = new AlertDialog.Builder(GridActivity.this)
                                            .setTitle("You Are not Allowed to Use this App")
                                            .setMessage("Please Install the Latest App from Playstore")
                                            .setPositiveButton("Install", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                                    // The store listing URL is built from the
                                                    // package_name in the response, not from this app's
                                                    // own package.
                                                    marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                                                    startActivity(marketIntent);
                                                }
                                            })
                                            .setIcon(android.R.drawable.ic_dialog_info)
                                            .setCancelable(false)
                                            .show();
                                }
                            }
                        }
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }
            });
            httpJsonTask.execute();
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Fetches the student's fee dues, converts each entry to a FeeDue and shows them in
     * showFeeDueDialog. showFlag is passed through unchanged. Every call in this class passes "2",
     * so cancelling the dialog records nothing.
     */
    final void loadFeeDues(final String showFlag) {
        String url = apiConfig.getBaseUrl() + ApiEndpoints.Student.FEE_DUES;

        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("school_id", schoolId);
            requestObject.put("student_id", studentId);

            HttpJsonTask httpJsonTask = new HttpJsonTask(this, requestObject, url,
                    new ResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                if (jsonObject.getString("status").equals("success")) {
                                    JSONArray feeDetailsArray = jsonObject.getJSONArray("feeDetails");

                                    // isNull(0) is true both for an empty array and for a null
                                    // first element. In either case no dialog appears and feeDues
                                    // keeps its old contents.
                                    if (!feeDetailsArray.isNull(0)) {
                                        feeDues.clear();

                                        for (int i = 0; i < feeDetailsArray.length(); i++) {
                                            JSONObject individualFeeDue = feeDetailsArray.getJSONObject(i);
                                            FeeDue feeDue = new FeeDue();

                                            // Each title is the fee head followed by the term
                                            // name, joined with " - ".
                                            feeDue.setTitle(individualFeeDue.getString("fee_head") + " - " + individualFeeDue.getString("term_name"));

                                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                            try {
                                                // The date is parsed as year-month-day, then the
                                                // same formatter is switched to "dd/MM/yyyy" to
                                                // print it day-first. If parsing fails, the due date
                                                // is left unset.
                                                Date date = dateFormat.parse(individualFeeDue.getString("term_date"));
                                                dateFormat.applyPattern("dd/MM/yyyy");

                                                feeDue.setDueDate("Due Date : " + dateFormat.format(date));
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }

                                            feeDue.setBalance(String.valueOf(individualFeeDue.getInt("balance")));

                                            int lastDate = individualFeeDue.getInt("last_date");

                                            // A negative last_date is shown with its minus sign
                                            // removed and marked "negative". Zero or positive
                                            // values are marked "positive". For example, "-5" is
                                            // stored as "5" with status "negative".
                                            if (lastDate > 0) {
                                                feeDue.setLastDate(individualFeeDue.getString("last_date"));
                                                feeDue.setStatus("positive");
                                            } else if (lastDate < 0) {
                                                feeDue.setLastDate(individualFeeDue.getString("last_date").replace("-", ""));
                                                feeDue.setStatus("negative");
                                            } else {
                                                feeDue.setLastDate(individualFeeDue.getString("last_date"));
                                                feeDue.setStatus("positive");
                                            }

                                            feeDues.add(feeDue);
                                        }
                                        showFeeDueDialog(feeDues, showFlag);
                                    }
                                }

                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }
                        }
                    });
            httpJsonTask.execute();
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    /**
     * Sends the student's ids, stored push id, device name and app version code to the
     * student-details endpoint. The response goes to StudentDetailsCallback, which receives the
     * same request, URL and ids.
     */
    private void registerDevice(String schoolId, String studentId) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("school_id", schoolId);
            jsonObject.put("student_id", studentId);
            jsonObject.put("gcm_id", apiConfig.getGcmId());

            // Joins manufacturer and model with a space, so a device reporting "Acme" and "X1" is
            // sent as "Acme X1".
            String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
            int versionCode = 0;
            try {
                // If the package lookup fails, the version code stays 0 and is sent as "0".
                versionCode = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String appVersion = String.valueOf(versionCode);

            jsonObject.put("device_name", deviceName);
            jsonObject.put("app_version", appVersion);

            final String url = apiConfig.getBaseUrl() + ApiEndpoints.Student.STUDENT_DETAILS;

            final HttpJsonTask httpJsonTask = new HttpJsonTask(GridActivity.this, jsonObject, url,
                    new StudentDetailsCallback(GridActivity.this, jsonObject, url, studentId, schoolId));
            httpJsonTask.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the same payload as registerDevice and posts it to the same endpoint. A non-empty
     * response is logged and parsed, and an empty one shows a retry toast. updateGcmId calls it
     * after the server accepts a new token.
     */
    private void loadStudentData(String schoolId, String studentId) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("school_id", schoolId);
            jsonObject.put("student_id", studentId);
            jsonObject.put("gcm_id", apiConfig.getGcmId());

            String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
            int versionCode = 0;
            try {
                versionCode = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String appVersion = String.valueOf(versionCode);

            jsonObject.put("device_name", deviceName);
            jsonObject.put("app_version", appVersion);

            Log.e("det", jsonObject.toString());

            String url = apiConfig.getBaseUrl() + ApiEndpoints.Student.STUDENT_DETAILS;

            HttpJsonTask httpJsonTask = new HttpJsonTask(GridActivity.this, jsonObject, url,
                    new ResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            if (response != null && !TextUtils.isEmpty(response)) {
                                Log.e("StudentData", response);

                                try {
                                    JSONObject jsonObject = new JSONObject(response);

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            } else {
                                Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_LONG).show();
                            }
                        }
                    });

            httpJsonTask.execute();
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Asks whether the school wants the student's record updated. When student_address_status is
     * "pending", the requested field titles are stored in studentAddressColumns and a
     * non-cancelable dialog leads to the profile-update screen.
     */
    final void checkStudentAddressUpdate(String schoolId, String studentId) {
        try {
            JSONObject requestObject = new JSONObject();

            requestObject.put("school_id", schoolId);
            requestObject.put("student_id", studentId);

            String url = apiConfig.getBaseUrl() + ApiEndpoints.STUDENT_COLUMNS;

            HttpJsonTask httpJsonTask = new HttpJsonTask(GridActivity.this, requestObject, url,
                    new ResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            if (response != null && !TextUtils.isEmpty(response)) {
                                Log.e("StudentDatacolumn", response);

                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.getString("status").equals("success")) {
                                        if (jsonObject.getString("student_address_status").equals("pending")) {

                                            JSONArray checkedColumnsArray = jsonObject.getJSONArray("checked_column");

                                            // The static list is cleared before refilling, so it
                                            // holds exactly the titles from this response.
                                            studentAddressColumns.clear();

                                            for (int i = 0; i < checkedColumnsArray.length(); i++) {
                                                JSONObject student = checkedColumnsArray.getJSONObject(i);
                                                studentAddressColumns.add(student.getString("title"));
                                            }

                                            AlertDialog alertDialog = new AlertDialog.Builder(GridActivity.this).create();
                                            alertDialog.setMessage("School wants you to update the Student information on records.");
                                            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                                            alertDialog.setButton("UPDATE", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent update = new Intent(GridActivity.this, Student_Profile_Update.class);

                                                    startActivity(update);
                                                }
                                            });
                                            alertDialog.setCancelable(false);
                                            alertDialog.show();
                                        }
                                    }
                                } catch (Exception er) {
                                    er.printStackTrace();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Please Try Again", Toast.LENGTH_LONG).show();
                            }
                        }
                    });

            httpJsonTask.execute();
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Checks the pending payment ids with the server. Each "success" transaction gets a receipt
     * dialog filled from its invoice, and each "success" or "removed" transaction is dropped from
     * pendingTxns and from the "mer_txns" preference. Any other status stays pending for a later
     * launch.
     */
    private void loadTransactions(JSONObject requestObject) {
        String url = apiConfig.getBaseUrl() + "getTransactions.php";
        HttpJsonTask httpJsonTask = new HttpJsonTask(this, requestObject, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.e("getTransactionDetails", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Both a status of "1" and a transactions key are required. Otherwise nothing
                    // changes and the ids stay pending.
                    if (jsonObject.getString("status").equals("1") && jsonObject.has("transactions")) {
                        JSONArray transactionsArray = jsonObject.getJSONArray("transactions");
                        String merTxnId;

                        // Every successful transaction builds its own dialog, so two settled
                        // payments show two stacked receipts.
                        for (int i = 0; i < transactionsArray.length(); i++) {
                            if (transactionsArray.getJSONObject(i).getString("payment_status").equals("success")) {
                                final Dialog dialog = new Dialog(GridActivity.this);
                                dialog.getWindow();
                                // The receipt cannot be dismissed by back or an outside tap. Only
                                // the close text dismisses it.
                                dialog.setCancelable(false);
                                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.getWindow().setGravity(Gravity.CENTER);
                                dialog.setContentView(R.layout.feerecepit_homepage);

                                final TextView transactionIdTv = (TextView) dialog.findViewById(R.id.tvTransId);
                                final TextView time = (TextView) dialog.findViewById(R.id.time);
                                final TextView amountTv = (TextView) dialog.findViewById(R.id.TvAmount);
                                TextView closeTv = (TextView) dialog.findViewById(R.id.tvClose);
                                final TextView dateTv = (TextView) dialog.findViewById(R.id.date);
                                final Button downloadBtn = (Button) dialog.findViewById(R.id.btnDownload);

                                closeTv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                                String invoiceId = transactionsArray.getJSONObject(i).getString("invoice_id");

                                if (!invoiceId.equals("null") || !invoiceId.equals("")) {
                                    try {
                                        JSONObject requestObjectInvoice = new JSONObject();
                                        requestObjectInvoice.put("school_id", schoolId);
                                        requestObjectInvoice.put("invoice_id", invoiceId);

                                        // With no connection, the invoice is not fetched. A
                                        // non-cancelable dialog offers Retry, which restarts from
                                        // SplashActivity and finishes this screen.
                                        if (new NetworkChecker(GridActivity.this).isConnected()) {
                                            String url = apiConfig.getBaseUrl() + ApiEndpoints.INVOICE_DETAILS;

                                            HttpJsonTask httpJsonTask = new HttpJsonTask(GridActivity.this, requestObjectInvoice, url,
                                                    new ResponseListener() {
                                                        @Override
                                                        public void onResponse(String response) {
                                                            try {
                                                                JSONObject jsonObject = new JSONObject(response);

                                                                // Fields are filled only when the invoice request
                                                                // returns status "1". Otherwise the receipt stays
                                                                // blank and the download button does nothing.
                                                                if (jsonObject.getString("status").equals("1")) {
                                                                    String date = jsonObject.getJSONObject("invoice").getString("payment_date");
                                                                    String amount = jsonObject.getJSONObject("invoice").getString("total_amount");
                                                                    String downloadUrl = jsonObject.getString("download_pdf_url");
                                                                    String paymentMode = jsonObject.getJSONObject("invoice").getString("payment_mode");
                                                                    String transactionId = jsonObject.getJSONObject("invoice").getString("transaction_id");

                                                                    // The transaction id is shown only for payments
                                                                    // whose mode is "ONLINE" or "Online".
                                                                    if ((paymentMode.equals("ONLINE") || paymentMode.equals("Online")) && (!transactionId.equals("null") || !transactionId.equals(""))) {
                                                                        transactionIdTv.setText(transactionId);
                                                                    }

                                                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                                                    try {

                                                                        Date date2 = dateFormat.parse(date);
                                                                        dateFormat.applyPattern("dd/MM/yyyy");
                                                                        String finalDate = dateFormat.format(date2);
                                                                        dateTv.setText(finalDate);
                                                                    } catch (ParseException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    // The created time is read as 24-hour "HH:mm:ss" and
                                                                    // printed as 12-hour "hh:mm a", so "14:05:00"
                                                                    // becomes "02:05 PM" in an English locale.
                                                                    SimpleDateFormat dateFormat2 = new SimpleDateFormat("HH:mm:ss");
                                                                    try {

                                                                        Date date2 = dateFormat2.parse(jsonObject.getJSONObject("invoice").getString("created_time"));
                                                                        dateFormat2.applyPattern("hh:mm a");
                                                                        String finalTime = dateFormat2.format(date2);
                                                                        time.setText(finalTime);
                                                                    } catch (ParseException e) {
                                                                        e.printStackTrace();
                                                                    }

                                                                    // The amount text from the invoice is shown after a
                                                                    // fixed currency sign.
                                                                    amountTv.setText("" + "\u20B9" + amount);

                                                                    downloadBtn.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            final ProgressDialog loadialog = new ProgressDialog(GridActivity.this);

                                                                            loadialog.setMessage("Loading..");
                                                                            loadialog.setCancelable(false);

                                                                            loadialog.show();
                                                                            Date currentTime = new Date();
                                                                            String currentDateTime = new SimpleDateFormat("yyMMddhhmmssMs").format(currentTime);

                                                                            // The downloader is initialised on every tap with
                                                                            // database support enabled, which lets the library
                                                                            // keep download state between runs.
                                                                            PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                                                                                    .setDatabaseEnabled(true)
                                                                                    .build();

                                                                            PRDownloader.initialize(GridActivity.this, config);
                                                                            // The PDF is saved to the external cache under <app
                                                                            // name>/Invoices and named after the transaction id.
                                                                            // A second download of the same receipt targets the
                                                                            // same file.
                                                                            final int downloadId = PRDownloader.download(downloadUrl, getApplicationContext().getExternalCacheDir() + "/" + getString(R.string.app_name) + "/Invoices", transactionId + ".pdf")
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
                                                                                            // Rebuilds the same path used for the download so
                                                                                            // the finished file can be opened. The loading
                                                                                            // dialog is dismissed whether the download succeeds
                                                                                            // or fails.
                                                                                            File file = new File(getApplicationContext().getExternalCacheDir() + "/" + getString(R.string.app_name) + "/Invoices", transactionId + ".pdf");
                                                                                            loadialog.dismiss();

                                                                                            openFile(file);
                                                                                        }

                                                                                        @Override
                                                                                        public void onError(com.downloader.Error error) {
                                                                                            Log.e("error", error.toString());
                                                                                            loadialog.dismiss();
                                                                                            Toast.makeText(GridActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
                                                                                        }
                                                                                    });
                                                                        }
                                                                    });
                                                                }
                                                            } catch (JSONException jsonException) {
                                                                jsonException.printStackTrace();
                                                            }
                                                        }
                                                    });

                                            httpJsonTask.execute();
                                        } else {
                                            AlertDialog alertDialogBuilder = new AlertDialog.Builder(GridActivity.this).create();
                                            alertDialogBuilder.setTitle("Info");
                                            alertDialogBuilder.setMessage("Internet not available, Please check your internet connectivity and try again");
                                            alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                                            alertDialogBuilder.setButton("Retry", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent retry = new Intent(GridActivity.this, SplashActivity.class);

                                                    startActivity(retry);
                                                    finish();
                                                }
                                            });

                                            alertDialogBuilder.setCancelable(false);
                                            alertDialogBuilder.show();
                                        }
                                    } catch (JSONException jsonException) {
                                        jsonException.printStackTrace();
                                    }
                                }

                                // A settled id is removed from the in-memory list; ids not in the
                                // list are ignored by remove.
                                merTxnId = transactionsArray.getJSONObject(i).getString("mer_txn");
                                pendingTxns.remove(merTxnId);

                                // An emptied list clears the preference, so the next onCreate
                                // skips the check. Otherwise the remaining ids are written back as
                                // "[A1, B2]", the same form onCreate strips and splits.
                                if (pendingTxns.size() == 0)
                                    userPrefs.edit().putString("mer_txns", "").apply();
                                else
                                    userPrefs.edit().putString("mer_txns", pendingTxns.toString()).apply();

                                // The dialog is shown at once. Its fields fill in later, when the
                                // asynchronous invoice response arrives.
                                dialog.show();

                            } else if (transactionsArray.getJSONObject(i).getString("payment_status").equals("removed")) {
                                merTxnId = transactionsArray.getJSONObject(i).getString("mer_txn");
                                pendingTxns.remove(merTxnId);

                                if (pendingTxns.size() == 0)
                                    userPrefs.edit().putString("mer_txns", "").apply();
                                else
                                    userPrefs.edit().putString("mer_txns", pendingTxns.toString()).apply();
                            }
                        }
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
        });

        httpJsonTask.execute();
    }

    /**
     * Opens a downloaded file in another app. The Uri form depends on the API level, and the MIME
     * type is guessed from the path.
     */
    private void openFile(File file) {
        try {
            Uri uri;
            // Before Android N a plain file Uri is used. From N onward the file is shared through
            // the FileProvider authority, which must match the provider declared for this app.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(file);
            } else {
                uri = FileProvider.getUriForFile(this, "com.pridevio.Scholars.GenericFileProvider", file);
            }

            Log.e("URL", uri.toString());

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The read grant lets the receiving app open the content Uri without its own storage
            // access.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String mimetype;

            mimetype = file.toString().contains(".doc") || file.toString().contains(".docx") ? "application/msword" : file.toString().contains(".pdf") ? "application/pdf" : file.toString().contains(".ppt") || file.toString().contains(".pptx") ? "application/vnd.ms-powerpoint" : file.toString().contains(".xls") || file.toString().contains(".xlsx") ? "application/vnd.ms-excel" : file.toString().contains(".zip") || file.toString().contains(".rar") ? "application/x-wav" : file.toString().contains(".rtf") ? "application/rtf" : file.toString().contains(".wav") || file.toString().contains(".mp3") ? "audio/x-wav" : file.toString().contains(".gif") ? "image/gif" : file.toString().contains(".jpg") || file.toString().contains(".jpeg") || file.toString().contains(".png") ? "image/jpeg" : file.toString().contains(".txt") ? "text/plain" : file.toString().contains(".3gp") || file.toString().contains(".mpg") || file.toString().contains(".mpeg") || file.toString().contains(".mpe") || file.toString().contains(".mp4") || file.toString().contains(".avi") ? "video/*" : "*/*";
            intent.setDataAndType(uri, mimetype);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // If no installed app handles the type, the catch shows a toast instead of crashing.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No application found which can open the file", Toast.LENGTH_SHORT).show();
        }
    }

    private void requestNotificationPermission() {

        ActivityCompat.requestPermissions(this,

                ConnectionUtils.getPermissions(),

                11);
    }

    /**
     * Shows an indefinite snackbar once a flexible update has finished downloading. Its Install
     * action calls completeUpdate, which installs the downloaded update and restarts the app.
     */
    private void showUpdateSnackbar() {
        Snackbar snackbar =
                Snackbar.make(
                        findViewById(android.R.id.content),
                        "New app update is ready!",
                        Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Install", view -> appUpdateManager.completeUpdate());
        snackbar.setActionTextColor(getResources().getColor(R.color.white));
        snackbar.show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 123 comes from requestOverlayPermission and code 323 from openNotificationSettings.
        // Other codes, including the update flow's 999, fall through.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 123:
                //Check if the permission is granted or not.
                if (Settings.canDrawOverlays(this)) {

                    apiConfig.setValue("overlay_enabled", "1");
                }
                break;
            case 323:
                // Any return from notification settings sets "sound_enabled" to "1", so the sound
                // prompt in onCreate does not appear again.
                apiConfig.setValue("sound_enabled", "1");
                break;
            default:
                break;
        }
    }


    /**
     * Lists fee dues in a non-cancelable dialog. Submit records today's date under the "date"
     * setting and opens the fee screen. Cancel records the date only when showFlag is "1".
     */
    private void showFeeDueDialog(ArrayList<FeeDue> feeDues, final String showFlag) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_feedue);

        Log.e("size", String.valueOf(feeDues.size()));
        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.rvFeeDue);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        feeDueAdapter = new FeeDueAdapter(this, feeDues);
        recyclerView.setAdapter(feeDueAdapter);
        recyclerView.setHasFixedSize(false);

        Button submitBtn = (Button) dialog.findViewById(R.id.btnSubmit);
        Button cancelBtn = (Button) dialog.findViewById(R.id.btnCancel);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "date" setting is parsed as a JSON object and today's date is added as a key
                // in "dd/MM/yyyy" with value "1". If the stored text is not valid JSON, nothing is
                // written.
                if (showFlag.equals("1")) {
                    Date currentTime = new Date();
                    String currentDate = new SimpleDateFormat("dd/MM/yyyy").format(currentTime);

                    try {
                        JSONObject jsonObject = new JSONObject(apiConfig.getValue("date"));
                        jsonObject.put(currentDate, "1");
                        apiConfig.setValue("date", jsonObject.toString());
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                }

                dialog.dismiss();
            }
        });

        // Submit records today's date whatever showFlag is, then opens the fee screen.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date currentTime = new Date();
                String currentDate = new SimpleDateFormat("dd/MM/yyyy").format(currentTime);

                try {
                    JSONObject jsonObject = new JSONObject(apiConfig.getValue("date"));
                    jsonObject.put(currentDate, "1");
                    apiConfig.setValue("date", jsonObject.toString());
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }

                dialog.dismiss();

                startActivity(new Intent(getApplicationContext(), FeeActivity_new.class));
            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Logs the device out on the server. On "success" it clears the "Users" preferences, cancels
     * all notifications, deletes every SchoolParent row and restarts from SplashActivity. Any
     * other status is shown as a toast.
     */
    public void logout(String schoolId, String studentId) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("school_id", schoolId);
            jsonObject.put("student_id", studentId);
            jsonObject.put("gcm_id", apiConfig.getGcmId());

            String url = apiConfig.getBaseUrl() + ApiEndpoints.LOGOUT;

            Log.e("url", url);
            Log.e("sending", jsonObject.toString());

            HttpJsonTask httpJsonTask = new HttpJsonTask(GridActivity.this, jsonObject, url,
                    new ResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("logout_response", response);

                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                String status = jsonObject.getString("status");
                                if (status.equals("success")) {
                                    database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
                                    ContentValues userDetails = new ContentValues();

                                    SharedPreferences prefs = getSharedPreferences("Users", MODE_PRIVATE);

                                    //Clearing the details from Sharedpreferenece
                                    SharedPreferences.Editor prefsEditor = prefs.edit();
                                    // Clearing the whole "Users" file also drops user_data,
                                    // mer_txns, launchTime and the login flags.
                                    prefsEditor.clear();
                                    prefsEditor.apply();

                                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    manager.cancelAll();

                                    userDetails.put("ulogin", "0");
                                    // Deleting every row empties the table, so the next onCreate
                                    // has no student to read.
                                    database.execSQL("delete from SchoolParent");
                                    database.close();

                                    Toast.makeText(getApplicationContext(), "You are not Authorised to Use the App / Please Contact Admin", Toast.LENGTH_SHORT).show();
                                    finish();
                                    // CLEAR_TASK together with NEW_TASK empties the back stack, so
                                    // pressing back from the splash screen cannot return here.
                                    startActivity(new Intent(GridActivity.this, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                                } else {
                                    Toast.makeText(getApplicationContext(), status + "", Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }
                        }
                    });

            httpJsonTask.execute();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Sends the old and new push tokens to the server. Only after the server reports "success"
     * does the new token become the stored one, and the student data is then reposted with it.
     */
    public void updateGcmId(String schoolId, String studentId) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("school_id", schoolId);
            jsonObject.put("student_id", studentId);
            jsonObject.put("old_gcm_id", apiConfig.getGcmId());
            jsonObject.put("new_gcm_id", apiConfig.getNewGcmId());

            String url = apiConfig.getBaseUrl() + "updateStudentgcmId.php";

            Log.e("urlgcm", url);
            Log.e("sendinggcm", jsonObject.toString());

            HttpJsonTask httpJsonTask = new HttpJsonTask(GridActivity.this, jsonObject, url,
                    new ResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("logout_responsegcm", response);

                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                String status = jsonObject.getString("status");

                                if (status.equals("success")) {
                                    apiConfig.setGcmId(apiConfig.getNewGcmId());

                                    // The field values are used explicitly because this method's
                                    // parameters hide the fields of the same name.
                                    loadStudentData(GridActivity.this.schoolId, GridActivity.this.studentId);
                                }
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }
                        }
                    });
            httpJsonTask.execute();
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Overwrites the font scale and recomputes scaledDensity from it. With a scale of 1 and a
     * density of 2.0, scaledDensity is 2.0, so sp and dp sizes match.
     */
    public void setFontScale(Configuration config, float scale) {
        config.fontScale = scale;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = config.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(config, metrics);
    }


    /**
     * Below API M the overlay permission is granted at install, so true is returned. From M onward
     * the result is whatever the system setting reports.
     */
    public boolean canDrawOverlays() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            if (!Settings.canDrawOverlays(this)) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Reads every SchoolParent row into new StudentRecord objects with school name, school id,
     * student id and student name, then closes the cursor and database. It also reassigns
     * databasePath and the shared database field.
     */
    public List<StudentRecord> loadStudentsFromDb() {
        databaseDir = getApplicationInfo().dataDir + "/databases/";
        databasePath = databaseDir + databaseName;
        database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
        Cursor studentCursor = database.rawQuery("SELECT * FROM SchoolParent", null);
        List<StudentRecord> studentRecords = new ArrayList<>();
        // only the row count is logged, the table holds login credentials
        Log.e("getting", String.valueOf(studentCursor.getCount()));
        studentCursor.moveToFirst();
        do {
            StudentRecord record = new StudentRecord();
            record.setSchoolName(studentCursor.getString(studentCursor.getColumnIndex("school_name")));
            record.setSchoolId(studentCursor.getString(studentCursor.getColumnIndex("school_id")));
            record.setStudentId(studentCursor.getString(studentCursor.getColumnIndex("student_id")));
            record.setStudentName(studentCursor.getString(studentCursor.getColumnIndex("student_name")));

            studentRecords.add(record);
        } while (studentCursor.moveToNext());
        studentCursor.close();
        database.close();
        Log.e("student_datas", students.size() + "");

        return studentRecords;
    }

    /**
     * Fetches school details. For packages other than the one checked in onCreate it may start an
     * in-app update, and it then fills and starts the auto-sliding banner from either
     * banner_images or the images array.
     */
    public void loadSchoolDetails() {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("school_id", schoolId);

            String url = apiConfig.getBaseUrl() + ApiEndpoints.SCHOOL_DETAILS;

            Log.e("url", url);
            Log.e("sending", jsonObject.toString());

            HttpJsonTask httpJsonTask = new HttpJsonTask(GridActivity.this, jsonObject, url,
                    new ResponseListener() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                if (response != null && !TextUtils.isEmpty(response)) {
                                    Log.e("school_details", response);

                                    try {
                                        JSONObject jsonObject = new JSONObject(response);

                                        // The success key name comes from a string resource. Its
                                        // value must be the integer 1, read with getInt and
                                        // compared as text.
                                        if (String.valueOf(jsonObject.getInt(getString(R.string.resp))).equals("1")) {
                                            JSONObject schoolDetailsObject = jsonObject.getJSONObject("schoolDetails");

                                            if (!getPackageName().equals("com.pridevio.parent")) {
                                                // Update checks run only when app_update_status is
                                                // present. "Yes" with a forced update starts the
                                                // immediate flow, "Yes" with "No" starts the
                                                // flexible flow, and any other status also tries the
                                                // flexible flow.
                                                if (jsonObject.getJSONObject("schoolDetails").has("app_update_status")) {
                                                    String checkForUpdateStatus = jsonObject.getJSONObject("schoolDetails").getString("app_update_status");
                                                    String forceUpdateStatus = jsonObject.getJSONObject("schoolDetails").getString("app_force_update_status");

                                                    if (checkForUpdateStatus.equals("Yes")) {
                                                        if (forceUpdateStatus.equals("Yes")) {
                                                            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                                                                @Override
                                                                public void onSuccess(AppUpdateInfo appUpdateInfo) {
                                                                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                                                                            && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                                                                        // Setting the flag before the flow starts makes
                                                                        // onResume reopen the immediate update if the user
                                                                        // leaves it without installing.
                                                                        pendingUpdateFlow = 1;

                                                                        try {
                                                                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, GridActivity.this, AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build(), updateRequestCode);
                                                                        } catch (IntentSender.SendIntentException sendIntentException) {
                                                                            sendIntentException.printStackTrace();
                                                                        }
                                                                    } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                                                                        showUpdateSnackbar();
                                                                    }
                                                                }
                                                            });
                                                        } else if (forceUpdateStatus.equals("No")) {
                                                            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                                                                @Override
                                                                public void onSuccess(AppUpdateInfo appUpdateInfo) {
                                                                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                                                                            && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                                                                        try {
                                                                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, GridActivity.this, AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build(), updateRequestCode);
                                                                        } catch (IntentSender.SendIntentException sendIntentException) {
                                                                            sendIntentException.printStackTrace();
                                                                        }
                                                                    } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                                                                        showUpdateSnackbar();
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    } else {
                                                        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                                                            @Override
                                                            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                                                                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                                                                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                                                                    try {
                                                                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, GridActivity.this, AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build(), updateRequestCode);
                                                                    } catch (IntentSender.SendIntentException sendIntentException) {
                                                                        sendIntentException.printStackTrace();
                                                                    }
                                                                } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                                                                    showUpdateSnackbar();
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                            }

                                            // With banner_images null, full URLs come from the
                                            // images array. An empty array adds a single fixed
                                            // placeholder entry, so the pager still has one page.
                                            if (schoolDetailsObject.isNull("banner_images")) {
                                                JSONArray jsonArray = jsonObject.getJSONArray("images");

                                                if (jsonArray.length() == 0) {
                                                    bannerUrls.add("asdfgg");
                                                } else {
                                                    try {
                                                        for (int i = 0; i < jsonArray.length(); i++) {
                                                            bannerUrls.add(jsonArray.get(i).toString());
                                                        }
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                            } else {
                                                // banner_images is split on commas and each name is
                                                // prefixed with image_url. For example,
                                                // "a.jpg,b.jpg" gives two URLs: image_url followed
                                                // by "a.jpg", and image_url followed by "b.jpg".
                                                for (int i = 0; i < schoolDetailsObject.getString("banner_images").split(",").length; i++) {
                                                    bannerUrls.add(jsonObject.getString("image_url") + schoolDetailsObject.getString("banner_images").split(",")[i]);
                                                }
                                            }

                                            // bannerUrls is created once in onCreate and only
                                            // appended to here, so the adapter sees whatever has
                                            // accumulated.
                                            bannerAdapter = new ImageSliderAdapter(GridActivity.this, bannerUrls);
                                            bannerPager.setAdapter(bannerAdapter);

                                            /* Auto slide images */
                                            final Handler handler = new Handler();

                                            // The runnable wraps to page 0 when bannerPage reaches
                                            // the count, then shows bannerPage and increments it.
                                            // With three banners it shows pages 0, 1, 2, 0, and so
                                            // on.
                                            final Runnable slideRunnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (bannerPage == bannerAdapter.getCount()) {
                                                        bannerPage = 0;
                                                    }

                                                    bannerPager.setCurrentItem(bannerPage++, true);
                                                }
                                            };

                                            bannerTimer = new Timer();

                                            // The TimerTask runs on the Timer's own thread.
                                            // Posting to the handler moves the page change onto
                                            // the looper the handler was created on, which is the
                                            // thread that ran this callback.
                                            bannerTimer.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    handler.post(slideRunnable);
                                                }
                                            }, bannerDelay, bannerPeriod);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    Toast.makeText(GridActivity.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
            httpJsonTask.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows all 29 built-in modules with no badges and no fee restrictions. Positions follow the
     * order of moduleLabels, so reordering those arrays means updating the position checks below.
     */
    public void setupHomeGrid() {
        ModuleGridAdapter gridAdapter = new ModuleGridAdapter(GridActivity.this, moduleLabels,
                R.layout.gridview_layout, moduleIcons, moduleColors, defaultModuleCounts);
        moduleGrid.setAdapter(gridAdapter);
        moduleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (position == 0) startActivity(new Intent(GridActivity.this, SecurityGatepassActivity.class));
                if (position == 1) startActivity(new Intent(GridActivity.this, SurveyActivity.class));
                if (position == 14) startActivity(new Intent(GridActivity.this, Menu.class));
                if (position == 15) startActivity(new Intent(GridActivity.this, CircularsActivity.class));
                if (position == 16) startActivity(new Intent(GridActivity.this, PSupport_ViewOpenTickets.class));
                if (position == 17) startActivity(new Intent(getApplicationContext(), OnlineActivity.class));
                if (position == 18) startActivity(new Intent(getApplicationContext(), DigitalContentActivity.class));
                if (position == 19) startActivity(new Intent(GridActivity.this, SubjectsListActivity.class));
                if (position == 20) startActivity(new Intent(getApplicationContext(), OnlineExamsActivity.class));
                if (position == 21) startActivity(new Intent(GridActivity.this, SocialMediaActivity.class));
                if (position == 22) startActivity(new Intent(GridActivity.this, CategoriesPage.class));
                // The chat-support tile at position 23 requests a chat URL rather than opening a
                // screen.
                if (position == 23) openChatSupport(schoolId);
                if (position == 24) startActivity(new Intent(GridActivity.this, AppointmentActivity.class));
                if (position == 25) startActivity(new Intent(GridActivity.this, ResourcesActivity.class));
                if (position == 26) startActivity(new Intent(GridActivity.this, New_AssignmentsActivity.class));
                if (position == 27) startActivity(new Intent(GridActivity.this, DaycareViewActivity.class));
                if (position == 28) startActivity(new Intent(GridActivity.this, StudentCheckinActivity.class));
                if (position == 2) {
                    Intent homework = new Intent(GridActivity.this, HomeWorkTabsActivity.class);
                    startActivity(homework);
                }
                if (position == 3) {
                    Intent notif = new Intent(GridActivity.this, InboxNotificationsActivity.class);
                    startActivity(notif);
                }
                if (position == 4) {

                    Intent showcase = new Intent(GridActivity.this, Parent_Showcase.class);

                    startActivity(showcase);
                }

                if (position == 5) {
                    Intent showcase = new Intent(GridActivity.this, TimetableUpdatedActivity.class);

                    startActivity(showcase);
                }
                if (position == 6) {
                    Intent showcase = new Intent(GridActivity.this, Examtimetable.class);

                    startActivity(showcase);
                }
                if (position == 7) {
                    Intent profile = new Intent(GridActivity.this, Myprofile.class);

                    startActivity(profile);
                }
                if (position == 8) {
                    Intent calendar = new Intent(GridActivity.this, Callendar_updated.class);

                    startActivity(calendar);
                }

                if (position == 9) {
                    Intent attendence2 = new Intent(GridActivity.this, Attendance.class);
                    startActivity(attendence2);
                }


                if (position == 10) {
                    Intent settings = new Intent(GridActivity.this, Parent_Settings.class);
                    startActivity(settings);
                }

                if (position == 11) {
                    // The transport tile at position 11 first checks connectivity, then asks
                    // checkTransport which screen or popup fits the student's current transport
                    // status.
                    boolean status = new NetworkChecker(GridActivity.this).isConnected();
                    if (status) {
                        checkTransport(schoolId, studentId);
                    } else {
                        Toast.makeText(GridActivity.this, "Please Turnon Internet", Toast.LENGTH_LONG).show();
                    }
                }
                if (position == 12) {
                    Intent fee = new Intent(GridActivity.this, FeeActivity_new.class);
                    startActivity(fee);
                }
                if (position == 13) {
                    Intent fee = new Intent(GridActivity.this, ProgressnewActivity.class);
                    startActivity(fee);


                }
            }
        });
    }

    /**
     * Feeds the module grid from parallel arrays. Index i of the names, icons, colours and
     * optional counts describes tile i, so each array must be at least as long as moduleNames.
     */
    private class ModuleGridAdapter extends BaseAdapter {
        Context context;
        String[] moduleNames;
        String[] moduleColors;
        String[] moduleCounts;
        Integer[] moduleIcons;
        int itemLayout;

        public ModuleGridAdapter(Context context, String[] moduleNames, int itemLayout, Integer[] moduleIcons, String[] moduleColors, String[] moduleCounts) {
            this.context = context;
            this.moduleNames = moduleNames;
            this.moduleColors = moduleColors;
            this.moduleCounts = moduleCounts;
            this.moduleIcons = moduleIcons;
            this.itemLayout = itemLayout;
        }

        @Override
        public int getCount() {
            // The tile count is the length of the names array; the other arrays are indexed with
            // the same positions.
            return moduleNames.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; click handlers index their own arrays instead of
            // reading items from the adapter.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ModuleViewHolder holder;

            if (convertView == null) {
                holder = new ModuleViewHolder();

                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.gridview_layout, parent, false);

                holder.iconView = view.findViewById(R.id.images);
                holder.nameView = view.findViewById(R.id.imgnames);
                holder.countView = view.findViewById(R.id.tvNotifCount);

                view.setTag(holder);
            } else {
                holder = (ModuleViewHolder) convertView.getTag();
            }

            // Every field of the holder is set on each call, which overwrites values left from the
            // tile this view showed before.
            holder.iconView.setImageResource(moduleIcons[position]);
            holder.nameView.setText(moduleNames[position]);
            holder.nameView.setTextColor(Color.parseColor(moduleColors[position]));
            holder.countView.setVisibility(View.GONE);

            // the default grid has no counts
            if (moduleCounts != null && !moduleCounts[position].equals("0")) {
                // A non-"0" count makes the badge visible with that number, e.g. "3" shows a badge
                // reading 3.
                holder.countView.setVisibility(View.VISIBLE);
                holder.countView.setText(moduleCounts[position]);
            } else {
                // INVISIBLE keeps the badge's space in the layout, so tiles with and without
                // counts keep the same size.
                holder.countView.setVisibility(View.INVISIBLE);
            }
            return view;
        }
    }

    /**
     * Caches a tile's icon, label and badge views in the view's tag, so getView does not call
     * findViewById again for recycled tiles.
     */
    static class ModuleViewHolder {
        ImageView iconView;
        TextView nameView, countView;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving this screen plays the slide-left animations in place of the default transition.
        overridePendingTransition(R.anim.anim_slide_in_left,
                R.anim.anim_slide_out_left);
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(R.anim.anim_slide_in_right,
                R.anim.anim_slide_out_right);

        // Only an immediate update that was started earlier is re-checked here. If it is still
        // available, the flow opens again; if a download has completed, the install snackbar
        // appears.
        if (pendingUpdateFlow == 1) {
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(
                    appUpdateInfo -> {
                        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                                && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                            try {
                                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, GridActivity.this, AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build(), updateRequestCode);
                            } catch (IntentSender.SendIntentException sendIntentException) {
                                sendIntentException.printStackTrace();
                            }
                        } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                            showUpdateSnackbar();
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not return to earlier screens. It launches the home screen and closes every
        // activity in this task.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(homeIntent);
        finishAffinity();
    }

    /**
     * Offers the install snackbar as soon as a flexible update reports DOWNLOADED. It is
     * registered in onCreate and unregistered in onStop.
     */
    private InstallStateUpdatedListener updateListener = new InstallStateUpdatedListener() {

        @Override
        public void onStateUpdate(InstallState state) {
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                showUpdateSnackbar();
            }
        }
    };

    @Override
    protected void onStop() {
        if (appUpdateManager != null) {
            // Unregistering here pairs with the registration in onCreate, so the update manager no
            // longer calls back into a stopped activity.
            appUpdateManager.unregisterListener(updateListener);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // the banners' slide timer ends with the screen
        if (bannerTimer != null) {
            // Cancelling the Timer stops its thread, which would otherwise keep posting slides to
            // the pager after the activity is gone.
            bannerTimer.cancel();
        }
        super.onDestroy();
    }
}

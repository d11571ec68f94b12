/*
 * Builds a gatepass request for the student saved on the device. onCreate reads the school id,
 * student id and student name from a local SQLite table, then loadStudentParents fetches the
 * parents' details so that picking a relation fills the name and mobile fields. The submit button
 * checks the form and calls sendOtp; if the server sends a code, a dialog takes it and checkOtp
 * verifies it. After that, validateAndSubmit hands over to submitGatepass, which posts the pass
 * and opens the gatepass list. A camera photo is kept Base64-encoded in imageData and must be
 * present when the relation is "Others".
 */
package com.pridevio.Scholars.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.pridevio.Scholars.BaseActivity;
import com.pridevio.Scholars.R;
import com.pridevio.Scholars.views.CircularImageView;

import network.HttpJsonTask;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.styles.NetworkChecker;
import app.styles.ResponseListener;

@SuppressLint("Range")
public class SecurityGatepassActivity extends BaseActivity {

  /**
   * Entries for the relation spinner, rebuilt by loadStudentParents; the first entry, "Select
   * Relation", is a placeholder that the submit checks refuse.
   */
  List<String> relationOptions = new ArrayList<>();
  /**
   * Set to "1" in onCreate; submitGatepass sends an empty relationship only when this is "2".
   */
  String relationMode;
  /**
   * Stays empty until the relation listener first fires; submitGatepass refuses both the empty
   * value and the placeholder.
   */
  String selectedRelation = "";
  EditText visitorName;
  EditText toMeet;
  EditText guardianName;
  EditText parentName;
  EditText mobileNumber;
  EditText studentName;
  EditText comments;
  LinearLayout newAdmLayout;
  Spinner approvedSpinner;
  Spinner uSpinner;
  Spinner forSpinner;
  /**
   * Set to "1" in onCreate, which makes validateAndSubmit require parent and student names and use
   * pass type 1.
   */
  String gatepassMode;
  LinearLayout imageLayout;
  Spinner classSpinner;
  Spinner standardSpinner;
  HashMap<String, String> idByName = new HashMap<>();
  HashMap<String, String> nameById = new HashMap<>();
  List<String> sectionList = new ArrayList<>();
  LinearLayout spinnersLayout;
  ScrollView scrollView;
  Button submitButton;
  HashMap<String, String> valueByKey = new HashMap<>();
  /**
   * Read from the local table; submitGatepass sends it as both student_id and created_by.
   */
  String studentId = "";
  String schoolId;
  CircularImageView profilePic;
  ImageView editPic;
  private ArrayList<String> cachedNames = new ArrayList<>();
  private ArrayList<String> cachedValues = new ArrayList<>();
  String lastInput = "";
  ArrayList<String> pendingNames = new ArrayList<>();
  ArrayList<String> pendingValues = new ArrayList<>();
  /**
   * Base64 JPEG of the captured photo, set in onActivityResult; it stays null until a photo is
   * taken.
   */
  String imageData;
  Bitmap photo;
  Spinner relationSpinner;
  String pendingText = "";
  /**
   * Copy taken right after the local query; it is the id sent in the parent-details request.
   */
  String studentIdCopy = "";
  /**
   * This and the next three fields are set only in the success branch of loadStudentParents, just
   * before that branch attaches the relation listener that reads them.
   */
  String fatherName;
  String motherName;
  String motherMobile;
  String residencePhone;
  String studentFullName = "";
  /**
   * Serves as both the database file name under the app's databases folder and the table name
   * queried in onCreate.
   */
  private static String databaseName = "SchoolParent";
  String databasesDir, databasePath;
  SQLiteDatabase database;



  /**
   * Resets the relation spinner to its four fixed options and clears name and mobile, then posts
   * params to url. On a "success" status it keeps the parents' names and phones and only then
   * attaches the relation listener. Until that response arrives, picking a relation fills nothing.
   */
  private void loadStudentParents(final JSONObject params, final String url) {
    relationOptions.clear();
    relationOptions.add("Select Relation");
    relationOptions.add("Father");
    relationOptions.add("Mother");
    relationOptions.add("Others");
    // A fresh adapter returns the selection to the first item, the "Select Relation" placeholder.
    relationSpinner.setAdapter(new ArrayAdapter(getApplicationContext(), android.R.layout.simple_spinner_item, relationOptions));
    ((ArrayAdapter) relationSpinner.getAdapter()).setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    parentName.getText().clear();
    mobileNumber.getText().clear();

    Log.e("url", url);
    Log.e("StudentParent_Json", params + "");
    HttpJsonTask httpJsonTask = new HttpJsonTask(this, params, url, new ResponseListener() {
      @Override
      public void onResponse(String response) {

        try {
          if (!(response == null || TextUtils.isEmpty(response))) {
            Log.e("StudentParent_Response", response);
            JSONObject responseJson = new JSONObject(response);
            String status = responseJson.getString("status");
            if (status.equals("success")) {

              Log.e("statusIs", status);
              JSONObject details = responseJson.getJSONObject("student_details");
              Log.e("student_details_Resp", details + "");
              fatherName = details.getString("father_name");
             motherName = details.getString("mother_name");
             motherMobile = details.getString("mother_mobile");
             residencePhone = details.getString("residence_phone");
              Log.e("Parents_names", fatherName + motherName);


              // A non-success status skips this step, so the spinner keeps working but never fills
              // the fields.
              relationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onNothingSelected(AdapterView<?> adapterView) {
                }

                // Every selection clears both fields first, so switching from Father to Mother
                // leaves none of the father's values behind.
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
                  parentName.getText().clear();
                  mobileNumber.getText().clear();
                  selectedRelation = relationSpinner.getSelectedItem().toString();
                  if (!relationSpinner.getSelectedItem().toString().equals("Select Relation")) {
                    if (relationSpinner.getSelectedItem().toString().equals("Father")) {
                      Log.e("father_name", fatherName + "");
                       // Father: an empty name leaves the field blank with a hint; otherwise the
                       // name is set with a leading space. The mobile comes from residence_phone
                       // unless it is "0" or empty; for example, "0" shows the hint instead.
                       if (fatherName.equals("")) {
                         parentName.setHint(" Enter Parent / Guardian Name");
                       } else {
                         parentName.setText(" " + fatherName);
                       }
                      if (!residencePhone.equals("0") && !residencePhone.equals("")) {
                        mobileNumber.setText(residencePhone);
                      } else {
                        mobileNumber.setHint("Enter Mobile Number");
                      }

                    } else if (relationSpinner.getSelectedItem().toString().equals("Mother")) {
                      Log.e("mother_name", motherName + "  " + motherMobile);
                      if (motherName.equals("")) {
                        parentName.setHint(" Enter Parent / Guardian Name");
                      } else {
                        parentName.setText(motherName);
                      }
                      // Mother: any mobile value other than exactly "0" is written, so an empty
                      // value simply leaves the field empty.
                      if (!motherMobile.equals("0")) {
                        mobileNumber.setText(motherMobile);
                      } else {
                        mobileNumber.setHint("Enter Mobile Number");
                      }

                    } else if (relationSpinner.getSelectedItem().toString().equals("Others")) {
                      // Others: nothing is prefilled, and the name field is made focusable and
                      // enabled so it can be typed by hand.
                      parentName.getText().clear();
                      mobileNumber.getText().clear();
                      parentName.setHint(" Enter Parent / Guardian Name");
                      mobileNumber.setHint("Enter Mobile Number");
                      parentName.setFocusable(true);
                      parentName.setEnabled(true);

                    }
                  } else {
                    // On the placeholder only the name hint is reset; both fields were already
                    // cleared above.
                    parentName.setHint("Enter Parent / Guardian Name");
                  }
                }
              });



            }


          } else {
            // Only a null or empty response gets a toast. A non-success status does nothing, and
            // malformed JSON ends in the catch.
            Toast.makeText(SecurityGatepassActivity.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
            return;
          }
        } catch (Exception e) {

          e.printStackTrace();
        }


      }
    });
    httpJsonTask.execute();
  }



  private boolean hasCameraPermission() {
    // Checks the runtime grant on every tap, so a permission revoked in settings is caught before
    // the camera opens.
    return ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
  }

  private void requestCameraPermission() {
    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
    // Request code 16 is what onRequestPermissionsResult checks before it launches the camera.
    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 16);
  }

  /**
   * Takes the mobile only when it has at least 10 characters; otherwise it marks the field and
   * passes null, which org.json's put then leaves out of the request. A missing parent name only
   * marks the field, and personName stays empty.
   */
  private void validateAndSubmit() {
    String mobile;
    String personName = "";
    if (mobileNumber.equals("")) {
      mobileNumber.setError("Please enter mobile no");
      mobile = null;
    } else if (mobileNumber.getText().toString().length() >= 10) {
      mobile = mobileNumber.getText().toString();
    } else {
      mobileNumber.setError(" Enter valid no");
      mobile = null;

    }
    if (gatepassMode.equals("1")) {
      if (!parentName.getText().toString().isEmpty()) {
        personName = parentName.getText().toString();
      } else {
        parentName.setError("Cannot be Empty");
      }
    }
    if (selectedRelation.equals("Select Relation")) {
      Toast.makeText(SecurityGatepassActivity.this, "Please Select Relation", Toast.LENGTH_SHORT);

    }
    if (gatepassMode.equals("1")) {
      if (studentName.getText().toString().equals("")) {
        studentName.setError("Please Enter Student name");


      } else {
        // submitGatepass sends the field studentFullName rather than its fullName parameter, so
        // this assignment decides the student_name that goes out.
        studentFullName = studentName.getText().toString();
        submitGatepass(personName, mobile, 1, studentFullName);
      }

    } else {
      // Any other mode skips the student-name check and uses pass type 2, which adds no student or
      // relationship keys.
      submitGatepass(personName, mobile, 2, studentFullName);

    }
  }

  /**
   * Builds the request and shows the progress loader first; every early return and the response
   * handler dismiss it. The relation and photo checks run only after the parameters are built and
   * the last contact is saved, so a refused attempt still updates the stored contact.
   */
  private void submitGatepass(String personName, String mobile, int passType, String fullName) {
    try {
      this.progressLoader.show();
      JSONObject params = new JSONObject();
      // Both type keys are "1" whatever passType is.
      params.put("gatepass_type", "1");
      params.put("type", "1");
      params.put("comments", comments.getText().toString());
      params.put("school_id", schoolId);
      params.put("mobile", mobile);
      params.put("person_name", personName);
      // Only pass type 1 adds student name, id, an empty whom_to_meet and the relationship.
      if (passType == 1) {
        params.put("student_name", studentFullName);
        params.put("student_id", studentId);
        params.put("whom_to_meet", "");

        if (relationMode.equals("2")) {
          params.put("relationship", "");
        } else {
          params.put("relationship", selectedRelation);
        }

      }
      // Remember the last entered contact for the security module
      getSharedPreferences("SecurityModule", MODE_PRIVATE).edit().putString("relationship", selectedRelation).putString("parentname", personName).putString("parentmobile", mobile).apply();

      // org.json drops a key whose value is null, so without a photo no "image" key is sent.
      params.put("image", imageData);
      params.put("created_by", studentId);
      // A relation of "Others" needs a photo; the placeholder or an empty relation is refused.
      // Both cases stop before any request is sent.
      if (selectedRelation.equals("Others") && TextUtils.isEmpty(imageData)) {
        Toast.makeText(SecurityGatepassActivity.this, "Please Upload image", Toast.LENGTH_SHORT).show();
        this.progressLoader.dismiss();
        return;
      } else if (selectedRelation.equals("Select Relation") || TextUtils.isEmpty(selectedRelation)) {
        Toast.makeText(SecurityGatepassActivity.this, "Please Select Relation", Toast.LENGTH_SHORT).show();
        this.progressLoader.dismiss();
        return;
      } else {
        String url = apiConfig.getBaseUrl() + "addGatepass.php";
        Log.e("url", url);
        Log.e("gatepassJSON", params.toString());
        new HttpJsonTask(this, params, url, new ResponseListener() {
          @Override
          public void onResponse(String response) {
            Toast toast;
            Log.e("gatepassResponse", response);
            try {
              progressLoader.dismiss();
              if (response == null || TextUtils.isEmpty(response)) {
                toast = Toast.makeText(SecurityGatepassActivity.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG);
              } else {
                Log.e("response", response);
                JSONObject responseJson = new JSONObject(response);
                String status = responseJson.getString("status");
                // On success a dialog that cannot be dismissed by tapping outside appears; the
                // return skips the shared toast.
                if (status.equals("success")) {
                  Log.e("statsis", status);
                  AlertDialog.Builder builder = new AlertDialog.Builder(SecurityGatepassActivity.this);
                  builder.setMessage("Added Successfully");
                  builder.setCancelable(false);
                  builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                      Intent intent = new Intent(getApplicationContext(), SecurityGatepassesActivity.class);
                      // CLEAR_TOP removes any activities above an existing list screen on the back
                      // stack, and finish() closes this form.
                      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                      startActivity(intent);
                      finish();
                    }
                  });
                  builder.show();
                  return;
                } else {
                  String message = responseJson.getString("message");
                  // Any failure message containing "required" is replaced by a generic notice;
                  // other messages are shown as the server sent them.
                  if (message.contains("required")) {
                    toast = Toast.makeText(SecurityGatepassActivity.this, "All fields required", Toast.LENGTH_SHORT);
                  } else {
                    toast = Toast.makeText(SecurityGatepassActivity.this, message, Toast.LENGTH_SHORT);
                  }
                }
              }
              toast.show();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }).execute();
        return;
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Checks connectivity before anything else. When offline it shows a dialog whose button opens
   * Wi-Fi settings and sends nothing.
   */
  private void sendOtp() {
    String mobile;
    String url;
    if (new NetworkChecker(getApplicationContext()).isConnected()) {
      String empty = "";
      if (mobileNumber.equals(empty)) {
        mobileNumber.setError("Please enter mobile no");

        mobile = "";
      } else if (mobileNumber.getText().toString().length() >= 10) {
        mobile = mobileNumber.getText().toString();
      } else {
        mobileNumber.setError(" Enter valid no");
        mobile = "";
      }
      if (!mobile.equals(empty) && mobile.length() >= 10) {
        
        try {
          this.progressLoader.show();
          JSONObject params = new JSONObject();
          params.put("school_id", schoolId);
          // The mobile is read again from the field, so it matches the number checkOtp sends
          // later.
          params.put("mobile", mobileNumber.getText().toString());
          params.put("student_name", studentFullName);
          url = apiConfig.getBaseUrl() + "send_otp_msd.php";
          Log.e("url", url);
          Log.e("send_otp_msdsJSON", params.toString());
          new HttpJsonTask(this, params, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {

              Toast toast;
              try {
                progressLoader.dismiss();
                if (response == null || TextUtils.isEmpty(response)) {
                  toast = Toast.makeText(SecurityGatepassActivity.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG);
                } else {
                  JSONObject responseJson = new JSONObject(response);
                  String status = responseJson.getString("status");
                  // On success a dialog with an inline EditText takes the code; SUBMIT hands it to
                  // checkOtp and CANCEL only closes the dialog.
                  if (status.equals("success")) {
                    Log.e("statsis", status);
                    AlertDialog.Builder builder = new AlertDialog.Builder(SecurityGatepassActivity.this);
                    builder.setMessage("Please Enter OTP : ");
                    builder.setCancelable(false);
                   final EditText otpInput = new EditText(SecurityGatepassActivity.this);
                    otpInput.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    builder.setView(otpInput);
                    builder.setPositiveButton("SUBMIT", new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialogInterface, int i) {

                        checkOtp(otpInput.getText().toString());
                        dialogInterface.dismiss();
                      }
                    });
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                      }
                    });
                    builder.show();

                    return;
                  }
                  // If OTP is not needed for this school the form is submitted straight away; any
                  // other non-success message gives a generic failure toast. A response with no
                  // "message" key ends in the catch, after the loader has already been dismissed.
                  if (responseJson.getString("message").equals("OTP validation not require")) {
                    validateAndSubmit();
                    return;
                  } else {
                    toast = Toast.makeText(SecurityGatepassActivity.this, "Failed, Please try later", Toast.LENGTH_SHORT);
                  }
                }
                toast.show();

              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }).execute();
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    } else {
      // The androidx dialog is used here, while the success and OTP dialogs use the framework
      // AlertDialog.
      androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
      dialogBuilder.setMessage("No Internet Connection");
      dialogBuilder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialogInterface, int which) {
          SecurityGatepassActivity.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
      });
      dialogBuilder.show();


      return;

    }
  }

  // the server checks the typed OTP against the one it sent to the mobile; only a match submits the pass
  private void checkOtp(String otp) {
    try {
      this.progressLoader.show();
      JSONObject params = new JSONObject();
      params.put("school_id", schoolId);
      params.put("mobile", mobileNumber.getText().toString());
      params.put("otp", otp);
      new HttpJsonTask(this, params, apiConfig.getBaseUrl() + "verify_otp_msd.php", new ResponseListener() {
        @Override
        public void onResponse(String response) {
          try {
            progressLoader.dismiss();
            // The response is parsed without an empty check, so a reply that isn't JSON ends in
            // the catch with no message shown.
            if (new JSONObject(response).getString("status").equals("success")) {
              // A verified code leads to validateAndSubmit, which checks the fields again before
              // posting.
              validateAndSubmit();
            } else {
              Toast.makeText(SecurityGatepassActivity.this, "Enter Valid OTP", Toast.LENGTH_SHORT).show();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }).execute();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * Encodes the bitmap as JPEG at quality 90 and returns it as Base64 with NO_WRAP, one line with
   * no newlines, ready to place in the JSON body.
   */
  public String encodeBitmap(Bitmap bitmap) {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
    return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP);
  }
  /**
   * Request code 0 is used both by the edit icon and by the permission callback. Without an output
   * URI, ACTION_IMAGE_CAPTURE returns only a small thumbnail in the "data" extra, which is shown
   * and encoded here.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
      photo = (Bitmap) data.getExtras().get("data");
      Glide.with(this).asBitmap().load(photo).centerCrop().into(profilePic);
      imageData = encodeBitmap(photo);
      hasPhoto = true;
    }
  }

  /**
   * Keeps the default back behavior; the home arrow in onOptionsItemSelected also leads here.
   */
  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }



  /**
   * Connectivity captured once in onCreate; sendOtp checks connectivity again on its own.
   */
  boolean isOnline = true;
  /**
   * Becomes true once a captured photo is stored in imageData.
   */
  boolean hasPhoto = false;


  /**
   * Binds the views, reads the stored student, requests the parent details and wires the photo and
   * submit actions. Field names and modes must be set before loadStudentParents runs, because its
   * reset step uses the relation spinner and both text fields.
   */
  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);

    setContentView(R.layout.activity_security);

    actionBar = getSupportActionBar();
    ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg));
    actionBar.setBackgroundDrawable(colorDrawable);
    actionBar.setTitle("Gatepass Request");

    actionBar.setDisplayShowTitleEnabled(true);
    actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setDisplayUseLogoEnabled(true);
    uSpinner = (Spinner) findViewById(R.id.select_U);
    forSpinner = (Spinner) findViewById(R.id.select_for);
    guardianName = (EditText) findViewById(R.id.garduan_name);
    parentName = (EditText) findViewById(R.id.parent_name);
    studentName = (EditText) findViewById(R.id.st_name);

    editPic = (ImageView) findViewById(R.id.edit_pic);
    profilePic = (CircularImageView) findViewById(R.id.pic);

    visitorName = (EditText) findViewById(R.id.visitor_name);
    toMeet = (EditText) findViewById(R.id.to_meet);
    mobileNumber = (EditText) findViewById(R.id.mbl_no);

    newAdmLayout = (LinearLayout) findViewById(R.id.select_NewAdm);
    imageLayout = (LinearLayout) findViewById(R.id.ll_image);
    spinnersLayout = (LinearLayout) findViewById(R.id.ll_spinners);
    approvedSpinner = (Spinner) findViewById(R.id.select_approved_gp);
    classSpinner = (Spinner) findViewById(R.id.select_class);
    standardSpinner = (Spinner) findViewById(R.id.select_std);
    relationSpinner = (Spinner) findViewById(R.id.select_rltn);
    scrollView = (ScrollView) findViewById(R.id.scrollView);
    comments = findViewById(R.id.Comments);
    submitButton = (Button) findViewById(R.id.submit);
    isOnline = new NetworkChecker(getApplicationContext()).isConnected();
    try {
      // Opens or creates dataDir/databases/SchoolParent and reads only the first row. A missing
      // table or an empty cursor throws into the catch, which leaves schoolId null and the student
      // fields empty.
      databasesDir = getApplicationInfo().dataDir + "/databases/";
      databasePath = databasesDir + databaseName;
      database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
      String query = "select " + "school_id" + "," + "student_id" + "," + "student_name" + " from " + databaseName;
      Cursor cursor = database.rawQuery(query, null);
      cursor.moveToFirst();
      schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
      studentId = cursor.getString(cursor.getColumnIndex("student_id"));
      studentFullName = cursor.getString(cursor.getColumnIndex("student_name"));
      studentIdCopy =studentId;
      cursor.close();


    } catch (Exception e) {
      e.printStackTrace();
    }

    // Shows the stored name; validateAndSubmit later reads whatever is in this field.
    studentName.setText(studentFullName);


    // The approved spinner is hidden, and both modes are fixed here, so the relation-based,
    // pass-type-1 path is the one used.
    approvedSpinner.setVisibility(View.GONE);
    relationMode = "1";
    gatepassMode = "1";

    String url = apiConfig.getBaseUrl() + "getStudentDetails.php";
    try {
      JSONObject params = new JSONObject();
      params.put("school_id", schoolId);
      params.put("student_id", studentIdCopy);

      Log.e("getStudentParents_url", url);
      Log.e("StudentParents_Params", params.toString());

      // Runs after the views are bound, since it resets the relation spinner and clears the name
      // and mobile fields.
      loadStudentParents(params, url);

      Log.e("StudentParents_Params", params + "");

    } catch (Exception e) {
      e.printStackTrace();
    }


    // Tapping the picture does the same as tapping the edit icon.
    profilePic.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        editPic.callOnClick();
      }
    });
    editPic.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // With permission the camera opens directly; otherwise a request is made, and the
        // permission callback opens the camera if it is granted.
        if (hasCameraPermission()) {
          Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
          startActivityForResult(intent, 0);
          return;
        }
        requestCameraPermission();
      }
    });



    // Records the latest choice of the hidden approved spinner in lastInput.
    approvedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        lastInput = approvedSpinner.getSelectedItem().toString();
      }

      public void onNothingSelected(AdapterView<?> adapterView) {
      }
    });
    // Checks in order: comments, relation, parent name, then a mobile of at least 10 characters;
    // the first failure shows a toast. An empty selectedRelation gets past this step and is
    // refused later in submitGatepass.
    submitButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        if (comments.getText().toString().isEmpty()) {
          Toast.makeText(SecurityGatepassActivity.this, "Please enter comments", Toast.LENGTH_SHORT).show();
        } else if (selectedRelation.equals("Select Relation")) {
          Toast.makeText(SecurityGatepassActivity.this, "Please Select Relation", Toast.LENGTH_SHORT).show();
        } else if (parentName.getText().toString().isEmpty()) {
          Toast.makeText(SecurityGatepassActivity.this, "Please enter Parent/Gaurdian name", Toast.LENGTH_SHORT).show();
        } else if (mobileNumber.getText().toString().equals("") || mobileNumber.getText().toString().length() < 10) {
          Toast.makeText(SecurityGatepassActivity.this, "Please enter valid mobile no", Toast.LENGTH_SHORT).show();
        } else {
          sendOtp();
        }
      }
    });
  }
  /**
   * Assigned in onCreate from getSupportActionBar.
   */
  ActionBar actionBar;

  /**
   * The home arrow goes back; every item is still passed on to the superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    if (menuItem.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(menuItem);
  }

  /**
   * Relabels the inflated action view as the gatepass list; tapping it opens the list without
   * clearing this screen.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.closedtickets, menu);
    menu.findItem(R.id.closed);
    LinearLayout linearLayout = (LinearLayout) menu.findItem(R.id.closed).getActionView();
    ((TextView) linearLayout.findViewById(R.id.fee_history)).setText("Gate Pass List");
    linearLayout.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        SecurityGatepassActivity.this.startActivity(new Intent(SecurityGatepassActivity.this, SecurityGatepassesActivity.class));
      }
    });
    return true;
  }

  /**
   * Opens the camera only for request 16 when the first result is a grant; a denial does nothing.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 16 && grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 0);
    }
  }

  /**
   * Adds nothing beyond the superclass; any value fetched earlier stays in place when the activity
   * resumes.
   */
  @Override
  protected void onResume() {
    super.onResume();

  }


}

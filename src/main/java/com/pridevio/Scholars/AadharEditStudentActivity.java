/*
 * Edits a student's or parent's stored details and an uploaded document image, then posts them
 * back to the school server. onCreate reads an edit mode from the intent, hides fields for that
 * mode, reads school_id and student_id from a local SQLite table, and asks the server for the
 * current details, which fetchStudentDetails writes into the form. Images arrive either through
 * the system chooser launched via pickerLauncher or through the Pix picker with request codes 100
 * and 90 handled in onActivityResult. These paths fill the shared fields pixBitmaps,
 * galleryBitmaps, imageOrientation, encodedImage and fileName. The submit button reads that state,
 * checks the address and Aadhar fields, and calls updateStudent, which finishes the activity on a
 * success status.
 */
package com.pridevio.Scholars;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.fxn.pix.Options;
import com.fxn.pix.Pix;
import com.pridevio.Scholars.views.CircularImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiEndpoints;
import utils.ConnectionUtils;
import network.HttpJsonTask;
import app.styles.NetworkChecker;
import app.styles.ResponseListener;

public class AadharEditStudentActivity extends BaseActivity {
    /**
     * Set in onCreate to the app's databases directory. It is static, so every instance of this
     * activity shares it.
     */
    private static String databaseDir="";
    /**
     * Used both as the database file name under databaseDir and as the table queried in onCreate.
     */
    private static String parentTableName="SchoolParent";

    EditText regIdInput;
    EditText nameInput;
    EditText houseInput;
    EditText addressInput;
    EditText fatherPhoneInput;
    EditText fatherNameInput;
    EditText motherPhoneInput;


    EditText motherNameInput;
    EditText motherEmailInput;
    EditText fatherEmailInput;
    EditText motherOccupationInput;
    EditText fatherOccupationInput;
    EditText aadharInput;
    TextView uploadView;

    TextView dobView;
    /**
     * displayDate is the dd/MM/yyyy text shown in dobView; isoDate is the yyyy-MM-dd form that
     * submit sends as dob. The date picker writes both, and fetchStudentDetails also writes
     * isoDate from the stored value.
     */
    String displayDate;
    String isoDate;
    CircularImageView photoView;
    Button submitButton;



    /**
     * Becomes true once a code-100 Pix result has been handled.
     */
    Boolean imagePicked=false;

    /**
     * Read from the local table in onCreate, then replaced by student_id from the details
     * response. It is sent with every update.
     */
    String studentId;
    String schoolId;
    /**
     * Holds the server image URL after fetchStudentDetails, but submit overwrites it with the
     * joined Base64 photos before sending.
     */
    String imagePath;

    SQLiteDatabase database;
    String databasePath;
    /**
     * EXIF orientation of the latest Pix pick. Both the code-100 and the code-90 paths write it,
     * and submit applies it to every bitmap in pixBitmaps.
     */
    int imageOrientation;
    Bitmap selectedBitmap;
    /**
     * pixBitmaps holds unrotated profile photos from request code 100. galleryBitmaps holds the
     * image from the chooser or from request code 90. Each new result clears its list before
     * filling it.
     */
    ArrayList<Bitmap> pixBitmaps=new ArrayList<>();
    ArrayList<Bitmap> galleryBitmaps=new ArrayList<>();
    /**
     * Copied from the details response; status receives that response's status value.
     */
    String bloodGroup,status;

    /**
     * Registered in onCreate through registerPicker. AndroidX requires registration before the
     * activity is started, so the call has to stay in onCreate.
     */
    ActivityResultLauncher<Intent> pickerLauncher;
    /**
     * File name shown in uploadView and sent as file_ext together with encodedImage.
     */
    String fileName=null;
    /**
     * From the editselection intent extra, or 0 if absent. Values 1, 2 and 3 choose which image
     * key is loaded and sent; values 1, 2, 3 and 5 choose which fields are hidden.
     */
    int editMode;
    /**
     * Base64 of the image sent as aadhar_image. While it is empty, submit leaves out both
     * aadhar_image and file_ext.
     */
    String encodedImage="";

    /**
     * Opens a date dialog preset to today, with its maximum set to now so future dates can't be
     * picked. On selection it writes both date fields and shows the display form in dateView.
     */
    private void showDatePicker(TextView dateView){
        Calendar c= Calendar.getInstance();
        int year=c.get(Calendar.YEAR);
        int month=c.get(Calendar.MONTH);
        int day=c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months are 0-based, hence month+1. Month and day are zero-padded, so
                // month index 2 and day 5 become "03" and "05". displayDate is then d/m/year and
                // isoDate is year-m-d.
                String m,d;
                m=String.valueOf((month+1));d=String.valueOf(dayOfMonth);
                if((month+1)<10){m="0"+(month+1);}
                if(dayOfMonth<10){d="0"+dayOfMonth;}
                displayDate=d+"/"+m+"/"+year;
                isoDate=year+"-"+m+"-"+d;
                dateView.setText(displayDate);
            }
        },year,month,day);
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    /**
     * Posts jsonParams to url with HttpJsonTask behind a non-cancelable progress dialog, which is
     * dismissed on every response. A status of success shows a toast and finishes the activity,
     * and any other status asks the user to retry. An empty or null body shows a generic retry
     * toast. A body that isn't JSON or lacks status only logs the exception.
     */
    private void updateStudent(JSONObject jsonParams,String url){
        Log.e("UpdateStudentJson",jsonParams.toString());
        final ProgressDialog progressDialog=new ProgressDialog(AadharEditStudentActivity.this);
        progressDialog.setMessage("Updatind Student Info..");
        progressDialog.setCancelable(false);
        progressDialog.show();
        final HttpJsonTask task=new HttpJsonTask(this, jsonParams, url, new ResponseListener() {
            @Override
            public void onResponse(String result) {
                progressDialog.dismiss();
                if(result!= null&&!result.equals("")){
                    Log.e("UpdateStudentResult",result);
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        if(jsonObject.getString("status").equals("success")){
                            Toast.makeText(getApplicationContext(),"Submitted",Toast.LENGTH_SHORT).show();
                            finish();
                        }else{
                            Toast.makeText(getApplicationContext(),"Failed to submit try again later",Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    Toast.makeText(getApplicationContext(),"Please try again",Toast.LENGTH_SHORT).show();
                }

            }
        });
        task.execute();
    }

    /**
     * Decodes the file at the given path at full size as ARGB_8888. Any failure, such as a missing
     * file, returns null, and the callers add that null to their bitmap list.
     */
    private Bitmap decodeBitmap(String fileName){

        try {
            File f = new File(fileName);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeStream(new FileInputStream(f), null, options);
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * This is one fixed file name in the app's external cache directory, so each capture
     * overwrites the previous one; the camera app writes it through the FileProvider. It returns
     * null when that directory is unavailable, and callers then skip EXTRA_OUTPUT.
     */
    private Uri getTempPhotoUri(){
        File picturesDir = getExternalCacheDir();
        Uri outUri = null;
        if (picturesDir != null)
            outUri = FileProvider.getUriForFile(this, "com.pridevio.Scholars.GenericFileProvider", new File(picturesDir.getPath(), "profile.png"));
        return outUri;
    }


    /**
     * Requests the stored details and, on status success, fills the form. org.json's getString
     * returns the text "null" for a JSON null, so dob, phones and occupations treat empty, 0 and
     * null as blank. The inner try means a missing optional key stops the remaining parent fields
     * from being filled, but the image step still runs. A missing key read before it, such as
     * first_name, skips everything after it.
     */
    private void fetchStudentDetails(JSONObject jsonParams,String url){
        final HttpJsonTask task =new HttpJsonTask(this, jsonParams, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                if(response!=null&&!response.equals("")){
                    Log.e("getStudent_Details",jsonParams.toString()+url);
                    try {
                        JSONObject jsonObject=new JSONObject(response);
                        if(jsonObject.getString("status").equals("success")){
                            String stuRegId=jsonObject.getString("student_reg_id");
                            studentId=jsonObject.getString("student_id");
                            regIdInput.setText(stuRegId);
                            // The registration id is shown but can't be edited.
                            regIdInput.setEnabled(false);
                            nameInput.setText(jsonObject.getString("first_name"));
                            String dob=jsonObject.getString("dob");
                            // dob arrives as dd/MM/yyyy. It is shown as received and converted
                            // into isoDate, so an unchanged form still sends a yyyy-MM-dd dob. A
                            // value that fails to parse leaves isoDate as it was.
                            if (dob.isEmpty()||dob.equals("0")||dob.equals("null")||dob=="0"||dob.equals("")){
                                dobView.setText("");
                            }else {
                                dobView.setText(dob);
                                DateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy"); // Input format
                                try {
                                    Date date = inputFormat.parse(dob); // Parse the input date string
                                    DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd"); // Output format
                                    isoDate = outputFormat.format(date); // Format the date in ISO 8601 format
                                    Log.e("dateToSend",isoDate);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }

                            try{
                                motherEmailInput.setText(jsonObject.getString("mother_email"));fatherEmailInput.setText(jsonObject.getString("parent_email"));
                                status=jsonObject.getString("status");bloodGroup=jsonObject.getString("blood_group");
                                addressInput.setText(jsonObject.getString("residence_address"));
                                fatherNameInput.setText(jsonObject.getString("father_name"));
                                // replace removes the text null anywhere in the value, which also
                                // covers a JSON null.
                                aadharInput.setText(jsonObject.getString("aadhar_number").replace("null",""));
                                String phoneNumber=jsonObject.getString("residence_phone");
                                if (phoneNumber.isEmpty()||phoneNumber.equals("0")||phoneNumber.equals("null")||phoneNumber=="0"||phoneNumber.equals("")){
                                    fatherPhoneInput.setText("");
                                }else {
                                    fatherPhoneInput.setText(phoneNumber);
                                }
                                motherNameInput.setText(jsonObject.getString("mother_name"));
                                String motherPhone=jsonObject.getString("mother_mobile");
                                if (motherPhone.isEmpty()||motherPhone.equals("0")||motherPhone.equals("null")||motherPhone=="0"||motherPhone.equals("")){
                                    motherPhoneInput.setText("");
                                }else {
                                    motherPhoneInput.setText(motherPhone);
                                }

                                String fprof=jsonObject.getString("father_occupation");
                                if (fprof.isEmpty()||fprof.equals("0")||fprof.equals("null")||fprof=="0"||fprof.equals("")) {
                                    fatherOccupationInput.setText("");
                                }else {
                                    fatherOccupationInput.setText(fprof);

                                }
                                String mprof=jsonObject.getString("mother_occupation");
                                if (mprof.isEmpty()||mprof.equals("0")||mprof.equals("null")||mprof=="0"||mprof.equals("")){
                                    motherOccupationInput.setText("");
                                }else {
                                    motherOccupationInput.setText(mprof);
                                }

                            }catch (Exception e){
                                e.printStackTrace();
                            }


                            // Mode 1 loads image, mode 2 father_image and mode 3 mother_image into
                            // photoView through Glide with the duser placeholder. An empty value
                            // leaves the view untouched, and other modes load nothing. photoView
                            // is hidden in onCreate, so the loaded picture only shows if the view
                            // is made visible.
                            if(editMode==1){
                                if(jsonObject.getString("image").equals("")){

                                }else{
                                    // imagePath keeps this URL only until submit rebuilds it from
                                    // pixBitmaps.
                                    imagePath=jsonObject.getString("image");
                                    Log.e("imagepath",imagePath);
                                    Glide.with(AadharEditStudentActivity.this)
                                            .asBitmap()
                                            .load(imagePath)
                                            .placeholder(R.drawable.duser).into(new BitmapImageViewTarget(photoView) {
                                                @Override
                                                protected void setResource(Bitmap resource) {
                                                    super.setResource(resource);
                                                }
                                            });
                                }
                            }else if(editMode==2){
                                if(jsonObject.getString("father_image").equals("")){

                                }else {
                                    imagePath=jsonObject.getString("father_image");
                                    Log.e("imagepath",imagePath);
                                    Glide.with(AadharEditStudentActivity.this)
                                            .asBitmap()
                                            .load(imagePath)
                                            .placeholder(R.drawable.duser).into(new BitmapImageViewTarget(photoView) {
                                                @Override
                                                protected void setResource(Bitmap resource) {
                                                    super.setResource(resource);
                                                }
                                            });
                                }
                            }else if(editMode==3){
                                if(jsonObject.getString("mother_image").equals("")){

                                }else{
                                    imagePath=jsonObject.getString("mother_image");
                                    Log.e("imagepath",imagePath);
                                    Glide.with(AadharEditStudentActivity.this)
                                            .asBitmap()
                                            .load(imagePath)
                                            .placeholder(R.drawable.duser).into(new BitmapImageViewTarget(photoView) {
                                                @Override
                                                protected void setResource(Bitmap resource) {
                                                    super.setResource(resource);
                                                }
                                            });
                                }
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }else {
                    Toast.makeText(getApplicationContext(),"Please try again",Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.execute();
    }
    /**
     * Registers the StartActivityForResult callback that receives the chooser built by
     * createImageChooserIntent. Only RESULT_OK results are handled. Any exception during handling
     * is caught by the outer try and logged.
     */
    private void registerPicker(){
        pickerLauncher=registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == RESULT_OK) {

                    try {
                        // getImageUri gives the temp camera URI when the result has no intent or
                        // has a capture action, and otherwise the picked content URI. The bitmap
                        // is orientation-fixed and made the only entry of galleryBitmaps. It is
                        // then JPEG-encoded into encodedImage. fileName is the text after the last
                        // slash of the URI string, so a camera capture shows profile.png.
                        if (getImageUri(result.getData())!= null) {
                            Uri resultUri = getImageUri(result.getData());
                            Bitmap bitmap = null;
                            try {
                                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                                // Check the orientation of the original image and rotate it accordingly
                                bitmap = fixBitmapOrientation(bitmap, resultUri);
                                galleryBitmaps.clear();
                                galleryBitmaps.add(bitmap);
                                File file=new File(resultUri.toString());
                                fileName=file.getName();
                                encodedImage=encodeBitmapToBase64(galleryBitmaps.get(0));
                                uploadView.setText(fileName);
                            } catch (IOException e) {
                                e.printStackTrace();

                            }

                        } else if (result.getData().getClipData() != null) {
                            ClipData mClipData = result.getData().getClipData();
                            for (int i = 0; i < mClipData.getItemCount(); i++) {
                                ClipData.Item item = mClipData.getItemAt(i);
                                Uri uri = item.getUri();
                                Bitmap bitmap = null;
                                try {
                                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                                    bitmap = fixBitmapOrientation(bitmap, uri);

                                } catch (IOException e) {
                                    e.printStackTrace();

                                }
                            }
                        }
                        else {
                            // Used when neither a URI nor ClipData is present: the photo is read
                            // from the temp camera file and handled as in the first branch. If
                            // reading fails, bitmap stays null, the encode step throws, and the
                            // outer catch logs it.
                            Bitmap bitmap = null;
                            try {
                                bitmap = MediaStore.Images.Media.getBitmap(AadharEditStudentActivity.this.getContentResolver(), getTempPhotoUri());
                                // Check the orientation of the original image and rotate it accordingly
                                bitmap = fixBitmapOrientation(bitmap, getTempPhotoUri());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            galleryBitmaps.clear();
                            galleryBitmaps.add(bitmap);
                            File file=new File(getTempPhotoUri().toString());
                            fileName=file.getName();
                            encodedImage=encodeBitmapToBase64(galleryBitmaps.get(0));
                            uploadView.setText(fileName);

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Returns a new filtered bitmap turned clockwise by rotationAngle degrees. A 90 or 270 degree
     * turn swaps the sides, so 400x300 becomes 300x400.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotationAngle) {
        // Create a new matrix object to store the rotation operation
        Matrix matrix = new Matrix();
        // Set the rotation angle of the matrix
        matrix.postRotate(rotationAngle);
        // Create a new bitmap from the original bitmap with the transformation applied
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return rotatedBitmap;
    }
    /**
     * Opens Pix for one photo from the back camera or the gallery, with videos excluded. Request
     * code 100 routes the result to the profile-photo branch of onActivityResult.
     */
    private void openPixPicker() {
        // the picked image paths come back in onActivityResult under Pix.IMAGE_RESULTS
        Pix.start(AadharEditStudentActivity.this, Options.init()
                .setRequestCode(100)
                .setCount(1)
                .setFrontfacing(false)
                .setExcludeVideos(true)
                .setVideoDurationLimitinSeconds(30)
                .setScreenOrientation(1)
                .setPath("/pix/images"));
    }
    /**
     * Same Pix setup as openPixPicker, but request code 90 routes the result to the branch that
     * fills galleryBitmaps, fileName and encodedImage.
     */
    private void openPixPickerCompressed() {
        Pix.start(AadharEditStudentActivity.this, Options.init()
                .setRequestCode(90)
                .setCount(1)
                .setFrontfacing(false)
                .setExcludeVideos(true)
                .setVideoDurationLimitinSeconds(30)
                .setScreenOrientation(1)
                .setPath("/pix/images"));
    }
    /**
     * The chooser is launched only when ConnectionUtils.isConnected allows it. Otherwise the tap
     * does nothing.
     */
    private void launchImageChooser() {
        if(ConnectionUtils.isConnected(this)) {
            pickerLauncher.launch(createImageChooserIntent());
        }
    }
    /**
     * Reads the whole content at uri and Base64-encodes the raw bytes with DEFAULT flags, which
     * break the output into lines. Any failure, including a null stream, returns an empty string.
     */
    public String encodeUriToBase64(Uri uri) {
        String base64= "";
        try {
            Context applicationContext = getApplicationContext();
            Objects.requireNonNull(applicationContext);
            InputStream inputStream = applicationContext.getContentResolver().openInputStream(uri);
            byte[] fileBytes = readAllBytes(inputStream);
            base64 = Base64.encodeToString(fileBytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64;
    }

    /**
     * Copies the stream into memory in reads of up to 1024 bytes until read returns -1, so the
     * result's size is bounded only by available memory.
     */
    public byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        return outputStream.toByteArray();
    }

    /**
     * Compresses to JPEG at quality 70 and encodes with NO_WRAP, which gives a single line. Base64
     * contains no comma or space, so submit can join several encodings with commas and strip
     * spaces without damaging them.
     */
    public String encodeBitmapToBase64(Bitmap imageBitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
        String base64 = Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
        return base64;
    }

    /**
     * Builds a chooser that lists each camera activity and each gallery pick activity as an
     * explicit intent. Camera intents carry EXTRA_OUTPUT so the photo lands in the temp file that
     * getImageUri and the callback read back.
     */
    public Intent createImageChooserIntent() {
        String title = "Select source";
        Uri outUri = getTempPhotoUri();

        List<Intent> allIntents = new ArrayList<>();
        PackageManager packageManager = getPackageManager();

        // collect all camera intents

        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // queryIntentActivities with flag 0 returns the activities that can handle a capture. Each
        // one gets its own copy of the intent aimed at that component.
        List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            if (outUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
            }

            allIntents.add(intent);
        }


        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        List<ResolveInfo> listGallery = packageManager.queryIntentActivities(pickIntent, 0);
        for (ResolveInfo res : listGallery) {
            Intent intent = new Intent(pickIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            allIntents.add(intent);
        }


        // The chooser needs a main intent: the documents UI activity if present, otherwise the
        // last one collected, which is a gallery entry whenever any gallery activity resolved. If
        // no activity resolved at all, the list is empty and get(-1) throws.
        Intent mainIntent = allIntents.get(allIntents.size() - 1);
        for (Intent intent : allIntents) {
            if (intent.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                mainIntent = intent;
                break;
            }
        }
        // Removing the main intent from the list keeps it from appearing twice once the rest are
        // added as initial intents.
        allIntents.remove(mainIntent);
        Intent chooserIntent = Intent.createChooser(mainIntent, title);
        // EXTRA_INITIAL_INTENTS adds the remaining camera and gallery intents as extra choices in
        // the chooser.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));

        return chooserIntent;
    }

    public Uri getImageUri(Intent data) {

        // no result intent or a capture action means the photo went to the temp file
        boolean isCamera = true;
        if(data != null) {
            String action = data.getAction();
            isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
        }

        // A non-camera result returns data.getData(), which can be null when the result carries
        // only ClipData. The callback then falls through to its ClipData branch.
        Uri selectedImageUri;
        if(isCamera) selectedImageUri = getTempPhotoUri();
        else selectedImageUri = data.getData();
        return selectedImageUri;
    }

    @SuppressLint("Range")
    public Bitmap fixBitmapOrientation(Bitmap bitmap, Uri imageUri) {
        // Get the orientation of the bitmap from the MediaStore
        String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION };
        // This reads the MediaStore orientation column in degrees. If the query returns no row or
        // no such column, as for the camera file, orientation stays 0 and the bitmap is not
        // rotated. The cursor is not closed here.
        Cursor cursor = getContentResolver().query(imageUri, projection, null, null, null);
        int orientation=0;
        if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(projection[0]) != -1) {
             orientation= cursor.getInt(cursor.getColumnIndex(projection[0]));
        }
        Log.d("tryOrientation", orientation+"");
        // Create a matrix to rotate the bitmap
        Matrix matrix = new Matrix();
        // setRotate uses the degrees straight from MediaStore, so 90 turns the image a quarter
        // turn clockwise. Filtering in createBitmap smooths the rotated pixels.
        matrix.setRotate(orientation);
        // Create a new bitmap with the corrected orientation
        Bitmap correctedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return correctedBitmap;
    }

    /**
     * Handles results identified by request code: 1 for a document, and 100 and 90 from the Pix
     * pickers.
     */
    @Override
    @SuppressLint("Range")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // For request code 1, the display name comes from the OpenableColumns row of a content
            // URI, or from the path of a file URI. The raw bytes are then Base64-encoded
            // unchanged, unlike the Pix branches, which re-encode as JPEG.
            if (requestCode == 1) {
                // data.getData return the content URI for the selected Document
                Uri uri = data.getData();
                String realPath=uri.toString();
                File file=new File(realPath);
                if(realPath.startsWith("content://")){
                    Cursor myCursor=null;
                    try{
                        Context applicationContext = getApplicationContext();
                        Objects.requireNonNull(applicationContext);
                        myCursor = applicationContext.getContentResolver().query(uri, null, null, null, null);
                        if(myCursor != null && myCursor.moveToFirst()){
                            String displayName = myCursor.getString(myCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                            fileName=displayName;
                            Log.d("pdfnameeeee>>>>  ",fileName);
                        }
                    } finally {
                        myCursor.close();
                    }
                }else if(realPath.startsWith("file://")){

                    fileName=file.getName();
                    Log.d("pdfFilenameeeee>>>>  ",fileName);
                }
                // encodeUriToBase64 runs twice here, once for the log and once for encodedImage,
                // so the content is read twice.
                Log.e("ConvertedDATA", encodeUriToBase64(uri));
                encodedImage=encodeUriToBase64(uri);
                uploadView.setText(fileName);
            }
        }
        // Request code 100 is the profile photo pick. Decoded bitmaps replace the earlier pick in
        // pixBitmaps, and the first one is shown. imagePicked records that a new photo exists.
        if(requestCode == 100 && resultCode == RESULT_OK && data!=null) {
            ArrayList < String > returnValue = data.getStringArrayListExtra(Pix.IMAGE_RESULTS);
            Log.e("SelectedImages",returnValue.toString());
            pixBitmaps.clear();

            // Each path is decoded through decodeBitmap, so a path that fails to decode adds null
            // to the list.
            for(int i =0; i< returnValue.size();i++) {
                pixBitmaps.add(decodeBitmap(returnValue.get(i)));
            }
            selectedBitmap=pixBitmaps.get(0);
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(returnValue.get(0));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // EXIF orientations 6, 3 and 8 mean the image must be turned 90, 180 and 270 degrees
            // clockwise to display upright. Only the shown bitmap is turned here; pixBitmaps stays
            // unrotated, and submit turns it again using imageOrientation.
            imageOrientation =exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if(imageOrientation==6){
                photoView.setImageBitmap(rotateBitmap(selectedBitmap,90));
            }else if(imageOrientation==3){
                photoView.setImageBitmap(rotateBitmap(selectedBitmap,180));
            }else if(imageOrientation==8){
                photoView.setImageBitmap(rotateBitmap(selectedBitmap,270));
            }else {
                photoView.setImageBitmap(selectedBitmap);
            }
            imagePicked=true;
        }
        // Request code 90 is the document-image pick. Bitmaps replace the earlier pick in
        // galleryBitmaps, and the first path provides the displayed file name.
        if(requestCode == 90 && resultCode == RESULT_OK && data!=null) {
            ArrayList<String> returnValue = data.getStringArrayListExtra(Pix.IMAGE_RESULTS);
            Log.e("SelectedImages", returnValue.toString());
            galleryBitmaps.clear();

            for (int i = 0; i < returnValue.size(); i++) {
                galleryBitmaps.add(decodeBitmap(returnValue.get(i)));

            }
            // fileName is the last path component of the first picked file. It is shown in
            // uploadView and sent as file_ext.
            File file = new File(returnValue.get(0));
            fileName = file.getName();
            Log.e("displayName", fileName + returnValue.get(0));
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(returnValue.get(0));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Unlike the code-100 branch, the rotation is applied before encoding, so encodedImage
            // already holds the upright JPEG. This also overwrites imageOrientation, which submit
            // later applies to pixBitmaps.
            imageOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if(imageOrientation ==6){
                encodedImage=encodeBitmapToBase64(rotateBitmap(galleryBitmaps.get(0),90));
            }else if(imageOrientation ==3){
                encodedImage=encodeBitmapToBase64(rotateBitmap(galleryBitmaps.get(0),180));
            }else if(imageOrientation ==8){
                encodedImage=encodeBitmapToBase64(rotateBitmap(galleryBitmaps.get(0),270));
            }else {
                encodedImage=encodeBitmapToBase64(galleryBitmaps.get(0));
            }
            uploadView.setText(fileName);

        }
    }

    @Override
    public void onBackPressed() {
        // Back starts Myprofile as a new activity and then finishes this one.
        startActivity(new Intent(AadharEditStudentActivity.this,Myprofile.class));
        finish();
    }

    @Override
    @SuppressLint("Range")
    protected void onCreate(Bundle savedInstanceState) {
        // editMode has to be read before the views are hidden per mode. registerPicker runs here
        // so the launcher exists before any click can use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_student_aadhar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorAccent)));
        actionBar.setTitle("Edit Details");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // editselection defaults to 0, which hides no extra fields and matches no image key.
        editMode=getIntent().getIntExtra("editselection",0);
        registerPicker();

        regIdInput=(EditText) findViewById(R.id.stu_reg_id);
        nameInput=(EditText) findViewById(R.id.stu_name);
        dobView=(TextView) findViewById(R.id.stu_dob);
        houseInput=(EditText) findViewById(R.id.tv_house);
        addressInput=(EditText) findViewById(R.id.tv_address);
        fatherPhoneInput=(EditText) findViewById(R.id.f_num);
        fatherNameInput=(EditText) findViewById(R.id.f_name);
        motherPhoneInput=(EditText) findViewById(R.id.m_num);
        motherNameInput=(EditText) findViewById(R.id.m_name);
        motherEmailInput=(EditText) findViewById(R.id.email);
        fatherEmailInput=(EditText) findViewById(R.id.fatheremail);
        motherOccupationInput=(EditText) findViewById(R.id.motherprof);
        fatherOccupationInput=(EditText) findViewById(R.id.fatherprof);
        photoView=(CircularImageView) findViewById(R.id.civ);
        submitButton=(Button) findViewById(R.id.add_stu);
        aadharInput=(EditText) findViewById(R.id.tv_adhar);
        uploadView=(TextView) findViewById(R.id.uploadfile);
        // photoView and dobView start hidden in every mode, and nameInput is shown but disabled.
        // Mode 1 keeps both parents' names and phones plus the address. Mode 2 keeps only the
        // father's fields and mode 3 only the mother's. Mode 5 hides every name, date, address and
        // parent field, which leaves the registration id, Aadhar number and upload control.
        photoView.setVisibility(View.GONE);
        dobView.setVisibility(View.GONE);
        nameInput.setVisibility(View.VISIBLE);
        nameInput.setEnabled(false);
        nameInput.setClickable(false);
        if(editMode==1){
            fatherPhoneInput.setVisibility(View.VISIBLE);
            fatherNameInput.setVisibility(View.VISIBLE);
            motherPhoneInput.setVisibility(View.VISIBLE);
            motherNameInput.setVisibility(View.VISIBLE);
            motherEmailInput.setVisibility(View.GONE);
            fatherEmailInput.setVisibility(View.GONE);
            motherOccupationInput.setVisibility(View.GONE);
            houseInput.setVisibility(View.GONE);
            fatherOccupationInput.setVisibility(View.GONE);
        }else if(editMode==2){
            motherPhoneInput.setVisibility(View.GONE);
            motherNameInput.setVisibility(View.GONE);
            motherEmailInput.setVisibility(View.GONE);
            motherOccupationInput.setVisibility(View.GONE);
            dobView.setVisibility(View.GONE);
            addressInput.setVisibility(View.GONE);
            houseInput.setVisibility(View.GONE);
            nameInput.setVisibility(View.GONE);
        }else if(editMode==3){
            dobView.setVisibility(View.GONE);
            addressInput.setVisibility(View.GONE);
            houseInput.setVisibility(View.GONE);
            nameInput.setVisibility(View.GONE);
            fatherPhoneInput.setVisibility(View.GONE);
            fatherNameInput.setVisibility(View.GONE);
            fatherEmailInput.setVisibility(View.GONE);
            fatherOccupationInput.setVisibility(View.GONE);
        }
        else if(editMode==5){
            dobView.setVisibility(View.GONE);
            addressInput.setVisibility(View.GONE);
            houseInput.setVisibility(View.GONE);
            nameInput.setVisibility(View.GONE);
            fatherPhoneInput.setVisibility(View.GONE);
            fatherNameInput.setVisibility(View.GONE);
            fatherEmailInput.setVisibility(View.GONE);
            fatherOccupationInput.setVisibility(View.GONE);
            motherPhoneInput.setVisibility(View.GONE);
            motherNameInput.setVisibility(View.GONE);
            motherEmailInput.setVisibility(View.GONE);
            motherOccupationInput.setVisibility(View.GONE);
        }

        try{
            // Reads the first row of the local table for school_id and student_id. Any failure,
            // such as a missing table or an empty cursor, is swallowed and leaves both null.
            // org.json's put then drops those keys from the details request.
            databaseDir = getApplicationInfo().dataDir + "/databases/";
            databasePath = databaseDir + parentTableName;
            // openOrCreateDatabase creates an empty file if none exists. In that case the query
            // fails and is swallowed as described above.
            database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
            Cursor cursor = database.rawQuery("select school_id,student_id" + " from " + parentTableName, null);
            cursor.moveToFirst();
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            studentId=cursor.getString(cursor.getColumnIndex("student_id"));
            cursor.close();
        }catch (Exception e){

        }
        Log.e("student_idIntentData",studentId+"");
        JSONObject jsonParams=new JSONObject();
        String url = apiConfig.getBaseUrl()+ApiEndpoints.STUDENT_DETAILS;
        try {
            jsonParams.put("student_id",studentId);
            jsonParams.put("school_id",schoolId);
            fetchStudentDetails(jsonParams,url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        uploadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The upload control needs a connection. On Android 6 and up it first asks for the
                // camera permission with code 1001. Once that is granted, it opens the chooser on
                // Android 13 and up, or the Pix picker with code 90 below that. On older releases
                // nothing is launched. launchImageChooser checks connectivity again through
                // ConnectionUtils.
                if(new NetworkChecker(AadharEditStudentActivity.this).isConnected()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (AadharEditStudentActivity.this.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            AadharEditStudentActivity.this.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1001);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            launchImageChooser();
                        } else {
                            openPixPickerCompressed();
                        }
                    }
                }else {
                    Toast.makeText(getApplicationContext(),"Please Check your internet connection",Toast.LENGTH_LONG).show();
                }
            }
        });

        dobView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePicker(dobView);
            }
        });



        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Android 13 and up, the photo view goes straight to the chooser without a
                // camera permission check, and that result fills galleryBitmaps, not pixBitmaps.
                // Below that, the camera permission is requested with code 100 and the Pix picker
                // opens with code 100.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
                    launchImageChooser();
                }else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
                        } else {
                            openPixPicker();
                        }
                    }
                }

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the update payload from the current form and the picked images. It is
                // sent only when the address and the Aadhar number are both non-empty; otherwise a
                // toast names the missing field and nothing is sent.
                JSONObject jsonParams=new JSONObject();
                String url = apiConfig.getBaseUrl()+ApiEndpoints.UPDATE_STUDENT;
                try {
                    ArrayList<String > imagesList=new ArrayList<>();
                    imagesList.clear();
                    // Each profile photo is turned by the current imageOrientation and
                    // JPEG-encoded. The list's text form for encodings A and B is [A, B], and
                    // removing the brackets and spaces leaves A,B. With no Pix photo, imagePath
                    // becomes an empty string.
                    for(int i=0;i<pixBitmaps.size();i++) {
                        if (imageOrientation == 6) {
                            imagesList.add(encodeBitmapToBase64(rotateBitmap(pixBitmaps.get(i), 90)));
                        } else if (imageOrientation == 3) {
                            imagesList.add(encodeBitmapToBase64(rotateBitmap(pixBitmaps.get(i), 180)));
                        } else if (imageOrientation == 8) {
                            imagesList.add(encodeBitmapToBase64(rotateBitmap(pixBitmaps.get(i), 270)));
                        } else {
                            imagesList.add(encodeBitmapToBase64(pixBitmaps.get(i)));
                        }
                    }
                    imagePath=imagesList.toString().replace("[","").replace("]","").replace(" ","");
                    jsonParams.put("first_name",nameInput.getText().toString());
                    jsonParams.put("dob",isoDate);
                    jsonParams.put("father_name",fatherNameInput.getText().toString());
                    jsonParams.put("mother_name",motherNameInput.getText().toString());
                    // House and address are joined with no separator, so house text X and address
                    // text Y are sent as XY.
                    jsonParams.put("residence_address",houseInput.getText().toString()+addressInput.getText().toString());
                    jsonParams.put("residence_phone",fatherPhoneInput.getText().toString());
                    jsonParams.put("parent_email",fatherEmailInput.getText().toString());
                    jsonParams.put("mother_email",motherEmailInput.getText().toString());
                    jsonParams.put("mother_mobile",motherPhoneInput.getText().toString());
                    jsonParams.put("mother_occupation",motherOccupationInput.getText().toString());
                    jsonParams.put("father_occupation",fatherOccupationInput.getText().toString());

                    // A null studentId or schoolId makes put drop that key from the payload.
                    jsonParams.put("student_id",studentId);
                    jsonParams.put("school_id",schoolId);
                    jsonParams.put("aadhar_number",aadharInput.getText().toString().trim());
                    // Attaches the picked image only when one was encoded. file_ext carries the
                    // whole file name, not just its extension.
                    if (TextUtils.isEmpty(encodedImage)){

                    }else {
                        jsonParams.put("aadhar_image", encodedImage);
                        jsonParams.put("file_ext", fileName);
                    }


                    // The joined photo string goes under the key for the current mode. Modes 0 and
                    // 5 send no photo key.
                    if(editMode==1){
                        jsonParams.put("image",imagePath);
                    }else if(editMode==2){
                        jsonParams.put("father_image",imagePath);
                    }else if(editMode==3){
                        jsonParams.put("mother_image",imagePath);
                    }

                    // Validation runs after the payload is built, so a failed check simply
                    // discards it. The address is checked first, so its toast wins when both
                    // fields are empty.
                    if (TextUtils.isEmpty(addressInput.getText().toString())){
                        Toast.makeText(AadharEditStudentActivity.this,"Address can't be empty",Toast.LENGTH_SHORT).show();

                    }else if(TextUtils.isEmpty(aadharInput.getText().toString())){
                        Toast.makeText(AadharEditStudentActivity.this,"Aadhar number can't be empty",Toast.LENGTH_SHORT).show();
                    }
                    else{
                        updateStudent(jsonParams,url);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar Up arrow follows the back path, which opens Myprofile. The value from
        // super is still returned.
        if(item.getItemId()==android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 100 comes from the photo view and 1001 from the upload control. On a grant, each
        // opens its Pix picker with codes 100 and 90. On a denial, only a toast is shown. A grant
        // on code 1001 opens Pix even on Android 13, where a click with the permission already
        // granted would open the chooser.
        if(requestCode==100){

            // grantResults[0] reads the single permission that each of these requests asks for.
            if(grantResults[0]==PackageManager.PERMISSION_GRANTED){
                Toast.makeText(this, "camera permission granted", Toast.LENGTH_LONG).show();
                openPixPicker();

            }else {
                Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();

            }
        }
        if(requestCode==1001){

            if(grantResults[0]==PackageManager.PERMISSION_GRANTED){
                Toast.makeText(this, "camera permission granted", Toast.LENGTH_LONG).show();
                openPixPickerCompressed();

            }else {
                Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();

            }
        }
    }
}

/*
 * Lets the user review a student's ID-card record, change the photo and an aadharImage attachment,
 * and post the result to the server. onCreate reads the school and student ids from a local SQLite
 * table and requests the record. fetchStudentDetails then fills the form and loads the current
 * photo for the chosen selection. Photos arrive through the system chooser (pickLauncher) or the
 * Pix picker (request code 100), and the attachment through request code 1 or 90; each stores
 * Bitmap, Base64 or name state in fields. The add button's handler reads that state to build the
 * update JSON, so a pick must finish before submitting.
 */
package com.pridevio.Scholars;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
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
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiEndpoints;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import utils.ConnectionUtils;
import network.HttpJsonTask;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import app.styles.NetworkChecker;
import app.styles.ResponseListener;

public class IDcardEditStudentActivity extends BaseActivity
{

    /**
     * Replaced in onCreate by the app's data directory plus "/databases/". dbName serves as both
     * the database file name and the table that onCreate queries.
     */
    private static String dbDirectory = "";
    private static String dbName = "SchoolParent";
    TextView dobView, uploadFileView;
    CircularImageView photoView;
    Button addButton, changeStateButton, changePhotoButton;
    EditText regIdInput, nameInput, houseInput, phoneInput, fatherNameInput, motherPhoneInput, motherNameInput, emailInput, motherOccupationInput, fatherOccupationInput, fatherEmailInput,aadharInput;
    /**
     * imageBase64 starts empty, then holds the server's "image" value, then the encoding of the
     * first selected bitmap once submit runs. aadharImage stays empty until an attachment is
     * picked, and its emptiness decides whether the aadhar fields are sent. dateToSend holds the
     * date of birth reformatted as yyyy-MM-dd.
     */
    String schoolId, bloodGroup, studentId, imageBase64 = "",imagePath,dateToSend,status,aadharImage = "";
    Bitmap selectedBitmap;
    SQLiteDatabase db;
    String databasePath;
    /**
     * Read from the "editselection" extra, defaulting to 0. Values 1, 2 and 3 choose which fields
     * are hidden and which image key ("image", "father_image", "mother_image") is loaded and sent.
     * Any other value hides nothing and sends no image key.
     */
    int selection;
    EditText addressInput;
    /**
     * Set to true only by the Pix camera result (request code 100); no other code here sets it.
     */
    Boolean imageSelected = false;
    /**
     * selectedBitmaps holds the profile photo choices and is cleared on every new pick; at submit
     * each entry becomes one Base64 string. pickedBitmaps holds only the Pix gallery results
     * (request code 90) used to build aadharImage.
     */
    ArrayList<Bitmap> selectedBitmaps = new ArrayList<>();
    ArrayList<Bitmap> pickedBitmaps = new ArrayList<>();
    /**
     * EXIF orientation tag of the first Pix camera image. Submit reuses it to rotate every
     * selectedBitmaps entry, and only the request-code-100 result writes it, so picker results see
     * whatever value it last held, or 0.
     */
    int exifOrientation;
    ActivityResultLauncher<Intent> pickLauncher;
    /**
     * File name of the last attachment pick, shown in uploadFileView and sent as "file_ext"
     * alongside aadharImage.
     */
    String displayFileName = null;


    /**
     * Posts the update JSON to url behind a non-cancelable progress dialog that every response
     * dismisses. A "success" status shows a toast and closes the screen; any other status, or an
     * empty response, shows a retry toast.
     */
    private void submitStudentUpdate(JSONObject object, String url)
    {
        Log.e("UpdateStudentJson", object.toString());
        ProgressDialog progressDialog = new ProgressDialog(IDcardEditStudentActivity.this);
        progressDialog.setMessage("Updatind Student Info..");
        progressDialog.setCancelable(false);
        progressDialog.show();

        new HttpJsonTask(IDcardEditStudentActivity.this, object, url, new ResponseListener()
        {
            @SuppressLint("RestrictedApi")
            @Override
            public void onResponse(String response)
            {
                progressDialog.dismiss();

                if (response != null && !response.equals(""))
                {
                    Log.e("UpdateStudentResult", object + url + "\n" + response);
                    try
                    {
                        JSONObject result = new JSONObject(response);
                        // getString throws when "status" is absent, and the catch below only logs,
                        // so the dialog is gone and no toast appears.
                        if(result.getString("status").equals("success"))
                        {
                            Toast.makeText(IDcardEditStudentActivity.this.getApplicationContext(), "Submitted", Toast.LENGTH_SHORT).show();
                            // Closing the activity after success returns the user to the previous
                            // screen, leaving the form state behind.
                            finish();

                        }
                        else
                        {
                            Toast.makeText(IDcardEditStudentActivity.this.getApplicationContext(), "Failed to submit try again later", Toast.LENGTH_SHORT).show();

                        }

                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }
                else
                {

                    Toast.makeText(IDcardEditStudentActivity.this.getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                }


            }
        }).execute();

    }

    /**
     * Decodes the whole file at full size as ARGB_8888. Any failure, such as an unreadable path,
     * is logged and returns null, and callers store that null as it is.
     */
    private Bitmap decodeBitmapFile(String filePath)
    {
        try {

            Bitmap yourSelectedImage;
            File f = new File(filePath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            FileInputStream fis = new FileInputStream(f);
            yourSelectedImage = BitmapFactory.decodeStream(fis, null, options);

            return yourSelectedImage;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fixed camera output location; every capture overwrites profile.png in the app's external
     * cache folder, shared with the camera app through the FileProvider, and null means no such
     * directory.
     */
    private Uri getProfileImageUri() {
        File mediaStorageDir = getExternalCacheDir();
        if (mediaStorageDir != null) {
            String path = mediaStorageDir.getPath();
            return FileProvider.getUriForFile(this, "com.pridevio.Scholars.GenericFileProvider", new File(path, "profile.png"));
        }
        return null;
    }

    /**
     * Requests the student record and copies it into the form. It works in three try blocks in
     * order: identity and date, then parent and contact fields, then the photo for the current
     * selection. A failure in one block stops only the rest of that block, except the first block,
     * which returns early. An empty response shows a retry toast, and a non-"success" status
     * changes nothing.
     */
    private void fetchStudentDetails(JSONObject requestJson, String url)
    {
        new HttpJsonTask(IDcardEditStudentActivity.this, requestJson, url, new ResponseListener()
        {
            @Override
            public void onResponse(String response)
            {
                if (response != null && !response.equals(""))
                {
                    Log.e("getStudent_Details", requestJson + url);
                    try
                    {
                        JSONObject object = new JSONObject(response);
                        if(object.getString("status").equals("success"))
                        {
                            try {
                                // The server's student_id replaces the one read from SQLite, so
                                // later update requests use the server value. The registration id
                                // is shown but locked.
                                String stuRegId = object.getString("student_reg_id");
                                studentId = object.getString("student_id");
                                regIdInput.setText(stuRegId);
                                regIdInput.setEnabled(false);
                                nameInput.setText(object.getString("first_name"));

                                String stuDob = object.getString("dob");
                                // Each of "", "0" and the text "null" counts as no date, leaving
                                // the view blank and dateToSend unset.
                                if(stuDob.isEmpty() || stuDob.equals("0") || stuDob.equals("null")||stuDob==("0")||stuDob.equals("")) {
                                dobView.setText("");}
                                else{
                                    dobView.setText(stuDob);

                                    // The server value is parsed as dd/MM/yyyy and dateToSend is
                                    // formatted as yyyy-MM-dd, so "05/03/2012" becomes "2012-03-05".
                                    DateFormat inputFormat = new SimpleDateFormat("dd/MM/yyyy");
                                    DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");

                                    Date date = null;
                                    try {
                                        // A value not in dd/MM/yyyy throws ParseException, which
                                        // is only logged, so dateToSend keeps its earlier value.
                                        date = inputFormat.parse(stuDob);
                                        dateToSend = outputFormat.format(date);


                                        Log.e("dateToSend", dateToSend);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A missing key here abandons the whole form fill, including the
                                // photo, because of this return.
                                return;
                            }
                            try {
                                emailInput.setText(object.getString("mother_email"));
                                fatherEmailInput.setText(object.getString("parent_email"));
                                // status ends up as "success", the value tested above.
                                status = object.getString("status");
                                bloodGroup = object.getString("blood_group");
                                addressInput.setText(object.getString("residence_address"));
                                // A blank or literal "null" address hides the change-state button,
                                // so the record can't be marked with status "2" until an address
                                // exists.
                                if(TextUtils.isEmpty(object.getString("residence_address").trim()) || object.getString("residence_address").equals("null"))
                                {
                                    changeStateButton.setVisibility(View.GONE);
                                }
                                fatherNameInput.setText(object.getString("father_name"));
                                String aadharNum = object.getString("aadhar_number");
                                // Removes every "null" substring, so a server value of "null"
                                // shows as an empty field.
                                aadharInput.setText(aadharNum.replace("null",""));

                                String stParPhone = object.getString("residence_phone");
                                // Phones and occupations use the same blank rule as the date: "",
                                // "0" and "null" clear the field.
                                if(stParPhone.isEmpty() || stParPhone.equals("0") || stParPhone.equals("null")||stParPhone==("0")||stParPhone.equals("")) {
                                    phoneInput.setText("");                                }
                                else{
                                    phoneInput.setText(stParPhone);
                                }
                                motherNameInput.setText(object.getString("mother_name"));
                                String stMPhone = object.getString("mother_mobile");
                                if(stMPhone.isEmpty() || stMPhone.equals("0") || stMPhone.equals("null")||stMPhone==("0")||stMPhone.equals("")) {
                                    motherPhoneInput.setText("");                                }
                                else{
                                    motherPhoneInput.setText(stMPhone);
                                }
                                String fatherOccu = object.getString("father_occupation");
                                if(fatherOccu.isEmpty() || fatherOccu.equals("0") || fatherOccu.equals("null")||fatherOccu==("0")||fatherOccu.equals("")) {
                                    fatherOccupationInput.setText("");                                }
                                else{
                                    fatherOccupationInput.setText(fatherOccu);
                                }
                                String motherOccu = object.getString("mother_occupation");
                                if(motherOccu.isEmpty() || motherOccu.equals("0") || motherOccu.equals("null")||motherOccu==("0")||motherOccu.equals("")) {
                                    motherOccupationInput.setText("");                                }
                                else{
                                    motherOccupationInput.setText(motherOccu);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // imageBase64 takes the student "image" value whatever the
                                // selection. The submit check later compares it against empty,
                                // "null" and the bare uploads folder.
                                imageBase64 = object.getString("image");
                                // For selection 1, an empty image hides the change-state button
                                // and returns before any loading, so the placeholder-free view
                                // stays as laid out.
                                if (selection == 1) {
                                    if (object.getString("image").equals("")) {
                                        changeStateButton.setVisibility(View.GONE);

                                        return;
                                    }
                                    imagePath = object.getString("image");
                                    Log.e("imagepath", imagePath);

                                    // Glide loads the URL asynchronously into the circular view
                                    // and shows the default user drawable while it loads.
                                    Glide.with(IDcardEditStudentActivity.this).asBitmap().load(imagePath).placeholder(R.drawable.duser).into(new BitmapImageViewTarget(photoView) {
                                        @Override
                                        protected void setResource(Bitmap resource) {
                                            super.setResource(resource);
                                        }

                                    });
                                } else if (selection == 2) {
                                    // Parents with no stored image return without loading, and the
                                    // button stays visible, unlike the student case.
                                    if (object.getString("father_image").equals("")) {
                                        return;
                                    }
                                    imagePath = object.getString("father_image");
                                    Log.e("imagepath", imagePath);
                                    Glide.with(IDcardEditStudentActivity.this).asBitmap().load(imagePath).placeholder(R.drawable.duser).into(new BitmapImageViewTarget(photoView) {
                                        @Override
                                        protected void setResource(Bitmap resource) {
                                            super.setResource(resource);
                                        }
                                    });
                                } else if (selection == 3) {
                                    if (object.getString("mother_image").equals("")) {
                                        return;
                                    }
                                    imagePath = object.getString("mother_image");
                                    Log.e("imagepath", imagePath);

                                    Glide.with(IDcardEditStudentActivity.this).asBitmap().load(imagePath).placeholder(R.drawable.duser).into(new BitmapImageViewTarget(photoView) {
                                        @Override
                                        protected void setResource(Bitmap resource) {
                                            super.setResource(resource);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                }
                else
                {

                    Toast.makeText(IDcardEditStudentActivity.this.getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                }


            }
        }).execute();

    }

    /**
     * Registers the launcher used by the system chooser. The callback fills selectedBitmaps, turns
     * each bitmap by its MediaStore orientation, and previews it. Non-OK results such as a cancel
     * change nothing. Registration must happen before the activity is started, which is why
     * onCreate calls it.
     */
    private void registerImagePicker() {
        pickLauncher = registerForActivityResult(new StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == RESULT_OK) {

                    try {
                        Bitmap bitmap = null;
                        // getImageUriFromIntent returns the camera file when there is no data or
                        // the action is a capture, otherwise the single picked Uri. Only when that
                        // is null does the ClipData branch for multi-selection run.
                        if (getImageUriFromIntent(result.getData()) != null) {
                            Uri selectedImageUri = getImageUriFromIntent(result.getData());
                            // Load the bitmap from the provided Uri with correct Orientation
                            try {
                                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                                bitmap = correctOrientation(bitmap, selectedImageUri);
                                // Clearing the list first means a new pick replaces the earlier
                                // one instead of adding to it.
                                selectedBitmaps.clear();
                                selectedBitmaps.add(bitmap);
                                photoView.setImageBitmap(bitmap);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        else if (result.getData().getClipData() != null) {
                            ClipData clipData = result.getData().getClipData();
                            selectedBitmaps.clear();
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                Uri selectedImageUri = clipData.getItemAt(i).getUri();
                                // Load the bitmap from the provided Uri with correct Orientation
                                try {
                                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                                    bitmap = correctOrientation(bitmap, selectedImageUri);
                                    selectedBitmaps.add(bitmap);
                                    photoView.setImageBitmap(bitmap);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else {
                            // No intent data is given, it will pick the captured image from the camera
                            try {
                                // The camera wrote its output to the fixed profile.png Uri given
                                // as EXTRA_OUTPUT, so the image is read back from there. If
                                // reading fails, bitmap stays null and is still stored.
                                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), getProfileImageUri());
                                bitmap = correctOrientation(bitmap, getProfileImageUri());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            selectedBitmaps.clear();
                            selectedBitmaps.add(bitmap);
                            photoView.setImageBitmap(bitmap);
                        }
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Rotates about the origin, and createBitmap then fits the turned bounds. For example, a
     * 400x300 bitmap turned 90 degrees comes back 300x400, while 180 keeps 400x300.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Opens Pix for one image with videos excluded and portrait orientation. The result returns to
     * onActivityResult under request code 100, the profile photo path.
     */
    private void launchPixImage()
    {
        Options options = Options.init()
                .setRequestCode(100)
                .setCount(1)
                .setFrontfacing(false)
                .setExcludeVideos(true)
                .setVideoDurationLimitinSeconds(30)
                .setScreenOrientation(1)
                .setPath("/pix/images");
        Pix.start(this, options);
    }

    /**
     * Has the same options as launchPixImage except request code 90, which onActivityResult routes
     * to the attachment path that builds aadharImage.
     */
    private void launchPixGallery()
    {
        Options options = Options.init()
                .setRequestCode(90)
                .setCount(1)
                .setFrontfacing(false)
                .setExcludeVideos(true)
                .setVideoDurationLimitinSeconds(30)
                .setScreenOrientation(1)
                .setPath("/pix/images");
        Pix.start(this, options);
    }

    /**
     * Opens the system chooser only when connected. Offline, the tap does nothing and shows no
     * message.
     */
    private void launchImagePicker()
    {
        if (ConnectionUtils.isConnected(this)) {
            pickLauncher.launch(createImageChooser());
        }
    }

    /**
     * Reads the whole content at uri and encodes it with Base64.DEFAULT, which wraps lines. Any
     * failure, including a null stream, returns "", which the submit handler treats as no
     * attachment.
     */
    public String encodeUriToBase64(Uri uri) {
        String encodedString = "";

        try {
            Context context = getApplicationContext();
            InputStream inputStream = Objects.requireNonNull(context).getContentResolver().openInputStream(uri);
            byte[] bytes = readStreamBytes(inputStream);
            encodedString = Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encodedString;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. For example, a 2500-byte stream
     * is read as 1024, 1024 and 452 bytes.
     */
    public byte[] readStreamBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, bytesRead);
        }
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Encodes as JPEG at quality 70 with NO_WRAP, so the result is one line with no spaces or
     * newlines. That matters when submit joins several strings with commas.
     */
    public String encodeBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream); // Change the format and quality as per your requirement
        byte[] byteArray = outputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.NO_WRAP);
    }

    /**
     * Builds a chooser that offers every camera app and every gallery app found. Each camera
     * intent gets the fixed profile.png Uri as EXTRA_OUTPUT when one exists, so the result
     * callback knows where to read the photo.
     */
    public Intent createImageChooser() {
        final Uri outputFileUri = getProfileImageUri();

        final List<Intent> intentList = new ArrayList<>();

        // Picture from camera
        final PackageManager packageManager = getPackageManager();
        final Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(takePhotoIntent, 0);
        for (ResolveInfo res : listCam) {
            final Intent intent = new Intent(takePhotoIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            if (outputFileUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            }
            intentList.add(intent);
        }

        // Picture from Gallery
        final Intent getContentIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        final List<ResolveInfo> listGall = packageManager.queryIntentActivities(getContentIntent, 0);
        for (ResolveInfo res : listGall) {
            final Intent intent = new Intent(getContentIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(res.activityInfo.packageName);
            intentList.add(intent);
        }

        // Default Chooser
        Intent mainIntent = intentList.get(intentList.size() - 1);
        for (Intent intent : intentList) {
            if (intent.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                mainIntent = intent;
                break;
            }
        }
        // Removing the main intent keeps it from appearing twice, since the chooser lists it plus
        // the remaining extra initial intents.
        intentList.remove(mainIntent);

        Intent chooserIntent = Intent.createChooser(mainIntent, "Select source");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[intentList.size()]));

        return chooserIntent;
    }

    /**
     * A null Intent or a capture action means the camera path, so the fixed file Uri is returned.
     * Otherwise the single picked Uri is returned, which is null for a multi-selection.
     */
    public Uri getImageUriFromIntent(Intent data) {
        final boolean isCamera = data == null ||
                (data.getAction() != null && data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE));
        return isCamera ? getProfileImageUri() : data.getData();
    }

    /**
     * Reads the MediaStore ORIENTATION column, which is already in degrees; when the Uri has no
     * such row or column, such as the camera file, orientation stays 0 and the bitmap is not
     * turned. The cursor is not closed.
     */
    @SuppressLint("Range")
    public Bitmap correctOrientation(Bitmap bitmap, Uri imageUri) {
        String[] filePathColumn = {MediaStore.Images.Media.ORIENTATION};
        Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);

        int orientation = 0;

        if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(filePathColumn[0]) != -1) {
            orientation = cursor.getInt(cursor.getColumnIndex(filePathColumn[0]));
        }

        Log.d("tryOrientation", orientation + "");

        Matrix matrix = new Matrix();
        matrix.setRotate(orientation);
        // The filter flag smooths the turned pixels. A 90 or 270 degree turn swaps the width and
        // height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @SuppressLint("Range")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String displayName = null;
        if (resultCode == RESULT_OK && requestCode == 1) {
            Uri selectedPdfUri = data.getData();

            String filePath = selectedPdfUri.toString();
            File pdfFile = new File(filePath);
            // Check if the data scheme is content://
            if (filePath.startsWith("content://")) {
                Cursor cursor = null;
                try {
                    // Use ContentResolver to get the file name
                    Context context = getApplicationContext();

                    cursor = Objects.requireNonNull(context).getContentResolver().query(selectedPdfUri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                        displayFileName = displayName;
                        Log.d("pdfnameeeee>>>>  ", displayFileName);
                    }

                } finally {
                    cursor.close();
                }
                // Check if the data scheme is file://
            } else if (filePath.startsWith("file://")) {
                // Use File to get the file name
                String fileName = pdfFile.getName();
                displayName = fileName;
                displayFileName = displayName;
                Log.d("pdfFilenameeeee>>>>  ", displayFileName);
            }
            // The content is read and encoded twice, once for the log and once for aadharImage.
            Log.e("ConvertedDATA", encodeUriToBase64(selectedPdfUri));
            aadharImage = encodeUriToBase64(selectedPdfUri);

            uploadFileView.setText(displayFileName);

        }

        // Request code 100 is the camera flow for the profile photo; every returned path is
        // decoded into selectedBitmaps, which replace the earlier pick, but only the first drives
        // the preview and exifOrientation.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null)
        {
            // Pix returns file paths rather than Uris, which is why they are decoded with
            // decodeBitmapFile.
            ArrayList<String> returnValue = data.getStringArrayListExtra(Pix.IMAGE_RESULTS);
            Log.e("SelectedImages",returnValue.toString());
            selectedBitmaps.clear();
            for(int m=0; m < returnValue.size(); m++)
            {
                selectedBitmaps.add(decodeBitmapFile(returnValue.get(m)));
            }
            // The EXIF tag is read from the first path only and then applied to every image at
            // submit.
            selectedBitmap = selectedBitmaps.get(0);
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(returnValue.get(0));
            } catch (IOException e) {
                e.printStackTrace();
            }
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            exifOrientation = orientation;

            // Rotate the bitmap here according to the Orientation
            if (orientation == 6) {
                photoView.setImageBitmap(rotateBitmap(selectedBitmap, 90));
            }
            else if (orientation == 3) {
                photoView.setImageBitmap(rotateBitmap(selectedBitmap, 180));
            }
            else if (orientation == 8) {
                photoView.setImageBitmap(rotateBitmap(selectedBitmap, 270));
            }
            else{
                photoView.setImageBitmap(selectedBitmap);
            }
            imageSelected = true;
        }
        // The Pix gallery result becomes the attachment. Its file name comes from the first path,
        // and its first bitmap is turned by its own EXIF tag and encoded into aadharImage.
        if (requestCode == 90 && resultCode == RESULT_OK && data != null)
        {
            ArrayList<String> returnValue = data.getStringArrayListExtra(Pix.IMAGE_RESULTS);
            Log.e("SelectedImages",returnValue.toString());
            pickedBitmaps.clear();
            for(int m=0; m < returnValue.size(); m++)
            {
                pickedBitmaps.add(decodeBitmapFile(returnValue.get(m)));
            }
            File pdfFile = new File(returnValue.get(0));
            // Use File to get the file name
            String fileName = pdfFile.getName();
            displayName = fileName;
            displayFileName = displayName;
            Log.e("displayName",displayFileName+returnValue.get(0));

            ExifInterface exif = null;
            try {
                exif = new ExifInterface(returnValue.get(0));
            } catch (IOException e) {
                e.printStackTrace();
            }
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            Bitmap selectedBitmap;
            // Rotate the bitmap here according to the Orientation
            if (orientation == 6) {
                selectedBitmap = rotateBitmap(pickedBitmaps.get(0), 90);
            }
            else if (orientation == 3) {
                selectedBitmap = rotateBitmap(pickedBitmaps.get(0), 180);
            }
            else if (orientation == 8) {
                selectedBitmap = rotateBitmap(pickedBitmaps.get(0), 270);
            }
            else{
                selectedBitmap = pickedBitmaps.get(0);
            }
            // Overwrites any document content set by request code 1, so the last attachment pick
            // wins.
            aadharImage = encodeBitmapToBase64(selectedBitmap);

            uploadFileView.setText(displayName);
        }


    }

    /**
     * Finishes directly, so the back key and the toolbar home button both leave without saving.
     */
    @Override
    public void onBackPressed()
    {
        finish();
    }

    /**
     * Sets up the toolbar, reads the selection, and registers the picker launcher, which must come
     * before the activity starts. It then binds views, hides the fields that don't belong to the
     * selection, reads the ids from SQLite, requests the record, and wires the listeners.
     */
    @SuppressLint("Range")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_student_idcard);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.colorAccent)));
        actionBar.setTitle("Edit Details");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        actionBar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // 0 is the default when the caller passes no "editselection", which leaves every field
        // visible.
        selection = intent.getIntExtra("editselection",0);
        registerImagePicker();
        regIdInput = findViewById(R.id.stu_reg_id);
        nameInput = findViewById(R.id.stu_name);
        dobView = findViewById(R.id.stu_dob);
        houseInput = findViewById(R.id.tv_house);
        addressInput = findViewById(R.id.tv_address);
        phoneInput = findViewById(R.id.f_num);
        fatherNameInput = findViewById(R.id.f_name);
        motherPhoneInput = findViewById(R.id.m_num);
        motherNameInput = findViewById(R.id.m_name);
        emailInput = findViewById(R.id.email);
        fatherEmailInput = findViewById(R.id.fatheremail);
        motherOccupationInput= findViewById(R.id.motherprof);
        fatherOccupationInput = findViewById(R.id.fatherprof);
        photoView = findViewById(R.id.civ);
        addButton = findViewById(R.id.add_stu);
        aadharInput = findViewById(R.id.tv_adhar);
        uploadFileView = findViewById(R.id.uploadfile);
        changeStateButton = findViewById(R.id.changestate);
        changePhotoButton = findViewById(R.id.changephoto);
        photoView.setVisibility(View.VISIBLE);
        dobView.setVisibility(View.VISIBLE);
        // The name field is display-only; the server value fills it and the user can't edit it.
        nameInput.setEnabled(false);
        nameInput.setClickable(false);
        // Selection 1 hides the parent fields. Selection 2 hides the mother's fields plus the
        // date, address, house and name. Selection 3 hides the father's fields plus the same four.
        if(selection == 1) {
            phoneInput.setVisibility(View.GONE);
            fatherNameInput.setVisibility(View.GONE);
            motherPhoneInput.setVisibility(View.GONE);
            motherNameInput.setVisibility(View.GONE);
            emailInput.setVisibility(View.GONE);
            fatherEmailInput.setVisibility(View.GONE);
            motherOccupationInput.setVisibility(View.GONE);
            houseInput.setVisibility(View.GONE);
            fatherOccupationInput.setVisibility(View.GONE);
        }
        else if(selection == 2){
            motherPhoneInput.setVisibility(View.GONE);
            motherNameInput.setVisibility(View.GONE);
            emailInput.setVisibility(View.GONE);
            motherOccupationInput.setVisibility(View.GONE);
            dobView.setVisibility(View.GONE);
            addressInput.setVisibility(View.GONE);
            houseInput.setVisibility(View.GONE);
            nameInput.setVisibility(View.GONE);
        }
        else if(selection == 3){
            dobView.setVisibility(View.GONE);
            addressInput.setVisibility(View.GONE);
            houseInput.setVisibility(View.GONE);
            nameInput.setVisibility(View.GONE);
            phoneInput.setVisibility(View.GONE);
            fatherNameInput.setVisibility(View.GONE);
            fatherEmailInput.setVisibility(View.GONE);
            fatherOccupationInput.setVisibility(View.GONE);
        }

        try {
            // Any failure, such as a missing table or empty cursor, is swallowed, leaving schoolId
            // and studentId null, and the request below is still sent with them.
            dbDirectory = getApplicationInfo().dataDir + "/databases/";
            databasePath = dbDirectory + dbName;

            db = SQLiteDatabase.openOrCreateDatabase(databasePath, null);

            // Only the first row of the SchoolParent table is read.
            Cursor cursor = db.rawQuery("select school_id,student_id from SchoolParent", null);
            cursor.moveToFirst();
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            cursor.close();

        } catch (Exception e) {
        }
        Log.e("student_idIntentData", studentId + "");
        JSONObject object = new JSONObject();
        // The details request carries just the two ids; the response fills the form through
        // fetchStudentDetails.
        String url = apiConfig.getBaseUrl() + ApiEndpoints.STUDENT_DETAILS;
        try {
            object.put("student_id", studentId);
            object.put("school_id", schoolId);

            fetchStudentDetails(object, url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        uploadFileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // API 23+ needs the runtime CAMERA permission first, then the Pix gallery opens;
                // the system picker on 33+ is the profile photo's. Below 23 nothing happens.
                if (new NetworkChecker(IDcardEditStudentActivity.this).isConnected()) {
                int sdkVersion = Build.VERSION.SDK_INT;
                if (sdkVersion >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1001);
                    } else if (sdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                        launchPixGallery();

                    } else {

                        launchPixGallery();
                    }
                }
                }
                else{
                    Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();

                }
            }


        });

        // Empty listener: tapping the date does nothing, so the date can't be changed here.
        dobView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
            }
        });
        // Delegates to the photo view's click handler so both controls follow the same version and
        // permission checks.
        changePhotoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                photoView.callOnClick();
            }
        });

        photoView.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View view) {
                // API 33 and up uses the system chooser without a permission request. API 23 to 32
                // asks for CAMERA with code 100 first, then opens Pix. Below 23 the tap does
                // nothing.
                int sdkVersion = Build.VERSION.SDK_INT;
                if (sdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                    launchImagePicker();

                }
                else if (sdkVersion >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
                    } else {
                        launchPixImage();
                    }
                }
            }
        });

        // Sends only the ids with idCard_status "2", without any form fields or image, and closes
        // the screen on success.
        changeStateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject object = new JSONObject();
                String url = apiConfig.getBaseUrl() + ApiEndpoints.STUDENT_UPDATE;

                try {
                    object.put("idCard_status", "2");
                    object.put("student_id", studentId);
                    object.put("school_id", schoolId);

                    submitStudentUpdate(object,url);

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });

        // Builds the update from the current form state and sends it with idCard_status "1".
        // Sending needs an image value and a non-blank address; otherwise a toast explains which
        // is missing.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                JSONObject object = new JSONObject();
                try {
                    // Arraylist to save submitted images base64 strings
                    ArrayList<String> imageList = new ArrayList<>();
                    imageList.clear();
                    // Logic to append the Bitmaps into ArraList by using EXIFOrientation
                    for(int m=0; m < selectedBitmaps.size(); m++)
                    {
                        // Each selected bitmap is turned by the saved EXIF tag (6, 3, 8 give 90,
                        // 180, 270 degrees) and encoded. Any other tag encodes it unchanged.
                        imageList.add(exifOrientation == 6 ?
                                encodeBitmapToBase64(rotateBitmap(selectedBitmaps.get(m), 90))
                                : exifOrientation == 3 ?
                                encodeBitmapToBase64(rotateBitmap(selectedBitmaps.get(m), 180))
                                : exifOrientation == 8 ?
                                encodeBitmapToBase64(rotateBitmap(selectedBitmaps.get(m), 270))
                                : encodeBitmapToBase64(selectedBitmaps.get(m)));
                        // imageBase64 gets the unrotated first bitmap, re-encoded on every pass,
                        // so with no selection it keeps the server's image value.
                        imageBase64 = encodeBitmapToBase64(selectedBitmaps.get(0));
                    }
                    // Saving the imagePath in a string format
                String url = apiConfig.getBaseUrl() + ApiEndpoints.STUDENT_UPDATE;

                // Joins the list without brackets or spaces. For example, ["abc", "def"] prints as
                // "[abc, def]" and becomes "abc,def", and an empty list becomes "".
                imagePath = imageList.toString().replace("[", "").replace("]", "").replace(" ", "");
                object.put("residence_address", addressInput.getText().toString());
                object.put("student_id", studentId);
                object.put("school_id", schoolId);
                // The aadhar content and its file name are sent only after one of the attachment
                // flows has filled aadharImage.
                if(!TextUtils.isEmpty(aadharImage))
                {
                    object.put("aadhar_image",aadharImage);
                    object.put("file_ext",displayFileName);
                }

                // The same joined string goes under the key chosen by selection. Any other
                // selection sends no image.
                if(selection == 1)
                {
                    object.put("image", imagePath);
                }
                else if(selection == 2)
                {
                    object.put("father_image", imagePath);

                }
                else if(selection == 3)
                {
                    object.put("mother_image", imagePath);

                }
                object.put("idCard_status", "1");

                // imageBase64 starts as the "image" URL from the server, so submission is refused
                // when it is empty, the text "null", or just the school image folder (uploads URL +
                // schoolId + "/") with no file name after it.
                if (!TextUtils.isEmpty(imageBase64) && !imageBase64.equals("null") && !imageBase64.equals(apiConfig.getUploadsUrl() + schoolId + "/")) {
                // The address is checked after the image, so a missing image is reported first.
                if(!TextUtils.isEmpty(addressInput.getText().toString().trim())) {
                    submitStudentUpdate(object, url);
                }
                else
                {
                    Toast.makeText(IDcardEditStudentActivity.this,"Address can't be empty",Toast.LENGTH_SHORT).show();
                }
                } else {
                Toast.makeText(IDcardEditStudentActivity.this, "Please Upload Student Image", Toast.LENGTH_SHORT).show();
                }

                } catch(JSONException e){
                e.printStackTrace();
                }}
        });
    }

    /**
     * The home arrow goes through onBackPressed, which finishes, and super still runs afterwards.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == android.R.id.home)
        {
            IDcardEditStudentActivity.this.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "camera permission granted", Toast.LENGTH_LONG).show();
                launchPixImage();
            } else {
                Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();
            }

        }
        if (requestCode == 1001) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "camera permission granted", Toast.LENGTH_LONG).show();
                launchPixGallery();
            } else {
                Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();
            }

        }
    }
}

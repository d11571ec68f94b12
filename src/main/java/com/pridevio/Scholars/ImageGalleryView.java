/*
 * Shows a swipeable pager of images whose names arrive as a comma-separated "images" intent extra,
 * and lets the user download and open the image on screen. onCreate builds the action bar with a
 * download icon, reads the school id from the first row of the local SchoolParent table, and hands
 * the names, that id and the "Image_url" base to ImagePagerAdapter. Tapping the icon calls
 * downloadFile, which needs storage permission. With permission it downloads the current page's
 * file with PRDownloader into the external cache and passes it to openFile, which launches a
 * viewer chosen by file extension. Without it, a request with code 1 is made, and
 * onRequestPermissionsResult retries the download once it is granted.
 */
package com.pridevio.Scholars;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;

import app.adapters.ImagePagerAdapter;
import utils.ConnectionUtils;

@SuppressLint("Range")
public class ImageGalleryView extends AppCompatActivity {
    /**
     * Overwritten in onCreate with the app's databases directory, so it is only meaningful after
     * onCreate has run.
     */
    private static String DB_PATH = "";
    //Table Name
    private static String DB_NAME = "SchoolParent";
    /**
     * Opened in onCreate against the SchoolParent file; it stays null if opening fails, because
     * the exception is caught there.
     */
    SQLiteDatabase database;
    String DBPATH;
    ViewPager viewPager;
    /**
     * These stay empty, and the ids below stay null, when the database read in onCreate fails.
     */
    String mute = "";
    String ulogin = "";
    TextView title, count;
    /**
     * Base URL from the "Image_url" extra; downloadFile joins it and the current image name with a
     * "/".
     */
    String img;
    SharedPreferences userPrefs;
    String studentId, schoolId;
    /**
     * Image file names in pager order, so viewPager.getCurrentItem() indexes straight into this
     * array.
     */
    String[] Images;

    /**
     * Asks ConnectionUtils for the storage permission state and treats anything other than
     * PERMISSION_GRANTED as missing.
     */
    private boolean checkPermissionFroLocalDrive() {
        int result = ConnectionUtils.checkStoragePermission(ImageGalleryView.this);
        return result == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Asks for the permission set that ConnectionUtils supplies, using request code 1, the code
     * onRequestPermissionsResult matches to retry downloadFile.
     */
    private void requestPermissionForAlert() {

        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ActivityCompat.requestPermissions(ImageGalleryView.this, ConnectionUtils.getStoragePermissions()
                , 1);

    }

    /**
     * Opens a downloaded file in another app with an ACTION_VIEW intent; if no app can handle the
     * type, a toast is shown instead of crashing.
     */
    private void openFile(File url) {

        try {

            Uri uri = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(url);
            } else {
                // The authority must match a FileProvider registered under the package name plus
                // ".GenericFileProvider", or getUriForFile throws.
                uri = FileProvider.getUriForFile(this, this.getPackageName() + ".GenericFileProvider", url);
            }
            // The MIME type comes from substring checks on the whole path, and the first matching
            // branch wins; for example "/x/a.jpeg" matches none of the earlier checks and is sent
            // as image/jpeg.
            Intent intent = new Intent(Intent.ACTION_VIEW);
// Check what kind of file you are trying to open, by comparing the url string extension
            if (url.toString().contains(".doc") || url.toString().contains(".docx")) {
// Word document
                intent.setDataAndType(uri, "application/msword");
            } else if (url.toString().contains(".pdf")) {
// PDF file
                intent.setDataAndType(uri, "application/pdf");
            } else if (url.toString().contains(".ppt") || url.toString().contains(".pptx")) {
// Powerpoint file
                intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
            } else if (url.toString().contains(".xls") || url.toString().contains(".xlsx")) {
// Excel file
                intent.setDataAndType(uri, "application/vnd.ms-excel");
            } else if (url.toString().contains(".zip") || url.toString().contains(".rar")) {
// ZIP or RAR archive
                intent.setDataAndType(uri, "application/x-wav");
            } else if (url.toString().contains(".rtf")) {
// RTF file
                intent.setDataAndType(uri, "application/rtf");
            } else if (url.toString().contains(".wav") || url.toString().contains(".mp3")) {
// WAV audio file
                intent.setDataAndType(uri, "audio/x-wav");
            } else if (url.toString().contains(".gif")) {
// GIF file
                intent.setDataAndType(uri, "image/gif");
            } else if (url.toString().contains(".jpg") || url.toString().contains(".jpeg") || url.toString().contains(".png")) {
// JPG file
                intent.setDataAndType(uri, "image/jpeg");
            } else if (url.toString().contains(".txt")) {
// Text file
                intent.setDataAndType(uri, "text/plain");
            } else if (url.toString().contains(".3gp") || url.toString().contains(".mpg") ||
                    url.toString().contains(".mpeg") || url.toString().contains(".mpe") || url.toString().contains(".mp4") || url.toString().contains(".avi")) {
// Video files
                intent.setDataAndType(uri, "video/*");
            } else {
                intent.setDataAndType(uri, "*/*");
            }

            // The read grant lets the receiving app open the content URI; without it a
            // FileProvider URI is unreadable to that app.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this.getApplicationContext(), "No application found which can open the file", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain title, count and view_pager, which are looked up below.
        setContentView(R.layout.activity_imagegallery);

        ActionBar actionBar = getSupportActionBar();
        title = (TextView) findViewById(R.id.title);
        count = (TextView) findViewById(R.id.count);
        // Preconditions: the "title_head" and "images" extras must be non-null, since equals and
        // split are called on them directly.
        Intent i = getIntent();
        String titleHead = i.getStringExtra("title_head");
        img = i.getStringExtra("Image_url");
        actionBar.setTitle(titleHead);
        // For example "a.jpg,b.png" gives two pages, while an empty string gives one page whose
        // name is empty.
        Images = getIntent().getStringExtra("images").split(",");
        title.setText(getIntent().getStringExtra("title"));
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
        // A custom action-bar view acts as the download button, pinned right with a 40 px right
        // margin.
        ImageView imageView = new ImageView(actionBar.getThemedContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(R.drawable.downloadd);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        layoutParams.rightMargin = 40;
        imageView.setLayoutParams(layoutParams);
        actionBar.setCustomView(imageView);
        // The download button is hidden for these four exact, case-sensitive titles; every other
        // title keeps it.
        if (titleHead.equals("DIGITAL CONTENT")) {
            imageView.setVisibility(View.GONE);
        } else if (titleHead.equals("HOMEWORK VIEW")) {
            imageView.setVisibility(View.GONE);
        } else if (titleHead.equals("View Assignments")) {
            imageView.setVisibility(View.GONE);
        } else if (titleHead.equals("View Answersheet")) {
            imageView.setVisibility(View.GONE);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                downloadFile();
            }
        });
        userPrefs = getSharedPreferences("Users",
                Context.MODE_PRIVATE);

        // Reads the stored login row to get schoolId for the adapter; any failure, such as a
        // missing table or an empty cursor, is only printed.
        try {
            String databasePath = getApplicationInfo().dataDir + "/databases/";
            DB_PATH = databasePath;
            DBPATH = DB_PATH + DB_NAME;
            String query = "select mute,ulogin,school_id,student_id from " + DB_NAME + "";
            database = SQLiteDatabase.openOrCreateDatabase(DBPATH, null);
            Cursor cursor = database.rawQuery(query, null);
            // The return value is ignored, so on an empty table getString throws and the catch
            // below handles it.
            cursor.moveToFirst();
            mute = cursor.getString(cursor.getColumnIndex("mute"));
            ulogin = cursor.getString(cursor.getColumnIndex("ulogin"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // The adapter receives the names, the school id (possibly null) and the base URL.
        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(this, Images, schoolId, img);
        viewPager.setAdapter(imagePagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Shows a one-based position; for example page index 0 of 3 images reads "1/3".
                count.setText((i + 1) + "" + "/" + Images.length);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 1 is the download request; an empty result array means the request was
            // cancelled, so the download is not retried.
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) downloadFile();
                return;
            }
            // Code 3 only logs a denial and does nothing else.
            case 3: {
// If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
            }
            break;
        }
    }

    /**
     * Runs when the download icon or a granted permission triggers it; it either starts the
     * download or requests permission.
     */
    public void downloadFile() {
        if (checkPermissionFroLocalDrive()) {
            // The non-cancelable dialog blocks the screen until onError or onDownloadComplete
            // dismisses it.
            final ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage("Downloading..");
            progress.setCancelable(false);

            progress.show();

            String url = null;
            Log.e("delete7", img + "/" + Images[viewPager.getCurrentItem()]);
            // For example, with img "X" and current name "a.jpg" the URL is "X/a.jpg".
            url = img + "/" + Images[viewPager.getCurrentItem()];
            Date cal = new Date();
            SimpleDateFormat date = new SimpleDateFormat("yyMMddhhmmssMs");
            date.format(cal);
            // The file keeps its server name, so downloading the same image again targets the same
            // path.
            final String fileName = Images[viewPager.getCurrentItem()];
            // The downloader is initialized again on each download, with its database enabled and
            // 60 * 1000 ms (60 s) connect and read timeouts.
            PRDownloader.initialize(this, PRDownloaderConfig
                    .newBuilder()
                    .setDatabaseEnabled(true)
                    .setReadTimeout(60 * 1000)
                    .setConnectTimeout(60 * 1000)
                    .build());

            // The target directory is Pridevio/AssignmentFiles under the external cache dir,
            // matching the path rebuilt in onDownloadComplete.
            PRDownloader.download(url, getApplicationContext().getExternalCacheDir() + "/Pridevio/AssignmentFiles", fileName).build()
                    .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                        @Override
                        public void onStartOrResume() {

                        }
                    }).setOnPauseListener(new OnPauseListener() {
                @Override
                public void onPause() {

                }
            }).setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel() {

                }
            }).setOnProgressListener(new OnProgressListener() {
                @Override
                public void onProgress(Progress response) {

                }
            }).start(new OnDownloadListener() {
                @Override
                public void onError(com.downloader.Error error) {
                    // On failure the dialog is closed and a toast is shown; nothing is retried.
                    progress.dismiss();
                    Toast.makeText(ImageGalleryView.this, "Download failed", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onDownloadComplete() {

                    // Rebuilds the same directory and name given to the downloader so openFile
                    // receives the saved file.
                    File imgFile = new File(getApplicationContext().getExternalCacheDir() + "/Pridevio/AssignmentFiles", fileName);
                    progress.dismiss();
                    openFile(imgFile);
                }

            });

        } else {
            // The permission result comes back asynchronously with code 1, and
            // onRequestPermissionsResult then calls downloadFile again.
            requestPermissionForAlert();
        }

    }

}

/*
 * Shows one fee receipt and lets the user download and open its PDF. onCreate binds the views,
 * takes invoice_id from the intent, reads school and user details from the first row of the local
 * SchoolParent table, and passes {"school_id", "invoice_id"} to fetchInvoice. fetchInvoice posts
 * this to the invoice endpoint when online, or offers a retry that restarts from SplashActivity.
 * The response goes to displayInvoice, which fills in date, time, amount and, for online payments,
 * the transaction id, then wires the download button. That button downloads the PDF with
 * PRDownloader into the external cache, and openFile hands it to a viewer app.
 */
package com.pridevio.Scholars.FeeModuleNew;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;

import com.pridevio.Scholars.BaseActivity;
import com.pridevio.Scholars.R;
import com.pridevio.Scholars.SplashActivity;

import api.ApiEndpoints;
import app.styles.NetworkChecker;
import app.styles.ResponseListener;
import network.HttpJsonTask;
import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.downloader.Progress;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FeeReceiptActivity extends BaseActivity {

    SQLiteDatabase database;
    private static String dbDir = "";
    private static String dbName = "SchoolParent";
    String mute = "", userLogin = "";
    String databasePath;
    TextView dateView, timeView, amountView, transactionIdView;
    Button downloadButton;
    LinearLayout transactionLayout;
    String userEmail,invoiceId;
    String studentId, schoolId, classId, studentName;
    ImageView displayImage;


    /**
     * Does nothing unless "status" is "1". All five fields are read before any view is set, so a
     * missing key among them throws JSONException, which is printed and leaves every view
     * untouched. A missing "created_time" is also a JSONException and is not caught by the
     * ParseException handler, so it skips the amount and the download button as well.
     */
    private void displayInvoice(String json) {
        Log.e("InvoiceResponse", json);

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.getString("status").equals("1")) {

                String paymentDate = jsonObject.getJSONObject("invoice").getString("payment_date");
                String totalAmt = jsonObject.getJSONObject("invoice").getString("total_amount");
                final String downloadUrl = jsonObject.getString("download_pdf_url");
                String paymentMode = jsonObject.getJSONObject("invoice").getString("payment_mode");
                String traId = jsonObject.getJSONObject("invoice").getString("transaction_id");
                // A final copy is needed for the anonymous listeners, and it also serves as the
                // PDF file name.
                final String transactionId = traId;


                // Only the exact strings "ONLINE" and "Online" count as online, and every other
                // mode hides the transaction row. For an online payment whose id is empty or the
                // text "null" (what getString gives for a JSON null), the row stays visible with
                // its layout default.
                if (paymentMode.equals("ONLINE") || paymentMode.equals("Online")) {
                    if (!traId.equals("null") && !traId.equals("")) {
                        transactionIdView.setText(traId);
                    }

                } else {
                    transactionLayout.setVisibility(View.GONE);
                }
                // Reformats the payment date from year-month-day into dd/MM/yyyy. On a parse
                // failure the date view keeps its layout text.
                SimpleDateFormat oldformat = new SimpleDateFormat(
                        "yyyy-MM-dd");
                Date date = null;
                try {
                    date = oldformat.parse(paymentDate);
                    oldformat.applyPattern("dd/MM/yyyy");
                    String newDate = oldformat.format(date);

                    dateView.setText(newDate);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Converts the 24-hour "HH:mm:ss" time to 12-hour "hh:mm a", so "14:05:00" becomes
                // "02:05" plus the locale's afternoon marker.
                SimpleDateFormat oldTimeFormat = new SimpleDateFormat("HH:mm:ss");
                Date date1 = null;
                try {
                    String time = jsonObject.getJSONObject("invoice").getString("created_time");
                    date1 = oldTimeFormat.parse(time);
                    oldTimeFormat.applyPattern("hh:mm a");
                    String newTime = oldTimeFormat.format(date1);
                    timeView.setText(newTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Unlike the history list, there is no space between the rupee sign and the amount
                // here.
                amountView.setText("\u20B9" + totalAmt);
                downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog cannot be cancelled, so only onError or onDownloadComplete
                        // can dismiss it.
                        final ProgressDialog progressDialog = new ProgressDialog(
                                FeeReceiptActivity.this);
                        progressDialog.setMessage("Loading..");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        Date d = new Date();
                        SimpleDateFormat timeFormat = new SimpleDateFormat("yyMMddhhmmssMs");
                        String timestamp = timeFormat.format(d);

                        // The downloader is initialized on every tap, with its database option on,
                        // immediately before each download.
                        PRDownloaderConfig config = PRDownloaderConfig.newBuilder().setDatabaseEnabled(true).build();
                        PRDownloader.initialize(FeeReceiptActivity.this, config);

                        // Download the receipt PDF into the app's external cache and open it when done
                        PRDownloader.download(downloadUrl, FeeReceiptActivity.this.getApplicationContext().getExternalCacheDir() + "/" + getString(R.string.app_name) + "/Invoices", transactionId + ".pdf")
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
                                    public void onError(Error error) {
                                        progressDialog.dismiss();
                                        Log.e("error", error.toString());
                                        Toast.makeText(FeeReceiptActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onDownloadComplete() {
                                        // Rebuilds the exact directory and file name used for the
                                        // download, so these two paths must stay in step or
                                        // openFile gets a missing file.
                                        File f = new File(FeeReceiptActivity.this.getApplicationContext().getExternalCacheDir() + "/" + getString(R.string.app_name) + "/Invoices", transactionId + ".pdf");
                                        progressDialog.dismiss();
                                        openFile(f);
                                    }
                                });
                    }
                });


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void bindViews() {
        dateView = (TextView) findViewById(R.id.date);
        timeView = (TextView) findViewById(R.id.time);
        amountView = (TextView) findViewById(R.id.TvAmount);
        downloadButton = (Button) findViewById(R.id.btnDownload);
        transactionIdView = (TextView) findViewById(R.id.tvTransId);
        transactionLayout = (LinearLayout) findViewById(R.id.LayTrans);
        displayImage = (ImageView) findViewById(R.id.imgDisplay);
    }

    private void fetchInvoice(JSONObject senderkey) {

        NetworkChecker networkchecker_ob = new NetworkChecker(this);
        if (networkchecker_ob.isConnected()) {
            String url = apiConfig.getBaseUrl() + ApiEndpoints.FEE_INVOICE;


            HttpJsonTask invoiceTask = new HttpJsonTask(this, senderkey, url, new ResponseListener() {
                @Override
                public void onResponse(String json) {
                    displayInvoice(json);
                }
            });

            invoiceTask.execute();
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Info");
            alertDialog.setMessage("Internet not available, Please check your internet connectivity and try again");
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Retry", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent refresh = new Intent(FeeReceiptActivity.this, SplashActivity.class);
                    startActivity(refresh);
                    finish();
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    private void openFile(File url) {

        try {
            Uri uri;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(url);
            } else {
                uri = FileProvider.getUriForFile(
                        this,
                        "com.pridevio.Scholars.GenericFileProvider",
                        url);
            }
            Log.e("URL", uri.toString());

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            if (url.toString().contains(".doc") || url.toString().contains(".docx")) {
                intent.setDataAndType(uri, "application/msword");
            } else if (url.toString().contains(".pdf")) {
                intent.setDataAndType(uri, "application/pdf");
            } else if (url.toString().contains(".ppt") || url.toString().contains(".pptx")) {
                intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
            } else if (url.toString().contains(".xls") || url.toString().contains(".xlsx")) {
                intent.setDataAndType(uri, "application/vnd.ms-excel");
            } else if (url.toString().contains(".zip") || url.toString().contains(".rar")) {
                intent.setDataAndType(uri, "application/x-wav");
            } else if (url.toString().contains(".rtf")) {
                intent.setDataAndType(uri, "application/rtf");
            } else if (url.toString().contains(".wav") || url.toString().contains(".mp3")) {
                intent.setDataAndType(uri, "audio/x-wav");
            } else if (url.toString().contains(".gif")) {
                intent.setDataAndType(uri, "image/gif");
            } else if (url.toString().contains(".jpg") || url.toString().contains(".jpeg") || url.toString().contains(".png")) {
                intent.setDataAndType(uri, "image/jpeg");
            } else if (url.toString().contains(".txt")) {
                intent.setDataAndType(uri, "text/plain");
            } else if (url.toString().contains(".3gp") || url.toString().contains(".mpg") ||
                    url.toString().contains(".mpeg") || url.toString().contains(".mpe") || url.toString().contains(".mp4") || url.toString().contains(".avi")) {
                intent.setDataAndType(uri, "video/*");
            } else {
                intent.setDataAndType(uri, "*/*");
            }
            // NEW_TASK opens the viewer in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No application found which can open the file", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Always finishes and opens FeeActivity_new, rather than returning to whatever screen launched
     * the receipt.
     */
    @Override
    public void onBackPressed() {
        finish();
        startActivity(new Intent(getApplicationContext(), FeeActivity_new.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_receipt);
        ActionBar ab = getSupportActionBar();
        ab.hide();
        bindViews();
        // If this extra is absent, it is null, and JSONObject.put with a null value leaves the
        // "invoice_id" key out of the request. The same applies to schoolId when the database read
        // fails.
        invoiceId = getIntent().getStringExtra("invoice_id");
        try {
            dbDir = getApplicationInfo().dataDir + "/databases/";
            databasePath = dbDir + dbName;
            database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
            // Only the first row is read. Of these columns, only school_id is used further on in
            // this class.
            Cursor cursor1 = database.rawQuery("select uemail,student_name,mute,ulogin,class_id,school_id,student_id from SchoolParent", null);
            cursor1.moveToFirst();
            userEmail = cursor1.getString(cursor1.getColumnIndex("uemail"));
            studentName = cursor1.getString(cursor1.getColumnIndex("student_name"));
            mute = cursor1.getString(cursor1.getColumnIndex("mute"));
            userLogin = cursor1.getString(cursor1.getColumnIndex("ulogin"));
            classId = cursor1.getString(cursor1.getColumnIndex("class_id"));
            studentId = cursor1.getString(cursor1.getColumnIndex("student_id"));
            schoolId = cursor1.getString(cursor1.getColumnIndex("school_id"));
            cursor1.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        JSONObject senderkey = new JSONObject();
        try {
            senderkey.put("school_id", schoolId);
            senderkey.put("invoice_id", invoiceId);
            fetchInvoice(senderkey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}

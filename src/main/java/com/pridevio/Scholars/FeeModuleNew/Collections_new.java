/*
 * Lists the student's past fee payments. onCreate reads school and student ids from the first row
 * of the local SchoolParent SQLite table, binds the list and creates the empty item list. If the
 * device is online, it then calls fetchCollections, which posts those ids as JSON to the fee
 * history endpoint. The response callback turns each entry of "collection_details" into a
 * FeeHistoryItem and shows them through a FeeHistoryAdapter, or shows a blocking dialog that
 * closes the screen when the array is empty. fetchCollections relies on onCreate having set
 * schoolId, studentId, listView and items first.
 */
package com.pridevio.Scholars.FeeModuleNew;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.pridevio.Scholars.BaseActivity;
import com.pridevio.Scholars.R;

import api.ApiEndpoints;
import app.adapters.FeeHistoryAdapter;
import app.styles.NetworkChecker;
import app.styles.ResponseListener;
import models.FeeHistoryItem;
import network.HttpJsonTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class Collections_new extends BaseActivity {
    SQLiteDatabase database;
    /**
     * Static and rebuilt in onCreate from the app's private data directory, so the path is
     * "<dataDir>/databases/SchoolParent".
     */
    private static String dbDir = "";
    private static String dbName = "SchoolParent";
    String mute = "", userLogin = "", extra = "";
    String databasePath;
    ListView listView;
    FeeHistoryAdapter adapter;
    ArrayList<FeeHistoryItem> items;
    String studentId, schoolId;

    /**
     * Builds the request body {"school_id", "student_id"} and runs the HTTP task asynchronously,
     * so results arrive only in the ResponseListener. An exception while building the request is
     * printed and the list stays empty.
     */
    public void fetchCollections() {
        try {
            JSONObject senderkey = new JSONObject();
            senderkey.put("school_id", schoolId);
            senderkey.put("student_id", studentId);

            String url = apiConfig.getBaseUrl() + ApiEndpoints.FEE_HISTORY;
            Log.e("url", url);
            Log.e("sending", senderkey.toString());


            HttpJsonTask historyTask = new HttpJsonTask(this, senderkey, url, new ResponseListener() {
                @Override
                public void onResponse(String json) {
                    JSONArray jsonArray;
                    Log.e("paymentHistory", json);
                    try {
                        // A null or empty body counts as a failed connection and shows a toast.
                        // Otherwise the body must parse as a JSON object.
                        if (json != null && !TextUtils.isEmpty(json)) {
                            try {
                                JSONObject currentItemJsonObject;
                                JSONObject jsonObject = new JSONObject(json);
                                // Only a response whose field named by R.string.resp equals "1" is
                                // shown. Any other value leaves the list blank with no message.
                                if (jsonObject.getString(getString(R.string.resp)).equals("1")) {
                                    jsonArray = jsonObject.getJSONArray("collection_details");
                                    // JSONArray.isNull is true both for an empty array and for a
                                    // null first element, so either case leads to the "No Receipts
                                    // Found" dialog.
                                    if (!jsonArray.isNull(0)) {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            currentItemJsonObject = jsonArray.getJSONObject(i);
                                            FeeHistoryItem feeHistoryItem = new FeeHistoryItem();
                                            feeHistoryItem.setFirstName(currentItemJsonObject.getString("first_name"));
                                            feeHistoryItem.setInvoiceNumber(currentItemJsonObject.getString("school_invoice_id"));
                                            // Reparses the server date and reformats it with the
                                            // same formatter, turning year-month-day order into
                                            // day/month/year with slashes.
                                            SimpleDateFormat newformat = new SimpleDateFormat(
                                                    "yyyy-MM-dd");
                                            try {
                                                Date theDate = null;
                                                theDate = newformat.parse(currentItemJsonObject.getString("payment_date"));
                                                newformat.applyPattern("dd/MM/yyyy");
                                                feeHistoryItem.setPaymentDate(newformat.format(theDate));
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                            // The amount string is shown with the Indian rupee
                                            // sign and a space in front of it.
                                            feeHistoryItem.setAmount("\u20B9 " + currentItemJsonObject.getString("total_amount"));
                                            // The download link joins the top-level
                                            // "download_pdf_url" with this entry's invoice_id, and
                                            // the local file name is that invoice_id plus ".pdf".
                                            feeHistoryItem.setDownloadUrl(jsonObject.getString("download_pdf_url") + currentItemJsonObject.getString("invoice_id"));
                                            feeHistoryItem.setFileName(currentItemJsonObject.getString("invoice_id") + ".pdf");
                                            // Items accumulate in the field list created in
                                            // onCreate. The adapter is created only after the
                                            // loop, so an exception on any entry leaves every
                                            // entry unshown.
                                            items.add(feeHistoryItem);

                                        }
                                        adapter = new FeeHistoryAdapter(Collections_new.this, R.layout.feehistorylistitem, items);
                                        listView.setAdapter(adapter);
                                    } else {
                                        AlertDialog alertDialog = new AlertDialog.Builder(Collections_new.this).create();
                                        alertDialog.setMessage("No Receipts Found");
                                        alertDialog.setButton("Okay", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // The dialog cannot be cancelled, so pressing Okay
                                                // is the only way out, and doing so also closes this
                                                // screen.
                                                finish();
                                            }
                                        });
                                        alertDialog.setCancelable(false);
                                        alertDialog.show();
                                    }
                                }
                            } catch (Exception e) {
                            }
                        } else {
                            Toast.makeText(Collections_new.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            historyTask.execute();


        } catch (Exception er) {
            er.printStackTrace();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collections);
        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        ab.setTitle("History");
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setIcon(new ColorDrawable(Color.TRANSPARENT));
        ab.setDisplayUseLogoEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        ab.setDisplayHomeAsUpEnabled(true);
        try {
            // openOrCreateDatabase creates an empty file if none exists. In that case the query
            // throws, the ids stay null, and the catch only prints the trace.
            dbDir = getApplicationInfo().dataDir + "/databases/";
            databasePath = dbDir + dbName;
            database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
            Cursor cursor1 = database.rawQuery("select mute,ulogin,school_id,student_id from SchoolParent", null);
            // Only the first row is read, so the table is expected to hold the signed-in user's
            // row.
            cursor1.moveToFirst();
            mute = cursor1.getString(cursor1.getColumnIndex("mute"));
            userLogin = cursor1.getString(cursor1.getColumnIndex("ulogin"));
            studentId = cursor1.getString(cursor1.getColumnIndex("student_id"));
            schoolId = cursor1.getString(cursor1.getColumnIndex("school_id"));
            cursor1.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        listView = (ListView) findViewById(R.id.feeHistory);
        // items must exist before fetchCollections runs, because its callback appends to this
        // list.
        items = new ArrayList<>();

        // When offline, only a toast is shown, no request is made, and the list stays empty.
        NetworkChecker networkchecker_ob = new NetworkChecker(this);
        if (networkchecker_ob.isConnected()) {
            try {
                fetchCollections();
            } catch (Exception e) {
                Log.e("Exception", e.toString());
            }
        } else {
            Toast.makeText(this, "Your not connected to internet", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Maps the action bar's up arrow to the same behaviour as the back button, while still
        // returning the superclass result.
        if (id == android.R.id.home) {

            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}

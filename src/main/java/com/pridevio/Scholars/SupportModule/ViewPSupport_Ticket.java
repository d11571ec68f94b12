/*
 * Shows one parent support ticket and lets the user comment on it or close it. onCreate reads the
 * school id, user type and student id from the first row of a local SQLite table, then, when the
 * intent carries an "id" extra, posts them with the ticket id to the ticket-details endpoint
 * through LoadDetails. LoadDetails fills the header views, status badge, student photo, attachment
 * button, assigned-employee list and comment list from the JSON reply. The add and close buttons
 * open the same popup layout, each showing a different one of its two buttons, and both call
 * sendComment with status "2" or "3". The "view" extra decides close-button visibility and which
 * list back navigation returns to.
 */
package com.pridevio.Scholars.SupportModule;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pridevio.Scholars.BaseActivity;
import com.pridevio.Scholars.ImageGalleryView;
import com.pridevio.Scholars.R;
import com.pridevio.Scholars.views.CircularImageView;

import api.ApiEndpoints;
import network.HttpJsonTask;
import app.styles.NetworkChecker;
import app.styles.ResponseListener;
import support.AssignedEmployeesAdapter;
import support.CommentItem;
import support.CommentsAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewPSupport_Ticket extends BaseActivity {


    /**
     * Comment rows shown in commRV; LoadDetails clears this list before parsing a reply and
     * refills it from the "comments" array.
     */
    ArrayList<CommentItem> Comments = new ArrayList<>();
    /**
     * One display string per assigned employee, built as first name plus role in parentheses and
     * handed to AssignedEmployeesAdapter.
     */
    List<String> AssignEmp = new ArrayList<String>();
    TextView studentNameTv, classNameTv, dateTv, statusTv, issueTv, descTv;
     ArrayAdapter<String> adapter;
    RecyclerView assignRV, commRV, imageRv;
    LinearLayoutManager a_mgr, c_mgr;
    AssignedEmployeesAdapter a_adapter;
    CommentsAdapter c_adapter;
    Button commentsBtn, closeBtn;
    CircularImageView imageView;
    /**
     * schoolId, userType and studentId come from the local database row read in onCreate; ticketId
     * and ViewType come from the "id" and "view" intent extras.
     */
    String schoolId, studentId, ticketId, userType, ViewType;
    SQLiteDatabase db;
    LinearLayout ll_attachment;
    Spinner spin;
    FloatingActionButton fab;
    List<String> lables = new ArrayList<>();
    /**
     * Set in onCreate to the app data directory plus "/databases/", then joined with DATABASE_NAME
     * to form db_path.
     */
    private static String DATABASE_DIR = "";
    private static String DATABASE_NAME = "SchoolParent";
    String db_path;

/**
 * Posts obj to Url through HttpJsonTask and fills the screen in the callback. A null or empty
 * reply shows "Please try again", a status other than "success" shows "Something went wrong", and
 * any exception while parsing, such as a missing key making getString throw, is only printed, so
 * views already set keep their values.
 */
private void LoadDetails(JSONObject obj ,String Url){
    new HttpJsonTask(ViewPSupport_Ticket.this, obj, Url, new ResponseListener() {
        @Override
        public void onResponse(String response) {
            Log.e("PSTicketDetails",response);
            if (response != null && !response.equals("")) {

                try {
                    Comments.clear();
                    JSONObject mainobj = new JSONObject(response);
                    String sts = mainobj.getString("status");
                    if (sts.equals("success")) {
                        JSONObject detailsjsonobj = mainobj.getJSONObject("ticket_details");
                        // images_path is the prefix for both the student picture and the uploaded
                        // ticket images; it is also handed to the gallery as "Image_url".
                        String file_path = mainobj.getString("images_path");
                       JSONArray Assigned_emp = mainobj.getJSONArray("assigned_employees");
                        JSONArray Comments_Arr = mainobj.getJSONArray("comments");

                        String desc= detailsjsonobj.getString("description");
                        studentNameTv.setText(detailsjsonobj.getString("student_name"));
                        classNameTv.setText(detailsjsonobj.getString("class_name"));
                        dateTv.setText(detailsjsonobj.getString("custom_date"));
                        issueTv.setText(detailsjsonobj.getString("category_name"));
                        descTv.setText(detailsjsonobj.getString("description"));

                        // Only status "3" shows CLOSED in blue, matching the "3" that sendComment
                        // sends when closing; every other value shows ASSIGNED in green.
                        if(detailsjsonobj.getString("status").equals("3")){
                            statusTv.setText("CLOSED");
                            statusTv.setBackgroundColor(getResources().getColor(R.color.blue));
                        }
                        else{
                            statusTv.setText("ASSIGNED");
                            statusTv.setBackgroundColor(getResources().getColor(R.color.green));
                        }
                        //Student Pick
                        String profilepic = file_path + (detailsjsonobj.get("student_pic"));


                        // Loads the photo as a bitmap, with duser shown while loading; the
                        // target's setResource override only calls super, so it acts as a plain
                        // BitmapImageViewTarget.
                        Glide.with(getApplicationContext()).asBitmap().load(profilepic)
                                .placeholder(R.drawable.duser)
                                .into(new BitmapImageViewTarget(imageView) {


                                    @Override
                                    protected void setResource(Bitmap bmp) {
                                        super.setResource(bmp);

                                    }
                                });

                        String images = detailsjsonobj.getString("upload_file");
                        // An empty upload_file hides the attachment button; the click listener
                        // below is attached either way, but a hidden button cannot be tapped.
                        if(images.equals("") || (images.isEmpty())){
                            fab.setVisibility(View.GONE);
                        }
                        else{
                            fab.setVisibility(View.VISIBLE);
                        }
                        // Final copies so the anonymous click listener can capture the values.
                        final String finalImages = images;
                        final String finalDesc = desc;
                        final String finalFile_path = file_path;
                        fab.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The gallery gets the raw upload_file string together with the
                                // path prefix, plus a fixed heading and the ticket description as
                                // its title.
                                startActivity(new Intent(getApplicationContext(),ImageGalleryView.class).putExtra("images", finalImages).putExtra("Image_url", finalFile_path)
                                        .putExtra("title_head","TICKET IMAGE").putExtra("title", finalDesc) );

                            }
                        });

                        //Assigned Employees Details
                        if(Assigned_emp.length() >0){

                            // Each entry becomes e.g. {"first_name":"A","role_name":"Teacher"} →
                            // "A  (Teacher)", with two spaces before the parenthesis.
                            for (int j = 0; j < Assigned_emp.length(); j++) {
                                JSONObject obj = Assigned_emp.getJSONObject(j);


                                AssignEmp.add(obj.getString("first_name")+"  ("+obj.getString("role_name")+")");
                            }
                            // use a linear layout manager
                            a_mgr = new LinearLayoutManager(ViewPSupport_Ticket.this, LinearLayoutManager.VERTICAL, false);
                            // The layout manager and adapter are set only when the array is
                            // non-empty, so an empty list leaves assignRV without an adapter.
                            assignRV.setLayoutManager(a_mgr);
                            assignRV.setHasFixedSize(true);
                            a_adapter = new AssignedEmployeesAdapter(ViewPSupport_Ticket.this, AssignEmp);
                            assignRV.setAdapter(a_adapter);
                        }
                        //Comments
                        if (Comments_Arr.length() > 0) {


                            // Each comment object maps first_name, comments and custom_date onto a
                            // new CommentItem; a missing key throws and stops the loop.
                            for (int j = 0; j < Comments_Arr.length(); j++) {
                                CommentItem item=new CommentItem();
                                JSONObject obj = Comments_Arr.getJSONObject(j);

                                item.setFirstName(obj.getString("first_name"));
                                item.setComment(obj.getString("comments"));
                                item.setDate(obj.getString("custom_date"));
                                Comments.add(item);
                            }

                            // use a linear layout manager
                            c_mgr = new LinearLayoutManager(ViewPSupport_Ticket.this, LinearLayoutManager.VERTICAL, false);
                            commRV.setLayoutManager(c_mgr);
                            commRV.setHasFixedSize(true);
                            // A fresh adapter is built on every successful load, over the same
                            // Comments list.
                            c_adapter = new CommentsAdapter(ViewPSupport_Ticket.this, Comments);
                            commRV.setAdapter(c_adapter);

                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "Something went wrong, Please try again", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
            }

        }
    }).execute();
}
    /**
     * Status "2" adds a comment and "3" closes the ticket; type is fixed at "2" as in the details
     * request, and both callers pass visibility "1". A JSONException while building is only
     * printed, and the request is still sent with whatever keys were set.
     */
    private void sendComment(String Schoolid,String TicketId, String Comment,String UserID,final String Status,String Visibility){
        JSONObject obj = new JSONObject();
        String url = apiConfig.getBaseUrl() + ApiEndpoints.sendComment;
        try {

            obj.put("school_id",Schoolid);
            obj.put("parent_support_query_id",TicketId);
            obj.put("comments",Comment);
            obj.put("user_id",UserID);
            obj.put("status",Status);
            obj.put("type","2");
            obj.put("visibility",Visibility);
            Log.e("sentCommentsJson",obj.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        new HttpJsonTask(ViewPSupport_Ticket.this, obj, url, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null && !response.equals("")) {

                    try {
                        JSONObject obj = new JSONObject(response);
                        String sts = obj.getString("status");
                        if (sts.equals("success")) {

                            // On success with status "2", this screen is started again with the
                            // same id and view extras so the details reload with the new comment;
                            // this instance is not finished and stays on the back stack. Any other
                            // status shows a toast and opens the closed-ticket list.
                            if(Status.equals("2")){
                             startActivity(new Intent(getApplicationContext(),ViewPSupport_Ticket.class).putExtra("id",ticketId).putExtra("view",ViewType));
                            }
                            else{
                                Toast.makeText(getApplicationContext(), "Ticket Closed Successfully!", Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(ViewPSupport_Ticket.this, PSupport_ViewClosedTickets.class));
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
                }

            }
        }).execute();
    }
 /**
  * Calls super first, which finishes this activity by default, then opens the open- or
  * closed-ticket list depending on ViewType.
  */
 @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i;
        if(ViewType.equals("OPENED")){
            i = new Intent(ViewPSupport_Ticket.this, PSupport_ViewOpenTickets.class);
        }
        else{
            i = new Intent(ViewPSupport_Ticket.this, PSupport_ViewClosedTickets.class);
        }
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // setFlags replaces the flags rather than adding to them, so the intent is
                    // started with FLAG_ACTIVITY_CLEAR_TOP alone.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
    }

    /**
     * Views are bound before the database read and the network request because the LoadDetails
     * callback writes into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_p_support__ticket_new);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        actionBar.setTitle("VIEW TICKET");//set your title
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        imageView = (CircularImageView) findViewById(R.id.cirImageView);
        studentNameTv = (TextView) findViewById(R.id.tv_studentName);
        dateTv = (TextView) findViewById(R.id.tv_date);
        classNameTv = (TextView) findViewById(R.id.tv_classname);
        statusTv = (TextView) findViewById(R.id.t_status);
        issueTv = (TextView) findViewById(R.id.tv_issue);
        descTv = (TextView) findViewById(R.id.tv_desc);
        ll_attachment = (LinearLayout) findViewById(R.id.attachment);
        imageRv = (RecyclerView) findViewById(R.id.rv_images);
        commRV = (RecyclerView) findViewById(R.id.rv_comments);
        assignRV = (RecyclerView) findViewById(R.id.assignDetails);
        fab = findViewById(R.id.fab);
        closeBtn = (Button) findViewById(R.id.btn_close);
        commentsBtn = (Button) findViewById(R.id.btn_add);
        spin = (Spinner) findViewById(R.id.btn_reassign);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lables);

        // Drop down layout style - list view with radio button
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


        // Only the first row of the SchoolParent table is read. If the table is empty or absent,
        // the exception is printed and schoolId, userType and studentId stay null, and those nulls
        // then go into the request JSON.
        try {
            DATABASE_DIR = getApplicationInfo().dataDir + "/databases/";

            db_path = DATABASE_DIR + DATABASE_NAME;
            db = SQLiteDatabase.openOrCreateDatabase(db_path, null);
            Cursor cursor = db.rawQuery("select school_id,utype,student_id from SchoolParent", null);

            cursor.moveToFirst();
            schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
            userType = cursor.getString(cursor.getColumnIndex("utype"));
            studentId = cursor.getString(cursor.getColumnIndex("student_id"));

            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        Intent intent = getIntent();

        // Without an "id" extra no request is made and neither button gets a listener.
        if (intent.hasExtra("id")) {
            ticketId = intent.getStringExtra("id");
            ViewType = intent.getStringExtra("view");

            // Only "OPENED" makes the comment button visible; for other values it keeps whatever
            // visibility the layout gives it, while the close button is hidden but still takes up
            // space.
            if(ViewType.equals("OPENED")){
                commentsBtn.setVisibility(View.VISIBLE);
                closeBtn.setVisibility(View.VISIBLE);

            }
            else{
                closeBtn.setVisibility(View.INVISIBLE);

            }
            // The spinner is hidden in every case.
            spin.setVisibility(View.GONE);

            // Offline, a toast is shown and nothing is retried; the button listeners below are
            // still attached.
            if (new NetworkChecker(this).isConnected()) {

                try {

                    JSONObject obj = new JSONObject();
                    obj.put("school_id", schoolId);
                    obj.put("parent_support_query_id", ticketId);
                    // user_id is the student id from the local database, the same value
                    // sendComment sends as UserID.
                    obj.put("user_id", studentId);
                    obj.put("type", "2");
                    Log.e("ticketJSON", obj.toString());

                    String url = apiConfig.getBaseUrl() + ApiEndpoints.ticketDetails;

                    LoadDetails(obj, url);

                } catch (Exception e) {
                    Log.e("Exception", e.toString());
                }
            } else {
                Toast.makeText(ViewPSupport_Ticket.this, "Your not connected to internet", Toast.LENGTH_SHORT).show();

            }
            commentsBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The add-comment popup hides button1 and leaves "button" to submit, sending
                    // status "2".
                    final Dialog dialog = new Dialog(ViewPSupport_Ticket.this);
                    dialog.setContentView(R.layout.custom_popup_addcomments);

                    dialog.setCancelable(true);

                    TextView textView = (TextView) dialog.findViewById(R.id.text);
                    Button dialogButton = (Button) dialog.findViewById(R.id.button);
                    Button dialogButton1 = (Button) dialog.findViewById(R.id.button1);
                    dialogButton1.setVisibility(View.GONE);
                    final EditText epComm = (EditText) dialog.findViewById(R.id.et_comments);


                    textView.setText("ADD COMMENTS");

                    dialogButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String comments = epComm.getText().toString();
                            // An empty field shows an inline error and keeps the dialog open; text
                            // made only of spaces passes this check.
                            if(comments.equals("")){
                                epComm.setError("Please add Comments");
                            }
                            else{
                                sendComment(schoolId,ticketId,comments,studentId,"2","1");
                            }
                        }
                    });

                    dialog.show();

                }
            });
            closeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Mirrors the add-comment popup but hides "button" and submits through button1
                    // with status "3", which closes the ticket.
                    final Dialog dialog = new Dialog(ViewPSupport_Ticket.this);
                    dialog.setContentView(R.layout.custom_popup_addcomments);

                    dialog.setCancelable(true);

                    TextView textView = (TextView) dialog.findViewById(R.id.text);
                    Button  dialogButton = (Button) dialog.findViewById(R.id.button);
                    Button dialogButton1 = (Button) dialog.findViewById(R.id.button1);
                    dialogButton.setVisibility(View.GONE);
                    final EditText epComm = (EditText) dialog.findViewById(R.id.et_comments);


                    textView.setText("CLOSING COMMENTS");

                    dialogButton1.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String comments = epComm.getText().toString();
                            if(comments.equals("")){
                                epComm.setError("Please add Comments");
                            }
                            else{
                                sendComment(schoolId,ticketId,comments,studentId,"3","1");
                            }
                        }
                    });

                    dialog.show();
                }
            });


        }

    }



    /**
     * The action-bar home arrow goes through onBackPressed, so up and back both lead to the same
     * ticket list; the superclass result is still returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}

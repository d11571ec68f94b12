/*
 * Builds a list with a header and a footer and fills the header from the first SchoolParent row.
 * It binds an ArrayAdapter straight to the titles list, then posts the school id to get-posts.php.
 * The callback appends post ids and titles in step and refreshes the adapter, so the list starts
 * empty and fills once the reply arrives. Taps are mapped back to a post id by removing the header
 * offset.
 */
package com.pridevio.Scholars;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import network.HttpJsonTask;

/**
 * Showcase screen. It reads the current school and student ids from SchoolParent and lists the
 * school's posts under the header, above the footer; a tapped post opens its images full screen.
 */
public class Parent_Showcase extends BaseActivity{
    View headerView;
    View footerView;
    PhotoView headerImage;
    ImageView headerImageView;
    TextView headerTextView;
    ListView postListView;
    SQLiteDatabase database;
    String postsUrl;
    /**
     * These static fields are shared by every instance and keep their values across recreations;
     * onCreate overwrites them on each run.
     */
    static String databasePath;
    static InputStream inputStream=null;
    static JSONObject json=null;
    static String schoolName="";
    static String schoolId="";
    static String classId="";
    ArrayList<String> captions,likes,comments,status,titles,ids,authors,dates,images;
    ArrayList<String> urls,messages;
    static ArrayList<String> postTitles,postIds;
    private static String dataDirectory="";
    private static String tableName="SchoolParent";
    static String studentId;
    Button footerButton;
    ArrayList<String> names;
    @Override
    public void onBackPressed() {
        // Starts GridActivity without finishing, so this screen stays in the back stack below it.
        startActivity(new Intent(this,GridActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed at creation from the current base URL.
        postsUrl=apiConfig.getBaseUrl()+"get-posts.php";
        setContentView(R.layout.fb_share);
        postListView=(ListView)findViewById(R.id.tl_adminshowcasemainlist);
        headerView=getLayoutInflater().inflate(R.layout.tl_header,null);
        headerImage=(PhotoView) headerView.findViewById(R.id.tl_imageView1);
        headerImageView=(ImageView)headerView.findViewById(R.id.tl_imageView2);
        headerTextView=(TextView)headerView.findViewById(R.id.tl_textView1);
        status=new ArrayList<>();
        postTitles=new ArrayList<>();
        images=new ArrayList<>();
        dates=new ArrayList<>();
        authors=new ArrayList<>();
        ids=new ArrayList<>();
        footerView=getLayoutInflater().inflate(R.layout.tl_footer,null);
        footerButton=(Button)footerView.findViewById(R.id.f_button1);
        footerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        messages=new ArrayList<>();
        urls=new ArrayList<>();
        postIds=new ArrayList<>();
        names=new ArrayList<>();
        titles=new ArrayList<>();
        captions=new ArrayList<>();
        comments=new ArrayList<>();
        likes=new ArrayList<>();
        ActionBar actionBar = getSupportActionBar();
        // Customize the ActionBar

        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#27547e")));
        actionBar.setTitle("SHOWCASE");

        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);
        try{
            Cursor cursor;
            dataDirectory=getApplicationInfo().dataDir + "/databases/";
            databasePath = dataDirectory+tableName;
            database=SQLiteDatabase.openOrCreateDatabase(databasePath,null);
            // Only the first row is read. If the read fails, schoolId and schoolName keep whatever
            // the static fields last held (at first ""), and the posts request is sent with that
            // value.
            cursor=database.rawQuery("select school_name,school_id,student_id,class_id from "+"SchoolParent",null);
            cursor.moveToFirst();
            schoolId=cursor.getString(cursor.getColumnIndex("school_id"));
            schoolName=cursor.getString(cursor.getColumnIndex("school_name"));
            studentId=cursor.getString(cursor.getColumnIndex("student_id"));
            Log.v("Student id ",studentId);
            // Shows the student id read from the database as a long toast each time the screen
            // opens.
            Toast.makeText(getApplicationContext(),"Student id is:"+studentId,Toast.LENGTH_LONG).show();


            cursor.close();
            database.close();
        }catch (Exception ex){
            ex.printStackTrace();

        }
        headerImage.setImageResource(R.drawable.fb_bg1);
        headerTextView.setText(schoolName);
        // The header and footer are added before setAdapter, which older Android versions require
        // for ListView header and footer views.
        postListView.addHeaderView(headerView);
        postListView.addFooterView(footerView);
        // The adapter is backed by the titles list itself, so appending to titles and then
        // notifying is enough to update the list.
        final ArrayAdapter<String> postAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles);
        postListView.setAdapter(postAdapter);
        postListView.setOnItemClickListener((parent, view, position, id) -> {
            // Positions count the header. Example: with one header, position 1 maps to post 0. The
            // header gives -1 and the footer gives ids.size(), and the bounds check rejects both.
            int post = position - postListView.getHeaderViewsCount();
            if (post >= 0 && post < ids.size()) {
                // Opens the full-screen view with the post id as the "showcase" extra, starting at
                // image 0.
                startActivity(new Intent(this, FullScreenViewActivity.class).putExtra("showcase", ids.get(post)).putExtra("position", 0));
            }
        });
        try {
            // The request body is {"school_id": schoolId}; the lambda serves as the response
            // listener.
            new HttpJsonTask(this, new JSONObject().put("school_id", schoolId), postsUrl, response -> {
                try {
                    // The reply must be an object holding a "posts" array whose elements carry
                    // post_id and title; on a parse error, entries already added stay and the
                    // adapter is not notified.
                    JSONArray posts = new JSONObject(response).getJSONArray("posts");
                    for (int i = 0; i < posts.length(); i++) {
                        // Ids and titles are appended together, so adapter row i matches
                        // ids.get(i).
                        ids.add(posts.getJSONObject(i).getString("post_id"));
                        titles.add(posts.getJSONObject(i).getString("title"));
                    }
                    postAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    public static  int[] imageResIds=new int[]{
            R.drawable.fb_bg1,
            R.drawable.children_at_school
    };
    public static String[] imageCaptions=new String[]{

            "Kids enjoying while playing",
            "Nursery kids having fun while learning music"
    };
    public static String[] imageCommentCounts=new String[]{

            "5 {} 4 comments",
            "7{} 8 comments"
    };
}

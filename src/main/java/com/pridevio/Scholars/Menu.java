/*
 * Shows one menu image for the parent's class. onCreate reads the school and class ids from the
 * first row of the local SchoolParent database. Only when the network check passes and both ids
 * are non-empty does it call loadPosts, which asks the server for menu posts. The reply's first
 * post supplies the title text and an image file name; that name is joined to the reply's
 * images_path and loaded into the zoomable PhotoView through Glide. The back key and the
 * action-bar home arrow both finish this screen and return to GridActivity.
 */
package com.pridevio.Scholars;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiEndpoints;
import app.styles.ResponseListener;
import app.styles.NetworkChecker;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import network.HttpJsonTask;

public class Menu extends BaseActivity {
    PhotoView photoView;
    NetworkChecker networkChecker;
    Boolean isConnected=false;
    private static String dbName="SchoolParent";
    private static String databasesPath = "";
    /**
     * Both ids start empty, so a failed database read leaves them empty and the length check in
     * onCreate then skips loadPosts.
     */
    String schoolId="";
    String classId="";
    SQLiteDatabase database;
    String dbPath = "";
    TextView titleView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);
        photoView=findViewById(R.id.ttimg);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.ab_bg)));
        supportActionBar.setTitle("MENU");
        supportActionBar.setDisplayShowHomeEnabled(true);
        supportActionBar.setDisplayShowTitleEnabled(true);
        supportActionBar.setIcon(new ColorDrawable(0));
        supportActionBar.setDisplayUseLogoEnabled(true);
        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        titleView=findViewById(R.id.title);
        try{
            // openOrCreateDatabase creates an empty file if none exists at this path. In that case
            // the SchoolParent table is absent, rawQuery throws, and the catch below leaves both
            // ids empty.
            databasesPath = this.getApplicationInfo().dataDir+"/databases/";
            dbPath = databasesPath+dbName;
            database = SQLiteDatabase.openOrCreateDatabase(dbPath,null);
            String selectQuery="select school_name,school_id,class_id from SchoolParent";
            Cursor cursor = database.rawQuery(selectQuery,null);
            // Only the first row is read. With no rows, moveToFirst returns false and getString
            // throws, which the catch swallows.
            cursor.moveToFirst();
            String schoolName = cursor.getString(cursor.getColumnIndex("school_name"));
            schoolId= cursor.getString(cursor.getColumnIndex("school_id"));
            classId= cursor.getString(cursor.getColumnIndex("class_id"));

            cursor.close();
            database.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        networkChecker=new NetworkChecker(getApplicationContext());
        isConnected = networkChecker.isConnected();
        if (isConnected) {
            // loadPosts sends both ids, so an empty one (the result of a failed database read)
            // means no request is made and the image stays on its empty state.
            if(classId.length()>0&&schoolId.length()>0){
                loadPosts();
            }

        } else {
            Toast.makeText(getApplicationContext(),"Please Check your internet connection",Toast.LENGTH_LONG).show();
        }
    }
    public void loadPosts() {
        try {
            JSONObject object = new JSONObject();
            object.put("school_id", schoolId);
            object.put("class_id", classId);
            String postUrl = apiConfig.getBaseUrl() + ApiEndpoints.MENU_POSTS;
            Log.e("url",postUrl);
            Log.e("sending", object.toString());
            new HttpJsonTask(this, object, postUrl, new ResponseListener() {
                @Override
                public void onResponse(String response) {
                    // A null or empty reply is treated as a failed call: the user gets a toast and
                    // nothing on screen changes.
                    if (response == null || TextUtils.isEmpty(response)) {
                        Toast.makeText(Menu.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                    } else {
                        Log.e("response", response);
                        try {
                            JSONObject jObject = new JSONObject(response);
                            // The status key name comes from the resp string resource. Any status
                            // other than success leaves the title and image untouched.
                            String resp = jObject.getString(getString(R.string.resp));
                            if (resp.equals("success")) {
                                String imagePath = jObject.getString("images_path");
                                JSONArray jsonArray = jObject.getJSONArray("posts");
                                // Only the first post is used. For example, images_path "p" and
                                // uploads "a.jpg" give "p/a.jpg". An empty posts array makes
                                // getJSONObject(0) throw a JSONException here, outside the inner
                                // try, so it ends in the silent catch and nothing is shown.
                                String imgURL = imagePath + "/" + jsonArray.getJSONObject(0).getString("uploads");
                                Log.e("TimeTable", imgURL);
                                try {
                                    titleView.setText(jObject.getJSONArray("posts").getJSONObject(0).getString("title"));
                                    // The background drawable shows until the bitmap arrives. The
                                    // overridden setResource only forwards to the default, which
                                    // puts the bitmap into photoView.
                                    Glide.with(getApplicationContext()).asBitmap().load(imgURL).placeholder(R.drawable.background).into(new BitmapImageViewTarget(photoView) {
                                        @Override
                                        protected void setResource(Bitmap bitmap) {

                                            super.setResource(bitmap);

                                        }
                                    });

                                } catch (Exception e) {
                                    Log.e("imgincatchis: ", e.toString());
                                }
                            }
                        } catch (JSONException e) {
                            // malformed responses are ignored
                        } catch(Exception e){
                            e.printStackTrace();
                        }


                    }
                }


            }).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // Back closes this screen and brings back the GridActivity under it (a new one only if none is there).
        finish();
        startActivity(new Intent(Menu.this,GridActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }
    @Override
    public  boolean onOptionsItemSelected(MenuItem item){
        // Only the home arrow is handled, and it behaves like the back key. With no early return,
        // the event still reaches the superclass afterwards.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}

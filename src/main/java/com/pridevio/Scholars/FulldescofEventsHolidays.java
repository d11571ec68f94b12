/*
 * Shows one event's title, start and end dates and times, and description. The event id comes from
 * the intent extras, and the school id comes from the first row of the local SchoolParent SQLite
 * table. When the device is online and both ids are non-empty, they are posted to the
 * event-details endpoint and the returned event object fills six text views. The back key and the
 * action-bar home button both open Parent_EvAndHolActivity.
 */
package com.pridevio.Scholars;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import api.ApiEndpoints;
import app.styles.NetworkChecker;
import network.HttpJsonTask;
import prefs.LocationPrefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class FulldescofEventsHolidays extends AppCompatActivity
{

	private static String dbName = "SchoolParent";
	private static String dbDir = "";
	TextView title,startDate,startTime,endTime, endDate,desc;
	SQLiteDatabase database;
	NetworkChecker netChecker;
	Boolean isOnline=false;
	String dbPath="",schoolId="",eventId,unusedText="";

	static ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();



	/**
	 * Opens the events-and-holidays list without calling super, so this activity is not finished
	 * here and stays below the new one.
	 */
	public void onBackPressed()
	{
		Intent back=new Intent(FulldescofEventsHolidays.this,Parent_EvAndHolActivity.class);
		startActivity(back);
	}



	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_desc_evholidays);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this,R.color.ab_bg)));
		actionBar.setTitle("EVENTS");
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.back_arrow);

		actionBar.setDisplayHomeAsUpEnabled(true);

		Bundle bundle = getIntent().getExtras();
		if(bundle.getString("event_id")!=null){
			eventId=bundle.getString("event_id");

		}




		// The reply callback writes into these fields, so they must be looked up before the
		// request below starts.
		title=(TextView)findViewById(R.id.title);
		startDate=(TextView)findViewById(R.id.startdate);
		startTime=(TextView)findViewById(R.id.starttime);
		endDate=(TextView)findViewById(R.id.enddate);
		endTime=(TextView)findViewById(R.id.endtime);
		desc=(TextView)findViewById(R.id.desc);

		try {


			// The table has the same name as the database file, and only the school_id of its
			// first row is used.
			dbDir = getApplicationInfo().dataDir + "/databases/";
			dbPath = dbDir + dbName;
			database=SQLiteDatabase.openOrCreateDatabase(dbPath, null);
			Cursor cursor=database.rawQuery("select school_id from " + dbName, null);
			cursor.moveToFirst();

			schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
			cursor.close();
			database.close();
		}
		catch(Exception e)
		{
			// On failure schoolId stays "", and the request below is then skipped.
			e.printStackTrace();
		}

		netChecker = new NetworkChecker(getApplicationContext());
		isOnline = netChecker.isConnected();
		// Offline shows a long toast. Online with an empty school id sends nothing, leaving the
		// views with their layout text.
		if (isOnline == true)
		{
			if(schoolId.length()>0 &&eventId.length()>0)
			{
				try {
					new HttpJsonTask(this, new JSONObject().put("school_id", schoolId).put("event_id", eventId),
							new LocationPrefs(this).getBaseUrl() + ApiEndpoints.EVENT_DETAILS, response -> {
						try {
							// Fields are filled in order. A reply missing end_date, for example,
							// sets the title, start date and start time, prints the exception and
							// leaves end date, end time and description unchanged.
							JSONObject event = new JSONObject(response).getJSONObject("event");
							title.setText(event.getString("title"));
							startDate.setText(event.getString("start_date"));
							startTime.setText(event.getString("start_time"));
							endDate.setText(event.getString("end_date"));
							endTime.setText(event.getString("end_time"));
							desc.setText(event.getString("description"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}).execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		else
		{
			Toast.makeText(getApplicationContext(),"Please Check your internet connection", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			// Home arrow runs the same navigation as the back key before the default handling.
			this.onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}

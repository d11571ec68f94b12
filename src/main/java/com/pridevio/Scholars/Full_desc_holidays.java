/*
 * Shows one holiday's title, start date, end date and description. The holiday id comes from the
 * intent extras, and the school id comes from the first row of the local SchoolParent SQLite
 * table. When the device is online and both ids are non-empty, they are posted to the
 * holiday-details endpoint and the returned holiday object fills four text views. The back key and
 * the action-bar home button both open Parent_EvAndHolActivity.
 */
package com.pridevio.Scholars;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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

public class Full_desc_holidays  extends AppCompatActivity
{
	private static String dbName = "SchoolParent";
	private static String dbDir = "";
	TextView title,desc,startDate,endDate;

	SQLiteDatabase database;
	NetworkChecker netChecker;
	Boolean isOnline=false;
	String holidayId,dbPath="",schoolId="",unusedText="";






	/**
	 * Opens the events-and-holidays list instead of calling super, so this activity is not
	 * finished here.
	 */
	public void onBackPressed()
	{
		Intent back=new Intent(Full_desc_holidays.this,Parent_EvAndHolActivity.class);
		startActivity(back);
	}



	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_desc_holidays);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this,R.color.ab_bg)));
		actionBar.setTitle("HOLIDAYS");
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.back_arrow);

		actionBar.setDisplayHomeAsUpEnabled(true);

		Bundle bundle = getIntent().getExtras();
		if(bundle.getString("holiday_id")!=null){
			holidayId=bundle.getString("holiday_id");

		}



		try {


			// The path is rebuilt on every create. The table shares the database file's name, and
			// only the school_id of its first row is read.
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
			// On any failure here, schoolId keeps its "" default, which later skips the request.
			e.printStackTrace();
		}





		title=(TextView)findViewById(R.id.title);
		startDate=(TextView)findViewById(R.id.startdate);
		endDate=(TextView)findViewById(R.id.enddate);
		desc=(TextView)findViewById(R.id.desc);


		ActionBar a = getSupportActionBar();
		a.setDisplayUseLogoEnabled(true);

		netChecker = new NetworkChecker(getApplicationContext());
		isOnline = netChecker.isConnected();
		// Offline shows a long toast. Online with an empty school id sends nothing, and the views
		// keep their layout text.
		if (isOnline == true) 
		{
			if(schoolId.length()>0 && holidayId.length()>0)
			{
				try {
					new HttpJsonTask(this, new JSONObject().put("school_id", schoolId).put("holiday_id", holidayId),
							new LocationPrefs(this).getBaseUrl() + ApiEndpoints.HOLIDAY_DETAILS, response -> {
						try {
							// Fields are set in order, so a reply missing one of them (for example
							// end_date) sets the earlier fields, prints the exception and leaves
							// the rest as they were.
							JSONObject holiday = new JSONObject(response).getJSONObject("holiday");
							title.setText(holiday.getString("title"));
							startDate.setText(holiday.getString("start_date"));
							endDate.setText(holiday.getString("end_date"));
							desc.setText(holiday.getString("description"));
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
			// Runs the same navigation as the back key, then the default handling.
			this.onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}

/*
 * Shows the student's graph page in a WebView. The school id, class type, uemail and stored
 * password are read from the first row of the local SchoolParent table. The class type picks one
 * of three graph endpoints. The page is fetched by posting the school id, uemail as reg_id, and
 * the password as a form-encoded body. A load error replaces the page with a short text message.
 */
package com.pridevio.Scholars;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

public class GraphView extends BaseActivity 
{
	private static String dbName = "SchoolParent";
	private static String dbDir = "";
	SQLiteDatabase database;
	WebView webView;

	String dbPath,schoolId="",classId="",classType="",regId="",password="",schoolName="";
	String graphUrl="";

	Boolean isOnline=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
	
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this,R.color.ab_bg)));
		actionBar.setTitle("GRAPH");
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);

		actionBar.setDisplayHomeAsUpEnabled(true);

		try {


			dbDir = getApplicationInfo().dataDir + "/databases/";
			dbPath = dbDir + dbName;
			database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
			// Only the first row is read. On any failure the fields keep their "" defaults, so
			// classType is empty and no page is requested.
			Cursor cursor1 = database.rawQuery("select school_name,school_id,class_id,class_type,uemail,upwd from " + dbName, null);
			cursor1.moveToFirst();
			schoolName = cursor1.getString(cursor1.getColumnIndex("school_name"));
			schoolId = cursor1.getString(cursor1.getColumnIndex("school_id"));
			classId = cursor1.getString(cursor1.getColumnIndex("class_id"));
			classType = cursor1.getString(cursor1.getColumnIndex("class_type"));
			regId = cursor1.getString(cursor1.getColumnIndex("uemail"));
			password = cursor1.getString(cursor1.getColumnIndex("upwd"));

			cursor1.close();
			database.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// Any class type other than "1", "2" or "3" leaves graphUrl empty, so the WebView
			// stays blank.
			if(classType.length()>0)
			{
				// class type: 1 = CBSE, 2 = others, 3 = state
				if(classType.equals("3"))
				{
					this.graphUrl=  apiConfig.getBaseUrl()+"get-state-graph.php";
				}
				else
				{
					if (classType.equals("1"))
					{
						this.graphUrl = apiConfig.getBaseUrl() + "get-cbse-graph.php";
					} else
					{
						if (classType.equals("2"))
						{
							this.graphUrl = apiConfig.getBaseUrl() + "get-others-graph.php";
						}
					}
				}
			}
		
		// The layout must be set before the findViewById call below, or the web view lookup
		// returns null.
		setContentView(R.layout.web);

		webView=(WebView)findViewById(R.id.parent_webView1);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
       webView.getSettings().setSupportZoom(true);
        
        
        webView.setWebViewClient(new WebViewClient()
        {
        	ProgressDialog loadingDialog;
        	@Override
        	public void onLoadResource(WebView view, String url) 
        	{
        	}
        	
        	 
        	public void onPageFinished(WebView view, String url1)
        	{
        	
        		try
        		{
        			if(loadingDialog.isShowing())
        			{
        				loadingDialog.dismiss();
        				loadingDialog=null;
        			}
        		}
        		catch(Exception e)
        		{
        			e.printStackTrace();
        		}
        	}
        	
        	@Override
        	public void onReceivedError(WebView view, int errorCode,String description, String failingUrl)
        	{
        		// Any load error swaps the whole page for a plain message through loadData.
        		webView.loadData("Please check Your internet & restart app.", "text/html", "UTF-8");
        	}
        });
        if(graphUrl.length()>0)
		{
			// the login goes in the request body (POST), never in the address
			webView.postUrl(graphUrl, new Uri.Builder().appendQueryParameter("school_id", schoolId).appendQueryParameter("reg_id", regId)
					.appendQueryParameter("password", password).build().getEncodedQuery().getBytes());
		}
        
        	
       
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		if (item.getItemId() == android.R.id.home)
		{
			// The home arrow behaves like the back key.
			this.onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

}

package com.pridevio.Scholars;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class FullScreenViewActivity extends BaseActivity {

	private Parent_Showcase showcase;

	private String showcaseText;


	private ViewPager pager;
	private String postImagesUrl;

	ArrayList<String> imageList = new ArrayList<String>();
	StringBuilder imageBuilder = new StringBuilder();


	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		postImagesUrl = apiConfig.getBaseUrl() + "get-post-images.php";
		setContentView(R.layout.activity_fullscreen_view);

		pager = (ViewPager) findViewById(R.id.pager);

		showcase = new Parent_Showcase();

		Intent i = getIntent();

		// selected image position
		i.getIntExtra("position", 0);
		// showcase Object
		i.getStringExtra("showcase");

		showcaseText = Parent_Showcase.schoolId.toString();
	}


}

/*
 * Shows a post's images full screen in a ViewPager. The post id and start position come from the
 * launching intent, and the school id comes from Parent_Showcase's static field. Both ids are
 * posted to get-post-images.php. The reply's image names and images_path go to an
 * ImagePagerAdapter, and then the pager jumps to the start position.
 */
package com.pridevio.Scholars;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapters.ImagePagerAdapter;
import network.HttpJsonTask;

public class FullScreenViewActivity extends BaseActivity {

	private Parent_Showcase showcase;

	private String schoolId;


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
		final int position = i.getIntExtra("position", 0);
		// showcase Object
		String postId = i.getStringExtra("showcase");

		schoolId = Parent_Showcase.schoolId;
		try {
			new HttpJsonTask(this, new JSONObject().put("school_id", schoolId).put("post_id", postId), postImagesUrl, response -> {
				try {
					JSONObject json = new JSONObject(response);
					JSONArray images = json.getJSONArray("images");
					for (int n = 0; n < images.length(); n++) imageList.add(images.getString(n));
					pager.setAdapter(new ImagePagerAdapter(this, imageList.toArray(new String[0]), schoolId, json.getString("images_path")));
					// The position is applied only after the adapter is set, since the pager has
					// no pages before that; without the extra, it is 0.
					pager.setCurrentItem(position);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}).execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


}

/*
 * Shows student records as list rows, each with a round profile image and the student's name.
 * getView inflates the supplied row layout only when it gets no recycled view, keeping the image
 * and name views in a holder stored as the view's tag. Every call then sets both views from the
 * record at that position. getItem returns null and getItemId returns 0 for every position.
 */
package app.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import models.StudentRecord;

import com.bumptech.glide.Glide;
import com.pridevio.Scholars.R;
import com.pridevio.Scholars.views.CircularImageView;

import java.util.ArrayList;

public class StudentListAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ArrayList<StudentRecord> items;
	int listItem;
	String title;
	public StudentListAdapter(Context context,
							  int listItem, ArrayList<StudentRecord> items, String  title) {

				this.context = context;
				this.items = items;
				this.listItem = listItem;
				this.title = title;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();

	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This new holder is discarded when a recycled view brings its own holder through the tag.
		StudentViewHolder viewHolder = new StudentViewHolder();
			if (convertView == null) {
				convertView = inflater.inflate(listItem, parent, false);
				viewHolder.image = convertView.findViewById(R.id.circularImageView);
				viewHolder.nameView = convertView.findViewById(R.id.name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (StudentViewHolder) convertView.getTag();

			}


			// The URL text "add" marks an entry shown with the bundled add icon; other URLs load
			// through Glide, with a default user picture shown until the image arrives.
			if(items.get(position).getProfileUrl().equals("add")){
				viewHolder.image.setImageResource(R.drawable.add);

			}
			else
			{
				Log.e("student_profilee", items.get(position).getProfileUrl());
				Glide.with(context).load(items.get(position).getProfileUrl())
						.placeholder(R.drawable.duser)
						.into(viewHolder.image);
			}

			Log.e("student_datas", items.get(position).getStudentName());
			viewHolder.nameView.setText(items.get(position).getStudentName());
		return convertView;


	}
	class StudentViewHolder {
		CircularImageView image;
		TextView nameView;

	}

}

/*
 * Pages through images by name. Each page is a zoomable PhotoView that Glide loads from baseUrl,
 * "/" and the name, with a placeholder shown while loading. instantiateItem adds each page to the
 * container, and destroyItem removes it.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.pridevio.Scholars.R;

public class ImagePagerAdapter extends PagerAdapter {
    String[] imageNames;
    LayoutInflater inflater;
    Context context;
    String folderName, baseUrl;

    public ImagePagerAdapter(Context context, String[] imageNames, String folderName, String baseUrl) {

        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageNames = imageNames;
        this.folderName = folderName;
        this.baseUrl = baseUrl;
    }

    @Override
    public int getCount() {
        return imageNames.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Pages are matched by identity. The cast requires the root of pager_item to be a
        // RelativeLayout.
        return view == ((RelativeLayout) o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = inflater.inflate(R.layout.pager_item, container, false);
        PhotoView photoView = v.findViewById(R.id.imageView);
        // For example, a baseUrl of "base" and the name "a.jpg" load "base/a.jpg".
        Glide.with(context).load(baseUrl + "/" + imageNames[position])
                .placeholder(R.drawable.background)
                .into(photoView);
        container.addView(v);

        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Uses the same cast, so it relies on the same RelativeLayout root.
        container.removeView((RelativeLayout) object);
    }


}

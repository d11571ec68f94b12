/*
 * Shows one image per URL in a ViewPager. Glide loads each image as a bitmap into the page's
 * ImageView, with a placeholder until it arrives. Tapping an image shows a toast with its 1-based
 * number. Pages are added in instantiateItem and removed in destroyItem.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pridevio.Scholars.R;

import java.util.ArrayList;

public class ImageSliderAdapter  extends PagerAdapter {
    Context context;
    ArrayList<String> imageUrls;

    LayoutInflater inflater;

    public ImageSliderAdapter(Context context, ArrayList<String> imageUrls) {
        this.context=context;
        this.imageUrls=imageUrls;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast requires the root of image_item to be a LinearLayout; destroyItem uses the same
        // cast.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = inflater.inflate(R.layout.image_item, container, false);

        ImageView imageView = itemView.findViewById(R.id.imageview5);

        // The custom target writes the loaded bitmap straight into the view instead of using the
        // default setResource.
        Glide.with(context)
                .asBitmap()
                .load(imageUrls.get(position))
                .placeholder(R.drawable.background)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        imageView.setImageBitmap(resource);
                    }
                });
        // The page is added to the container before it is returned, because the pager expects
        // instantiateItem to do the adding.
        container.addView(itemView);

        //listening to image click

        imageView.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {
                                             // The toast numbers images from one, so position 0
                                             // shows "you clicked image 1".
                                             int i=position+1;
                                             Toast.makeText(context, "you clicked image "+ i, Toast.LENGTH_LONG).show();
                                         }
                                     });

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout ) object);
    }
}

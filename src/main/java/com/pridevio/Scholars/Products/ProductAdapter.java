/*
 * Supplies the rows of a product list: each row shows a product's title and an image loaded with
 * Glide, and in view mode 1 also a label area and a button captioned "view". Recycled rows reuse a
 * ViewHolder kept as the view's tag, so the child views are looked up only when a row is first
 * inflated. The row's button opens SingleProductAct with the product id and the schoolId field
 * when viewMode is 1, and OrderManagement_Act with the id under "Cat_id" for any other mode.
 */
package com.pridevio.Scholars.Products;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pridevio.Scholars.R;

import java.util.ArrayList;

import models.Category;
import models.Product;

public class ProductAdapter extends BaseAdapter {
    public static interface ProductClickListener {
    }

    Context context;
    ArrayList<Product> products;
    ArrayList<Category> extraItems;
    String schoolId;

    /**
     * A value of 1 shows the label area and the "view" caption; any other value hides the label
     * and leaves the button caption from the layout.
     */
    int viewMode;

    static {
        // Runs once when the class is loaded, before any row is inflated, so that AppCompat can
        // load vector drawables from resources on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    ProductClickListener listener;

    public ProductAdapter(Context context, ArrayList<Product> products, ArrayList<Category> extraItems, int viewMode) {
        this.context = context;
        this.viewMode = viewMode;
        this.products = products;
        this.extraItems = extraItems;
    }

    public void setListener(ProductClickListener listener) {
        this.listener = listener;
    }

    String searchText = "",sortOrder = "",filterText = "",statusText = "";

    @Override
    public int getCount() {
        // The row count comes only from products, so extraItems adds no rows.
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the Product; callers must index
        // products themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing parent with false takes layout parameters from the list but leaves attaching
            // the row to the ListView.
            view = LayoutInflater.from(context).inflate(R.layout.product_item, parent, false);

            holder.imageView = (ImageView) view.findViewById(R.id.image);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.addItemLayout = (LinearLayout) view.findViewById(R.id.add_item);
            holder.actionButton = (Button) view.findViewById(R.id.paynow);
            holder.labelLayout = (RelativeLayout) view.findViewById(R.id.productlbl);
            view.setTag(holder);
        } else {
            // A recycled row keeps its holder in the tag set when it was inflated, so no
            // findViewById calls are repeated here.
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        if(viewMode == 1){
            holder.labelLayout.setVisibility(View.VISIBLE);
            holder.actionButton.setText("view");

            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(viewMode == 1) {
                        try {
                            Intent intent = new Intent(context, SingleProductAct.class);
                            intent.putExtra("product_id",products.get(position).getId());
                            intent.putExtra("school_id",schoolId);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            Log.e("Exception", e.toString());
                        }
                    }else{
                        context.startActivity(new Intent(context, OrderManagement_Act.class)
                                .putExtra("Cat_id", products.get(position).getId()));
                    }
                }
            });
        }else{
            // GONE rather than INVISIBLE, so the label takes no space in this mode.
            holder.labelLayout.setVisibility(View.GONE);
        }

        // The title is set on every call because a recycled row still shows the text of the
        // product it held before.
        holder.titleView.setText(products.get(position).getTitle());

        // The placeholder shows until the bitmap arrives; Glide replaces any earlier request on
        // the same ImageView, so a recycled row does not end up with the previous product's image.
        Glide.with(context).asBitmap()
                .load(products.get(position).getImageUrl())
                .placeholder(R.drawable.background)
                .into(new BitmapImageViewTarget(holder.imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        super.setResource(resource);
                    }
                });

        // A view holds one click listener, so this replaces the one set in the mode-1 branch; the
        // final position is captured so the listener always acts on the row's current product.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewMode == 1) {
                    try {
                        Intent intent = new Intent(context, SingleProductAct.class);
                        intent.putExtra("product_id",products.get(position).getId());
                        intent.putExtra("school_id",schoolId);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        // Failures while building or starting the intent are only logged, so a tap
                        // that fails leaves the list as it was.
                        Log.e("Exception", e.toString());
                    }
                }else{
                    context.startActivity(new Intent(context, OrderManagement_Act.class)
                            .putExtra("Cat_id", products.get(position).getId()));
                }
            }
        });

        return view;
    }

    /**
     * Caches a row's child views; addItemLayout is looked up but not used by the shown code.
     */
    static class ViewHolder {
        ImageView imageView;
        TextView titleView;
        Button actionButton;
        LinearLayout addItemLayout;
        RelativeLayout labelLayout;
    }
}

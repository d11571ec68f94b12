/*
 * Feeds a RecyclerView one row per CommentItem. Each row is inflated once per holder with its
 * three TextViews cached. Binding copies the item's first name, comment and date as they are, with
 * no formatting or date parsing.
 */
package support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pridevio.Scholars.R;

import java.util.ArrayList;

/** The comments on a support ticket: author, text and date. */
public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder> {
    private final Context context;
    /**
     * Held by reference, not copied, so items added later appear only after the adapter is
     * notified.
     */
    private final ArrayList<CommentItem> comments;

    public CommentsAdapter(Context context, ArrayList<CommentItem> comments) {
        this.context = context;
        this.comments = comments;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches each row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.comment_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // position is always below getItemCount, which is the list size, so the index stays in
        // range while the list is not changed without a notify.
        CommentItem comment = comments.get(position);
        holder.name.setText(comment.getFirstName());
        holder.comment.setText(comment.getComment());
        holder.date.setText(comment.getDate());
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Found once in the constructor so binding avoids repeated findViewById calls.
         */
        final TextView name, comment, date;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.comment_name);
            comment = view.findViewById(R.id.comment_text);
            date = view.findViewById(R.id.comment_date);
        }
    }
}

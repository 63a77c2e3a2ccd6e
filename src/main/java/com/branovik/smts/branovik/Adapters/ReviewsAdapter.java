/*
 * Shows product reviews from a list of ReviewsList items using the reviewslist_item layout. Each
 * row gets the reviewer's email, a rating count, a star rating parsed from text, a comment title
 * and the comment body. No click handling is attached to rows.
 */
package com.branovik.smts.branovik.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.branovik.smts.branovik.Helpers.ReviewsList;
import com.branovik.smts.branovik.R;

import java.util.List;

public class ReviewsAdapter extends RecyclerView.Adapter<ReviewsAdapter.ViewHolder> {

    /**
     * Held by reference; getItemCount reads its size on every call, so caller changes appear only
     * after the adapter is notified.
     */
    private List<ReviewsList> reviewsListAdapter;




    Context context;


    public ReviewsAdapter(List<ReviewsList> getDataAdapter, Context context){

        super();
        this.reviewsListAdapter = getDataAdapter;
        this.context = context;

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.reviewslist_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder Viewholder, final int position) {

        // The name field is filled from the email getter, so rows show the reviewer's email.
        Viewholder.user_name.setText(reviewsListAdapter.get(position).getUseremail());
        // The count is shown as the text of a Button; no listener is set on it here.
        Viewholder.user_rating_count.setText(reviewsListAdapter.get(position).getUserratingcount());
        // The rating arrives as a string and is parsed, so "4.5" sets 4.5 stars; a non-numeric
        // string throws NumberFormatException, and a null one throws NullPointerException.
        Viewholder.user_rating.setRating(Float.parseFloat(reviewsListAdapter.get(position).getUserrating()));
        Viewholder.comment_title.setText(reviewsListAdapter.get(position).getUsercomment_title());
        Viewholder.user_comments.setText(reviewsListAdapter.get(position).getUsercomment());
    }


    @Override
    public int getItemCount() {

        return reviewsListAdapter.size();
    }

    /**
     * Caches the five row views found in reviewslist_item so rebinding skips the lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        public TextView user_name;
        public Button user_rating_count;
        public RatingBar user_rating;
        public TextView comment_title;
        public TextView user_comments;
        public ViewHolder(View itemView) {

            super(itemView);

            user_name = (TextView) itemView.findViewById(R.id.user_name);
            user_rating_count = (Button) itemView.findViewById(R.id.user_rating_count);
            user_rating = (RatingBar) itemView.findViewById(R.id.user_rating);
            comment_title = (TextView) itemView.findViewById(R.id.comment_title);
            user_comments = (TextView) itemView.findViewById(R.id.comments);
        }
    }

}

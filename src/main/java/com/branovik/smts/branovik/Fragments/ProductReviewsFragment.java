/*
 * Shows the reviews and average rating for one product, with a button to write a review.
 * newInstance packs the product id, name and slug into the arguments. onCreateView shows the name,
 * decides from the stored email whether a user is signed in, and loads the reviews for the slug.
 * productreviews fetches a JSON object: its rating fills the rating bar, and its review array
 * fills the list, or shows the no-reviews text when the array is empty or unreadable. The button
 * opens the review editor for a signed-in user and the login screen otherwise.
 */
package com.branovik.smts.branovik.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.branovik.smts.branovik.Adapters.ReviewsAdapter;
import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Helpers.ReviewsList;
import com.branovik.smts.branovik.LoginActivity;
import com.branovik.smts.branovik.R;
import com.branovik.smts.branovik.Utils.Urls;
import com.branovik.smts.branovik.WriteReviewActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductReviewsFragment extends Fragment {
    RecyclerView productreviews_list;
    RecyclerView.Adapter productreviewsViewadapter;
    RecyclerView.LayoutManager productreviewslayoutManagerr;

    List<ReviewsList> reviewsLists;

    FloatingActionButton write_review;
    RatingBar ratingBar;
    Boolean user = false;
    TextView no_reviews,product_name;

    /**
     * The product id is stored with the others, but the code here reads only the name and slug.
     */
    public static ProductReviewsFragment newInstance(String product_id,String product_name,String product_slug){
        ProductReviewsFragment prf = new ProductReviewsFragment();
        Bundle b = new Bundle();
        b.putString("product_id", product_id);
        b.putString("product_name", product_name);
        b.putString("product_slug", product_slug);
        prf.setArguments(b);
        return prf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_productreviews,container,false);
        // A non-empty stored email counts as signed in. The result is kept in user and is not
        // re-read when the button is tapped.
        if (CP_s_preferences.getString(getContext(), "email").length() > 0) {
            user = true;
        }
        productreviews_list = (RecyclerView) view.findViewById(R.id.productreviews_list);
        write_review = (FloatingActionButton) view.findViewById(R.id.write_review);
        ratingBar = (RatingBar) view.findViewById(R.id.rtbHighScore);
        no_reviews = (TextView) view.findViewById(R.id.no_reviews);
        product_name = (TextView) view.findViewById(R.id.product_name);

        product_name.setText(getArguments().getString("product_name"));

        // The list is marked fixed size because its height does not depend on the number of
        // reviews.
        productreviews_list.setHasFixedSize(true);
        productreviewslayoutManagerr = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        productreviews_list.setLayoutManager(productreviewslayoutManagerr);

        productreviews(getArguments().getString("product_slug"));

        write_review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches use the user flag read when the view was created.
                if (user) {
                    Intent intent = new Intent(getContext(), WriteReviewActivity.class);
                    intent.putExtra("user", user);
                    // The editor gets the same slug that the reviews were loaded for.
                    intent.putExtra("slug",getArguments().getString("product_slug"));
                    startActivity(intent);
                } else {
                    Intent login = new Intent(getActivity(), LoginActivity.class);
                    startActivity(login);
                }
            }
        });
        return view;
    }

    private void productreviews(String product_slug)
    {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Reviews are looked up by slug, not by product id.
        params.put("slug", product_slug);

        client.get(Urls.userreviews, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response)
            {
                 try {
                    JSONObject reviewratingsobj = new JSONObject(new String(response));
                     // The server rating is on a 0 to 100 scale and is mapped to five stars. For
                     // example, "80" gives 80 / 100 × 5 = 4.0 stars.
                     Float rating = Float.parseFloat(reviewratingsobj.getString("rating")) / 100f * 5;
                    ratingBar.setRating(rating);

                    JSONArray reviewsArray = reviewratingsobj.getJSONArray("review");
                    // An empty array shows the no-reviews text, and the list keeps no adapter.
                    if (reviewsArray.length() > 0) {
                     productreviews_list.setVisibility(View.VISIBLE);
                        no_reviews.setVisibility(View.GONE);
                    reviewsLists = new ArrayList<>();
                    for (int i = 0; i < reviewsArray.length(); i++) {
                        // A review missing any key throws out of the loop. No adapter is set then,
                        // the partly built list is dropped and the no-reviews text shown.
                        JSONObject reviewObj = reviewsArray.getJSONObject(i);
                        ReviewsList reviewsList = new ReviewsList();
                        // The review's rating string fills both the rating and the rating count.
                        reviewsList.setuserrating(reviewObj.getString("rating"));
                        reviewsList.setuserratingcount(reviewObj.getString("rating"));
                        // The username value is stored through setuseremail.
                        reviewsList.setuseremail(reviewObj.getString("username"));
                        reviewsList.setusercomment_title(reviewObj.getString("comment_title"));
                        reviewsList.setusercomment(reviewObj.getString("comment"));
                        reviewsLists.add(reviewsList);
                    }

                     // The adapter is set only after every review has parsed.
                     productreviewsViewadapter = new ReviewsAdapter(reviewsLists,getContext());
                     productreviews_list.setAdapter(productreviewsViewadapter);
                }else
                    {
                        no_reviews.setVisibility(View.VISIBLE);
                     productreviews_list.setVisibility(View.GONE);
                }

                } catch (JSONException e)
                {
                    // A missing rating or review key, or a body that is not a JSON object, shows
                    // the no-reviews text.
                    no_reviews.setVisibility(View.VISIBLE);
                    productreviews_list.setVisibility(View.GONE);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });


    }
}

/*
 * Lets a user review and rate a product identified by the slug extra of the launching intent. Two
 * separate requests go out through AsyncHttpClient. Every change of the rating bar posts the
 * rating on its own through insertratingBar, while the submit button, once validate passes, posts
 * the title and comment through insertReview. Both send the slug and the stored email as GET
 * parameters and read a JSON reply whose status field equals success when accepted. Only the
 * review submission shows a blocking progress dialog, held in the dialog field and dismissed on
 * each reply and failure path.
 */
package com.branovik.smts.branovik;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.Utils.MsgUtils;
import com.branovik.smts.branovik.Utils.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteReviewActivity extends AppCompatActivity {
    EditText reviewTitle_edt;
    EditText reviewComment_edt;
    RatingBar ratingBar;
    Toolbar toolbar;
    Button submitReview;
    /**
     * Created in onStart of each review request, so every submission replaces this reference with
     * a new dialog.
     */
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.write_review);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);

        ratingBar = (RatingBar) findViewById(R.id.ratingbar);
        reviewTitle_edt = (EditText) findViewById(R.id.review_title);
        reviewComment_edt = (EditText) findViewById(R.id.review_comment);
        submitReview = (Button) findViewById(R.id.submit);

        submitReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validate runs all three checks before any request is made, so an empty form can
                // raise up to three toasts at once.
                if (validate())
                    insertReview(getIntent().getBooleanExtra("user",true),reviewTitle_edt.getText().toString(), reviewComment_edt.getText().toString(), ratingBar.getRating(), getIntent().getStringExtra("slug"));
            }
        });
        // Fires on every change of the bar, so each new rating is posted immediately and
        // independently of the written review.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                insertratingBar(getIntent().getBooleanExtra("user",true),ratingBar.getRating(), getIntent().getStringExtra("slug"));
            }
        });
    }
    /**
     * Checks every field instead of stopping at the first failure, so each missing one gets its
     * own toast; a rating of 0 counts as missing. Example: a filled title, an empty comment and a
     * rating of 0 give two toasts and return false.
     */
    public boolean validate(){
        boolean valid = true;

        if(reviewTitle_edt.getText().toString().isEmpty()) {
            MsgUtils.showToast(WriteReviewActivity.this, "Title feild is Required", MsgUtils.ToastLength.SHORT);
            valid = false;
        }
        if(reviewComment_edt.getText().toString().isEmpty()) {
            MsgUtils.showToast(WriteReviewActivity.this, "Write Review feild is Required", MsgUtils.ToastLength.SHORT);
            valid = false;
        }
        if (ratingBar.getRating() == 0) {
            MsgUtils.showToast(WriteReviewActivity.this, "Rating feild is Required", MsgUtils.ToastLength.SHORT);
            valid = false;
        }
        return valid;
    }

    private void insertReview(Boolean user, String reviewTitle, String reviewComment, Float rating, String slug){
        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        params.put("comment_title",reviewTitle);
        params.put("comment",reviewComment);
        params.put("slug",slug);
        // The email comes from stored preferences, not from the user extra of the intent.
        params.put("email",CP_s_preferences.getString(this,"email"));
        client.get(Urls.writeReviewUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
                dialog = new ProgressDialog(WriteReviewActivity.this);
                dialog.setMessage("Submitting...");
                dialog.setCancelable(false);
                dialog.show();
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String res = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // Any status other than success, or a reply that is not JSON or has no status
                    // key, ends in an error toast and leaves the form filled for another try.
                    if (jsonObject.getString("status").equals("success")) {
                        reviewComment_edt.setText("");
                        reviewTitle_edt.setText("");
                        // Without its listener, resetting the bar posts no zero rating.
                        ratingBar.setOnRatingBarChangeListener(null);
                        ratingBar.setRating(0);
                        // The dialog is dismissed before the screen closes, so it is not left
                        // showing on a finishing activity.
                        dialog.dismiss();
                        onBackPressed();
                        finish();
                        MsgUtils.showToast(WriteReviewActivity.this, "Thank You for Submitting your review, it will updated soon.", MsgUtils.ToastLength.SHORT);
                    } else {
                        dialog.dismiss();
                        MsgUtils.showToast(WriteReviewActivity.this, "Error in Submitting Review Please Try Again", MsgUtils.ToastLength.SHORT);
                    }
                } catch (JSONException e) {
                    dialog.dismiss();
                    MsgUtils.showToast(WriteReviewActivity.this, "Something Went Wrong Please Try Again", MsgUtils.ToastLength.SHORT);
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                dialog.dismiss();
                MsgUtils.showToast(WriteReviewActivity.this, "Something Went Wrong Please Try Again", MsgUtils.ToastLength.SHORT);
            }
        });
    }

    /**
     * Posts only the slug, the rating as text (3.5 becomes "3.5") and the stored email. No dialog
     * is shown, so the user can keep editing while the request runs.
     */
    private void insertratingBar(Boolean user, Float rating, String slug){
        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        params.put("slug",slug);
        params.put("rating", String.valueOf(rating));
        params.put("email",CP_s_preferences.getString(this,"email"));
        // Unlike insertReview, this method names its endpoint directly instead of taking it from
        // Urls.
        client.get("http://api.shop.example/json/add_rating.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String res = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    if (jsonObject.getString("status").equals("success")) {
                        MsgUtils.showToast(WriteReviewActivity.this, "Thank You for Rating This Product", MsgUtils.ToastLength.SHORT);
                    } else {
                        MsgUtils.showToast(WriteReviewActivity.this, "Error in Submitting Review Please Try Again", MsgUtils.ToastLength.SHORT);
                    }
                } catch (JSONException e) {
                    MsgUtils.showToast(WriteReviewActivity.this, "Something Went Wrong Please Try Again", MsgUtils.ToastLength.SHORT);
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                MsgUtils.showToast(WriteReviewActivity.this, "Something Went Wrong Please Try Again", MsgUtils.ToastLength.SHORT);
            }
        });
    }
}

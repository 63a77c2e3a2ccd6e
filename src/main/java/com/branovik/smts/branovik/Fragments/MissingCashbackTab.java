/*
 * Shows a help text and a four-field form through which a signed-in user reports a missing
 * cashback, then sends the report to the server. onCreateView fills the web view from four string
 * resources, wires a date picker that writes the chosen date into the date field, and wires the
 * submit button. Submit checks the fields in a fixed order. Once all four hold text,
 * requestForMissingCB sends them with the stored email as one GET request. The response handlers
 * share the dialog field: onStart creates it, and the success or failure handler later dismisses
 * it.
 */
package com.branovik.smts.branovik.Fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.branovik.smts.branovik.Helpers.CP_s_preferences;
import com.branovik.smts.branovik.R;
import com.branovik.smts.branovik.Utils.MsgUtils;
import com.branovik.smts.branovik.Utils.Urls;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MissingCashbackTab extends Fragment
{

    WebView webView;
    EditText missingcb_date;
    EditText missingcb_title;
    EditText missingcb_store;
    EditText missingcb_desp;
    Button submitmissing_cb;
    TextInputLayout missingcb_title_input;
    TextInputLayout missingcb_store_input;
    /**
     * Replaced on every picked date, first with the parsing pattern and then with the display
     * pattern, so after a pick it holds the display pattern.
     */
    SimpleDateFormat formatter;

    static int hour;
    static int min;

    Calendar c;
    int year;
    int month;
    int day;

    /**
     * Written in onStart and read by both response handlers, so it always refers to the most
     * recent request's dialog.
     */
    ProgressDialog dialog;


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.missing_cb, container, false);

        webView = (WebView) view.findViewById(R.id.webview);
        missingcb_date = (EditText) view.findViewById(R.id.missingcb_date);
        missingcb_title = (EditText) view.findViewById(R.id.missingcb_title);
        missingcb_store = (EditText) view.findViewById(R.id.missingcb_store);
        missingcb_desp = (EditText) view.findViewById(R.id.missingcb_desp);
        submitmissing_cb = (Button) view.findViewById(R.id.submitmissing_cb);
        missingcb_title_input = (TextInputLayout) view.findViewById(R.id.missingcb_title_input);
        missingcb_store_input = (TextInputLayout) view.findViewById(R.id.missingcb_store_input);

        // Read once, when the view is built. The month from Calendar is zero-based, so March is
        // stored as 2.
        c = Calendar.getInstance();

        hour = c.get(Calendar.HOUR_OF_DAY);
        min = c.get(Calendar.MINUTE);

        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        String data;
        // The first paragraph is blue at font size 3 and the other three are size 2, all
        // justified. The resource strings go into the HTML unescaped, so any markup inside them is
        // rendered.
        data = "<html><body><p style=\"color:#0078d7;\" align=\"justify\"><font size=\"3\">"
                + getString(R.string.missingcb_heading)
                + "</font></p>" +

                " <p align=\"justify\"><font size=\"2\">"
                + getString(R.string.missingcb_heading1)
                + "</font></p>" +

                " <p align=\"justify\"><font size=\"2\">"
                + getString(R.string.missingcb_heading2)
                + "</font></p>" +

                " <p align=\"justify\"><font size=\"2\">"
                + getString(R.string. missingcb_heading3)
                + "</font></p>" +
                " </body></html>";

        // The HTML is passed as a string with its MIME type and encoding, so no file or URL is
        // loaded.
        webView.loadData(data, "text/html", "utf-8");



        missingcb_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // A new picker is built on every tap of the date field. Its listener is attached
                // after show and runs only when the user confirms a date.
                CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment();
                cdp.show(getActivity().getSupportFragmentManager(), "Material Calendar Example");
                cdp.setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
                    @Override
                    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {

                        try {
                            formatter = new SimpleDateFormat("dd/MM/yyyy");

                            // monthOfYear is zero-based, so the +1 is needed. For example, picking
                            // the fifth of March gives day 5 and month 2, which becomes "5/3/"
                            // followed by the year; dd/MM/yyyy accepts the unpadded parts.
                            String dateInString = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;

                            Date date = formatter.parse(dateInString);
                            // The date is re-printed month first with dashes and zero padding, so
                            // the example above is shown as "03-05-" followed by the year.
                            formatter = new SimpleDateFormat("MM-dd-yyyy");

                            missingcb_date.setText(formatter.format(date));

                        }

                        catch (ParseException e) {
                            // If parsing fails, the field keeps its previous text.
                            e.printStackTrace();
                        }

                    }
                });
            }
        });

        submitmissing_cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the first empty field, checked in the order title, store, description,
                // date, gets an error on each tap, and nothing is sent until all four hold text.
                if (missingcb_title.getText().toString().isEmpty()) {
                    // Title and store show the error through their wrapping TextInputLayout.
                    // Description and date set it on the EditText itself.
                    missingcb_title_input.setError("Required Field");
                } else if (missingcb_store.getText().toString().isEmpty()) {
                    missingcb_store_input.setError("Required Field");
                } else if (missingcb_desp.getText().toString().isEmpty()) {
                    missingcb_desp.setError("Required Field");
                } else if (missingcb_date.getText().toString().isEmpty()) {
                    missingcb_date.setError("Required Field");
                } else {

                    requestForMissingCB();
                }

            }
        });

        return view;
    }

    private void requestForMissingCB()
    {
        RequestParams param = new RequestParams();
        // The email is read from preferences at submit time, not when the view is built.
        param.put("email", CP_s_preferences.getString(getActivity(),"email"));
        param.put("title",missingcb_title.getText().toString());
        param.put("store",missingcb_store.getText().toString());
        param.put("description",missingcb_desp.getText().toString());
        param.put("date",missingcb_date.getText().toString());

        AsyncHttpClient client = new AsyncHttpClient();
        // With a GET request, the library puts the parameters in the query string of the URL.
        client.get(Urls.requestMissingCBUrl, param, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // The progress dialog is created here and cannot be cancelled. Both onSuccess and
                // onFailure dismiss it. None is shown once the screen was left.
                if (getActivity() == null) return;
                dialog = new ProgressDialog(getActivity());
                dialog.setMessage("Submitting Request...");
                dialog.setCancelable(false);
                dialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The screen was left while the request ran: there is nothing to show or dismiss.
                if (getActivity() == null) return;

                String response = new String(responseBody);

                // Any body that contains the text success anywhere counts as accepted. Every other
                // reply, including a status 200 with a different body, shows the toast.
                if(response.contains("success"))
                {
                    // The fields are cleared only on acceptance, so after a failed submit the user
                    // can retry without retyping.
                    missingcb_date.setText("");
                    missingcb_desp.setText("");
                    missingcb_store.setText("");
                    missingcb_title.setText("");

                       AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.AppCompatAlertDialogStyle);
                        builder.setMessage("You Will Get Email Confirmation Of Missing CB With in 48 Hours")
                                .setCancelable(true)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        // OK only closes the alert, and no further action follows.
                                        dialog.cancel();
                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.show();


                }else
                {
                    MsgUtils.showToast(getActivity(),"Something went Wrong",MsgUtils.ToastLength.SHORT);
                }

                // Runs after both branches, so the progress dialog closes whether or not the reply
                // was accepted.
                dialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (getActivity() == null) return;
                // A transport or HTTP error shows the same toast as an unaccepted reply, and the
                // fields keep their text.
                MsgUtils.showToast(getActivity(),"Something went Wrong",MsgUtils.ToastLength.SHORT);
                dialog.dismiss();
            }
        });
    }
}

/*
 * Feeds a list of filter label names into a list view, inflating one row layout per label and
 * caching its child views in a holder attached as the view's tag, so recycled rows skip the
 * lookups. On each call only the label text is rebound. The first row also gets a grey background
 * and a visible marker image.
 */
package com.branovik.smts.branovik.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branovik.smts.branovik.Helpers.Filter_labels_helper;
import com.branovik.smts.branovik.R;

import java.util.List;

public class Filter_label_Adapter extends ArrayAdapter<Filter_labels_helper> {

    private List<Filter_labels_helper> dataSet;
    private Context context;
    public Filter_label_Adapter(List<Filter_labels_helper> data, Context context) {
        super(context, R.layout.filter_label_item , data);
        this.dataSet = data;
        this.context = context;
    }
    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent)
    {
        // Check if an existing view is being reused, otherwise inflate the view
        final ViewHolder viewHolder; // view lookup cache stored in tag
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.filter_label_item, parent, false);
            viewHolder.label_text = convertView.findViewById(R.id.label_text);
            viewHolder.label_image = convertView.findViewById(R.id.label_image);
            viewHolder.linearLayout = convertView.findViewById(R.id.layout);
            // The highlight is applied only when position 0 receives a newly inflated row, and
            // rows taken from the recycled path are not touched here.
            if(position==0){
                convertView.setBackgroundColor(Color.parseColor("#ffeaeaea"));
                viewHolder.label_image.setVisibility(View.VISIBLE);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Text is set on every call, for new and recycled rows alike, so a reused row shows the
        // label for its current position.
        viewHolder.label_text.setText(dataSet.get(position).getLabel());
        return convertView;
    }

    private static class ViewHolder {
        TextView label_text;
        ImageView label_image;
        LinearLayout linearLayout;
    }
}

/*
 * Adapts two index-matched arrays into list rows: getView inflates list_single for a position,
 * then fills its text view from values and its image view from imageId at that same index. The
 * base ArrayAdapter takes the row count from values alone, so imageId must hold at least as many
 * entries as values.
 */
package com.tv.castingtv.Activities;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tv.castingtv.R;

/**
 * List rows of a text and an image, taken by position from the two given arrays.
 */
public class CustomList extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] values;
    /**
     * Drawable resource ids, read at the same position as the matching entry in values.
     */
    private final Integer[] imageId;

    public CustomList(Activity context, String[] values, Integer[] imageId) {
        super(context, R.layout.list_single, values);
        this.context = context;
        this.values = values;
        this.imageId = imageId;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View rowView = inflater.inflate(R.layout.list_single, parent, false);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.txt);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.img);
        txtTitle.setText(values[position]);
        imageView.setImageResource(imageId[position]);
        return rowView;
    }
}

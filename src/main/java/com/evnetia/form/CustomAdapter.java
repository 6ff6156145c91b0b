/*
 * Turns each CustomData item into a row view. It reuses the recycled row when the list passes one
 * and otherwise inflates layout row, then sets the row's background colour, text and icon from the
 * item.
 */
package com.evnetia.form;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnetia.main.R;

import java.util.List;

/**
 * Adapter for the category rows of the search screen.
 */
public class CustomAdapter extends ArrayAdapter<CustomData> {
	private LayoutInflater layoutInflater_;

	public CustomAdapter(Context context, int textViewResourceId, List<CustomData> objects) {
		super(context, textViewResourceId, objects);
		layoutInflater_ = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomData item = getItem(position);

		// Only a new row is inflated; a recycled one keeps its views, and every field below is set
		// again so that no value from its previous item remains.
		if (null == convertView) {
			convertView = layoutInflater_.inflate(R.layout.row, null);
		}
		convertView.findViewById(R.id.row_layout).setBackgroundColor(item.getItemBackColor());

		TextView textView = (TextView)convertView.findViewById(R.id.row_textview1);
		textView.setText(item.getTextData());

		ImageView backimageView = (ImageView)convertView.findViewById(R.id.row_backicon);
		backimageView.setImageBitmap(item.getBackImageData());

		return convertView;
	}
}

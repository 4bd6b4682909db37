/*
 * Supplies the text rows for a spinner of string values, styling both the closed selection and the
 * open drop-down list with the app's own height, text size and colors. Each view method reuses a
 * recycled TextView when one is given and styles only freshly inflated ones, so styling runs once
 * per view while the text is set on every call.
 */
package ru.pelraro.games.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.pelraro.games.R;

public class AuthSpinerAdapter extends ArrayAdapter<String> {

	private LayoutInflater lInflater;

	public AuthSpinerAdapter(Activity activity, ArrayList<String> values) {
		super(activity, android.R.layout.simple_spinner_item, values);
		lInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because every view this adapter creates is the root TextView of
		// simple_spinner_item.
		TextView textViewItem = (TextView) convertView;

		// A recycled view keeps the height, size, color and gravity it received when first
		// inflated, so only new views are styled here.
		if (textViewItem == null) {
			textViewItem = (TextView) lInflater.inflate(android.R.layout.simple_spinner_item, parent, false);
			textViewItem.setHeight(textViewItem.getContext().getResources().getDimensionPixelSize(R.dimen.auth_spinner_hight));
			// getDimensionPixelSize has already converted the dimension to pixels, so the size is
			// applied in PX units to avoid scaling it a second time.
			textViewItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textViewItem.getContext().getResources()
					.getDimensionPixelSize(R.dimen.auth_spinner_text_size));
			textViewItem.setTextColor(textViewItem.getContext().getResources().getColor(R.color.title_color));
			textViewItem.setGravity(Gravity.CENTER_VERTICAL);

		}

		textViewItem.setText(getItem(position));

		return textViewItem;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView textViewItem = (TextView) convertView;
		if (textViewItem == null) {
			textViewItem = (TextView) lInflater.inflate(android.R.layout.simple_spinner_item, parent, false);
			textViewItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) textViewItem.getContext().getResources()
					.getDimensionPixelSize(R.dimen.auth_spinner_text_size));
			textViewItem.setHeight(textViewItem.getContext().getResources().getDimensionPixelSize(R.dimen.auth_spinner_hight));
			textViewItem.setGravity(Gravity.CENTER_VERTICAL);
			textViewItem.setTextColor(textViewItem.getContext().getResources().getColor(R.color.title_color));
			// Only drop-down rows get the main background color; the closed view keeps the
			// layout's default background.
			textViewItem.setBackgroundColor(textViewItem.getContext().getResources().getColor(R.color.main_bg_color));
		}

		textViewItem.setText(getItem(position));
		return textViewItem;
	}
}

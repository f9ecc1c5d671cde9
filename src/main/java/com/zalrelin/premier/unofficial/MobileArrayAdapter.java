/*
 * Builds the drawer menu rows: each gets its label, an icon chosen by matching the label text, and
 * a background colour chosen by position. The static helper then sizes the ListView to fit every
 * row at a fixed 46dp height, so the list does not scroll inside the drawer. MainActivity builds a
 * new adapter and calls the helper both in onCreate and in refreshNavList.
 */
package com.zalrelin.premier.unofficial;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class MobileArrayAdapter extends ArrayAdapter<String> {
	private final Context context;
	private String[] values;
	// Background colour per menu position
	private String[] colors = {"#06A2CB", "#218559", "#EDD940", "#F29735", "#E02F3F", "#8A34E0", "#3F4AE0"};

	public MobileArrayAdapter(Context context, String[] values) {
		super(context, R.layout.slide_menu_item, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call; convertView is not reused.
		View rowView = inflater.inflate(R.layout.slide_menu_item, parent, false);
		TextView textView = (TextView) rowView.findViewById(R.id.label);
		ImageView imageView = (ImageView) rowView.findViewById(R.id.logo);
		LinearLayout imgHolder = (LinearLayout) rowView.findViewById(R.id.imgHolder);
		textView.setText(values[position]);

		// Change icon based on name
		String s = values[position];

		// Prints each label to standard output as its row is drawn.
		System.out.println(s);
		// Position indexes colors directly, so at most seven rows can be drawn.
		imgHolder.setBackgroundColor(Color.parseColor(colors[position]));
		// Labels must match these strings exactly; any other label keeps the layout's default
		// image.
		if (s.equals("My Team")) {
			imageView.setImageResource(R.drawable.my_team);
		} 
		else if (s.equals("Latest Points")) {
			imageView.setImageResource(R.drawable.latest_points);
		}
		else if (s.equals("Transfers")) {
			imageView.setImageResource(R.drawable.transfers_);
		}
		else if (s.equals("Leagues")) {
			imageView.setImageResource(R.drawable.leagues_);
		}
		else if (s.equals("Fixtures")) {
			imageView.setImageResource(R.drawable.fixtures_);
		}
		else if (s.equals("Gameweek History")) {
			imageView.setImageResource(R.drawable.history_);
		}
		else if (s.equals("Dream Team")) {
			imageView.setImageResource(R.drawable.dream_team);
		}
		return rowView;
	}


	/**
	 * Height in pixels from the most recent sizing call.
	 */
	public static int addHeight;

	//-------------------------------------------------------------------------------//
	//
	// 	Sets height of listview that should be based on its wrapped content
	//
	//-------------------------------------------------------------------------------//	

	public static void setListViewHeightBasedOnChildren(ListView listView)
	{
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null)
		{
			// Dynamically add pixel height on list view
			int menuItemNo = MainActivity.menuArr.length;
			int rowHeightDp = 46; // row height in dp as per slide_menu_item
			addHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rowHeightDp, MainActivity.context.getResources().getDisplayMetrics());
			addHeight = addHeight*menuItemNo;
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = addHeight;
			listView.setLayoutParams(params);
			listView.requestLayout();
		}
	}
}

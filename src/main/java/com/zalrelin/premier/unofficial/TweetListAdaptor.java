/*
 * Supplies list rows for Tweet items: getView reuses or inflates a feed_item row, fills its text
 * and date from the Tweet at that position, and picks an icon by scanning the lowercased tweet for
 * keywords. A separate static helper sets a ListView's height to a fixed pixel value and stores
 * that value in the shared static addHeight.
 */
package com.zalrelin.premier.unofficial;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

class TweetListAdaptor extends ArrayAdapter<Tweet> {  

    /**
     * The same list is handed to the superclass, so getView indexes the data whose size the
     * adapter reports.
     */
    private ArrayList<Tweet> tweets;  
    private final Context context;
    /**
     * Holds the last height in pixels set by setListViewHeightBasedOnChildren, and stays zero
     * until that method runs.
     */
    public static int addHeight;
    public TweetListAdaptor(Context context, int textViewResourceId, ArrayList<Tweet> items) {  
            super(context, textViewResourceId, items);  
            this.tweets = items;
            this.context = context;
    }  

    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
            View v = convertView;  
            if (v == null) {  
                LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
                v = vi.inflate(R.layout.feed_item, null);  
            }  

            Tweet o = tweets.get(position);  
            ImageView ii = (ImageView)v.findViewById(R.id.img);  
            TextView tt = (TextView) v.findViewById(R.id.tweet);
            TextView bt = (TextView) v.findViewById(R.id.date); 
            tt.setText(o.tweet);
            bt.setText(o.date); 
            // Pick an icon based on keywords in the tweet text
            String tetVal = o.tweet.toLowerCase();
            // Branches are tested in order and the first match wins, so "FT: Smith scores" gets
            // the goal icon rather than full time. Matching is by substring, so a keyword such as
            // "half" also hits inside longer words.
            if( (tetVal.indexOf("scores") >= 0) ||
            	(tetVal.indexOf("goal") >= 0) ||
            	(tetVal.indexOf("goal:") >= 0) 
            	)
            {
            	ii.setImageResource(R.drawable.goal);
            }else if( (tetVal.indexOf("booked") >= 0) ||
                    	(tetVal.indexOf("sent") >= 0) 
                    	)
            {
            	ii.setImageResource(R.drawable.booking);
            }else if( (tetVal.indexOf("full") >= 0) ||
                	(tetVal.indexOf("ft:") >= 0) ||
                	(tetVal.indexOf("full time:") >= 0) ||
                	(tetVal.indexOf("result:") >= 0) 
                	)
            {
            	ii.setImageResource(R.drawable.fulltime);	
            }else if( (tetVal.indexOf("half") >= 0) )
            {
            	ii.setImageResource(R.drawable.halftime);
            }else if( (tetVal.indexOf("kicked") >= 0) )
            {
            	ii.setImageResource(R.drawable.kickoff);	
            }else
            {
            	// No keyword: clear the icon a recycled row last showed
            	ii.setImageDrawable(null);
            }

            return v;  
    }
    
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        // Converts 71dp to pixels for the current screen. At a density of 2.0, px is 142 and the
        // height becomes 15 × 142 = 2130, whatever the adapter's item count. MainActivity.context
        // must be set before this is called.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 71, MainActivity.context.getResources().getDisplayMetrics());
        addHeight = 15*px;
        
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = addHeight;
		listView.setLayoutParams(params);

		listView.requestLayout();
    }

}

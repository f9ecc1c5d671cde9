/*
 * Keeps the home-screen widget showing the logged-in user's team name and latest points. Both
 * onUpdate and onReceive read the stored user ID. When it is present they call
 * MainActivity.userStats and then read its static latestPoints; otherwise they show a login
 * prompt. Each push reaches every instance of this provider through its ComponentName.
 */
package com.zalrelin.premier.unofficial;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

public class appWidgetProvider extends AppWidgetProvider{
	
	public static int[] appWidgetIds;
	
	@Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, 
            int[] appWidgetIds) {
    	RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
    	// A missing ID defaults to the empty string, which leads to the login prompt branch.
    	String uID = settings.getString("FPL_USER_ID", "");
    	if(uID!=null && !uID.equals("") && uID!="")
    	{
    		// Runs before latestPoints is read, so the widget text uses whatever value this call
    		// leaves there.
    		MainActivity.userStats(context);
    		String team_name = settings.getString("FPL_TEAM_NAME", "Please Login");
    		remoteViews.setTextViewText(R.id.widget_name, team_name);
    		remoteViews.setTextViewText(R.id.widget_latest, MainActivity.latestPoints+" points");
    		ComponentName thisWidget = new ComponentName(context, appWidgetProvider.class);
    		// Updating by ComponentName applies the same views to all placed instances, so the
    		// appWidgetIds argument is not consulted.
    		AppWidgetManager.getInstance(context).updateAppWidget(thisWidget, remoteViews);
    		
    	} 
    	else
    	{
    		remoteViews.setTextViewText(R.id.widget_name, "Please login first");
    		AppWidgetManager.getInstance(context)
    				.updateAppWidget(new ComponentName(context, appWidgetProvider.class), remoteViews);
    	}
	}
    
    @Override
    public void onReceive(Context context, Intent intent) {
	  RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
	  SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
	  String uID = settings.getString("FPL_USER_ID", "");
	  if(uID!=null && !uID.equals("") && uID!="")
	  {
		 
		 MainActivity.userStats(context);
  		 String team_name = settings.getString("FPL_TEAM_NAME", "Please Login");
  		 remoteViews.setTextViewText(R.id.widget_name, team_name);
  		 remoteViews.setTextViewText(R.id.widget_latest, MainActivity.latestPoints+" points");
  		 ComponentName thisWidget = new ComponentName(context, appWidgetProvider.class);
  		 AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
         appWidgetManager.updateAppWidget(thisWidget, remoteViews);
  		 
  	  } 
  	  else
  	  {
  		 remoteViews.setTextViewText(R.id.widget_name, "Please login first");
  		 AppWidgetManager.getInstance(context)
  		 		.updateAppWidget(new ComponentName(context, appWidgetProvider.class), remoteViews);
  	  }
	  // The base class dispatches broadcasts such as an update to onUpdate, so an update broadcast
	  // refreshes the widget here and then again in onUpdate.
	  super.onReceive(context, intent);
	}
    
   /**
    * Counts placed instances of this widget by the length of the ID array the manager returns, and
    * gives zero when none are placed.
    */
   private int widgetsInstalled(Context context) {
        ComponentName thisWidget = new ComponentName(context, appWidgetProvider.class);
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        int[] widgetIds = mgr.getAppWidgetIds(thisWidget);
        return widgetIds.length;
    }

}

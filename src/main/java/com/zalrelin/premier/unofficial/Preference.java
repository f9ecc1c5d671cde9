/*
 * A settings screen that loads one of two preference XML files, depending on whether a user ID is
 * stored; for a logged-in user it retitles the user ID and gameweek entries with their stored
 * values.
 */
package com.zalrelin.premier.unofficial;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

@SuppressLint("NewApi")
public class Preference extends PreferenceActivity {
	static SharedPreferences preferences;
	public void onCreate(Bundle savedInstanceState) { 
		
		// Allow processing of web loading on main thread
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) { 
			// The policy applies to the main thread, so it stays in force for every activity run
			// after this one.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); 
			StrictMode.setThreadPolicy(policy); 
		} 
		
		super.onCreate(savedInstanceState);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String userID = preferences.getString("FPL_USER_ID", "");

		if(userID != null && !userID.equals("") && userID != ""){
			addPreferencesFromResource(R.xml.preferences);
			// Reads through MainActivity.preferences, so MainActivity.onCreate must already have
			// run in this process.
			String FPL_USER_ID = MainActivity.preferences.getString("FPL_USER_ID","Unknown"); 
			android.preference.Preference fpluserid = findPreference("FPL_USER_ID");
			// With ID 123 stored the entry reads "User ID: 123"; "Unknown" appears only if the key
			// is missing.
			fpluserid.setTitle("User ID: "+FPL_USER_ID);
			String GAMEWEEK = MainActivity.preferences.getString("FPL_GAMEWEEK","Unknown"); 
			android.preference.Preference gameweek = findPreference("FPL_GAMEWEEK");
			gameweek.setTitle("Gameweek: "+GAMEWEEK);
		}
		else{
			addPreferencesFromResource(R.xml.gpreferences);
		}	
	}
}

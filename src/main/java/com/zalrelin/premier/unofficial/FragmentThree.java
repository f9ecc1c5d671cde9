/*
 * Settings screen that picks one of two preference layouts depending on whether a user ID is
 * stored. When an ID exists, it also shows the stored ID and gameweek in the item titles.
 */
package com.zalrelin.premier.unofficial;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FragmentThree extends PreferenceFragment {
	static SharedPreferences preferences;

	public static FragmentThree newInstance(Context context) {
		return new FragmentThree();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_three, null);

		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		String userID = preferences.getString("FPL_USER_ID", "");

		// An empty or missing ID loads gpreferences. Otherwise preferences is loaded, and its
		// FPL_USER_ID and FPL_GAMEWEEK items must exist, or findPreference returns null.
		if (userID == null || userID.equals("") || userID == "") {
			addPreferencesFromResource(R.xml.gpreferences);
		} else {
			addPreferencesFromResource(R.xml.preferences);
			String FPL_USER_ID = MainActivity.preferences.getString("FPL_USER_ID", "Unknown");
			Preference fpluserid = findPreference("FPL_USER_ID");
			fpluserid.setTitle("User ID: " + FPL_USER_ID);
			String GAMEWEEK = MainActivity.preferences.getString("FPL_GAMEWEEK", "Unknown");
			Preference gameweek = findPreference("FPL_GAMEWEEK");
			gameweek.setTitle("Gameweek: " + GAMEWEEK);
		}

		return root;
	}
}

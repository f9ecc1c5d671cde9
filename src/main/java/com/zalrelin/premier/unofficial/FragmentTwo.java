/*
 * Shows a news feed as a clickable list. onCreateView starts the xml task, whose doInBackground
 * calls getXml to fetch and parse the feed off the UI thread. onPostExecute switches from the
 * loading view to the list, and a tap on a row opens that item's link in a browser.
 */
package com.zalrelin.premier.unofficial;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FragmentTwo extends ListFragment {
	private static ViewSwitcher switcher2;

	public static Fragment newInstance(Context context) {
		return new FragmentTwo();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_two, null);
		// Marks this screen as the active one in MainActivity's shared state.
		MainActivity.activeFragment = 1;

		switcher2 = (ViewSwitcher) root.findViewById(R.id.profileSwitcher2);

		new xml().execute();

		return root;
	}

	/**
	 * Builds one map per "item" element, with keys id (the link), title, description and pubDate.
	 * The description is the text of its first child, with "[...]" turned into "..." and HTML tags
	 * removed through Html.fromHtml.
	 */
	public ArrayList<HashMap<String, String>> getXml() {

		ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();

		String xml = XMLfunctions.getXML(getActivity(), "http://www.fantasyfootballscout.co.uk/feed");

		Document doc = XMLfunctions.XMLfromString(getActivity(), xml);
		NodeList nodes = doc.getElementsByTagName("item");

		for (int i = 0; i < nodes.getLength(); i++) {

			HashMap<String, String> map = new HashMap<String, String>();
			Element e = (Element) nodes.item(i);

			map.put("id", XMLfunctions.getValue(getActivity(), e, "link"));
			map.put("title", XMLfunctions.getValue(getActivity(), e, "title"));

			Element desc = (Element) e.getElementsByTagName("description").item(0);
			String description = desc.getFirstChild().getNodeValue();

			description = description.replace("[...]", "...");
			map.put("description", Html.fromHtml(description).toString());
			map.put("pubDate", XMLfunctions.getValue(getActivity(), e, "pubDate"));

			mylist.add(map);
		}
		return mylist;
	}

	private class xml extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> mylist) {
			// The fragment may have been detached while the feed loaded, and then getActivity and
			// getListView would not be usable.
			if (!isAdded()) {
				return;
			}
			// Flips the switcher from its loading child to the list.
			switcher2.showNext();

			// The title, description and pubDate keys are matched by position to the three
			// TextViews in the scout row layout.
			ListAdapter adapter = new SimpleAdapter(getActivity(), mylist, R.layout.scout,
					new String[] { "title", "description", "pubDate" }, new int[] { R.id.item_title, R.id.item_description, R.id.item_date });

			setListAdapter(adapter);
			final ListView lv = getListView();
			lv.setTextFilterEnabled(true);

			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					@SuppressWarnings("unchecked")
					HashMap<String, String> o = (HashMap<String, String>) lv.getItemAtPosition(position);

					// The "id" key holds the item's link, which is opened with ACTION_VIEW.
					String link = o.get("id");

					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					startActivity(browserIntent);
				}
			});

		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... args) {
			return getXml();
		}
	}
}

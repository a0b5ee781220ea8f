/*
 * Loads a league standings table from the server with an asynchronous JSON request and shows it in
 * a list. onCreateView sets the layout and neighbour fragment names, calls the superclass, creates
 * the row list and starts the request. onSuccess rebuilds tabelleListe as a header row plus one
 * map per team, updates the refresh state and calls PostExecute, which binds a MyAdapter on the UI
 * thread. MyAdapter colours rows alternately, colours the rank cell by position and sizes every
 * cell from the screen on each getView call.
 */
package de.valmerel.tippspiel;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabelleFragment extends FussballFragment {

	// JSON Node names
	private static final String TAG_OK = "ok";
	private static final String TAG_TABELLE = "tabelle";
	private static final String TAG_NR = "Nr";
	private static final String TAG_KURZ = "Kurz";
	private static final String TAG_SPIELE = "Spiele";
	private static final String TAG_TORE = "Tore";
	private static final String TAG_DIFF = "Diff";
	private static final String TAG_PUNKTE = "Punkte";

	// products JSONArray
	private JSONArray products = null;

	/**
	 * Backs the adapter. Index 0 is always the header row, so a team's list position equals its
	 * table row number, which the zone colouring in MyAdapter relies on.
	 */
	private ArrayList<HashMap<String, String>> tabelleListe;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,

	Bundle savedInstanceState) {
		iFragment=R.layout.fragment_tabelle;
		strVorher="Spiel77Fragment";
		strNachher="TippFragment";
		super.onCreateView(inflater, container, savedInstanceState);

		// Created before the request starts, because onSuccess clears and refills this same list.
		tabelleListe = new ArrayList<HashMap<String, String>>();
		AppTippspiel.setMenuNr("0304");

		setScreenDependings();

		startListeFromDB();
		
		// The request is asynchronous, so this view has no adapter until PostExecute runs.
		return aktView;
	}

	private void startListeFromDB() {
		HttpClient.get(c, "func=createTabelle", null, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				// Show Progress Dialog
				pDialog = new ProgressDialog(getActivity());
				pDialog.setMessage("Lade Tabelle. Bitte warten...");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(true);
				// Exceptions from show are swallowed, so a failed show does not stop the request.
				try{
					pDialog.show();
				} catch(Exception e){
					
				}
			}
			@Override
			public void onFinish() {
				// Dismiss the progress dialog when the request is finished
				pDialog.dismiss();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// header row of the table
				HashMap<String, String> map = new HashMap<String, String>();
				// The header map has no Nr or Kurz entry; SimpleAdapter binds a missing key as
				// empty text, so those header cells stay blank.
				tabelleListe.clear();
				map.put(TAG_SPIELE, "Sp");
				map.put(TAG_TORE, "Tore");
				map.put(TAG_DIFF, "Diff");
				map.put(TAG_PUNKTE, "Pt");
				tabelleListe.add(map);
				
				try {
					// Checking for SUCCESS TAG
					int success = response.getInt(TAG_OK);
					
					// Any value other than 1 leaves only the header row, and PostExecute still
					// runs afterwards, so a header-only table is shown.
					if (success == 1) {
						boolean isRunning;
						// Compares the string form; a JSON boolean true also reads as "true"
						// through getString. Both branches end by calling setRefreshFussball, so
						// the activity is notified either way.
						isRunning=((response.getString("running")).equals("true")); 
						if (isRunning) {
							c.setRefresh(true);
							if (getActivity() != null)
								((MainActivity) getActivity()).setRefreshFussball();							
							Log.d("Running", "true");
						} else {
							Log.d("Running", "false");
							c.setRefresh(false);
							if (getActivity() != null)
								((MainActivity) getActivity()).setRefreshFussball();							
						}
					// Getting the table rows
					products = response.getJSONArray(TAG_TABELLE);

					// looping through all rows
					for (int i = 0; i < products.length(); i++) {
						// This local c shadows the outer c for the rest of the loop, so the
						// getString calls below read from the current row.
						JSONObject c = products.getJSONObject(i);

						String nr = c.getString(TAG_NR);
						String kurz = c.getString(TAG_KURZ);
						String spiele = c.getString(TAG_SPIELE);
						// getString returns "null" for a JSON null, so a team with a null Spiele
						// value, for example one with no games yet, shows 0. Punkte gets the same
						// handling below.
						if (spiele.equalsIgnoreCase("null")) {
							spiele = "0";
						}
						String tore = c.getString(TAG_TORE);
						// Tore and Diff get no substitution, so a null value in either is shown as
						// the text "null".
						String diff = c.getString(TAG_DIFF);
						String punkte = c.getString(TAG_PUNKTE);
						if (punkte.equalsIgnoreCase("null")) {
							punkte = "0";
						}

						// creating new HashMap
						HashMap<String, String> row = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						row.put(TAG_NR, nr);
						row.put(TAG_KURZ, kurz);
						row.put(TAG_SPIELE, spiele);
						row.put(TAG_TORE, tore);
						row.put(TAG_DIFF, diff);
						row.put(TAG_PUNKTE, punkte);

						// adding HashList to ArrayList
						tabelleListe.add(row);
					}

					}
					PostExecute();
				} catch (JSONException e) {
					// On a parse error PostExecute is skipped. Rows added before the error stay in
					// the list but no adapter is set.
					e.printStackTrace();
				}
				
			}
			
			// Failures are ignored: the list is not rebuilt, and onFinish still dismisses the
			// dialog.
			@Override
			public void onFailure(int statusCode, Header[] headers, String res,
					Throwable t) {
			}
			
		});

	}

	/**
	 * Dismisses the dialog that onFinish also dismisses. Returns early when the fragment is
	 * detached, because the activity is needed to reach the UI thread.
	 */
	private void PostExecute() {
		pDialog.dismiss();
		
		if (getActivity() == null)
			return;
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// updating UI on the UI thread

				MyAdapter adapter = new MyAdapter(context, tabelleListe,
						R.layout.fragment_tabelle_item, new String[] { TAG_NR, TAG_KURZ,
								TAG_SPIELE, TAG_TORE, TAG_DIFF, TAG_PUNKTE}, new int[] {
								R.id.nr, R.id.kurz, R.id.spiele, R.id.tore, R.id.diff, R.id.punkte});

				// updating listview
				setListAdapter(adapter);
			}
		});

	}

	private class MyAdapter extends SimpleAdapter {

		MyAdapter(Context context,
				List<? extends Map<String, ?>> ladaten,
				int resource, String[] from, int[] to) {
			super(context, ladaten, resource, from, to);
		}

		// Here is where you set the alternating colors
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// let the superclass inflate the layout for us
			View row = super.getView(position, convertView, parent);


			// Position 0 is the header, so the header and every odd table row get the tinted
			// background.
			if (position % 2 == 0) {
				// the color you want for even numbered positions
				row.setBackgroundColor(c.getResources()
						.getColor(R.color.green_trans));
			} else {
				// the color you want for odd numbered positions
				// (usually default row color)
				row.setBackgroundColor(Color.TRANSPARENT);
			}

			// Recomputed for each row. For example, a screen height of 1920 gives 80 px per row,
			// and a width of 360 dp gives a text size of about 16.4 dip.
			int zeilenHoehe = (c.getScreenHeight()) / 24;
			float schriftgroesse = c.getScreenWidthDp() / 22.0f;

			TextView text;
			LinearLayout.LayoutParams params;

			text = (TextView) row.findViewById(R.id.nr);
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, schriftgroesse);
			// no zone colour unless one of the positions below sets it, also on a recycled row
			text.setBackgroundColor(Color.TRANSPARENT);
			// With the header at position 0, positions 1 to 4 are the first four table rows. The
			// single & evaluates both sides but gives the same result as &&.
			if (position > 0 & position < 5) {
				text.setBackgroundColor(c.getResources().getColor(
						R.color.champsliga));
			}
			if (position == 5) {
				text.setBackgroundColor(c.getResources().getColor(
						R.color.euroliga));
			}
			if (position == 6) {
				text.setBackgroundColor(c.getResources().getColor(
						R.color.euroligarel));
			}
			if (position == 16) {
				text.setBackgroundColor(c.getResources().getColor(
						R.color.relegation));
			}
			// Covers every position after 16, so any row added beyond the usual count also gets
			// this colour.
			if (position > 16) {
				text.setBackgroundColor(c.getResources().getColor(
						R.color.abstieg));
			}
			// The cast needs each cell's parent in fragment_tabelle_item to be a LinearLayout; any
			// other parent makes getView throw a ClassCastException.
			params = (LinearLayout.LayoutParams) text.getLayoutParams();
			params.height = zeilenHoehe;
			text.setLayoutParams(params);

			text = (TextView) row.findViewById(R.id.kurz);
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, schriftgroesse);
			params = (LinearLayout.LayoutParams) text.getLayoutParams();
			params.height = zeilenHoehe;
			text.setLayoutParams(params);

			text = (TextView) row.findViewById(R.id.spiele);
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, schriftgroesse);
			params = (LinearLayout.LayoutParams) text.getLayoutParams();
			params.height = zeilenHoehe;
			text.setLayoutParams(params);

			text = (TextView) row.findViewById(R.id.tore);
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, schriftgroesse);
			params = (LinearLayout.LayoutParams) text.getLayoutParams();
			params.height = zeilenHoehe;
			text.setLayoutParams(params);

			text = (TextView) row.findViewById(R.id.diff);
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, schriftgroesse);
			params = (LinearLayout.LayoutParams) text.getLayoutParams();
			params.height = zeilenHoehe;
			text.setLayoutParams(params);

			text = (TextView) row.findViewById(R.id.punkte);
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, schriftgroesse);
			params = (LinearLayout.LayoutParams) text.getLayoutParams();
			params.height = zeilenHoehe;
			text.setLayoutParams(params);


			return row;
		}
	}

	/**
	 * Called from onCreateView but has an empty body, so it has no effect.
	 */
	private void setScreenDependings(){
	}


}

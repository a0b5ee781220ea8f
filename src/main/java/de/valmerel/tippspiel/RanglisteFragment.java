/*
 * Shows a ranking of players fetched as JSON from the web service, for a chosen matchday, either
 * summed (p3=1) or not (p3=0). onCreateView reads the start matchday and last closed matchday,
 * wires the matchday selector and the sum toggle, sizes views from screen metrics, then sends the
 * first request. Every request goes through startListeFromDB. Its handler refills the shared
 * spielerListe and calls PostExecute, which binds a new MyAdapter on the UI thread. The inherited
 * pDialog is created per request in onStart and dismissed in onFinish, PostExecute and onPause.
 */
package de.valmerel.tippspiel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class RanglisteFragment extends FussballFragment {
	private static final String TAG_DIFF = "Diff";
	private static final String TAG_KURZ = "Kurz";
	private static final String TAG_NR = "Nr";
	private static final String TAG_POS = "Pos";
	private static final String TAG_PUNKTE = "Pkt";
	/**
	 * Holds the "spieler" array of the latest successful response.
	 */
	private JSONArray products = null;
	/**
	 * One map per player, keyed by the TAG_* constants; the adapter reads this list directly, so
	 * it is cleared and refilled in place on each successful response.
	 */
	private ArrayList<HashMap<String, String>> spielerListe;
	private ButtonAuswahl bSpieltag;
	private Button bSumme;
	private int iSpieltag;
	private int iSpieltaganfang;
	/**
	 * True sends p3=1 and goes with the Summe label on bSumme; false sends p3=0 with the Spieltag
	 * label.
	 */
	private boolean bSum;
	private static final String TAG_OK = "ok";
	private static final String TAG_SPIELER = "spieler";
	private Resources res;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Assigned before the super call so the inherited fields already hold this fragment's
		// layout and neighbour names when it runs.
		iFragment = R.layout.fragment_rangliste;
		strVorher = "SpieltagFragment";
		strNachher = "Spiel77Fragment";

		super.onCreateView(inflater, container, savedInstanceState);

		res = c.getResources();

		// Closes a progress dialog that may still be open from an earlier request.
		if (pDialog != null) {
			pDialog.dismiss();
		}

		// The list opens on the last closed matchday; the selector is limited to the range from
		// the start matchday to that one.
		iSpieltag = c.getLastClose();
		iSpieltaganfang = c.getSpieltagAnfang();

		bSpieltag = (ButtonAuswahl) mLinearLayout.findViewById(R.id.Spieltag_Auswahl);
		bSpieltag.setText(String.valueOf(iSpieltag));
		bSpieltag.setAnfangEnde(c.getSpieltagAnfang(), c.getLastClose());

		// The watcher is added after the initial setText, so that text does not trigger a load;
		// the explicit call below does. Later, each change re-parses the text and reloads, and
		// parseInt throws if the text is not a whole number.
		bSpieltag.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(final Editable arg0) {
				Log.d("TextChanged", "after");
				Log.d("TextChanged s", bSpieltag.getText().toString());

				iSpieltag = Integer.parseInt(bSpieltag.getText().toString());
				startListeFromDB("func=createRangListe");
			}

			@Override
			public void beforeTextChanged(final CharSequence arg0, final int arg1, final int arg2, final int arg3) {
				Log.d("TextChanged", "bevor");
			}

			@Override
			public void onTextChanged(final CharSequence arg0, final int arg1, final int arg2, final int arg3) {
				Log.d("TextChanged", "on");
			}
		});

		bSumme = (Button) mLinearLayout.findViewById(R.id.SummierenAuswahl);
		bSumme.setText(R.string.Summe); // Get Text from string.xml
		bSumme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Log.e("Onclick", "Onclick");

				SummierenAuswahl(); // Clicked Button
			}
		});
		// Starts true to match the Summe label set above.
		bSum = true;

		AppTippspiel.setMenuNr("0302");

		setScreenDependings();

		// Created before the first request because onSuccess clears and fills this list.
		spielerListe = new ArrayList<HashMap<String, String>>();

		startListeFromDB("func=createRangListe");

		return aktView;
	}

	/**
	 * The three header parts add up to the screen width minus twice the pad: with side distance
	 * 200, pad 10 and width 1080 they get 190 + 680 + 190 = 1060.
	 */
	private void setScreenDependings() {
		View v;

		v = mLinearLayout.findViewById(R.id.Oben_Tor_Links);
		LinearLayout.LayoutParams Params = (LinearLayout.LayoutParams) v.getLayoutParams();
		Params.width = (int) (c.getStrafSeitenAbstand() - c.getPad());
		v.setLayoutParams(Params);

		v = mLinearLayout.findViewById(R.id.Oben_Tor_Mitte);
		Params = (LinearLayout.LayoutParams) v.getLayoutParams();
		Params.width = (int) (c.getScreenWidth() - 2 * c.getStrafSeitenAbstand());
		v.setLayoutParams(Params);

		v = mLinearLayout.findViewById(R.id.Oben_Tor_Rechts);
		Params = (LinearLayout.LayoutParams) v.getLayoutParams();
		Params.width = (int) (c.getStrafSeitenAbstand() - c.getPad());
		v.setLayoutParams(Params);

		Params = (LinearLayout.LayoutParams) bSumme.getLayoutParams();
		// Sized from the side distance: 200 gives a 160 by 100 button.
		Params.width = (int) (c.getStrafSeitenAbstand() / 10 * 8);
		Params.height = (int) (c.getStrafSeitenAbstand() / 10 * 5);
		bSumme.setLayoutParams(Params);

		bSumme.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp() / 17);
		// Removes any text transformation, such as the all-caps style buttons can apply, so the
		// label shows as written.
		bSumme.setTransformationMethod(null);

		Params = (LinearLayout.LayoutParams) bSpieltag.getLayoutParams();
		Params.width = (int) (c.getStrafSeitenAbstand() / 10 * 5);
		Params.height = (int) (c.getStrafSeitenAbstand() / 10 * 5);
		bSpieltag.setLayoutParams(Params);

		bSpieltag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp() / 10);
		bSpieltag.setApp(c);

		TextView label = (TextView) mLinearLayout.findViewById(R.id.SpieltagLabel);
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp() / 25);

		label = (TextView) mLinearLayout.findViewById(R.id.SummierenLabel);
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp() / 25);

		// Header cells use the same screen-width fraction as the row cells in MyAdapter, so the
		// columns line up in text size.
		TextView text = (TextView) mLinearLayout.findViewById(R.id.pos);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp() / 15);
		text = (TextView) mLinearLayout.findViewById(R.id.nr);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp() / 15);
		text = (TextView) mLinearLayout.findViewById(R.id.kurz);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp() / 15);
		text = (TextView) mLinearLayout.findViewById(R.id.punkte);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp() / 15);
		text = (TextView) mLinearLayout.findViewById(R.id.diff);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp() / 15);
	}

	/**
	 * SimpleAdapter that binds the TAG_* values to a row, then resizes the texts, colours the
	 * short name for the own player or a listed one, and alternates row backgrounds.
	 */
	private class MyAdapter extends SimpleAdapter {
		private final int colorSelbst;
		private final int colorSpezi;
		private String strSpieler;
		/**
		 * Read once when the adapter is built; a new adapter is built for each loaded list.
		 */
		private final String strSpezi = c.getSpezis();
		private int iNr = 0;

		MyAdapter(final Context context, final List<? extends Map<String, ?>> data, final int resource, final String[] from, final int[] to) {
			super(context, data, resource, from, to);
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
			// Both highlight colours come from the default shared preferences and fall back to
			// yellow.
			colorSelbst = preferences.getInt("farbe_selbst", res.getColor(R.color.yellow));
			colorSpezi = preferences.getInt("farbe_spezi", res.getColor(R.color.yellow));
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			final View view = super.getView(position, convertView, parent);

			float fSize;

			fSize = c.getScreenWidthDp() / 15;

			TextView text1 = (TextView) view.findViewById(R.id.pos);
			text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fSize);

			text1 = (TextView) view.findViewById(R.id.kurz);
			text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fSize);

			text1 = (TextView) view.findViewById(R.id.punkte);
			text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fSize);

			text1 = (TextView) view.findViewById(R.id.diff);
			text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fSize);

			text1 = (TextView) view.findViewById(R.id.nr);
			text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fSize);
			// Reads the number already bound by super.getView; a single digit is padded, so "7"
			// becomes "07" before the contains test against strSpezi.
			strSpieler = (String) text1.getText();
			if (strSpieler.length() == 1) {
				strSpieler = '0' + strSpieler;
			}

			try {
				iNr = Integer.parseInt(strSpieler);
			}
			catch (final Exception e) {
			}

			// Reset to black first because rows are recycled through convertView; otherwise a
			// reused row could keep an earlier highlight colour.
			text1 = (TextView) view.findViewById(R.id.kurz);
			text1.setTextColor(Color.BLACK);
			// The own player wins over the spezi colour; otherwise a row is highlighted when its
			// two-character number occurs anywhere in strSpezi.
			if (iNr == c.getSpielerNr()) {
				text1.setTextColor(colorSelbst);
			}
			else {
				if (strSpezi.contains(strSpieler)) {
					text1.setTextColor(colorSpezi);
				}
			}

			// Even positions get the green tint, odd ones stay transparent: row 0 green, row 1
			// clear.
			if (position % 2 == 1) {
				view.setBackgroundColor(Color.TRANSPARENT);
			}
			else {
				view.setBackgroundColor(c.getResources().getColor(R.color.green_trans));
			}

			return view;
		}
	};

	/**
	 * Closes the dialog and re-enables both buttons so neither stays disabled if the fragment
	 * pauses while a request is running.
	 */
	@Override
	public void onPause() {
		if (pDialog != null) {
			pDialog.dismiss();
		}
		bSpieltag.setEnabled(true);
		bSumme.setEnabled(true);
		super.onPause();
	}

	/**
	 * Flips the sum mode and its label, disables both buttons until onFinish re-enables them, then
	 * reloads with the new p3.
	 */
	private void SummierenAuswahl() {
		if (bSum == true) {
			bSumme.setText(R.string.Spieltag); // Get Text from string.xml
			bSum = false;
		}
		else {
			bSum = true;
			bSumme.setText(R.string.Summe); // Get Text from string.xml
		}
		bSpieltag.setEnabled(false);
		bSumme.setEnabled(false);

		startListeFromDB("func=createRangListe");
	}

	/**
	 * Builds the query from the current state: matchday 12, start 1 and sum mode give
	 * "func=createRangListe&p1=12&p2=1&p3=1".
	 */
	private void startListeFromDB(final String strFunc) {
		String strURL = "";

		if (bSum == true) {
			strURL = strFunc + "&p1=" + String.valueOf(iSpieltag) + "&p2=" + String.valueOf(iSpieltaganfang) + "&p3=1";
		}
		else {
			strURL = strFunc + "&p1=" + String.valueOf(iSpieltag) + "&p2=" + String.valueOf(iSpieltaganfang) + "&p3=0";
		}

		HttpClient.get(c, strURL, null, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				// Erstellen eines pdialogs bei Beginn des herunterladens der Rangliste.
				pDialog = new ProgressDialog(getActivity());
				pDialog.setMessage("Lade Rangliste. Bitte warten...");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(true);
				try {
					pDialog.show();
				}
				catch (final Exception e) {
				}
			}

			@Override
			public void onFinish() {
				// Anfrage beendet - progressbar beenden, Buttons aktivieren
				if (pDialog != null) {
					pDialog.dismiss();
				}
				// onFinish follows both success and failure, so the buttons come back in either
				// case.
				bSpieltag.setEnabled(true);
				bSumme.setEnabled(true);
			}

			@Override
			public void onSuccess(final int statusCode, final Header[] headers, final JSONObject json) {
				try {
					// Only ok == 1 changes the list; any other value still reaches PostExecute,
					// which rebinds the unchanged list.
					if (json.getInt(TAG_OK) == 1) {
						// Both branches notify MainActivity; they differ only in the refresh flag
						// stored on c.
						final String strRunning = json.getString("running");
						if (strRunning.equals("true")) {
							c.setRefresh(true);
							if (getActivity() != null)
								((MainActivity) getActivity()).setRefreshFussball();
							Log.d("Running", "true");
						}
						else {
							Log.d("Running", "false");
							c.setRefresh(false);
							if (getActivity() != null)
								((MainActivity) getActivity()).setRefreshFussball();
						}

						products = json.getJSONArray(TAG_SPIELER);
						// Cleared first so players from the previous response do not remain.
						spielerListe.clear();

						for (int i = 0; i < products.length(); i++) {
							// This local c shadows the outer c field for the rest of the loop
							// body.
							final JSONObject c = products.getJSONObject(i);

							String pos;
							String nr;
							String kurz;
							String punkte;
							String diff;

							pos = c.getString(TAG_POS);
							nr = c.getString(TAG_NR);
							kurz = c.getString(TAG_KURZ);
							punkte = c.getString(TAG_PUNKTE);
							diff = c.getString(TAG_DIFF);

							final HashMap<String, String> map = new HashMap<String, String>();

							// added elements in hashmap
							map.put(TAG_POS, pos);
							map.put(TAG_NR, nr);
							map.put(TAG_KURZ, kurz);
							map.put(TAG_PUNKTE, punkte);
							map.put(TAG_DIFF, diff);

							// adding HashList to ArrayList
							spielerListe.add(map);
						}
					}

					PostExecute();

				}
				catch (final JSONException e) {
					// On a JSON error PostExecute is skipped, and the list may be partly filled.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(final int statusCode, final Header[] headers, final String responseString, final Throwable throwable) {
			}
		});
	}

	/**
	 * Closes the dialog created in onStart, returns if the fragment is detached, and otherwise
	 * binds a fresh adapter on the UI thread.
	 */
	private void PostExecute() {
		pDialog.dismiss();

		if (getActivity() == null) {
			return;
		}

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// updating listview
				final MyAdapter adapter = new MyAdapter(context, spielerListe, R.layout.fragment_rangliste_item, new String[] {
					TAG_POS, TAG_NR, TAG_KURZ, TAG_PUNKTE, TAG_DIFF
				}, new int[] { R.id.pos, R.id.nr, R.id.kurz, R.id.punkte, R.id.diff });
				setListAdapter(adapter);
			}
		});

	}
}

/*
 * Shows one matchday of the betting game: a list of matches with the player's tip, result and
 * points, with the date, matchday sum, total points and rank above it. onCreateView sizes the
 * layout and calls startListeFromDB, whose response handler rebuilds spieleListe and passes the
 * totals to PostExecute, which fills the header views and binds the list through MyAdapter.
 * Changing the number on the matchday button reloads the list for that matchday. Tapping a match
 * opens a dialog; when c.getTore() is true, that dialog also has goal buttons that send the change
 * through UpdateToreOnDB, which reloads the list on success. Both requests share the pDialog
 * progress field and the iSpieltag matchday.
 */
package de.valmerel.tippspiel;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class SpieltagFragment extends FussballFragment {
	/**
	 * Match array from the last successful load; it is replaced on each reload and is only read
	 * inside the success handler that filled it.
	 */
	private JSONArray spiele = null;
	/**
	 * Rows behind the ListView: index 0 is a header with column labels, and index i of 1 or more
	 * holds the match at spiele index i-1. The same list object is cleared and refilled on every
	 * reload, and the dialogs read it by click position.
	 */
	private ArrayList<HashMap<String, String>> spieleListe;
	// JSON Felder Spieltag
	private static final String TAG_POS = "Nr";
	/**
	 * Top-level response key for the matchday date; it differs from the per-match key in
	 * TAG_DATUMX only by its case.
	 */
	private static final String TAG_DATUM = "datum";
	private static final String TAG_ZEIT = "Zeit";
	private static final String TAG_TAG = "Tag";
	private static final String TAG_VEREIN1 = "Verein1";
	private static final String TAG_VEREIN2 = "Verein2";
	private static final String TAG_TIPP = "Tipp";
	private static final String TAG_ERGEBNIS = "Ergebnis";
	private static final String TAG_PUNKTE = "Punkte";
	private static final String TAG_PARTIE = "partie";
	private static final String TAG_DATUMX = "Datum";
	private static final String TAG_SUMME = "summe";
	/**
	 * Top-level key for the total points; it differs from the per-match TAG_PUNKTE only by its
	 * case.
	 */
	private static final String TAG_GESAMT = "punkte";
	private static final String TAG_RANG = "rang";
	/**
	 * Response flag; both handlers act on the match data only when it is the integer 1.
	 */
	private static final String TAG_OK = "ok";

	private ButtonAuswahl bSpieltag; 
	/**
	 * Matchday sent as p2 in both requests; it starts at c.getLastClose() and then follows the
	 * button text.
	 */
	private int iSpieltag;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// These three fields are set before super.onCreateView, so any use of them during that
		// call sees this fragment's values.
		iFragment = R.layout.fragment_spieltag;
		strVorher = "TippFragment";
		strNachher = "RanglisteFragment";
		super.onCreateView(inflater, container, savedInstanceState);
		AppTippspiel.setMenuNr("0301");
		// Daten Button
		iSpieltag = c.getLastClose();
		bSpieltag =  (ButtonAuswahl) mLinearLayout.findViewById(R.id.Spieltag_Auswahl);
		bSpieltag.setText(String.valueOf(iSpieltag));
		// The range runs from c.getSpieltagAnfang() up to c.getLastClose(), the same value the
		// button starts at, so the first load shows the upper end of the range.
		bSpieltag.setAnfangEnde(c.getSpieltagAnfang(), c.getLastClose());
		bSpieltag.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.d("TextChanged", "on");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				Log.d("TextChanged", "bevor");
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Log.d("TextChanged", "after");
				Log.d("TextChanged s", bSpieltag.getText().toString());
				// The button text must be a plain integer for parseInt. The reload passes false,
				// so switching the matchday leaves the refresh state handled in startListeFromDB
				// unchanged.
				iSpieltag = Integer.parseInt(bSpieltag.getText().toString());
				startListeFromDB("func=createWertungSpieltag", false);
			}
		});
		
		// Hier beginnt die Liste
		spieleListe = new ArrayList<HashMap<String, String>>();
		// bSpieltag is looked up above and must be set before this call, which resizes it.
		setScreenDependings();
		// spieleListe is created just above, before this load, because the success handler clears
		// and fills it; passing true lets only this first load update the refresh state.
		startListeFromDB("func=createWertungSpieltag", true);
		return aktView;
	}

	@Override
	public void onPause() {
		Log.d("SpieltagFragment", "onPause");
		if (pDialog != null) {
			pDialog.cancel();
		}
		// Leaves the matchday button enabled after a pause, as the load handler's onFinish also
		// does.
		bSpieltag.setEnabled(true);
		super.onPause();
	}
	
	private void setScreenDependings() {
		View obenTorLinks = mLinearLayout.findViewById(R.id.Oben_Tor_Links);
		LinearLayout.LayoutParams viewLayoutParams = (LinearLayout.LayoutParams) obenTorLinks
				.getLayoutParams();
		// The goal strip is split into three parts: each side gets the side distance minus the
		// pad, and the middle gets the screen width minus twice the side distance. With a width of
		// 1080, a distance of 200 and a pad of 10, that is 190 + 680 + 190 = 1060, so the pad is
		// left free at each edge.
		viewLayoutParams.width = (int) (c.getStrafSeitenAbstand() - c.getPad());
		obenTorLinks.setLayoutParams(viewLayoutParams);

		View obenTorMitte = mLinearLayout.findViewById(R.id.Oben_Tor_Mitte);
		LinearLayout.LayoutParams viewParams = (LinearLayout.LayoutParams) obenTorMitte
				.getLayoutParams();
		viewParams.width = (int) (c.getScreenWidth() - 2 * c
				.getStrafSeitenAbstand());
		obenTorMitte.setLayoutParams(viewParams);

		View obenTorRechts = mLinearLayout.findViewById(R.id.Oben_Tor_Rechts);
		LinearLayout.LayoutParams obenTorRechtsParams = (LinearLayout.LayoutParams) obenTorRechts
				.getLayoutParams();
		obenTorRechtsParams.width = (int) (c.getStrafSeitenAbstand() - c
				.getPad());
		obenTorRechts.setLayoutParams(obenTorRechtsParams);

		View untenTorLinks = mLinearLayout.findViewById(R.id.Unten_Tor_Links);
		LinearLayout.LayoutParams untenTorLinksParams = (LinearLayout.LayoutParams) untenTorLinks
				.getLayoutParams();
		untenTorLinksParams.width = (int) (c.getStrafSeitenAbstand() - c
				.getPad());
		untenTorLinks.setLayoutParams(untenTorLinksParams);
		
		View untenTorMitte = mLinearLayout.findViewById(R.id.Unten_Tor_Mitte);
		LinearLayout.LayoutParams untenTorMitteParams = (LinearLayout.LayoutParams) untenTorMitte
				.getLayoutParams();
		untenTorMitteParams.width = (int) (c.getScreenWidth() - 2 * c.getStrafSeitenAbstand());
		untenTorMitte.setLayoutParams(untenTorMitteParams);
		
		View untenTorRechts = mLinearLayout.findViewById(R.id.Unten_Tor_Rechts);
		LinearLayout.LayoutParams untenTorRechtsParams = (LinearLayout.LayoutParams) untenTorRechts
				.getLayoutParams();
		untenTorRechtsParams.width = (int) (c.getStrafSeitenAbstand() - c
				.getPad());
		untenTorRechts.setLayoutParams(untenTorRechtsParams);

		LinearLayout.LayoutParams viewLayoutParams2 = (LinearLayout.LayoutParams) bSpieltag
				.getLayoutParams();
		// The button is square, at half the side distance; for example, 200 gives 100.
		viewLayoutParams2.width = (int) (c.getStrafSeitenAbstand() / 10 * 5);
		viewLayoutParams2.height = (int) (c.getStrafSeitenAbstand() / 10 * 5);
		bSpieltag.setLayoutParams(viewLayoutParams2);

		// Text sizes are fractions of the screen width in dp: on a 360 dp screen, the button text
		// is 36 dp and the label below is 14.4 dp.
		bSpieltag.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				(c.getScreenWidthDp().floatValue() / 10));

		bSpieltag.setApp(c);
		TextView spieltagLabel = (TextView) mLinearLayout
				.findViewById(R.id.SpieltagLabel);
		spieltagLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				(c.getScreenWidthDp().floatValue() / 25));
		// Datum
		TextView textView = (TextView) mLinearLayout
				.findViewById(R.id.Spieltag_Datum);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				(c.getScreenWidthDp().floatValue() / 18));
		// setPadding takes int, so this is integer division that truncates before the multiply: a
		// height of 1920 gives 19 * 6 = 114, not 115.2.
		textView.setPadding(0, 0, 0, c.getScreenHeight() / 100 * 6);

		// Summe
		TextView textView2 = (TextView) mLinearLayout
				.findViewById(R.id.Spieltag_Summe);
		textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				(c.getScreenWidthDp().floatValue() / 21));
		// Gesamt
		textView2 = (TextView) mLinearLayout.findViewById(R.id.Spieltag_Gesamt);
		textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				(c.getScreenWidthDp().floatValue() / 21));
		// Rang
		textView2 = (TextView) mLinearLayout.findViewById(R.id.Spieltag_Rang);
		textView2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				(c.getScreenWidthDp().floatValue() / 21));
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Row 0 is the header row and has no match behind it.
		if (position == 0) {
			return;
		}
		// c.getTore() chooses the dialog with goal buttons over the plain one that only shows the
		// match.
		if (true == c.getTore()) {
			grossesFenster(position);
		} else {
			kleinesFenster(position);
		}
	}

	/**
	 * Shows a dialog with the match's weekday, date and time as the title and the two team names
	 * below, with no actions. The Tag entry of the row already holds the weekday name set in
	 * startListeFromDB.
	 */
	private void kleinesFenster(final int position) {
		final AlertDialog addTor;
		AlertDialog.Builder addTorDialog = new AlertDialog.Builder(
				getActivity());
		TextView myTitle = new TextView(c);
		myTitle.setText(spieleListe.get(position).get(TAG_TAG) + " "
				+ spieleListe.get(position).get(TAG_DATUMX) + " "
				+ spieleListe.get(position).get(TAG_ZEIT));
		myTitle.setTextSize((int) (c.getScreenWidthDp().floatValue() / 20));
		myTitle.setTextColor(Color.WHITE);
		myTitle.setGravity(Gravity.CENTER);
		addTorDialog.setCustomTitle(myTitle);
		LayoutInflater addTorInflater = getActivity().getLayoutInflater();
		View addView = addTorInflater.inflate(R.layout.tordialog_mini, null);
		addTorDialog.setView(addView);
		addTor = addTorDialog.create();
		// Heimmannschaft
		TextView verein = (TextView) addView.findViewById(R.id.heim);
		verein.setText(spieleListe.get(position).get(TAG_VEREIN1));
		verein.setTextSize((int) (c.getScreenWidthDp().floatValue() / 22));
		verein.setTextColor(Color.YELLOW);
		verein.setGravity(Gravity.CENTER);
		verein.setPadding(0, 10, 0, 10);
		// Gastmannschaft
		verein = (TextView) addView.findViewById(R.id.gast);
		verein.setText(spieleListe.get(position).get(TAG_VEREIN2));
		verein.setTextSize((int) (c.getScreenWidthDp().floatValue() / 22));
		verein.setTextColor(Color.YELLOW);
		verein.setGravity(Gravity.CENTER);
		verein.setPadding(0, 10, 0, 10);
		addTor.show();
	}

	/**
	 * Shows the match dialog with buttons that change the result on the server. Each button sends
	 * one action word through UpdateToreOnDB with the click position and then closes the dialog;
	 * buttons whose action does not fit the current result are hidden.
	 */
	private void grossesFenster(final int position) {
		final int iToreHeim;
		final int iToreGast;
		// The list position is sent as p3; because of the header row, it is the 1-based index of
		// the match in the loaded partie array.
		final Integer iSpielNr = position;
		final AlertDialog addTor;
		String strErgebnis = spieleListe.get(position).get(TAG_ERGEBNIS);
		Log.d("Erg", "*" + strErgebnis + "*");
		// Splits a result such as "2:1" into 2 home and 1 away goals. An empty result splits into
		// one part and counts as 0:0; each part must be numeric for Integer.valueOf.
		String[] parts = strErgebnis.split(":");
		if (parts.length < 2) {
			iToreHeim = 0;
			iToreGast = 0;
		} else {
			iToreHeim = Integer.valueOf(parts[0]);
			iToreGast = Integer.valueOf(parts[1]);
		}

		AlertDialog.Builder addTorDialog = new AlertDialog.Builder(
				getActivity());
		TextView myTitle = new TextView(c);
		myTitle.setText(spieleListe.get(position).get(TAG_TAG) + " "
				+ spieleListe.get(position).get(TAG_DATUMX) + " "
				+ spieleListe.get(position).get(TAG_ZEIT));
		myTitle.setTextSize((int) (c.getScreenWidthDp().floatValue() / 20));
		myTitle.setTextColor(Color.WHITE);
		myTitle.setGravity(Gravity.CENTER);
		addTorDialog.setCustomTitle(myTitle);
		LayoutInflater addTorInflater = getActivity().getLayoutInflater();
		View addView = addTorInflater.inflate(R.layout.tordialog_admin, null);
		addTorDialog.setView(addView);
		addTor = addTorDialog.create();

		Button bAuswahl;
		// Init alle Tore
		bAuswahl = (Button) addView.findViewById(R.id.Init);
		bAuswahl.setText("0:0");
		bAuswahl.setTextSize((int) (c.getScreenWidthDp().floatValue() / 20));
		// Clearing the transformation shows the label exactly as set, without the button theme's
		// text transformation such as all caps.
		bAuswahl.setTransformationMethod(null);
		bAuswahl.setPadding(10, 10, 10, 10);
		bAuswahl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateToreOnDB("func=updateTore", iSpielNr, "Init");
				addTor.cancel();
			}
		});
		if (strErgebnis.equals("0:0")) {
			bAuswahl.setVisibility(View.INVISIBLE);
		}
		// Ergebnis loeschen
		bAuswahl = (Button) addView.findViewById(R.id.InitNull);
		bAuswahl.setText(getString(R.string.delete));
		bAuswahl.setTextSize((int) (c.getScreenWidthDp().floatValue() / 20));
		bAuswahl.setTransformationMethod(null);
		bAuswahl.setPadding(10, 10, 10, 10);
		bAuswahl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateToreOnDB("func=updateTore", iSpielNr, "InitNull");
				addTor.cancel();
			}
		});
		// An empty result means none has been entered yet, so there is nothing to delete and no
		// goal to add or remove; the goal buttons below use the same test.
		if (strErgebnis.isEmpty()) {
			bAuswahl.setVisibility(View.INVISIBLE);
		}
		// Heimmannschaft
		TextView verein = (TextView) addView.findViewById(R.id.heim);
		verein.setText(spieleListe.get(position).get(TAG_VEREIN1));

		verein.setTextSize((int) (c.getScreenWidthDp().floatValue() / 22));
		verein.setTextColor(Color.YELLOW);
		verein.setGravity(Gravity.CENTER);
		verein.setPadding(0, 10, 0, 10);
		// Gastmannschaft
		verein = (TextView) addView.findViewById(R.id.gast);
		verein.setText(spieleListe.get(position).get(TAG_VEREIN2));
		verein.setTextSize((int) (c.getScreenWidthDp().floatValue() / 22));
		verein.setTextColor(Color.YELLOW);
		verein.setGravity(Gravity.CENTER);
		verein.setPadding(0, 10, 0, 10);

		bAuswahl = (Button) addView.findViewById(R.id.TorHeim);
		bAuswahl.setText("+1");
		bAuswahl.setTextSize((int) (c.getScreenWidthDp().floatValue() / 20));
		bAuswahl.setTransformationMethod(null);
		bAuswahl.setPadding(10, 10, 10, 10);
		bAuswahl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateToreOnDB("func=updateTore", iSpielNr, "HeimPlus");
				addTor.cancel();
			}
		});
		if (strErgebnis.isEmpty()) {
			bAuswahl.setVisibility(View.INVISIBLE);
		}

		bAuswahl = (Button) addView.findViewById(R.id.TorHeimMinus);
		bAuswahl.setText("-1");
		bAuswahl.setTextSize((int) (c.getScreenWidthDp().floatValue() / 30));
		bAuswahl.setTransformationMethod(null);
		bAuswahl.setPadding(10, 10, 10, 10);

		bAuswahl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateToreOnDB("func=updateTore", iSpielNr, "HeimMinus");
				addTor.cancel();
			}
		});
		// Minus is also hidden at zero home goals, so for a result of 0:2 only plus is offered on
		// the home side.
		if (strErgebnis.isEmpty() || 0 == iToreHeim) {
			bAuswahl.setVisibility(View.INVISIBLE);
		}

		bAuswahl = (Button) addView.findViewById(R.id.TorGast);
		bAuswahl.setText("+1");
		bAuswahl.setTextSize((int) (c.getScreenWidthDp().floatValue() / 20));
		bAuswahl.setTransformationMethod(null);
		bAuswahl.setPadding(10, 10, 10, 10);
		bAuswahl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateToreOnDB("func=updateTore", iSpielNr, "GastPlus");
				addTor.cancel();
			}
		});
		if (strErgebnis.isEmpty()) {
			bAuswahl.setVisibility(View.INVISIBLE);
		}

		bAuswahl = (Button) addView.findViewById(R.id.TorGastMinus);
		bAuswahl.setText("-1");
		bAuswahl.setTextSize((int) (c.getScreenWidthDp().floatValue() / 30));
		bAuswahl.setTransformationMethod(null);
		bAuswahl.setPadding(10, 10, 10, 10);

		bAuswahl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdateToreOnDB("func=updateTore", iSpielNr, "GastMinus");
				addTor.cancel();
			}
		});
		if (strErgebnis.isEmpty() || 0 == iToreGast) {
			bAuswahl.setVisibility(View.INVISIBLE);
		}

		addTor.show();
	}

	/**
	 * Sends one goal action for the match, for example func=updateTore&p1=HeimPlus&p2=12&p3=3 for
	 * matchday 12 and list position 3. Only a response with ok equal to 1 triggers a reload, in
	 * background mode, so the refresh state stays as it is; failures are only logged.
	 */
	private void UpdateToreOnDB(String strUrl, int iSpielNr, final String strTor) {
		strUrl = strUrl + "&p1=" + strTor + "&p2=" + String.valueOf(iSpieltag)
				+ "&p3=" + String.valueOf(iSpielNr);
		HttpClient.get(c, strUrl, null, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				// Start Animation
				pDialog = new ProgressDialog(getActivity());
				pDialog.setMessage("Update Tor. Bitte warten...");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(true);
				// Exceptions from show are swallowed, so the request goes on without a visible
				// dialog.
				try {
					pDialog.show();
				} catch (Exception e) {
				}
			}

			@Override
			public void onFinish() {
				// pDialog is the shared field, so this dismisses whichever dialog the field refers
				// to when the request ends.
				pDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
				Log.e("Update Tor", "Error xxxxxxxxxxxxxxxxxxxxxxx");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					if (response.getInt(TAG_OK) == 1) {
						startListeFromDB("func=createWertungSpieltag", false);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// Diese Funktion holt die Daten von der Datenbank.
	private void startListeFromDB(String strUrl, final Boolean boIsNotBackground) {
		// Builds the query for the given function, for example
		// func=createWertungSpieltag&p1=<player number>&p2=12&p3=<first matchday>.
		// boIsNotBackground is true only for the first load from onCreateView; then the server's
		// running value also sets c's refresh state.
		strUrl = strUrl + "&p1=" + String.valueOf(c.getSpielerNr()) + "&p2="
				+ String.valueOf(iSpieltag) + "&p3="
				+ String.valueOf(c.getSpieltagAnfang());
		// Tipp einlesen
		HttpClient.get(c, strUrl, null, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				// Start
				pDialog = new ProgressDialog(getActivity());
				pDialog.setMessage("Lade Spieltag. Bitte warten...");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(true);
				try {
					pDialog.show();
				} catch (Exception e) {
				}
			}

			@Override
			public void onFinish() {
				// Unlike the goal update handler, this checks for null, and it re-enables the
				// matchday button whether the load succeeded or failed.
				if (pDialog != null) {
					pDialog.dismiss();
				}
				bSpieltag.setEnabled(true);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseBody, Throwable e) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				String strTag;
				// Unbekannte Tagesnummern behalten den zuletzt gesetzten Wochentag
				String strWochentag = "Montag";
				String strPos;
				String strDatum;
				String strZeit;
				String strVerein1;
				String strVerein2;
				String strTipp;
				String strErgebnis;
				String strPunkte;
				String strDatum2;
				int iSumme;
				int iGesamt;
				int iRang;

				try {
					// Checking for SUCCESS TAG
					if (response.getInt(TAG_OK) == 1) {

						// Es wurden Partien gefunden und diese sind unter
						// "partie" abgespeichert
						if (true == boIsNotBackground) {
							// running is compared as the text true, and any other value turns
							// refresh off. A missing key throws JSONException, which skips the
							// rest of this update, including PostExecute.
							if (response.getString("running").equals("true")) {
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
						}
						spiele = response.getJSONArray(TAG_PARTIE);
						spieleListe.clear();

						// Header row: blank position and team columns, with short column labels
						// for tip, result and points. It has no date, time or day entries.
						HashMap<String, String> map = new HashMap<String, String>();
						map.put(TAG_POS, "");
						map.put(TAG_VEREIN1, "");
						map.put(TAG_VEREIN2, "");
						map.put(TAG_TIPP, "Tip");
						map.put(TAG_ERGEBNIS, "Erg");
						map.put(TAG_PUNKTE, "Pkt");
						spieleListe.add(map);
						// Loop through all matches
						for (int i = 0; i < spiele.length(); i++) {
							// This c is the match object and shadows the fragment's app field c
							// for the rest of the loop body. A missing key makes getString throw
							// JSONException, which ends the loop with only the rows read so far
							// and skips PostExecute.
							JSONObject c = spiele.getJSONObject(i);

							// Storing each json item in variable
							strPos = c.getString(TAG_POS);
							strDatum = c.getString(TAG_DATUMX);
							strZeit = c.getString(TAG_ZEIT);
							strTag = c.getString(TAG_TAG);
							strVerein1 = c.getString(TAG_VEREIN1);
							strVerein2 = c.getString(TAG_VEREIN2);
							strTipp = c.getString(TAG_TIPP);
							strErgebnis = c.getString(TAG_ERGEBNIS);
							strPunkte = c.getString(TAG_PUNKTE);

							// A Tag of 6 becomes Samstag; the row stores the name, which the
							// dialogs put in their title.
							switch (Integer.parseInt(strTag)) {
							case 1:
								strWochentag = "Montag";
								break;
							case 2:
								strWochentag = "Dienstag";
								break;
							case 3:
								strWochentag = "Mittwoch";
								break;
							case 4:
								strWochentag = "Donnerstag";
								break;
							case 5:
								strWochentag = "Freitag";
								break;
							case 6:
								strWochentag = "Samstag";
								break;
							case 7:
								strWochentag = "Sonntag";
								break;
							}

							// creating new HashMap
							map = new HashMap<String, String>();
							// adding each child node to HashMap key => value
							map.put(TAG_POS, strPos);
							map.put(TAG_DATUMX, strDatum);
							map.put(TAG_ZEIT, strZeit);
							map.put(TAG_TAG, strWochentag);
							map.put(TAG_VEREIN1, strVerein1);
							map.put(TAG_VEREIN2, strVerein2);
							map.put(TAG_TIPP, strTipp);
							map.put(TAG_ERGEBNIS, strErgebnis);
							map.put(TAG_PUNKTE, strPunkte);

							// adding HashList to ArrayList
							spieleListe.add(map);
						}
					}
					// The totals are read even when ok is not 1; the list then keeps its previous
					// rows, and PostExecute shows them again with the new totals.
					strDatum2 = response.getString(TAG_DATUM);
					iSumme = response.getInt(TAG_SUMME);
					iGesamt = response.getInt(TAG_GESAMT);
					iRang = response.getInt(TAG_RANG);
					PostExecute(strDatum2, iSumme, iGesamt, iRang);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Shows the date and the matchday, total and rank figures above the list, then binds
	 * spieleListe to the ListView. It returns right after closing the dialog when the fragment is
	 * no longer attached, because the views are looked up through the activity.
	 */
	private void PostExecute(String strDatum, int iSumme, int iGesamt, int iRang) {
		// Dismiss the progress dialog
		pDialog.dismiss();
		if (getActivity() == null) {
			return;
		}
		TextView textView = (TextView) getActivity().findViewById(
				R.id.Spieltag_Datum);
		textView.setText(strDatum);
		textView = (TextView) getActivity().findViewById(R.id.Spieltag_Summe);
		textView.setText(getString(R.string.Spieltag) + ": "
				+ String.valueOf(iSumme));
		textView = (TextView) getActivity().findViewById(R.id.Spieltag_Gesamt);
		textView.setText(getString(R.string.Gesamt) + ": " + iGesamt);
		textView = (TextView) getActivity().findViewById(R.id.Spieltag_Rang);
		textView.setText(getString(R.string.Rang) + ": " + iRang);

		// Only the six keys below are shown in each row; date, time and weekday stay in the maps
		// for the dialogs. A new adapter is built on each load, so a changed colour preference
		// read by MyAdapter takes effect at the next reload.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				/**
				 * Updating parsed JSON data into ListView
				 * */
				MyAdapter myAdapter = new MyAdapter(context,
						spieleListe, R.layout.fragment_spieltag_item,
						new String[] { TAG_POS, TAG_VEREIN1, TAG_VEREIN2,
								TAG_TIPP, TAG_ERGEBNIS, TAG_PUNKTE }, new int[] {
								R.id.pos, R.id.verein1, R.id.verein2,
								R.id.tipp, R.id.ergebnis, R.id.punkte });
				setListAdapter(myAdapter);
			}
		});
	}

	/**
	 * Binds the rows as SimpleAdapter does, then sets text sizes, the result colour, the separator
	 * and alternating backgrounds on every call, because recycled views keep whatever an earlier
	 * row set.
	 */
	private class MyAdapter  extends SimpleAdapter {
		/**
		 * Read once per adapter from the default shared preferences; yellow when farbe_ergebnis is
		 * not set.
		 */
		private final int colorErg = PreferenceManager.getDefaultSharedPreferences(c)
				.getInt("farbe_ergebnis", Color.YELLOW);

	    MyAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
		}

		@Override

	    public View getView(int position, View convertView, ViewGroup parent) {

	        // Use super class to create the View
	        View v =  super.getView(position, convertView, parent);
	        TextView tv = (TextView)v.findViewById(R.id.ergebnis);
			// All row texts use the screen width in dp divided by 21, for example 17.1 dp on a 360
			// dp screen.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					(c.getScreenWidthDp().floatValue() / 21));
	        tv.setTextColor(colorErg);

	       tv = (TextView)v.findViewById(R.id.pos);
	       tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					(c.getScreenWidthDp().floatValue() / 21));

	       tv = (TextView)v.findViewById(R.id.verein1);
	       tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					(c.getScreenWidthDp().floatValue() / 21));

	       tv = (TextView)v.findViewById(R.id.strich);
	       tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					(c.getScreenWidthDp().floatValue() / 21));
	       // The header row blanks the separator between the two team names; a recycled row gets it back.
	       if (position == 0) {
	    	   tv.setText(" ");
	       } else {
	    	   tv.setText(" - ");
	       }
	       tv = (TextView)v.findViewById(R.id.verein2);
	       tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					(c.getScreenWidthDp().floatValue() / 21));
	       tv = (TextView)v.findViewById(R.id.tipp);
	       tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					(c.getScreenWidthDp().floatValue() / 21));
	       tv = (TextView)v.findViewById(R.id.punkte);
	       tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					(c.getScreenWidthDp().floatValue() / 21));
	       // Zeilen abwechselnd einfaerben
	       if(position % 2 == 0){
	               // Even positions, the header included, are transparent and odd ones use
	               // green_trans, so the first match row is tinted.
	               v.setBackgroundColor(Color.TRANSPARENT);
	       }else{
	               v.setBackgroundColor(c.getResources().getColor(R.color.green_trans));
	       }

	       return v;
	   }
	    }
}

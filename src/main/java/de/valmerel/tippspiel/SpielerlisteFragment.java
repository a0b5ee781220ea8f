/*
 * Shows a player list loaded from the server as JSON, drawn over a football pitch, with four
 * buttons that request the list again using p1 set to Nr, Kurz, Vorname or Name. onCreateView sets
 * up the view, sizes the buttons and loads the Nr list at once. Each request shows a progress
 * dialog and, on success, refills spielerListe and hands it to MyAdapter through PostExecute.
 * onFinish re-enables the buttons. In demo mode, first and last names are cut to their first
 * letter followed by asterisks.
 */
package de.valmerel.tippspiel;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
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

public class SpielerlisteFragment extends FussballFragment {

	private static final String TAG_OK = "ok";
	private static final String TAG_SPIELER = "spieler";
	private static final String TAG_NR = "Nr";
	private static final String TAG_KURZ = "Kurz";
	private static final String TAG_VORNAME = "Vorname";
	private static final String TAG_NAME = "Name";
	// products JSONArray
	private JSONArray products = null;
	private ArrayList<HashMap<String, String>> spielerListe;
	private Button bNr;
	private Button bKurz;
	private Button bVorname;
	private Button bNachname;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// These three fields are assigned before super.onCreateView runs, so the base class
		// already holds this fragment's layout and its neighbouring fragments at that point.
		iFragment = R.layout.fragment_spielerliste;
		strVorher = "SpielerFragment";
		strNachher = "MailFragment";

		super.onCreateView(inflater, container, savedInstanceState);
		// A new list is created for each view. onSuccess clears it and refills it in place, so the
		// adapter reads whatever the latest successful response held.
		spielerListe = new ArrayList<HashMap<String, String>>();

		this.bNr = (Button) mLinearLayout.findViewById(R.id.NrAuswahlSpielerliste);
		this.bNr.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// All four buttons send the same func and differ only in p1. A click disables
				// every button until onFinish of that request.
				AuswahlSpielerliste("func=createSpielerliste&p1=Nr");
			}
		});

		this.bKurz = (Button) mLinearLayout.findViewById(R.id.KurzAuswahlSpielerliste);
		this.bKurz.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AuswahlSpielerliste("func=createSpielerliste&p1=Kurz");
			}
		});

		this.bVorname = (Button) mLinearLayout.findViewById(R.id.VornameAuswahlSpielerliste);
		this.bVorname.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AuswahlSpielerliste("func=createSpielerliste&p1=Vorname");
			}
		});

		this.bNachname = (Button) mLinearLayout.findViewById(R.id.NachnameAuswahlSpielerliste);
		this.bNachname.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AuswahlSpielerliste("func=createSpielerliste&p1=Name");
			}
		});

		AppTippspiel.setMenuNr("0306");
		setScreenDependings();

		// Auf dem LinearLayout ein Fussballfeld malen
		mLinearLayout.setBackground(new FussballFeldDraw(c));
		// Rand freilassen
		mLinearLayout.setPadding(c.getPad(), c.getPad(), c.getPad(), c.getPad());

		// The first load does not disable the buttons, but onFinish enables them all the same.
		startListeFromDB("func=createSpielerliste&p1=Nr");

		return aktView;
	}

	/**
	 * Buttons get a height of screen height / 16 and a text size of screen width in dp / 25. For
	 * example, a height of 1920 gives 120 and a width of 400 gives 16 dip. A null transformation
	 * keeps the label's case as written.
	 */
	private void setScreenDependings() {
		LinearLayout.LayoutParams lp;

		this.bNr = (Button) mLinearLayout.findViewById(R.id.NrAuswahlSpielerliste);
		lp = (LinearLayout.LayoutParams) bNr.getLayoutParams();
		lp.height = c.getScreenHeight() / 16;
		bNr.setLayoutParams(lp);
		bNr.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp() / 25);
		bNr.setTransformationMethod(null);

		this.bKurz = (Button) mLinearLayout.findViewById(R.id.KurzAuswahlSpielerliste);
		lp = (LinearLayout.LayoutParams) bKurz.getLayoutParams();
		lp.height = c.getScreenHeight() / 16;
		bKurz.setLayoutParams(lp);
		bKurz.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp() / 25);
		bKurz.setTransformationMethod(null);

		this.bVorname = (Button) mLinearLayout.findViewById(R.id.VornameAuswahlSpielerliste);
		lp = (LinearLayout.LayoutParams) bVorname.getLayoutParams();
		lp.height = c.getScreenHeight() / 16;
		bVorname.setLayoutParams(lp);
		bVorname.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp() / 25);
		bVorname.setTransformationMethod(null);

		this.bNachname = (Button) mLinearLayout.findViewById(R.id.NachnameAuswahlSpielerliste);
		lp = (LinearLayout.LayoutParams) bNachname.getLayoutParams();
		lp.height = c.getScreenHeight() / 16;
		bNachname.setLayoutParams(lp);
		bNachname.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp() / 25);
		bNachname.setTransformationMethod(null);
	}

	@Override
	public void onDestroy() {
		// pDialog is null if no request ever started. Otherwise it may still be showing when the
		// fragment goes away.
		if (pDialog != null) pDialog.dismiss();
		bNr.setEnabled(true);
		bKurz.setEnabled(true);
		bVorname.setEnabled(true);
		bNachname.setEnabled(true);
		super.onDestroy();
	}

	/**
	 * The buttons are disabled before the request so a second tap cannot start another load while
	 * one is running.
	 */
	private void AuswahlSpielerliste(String strListe) {
		bNr.setEnabled(false);
		bKurz.setEnabled(false);
		bVorname.setEnabled(false);
		bNachname.setEnabled(false);
		startListeFromDB(strListe);
	}

	private void startListeFromDB(String strListe) {
		HttpClient.get(c, strListe, null, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				// Each request makes a new dialog and overwrites pDialog. If show() throws, the
				// exception is dropped and the request carries on.
				pDialog = new ProgressDialog(getActivity());
				pDialog.setMessage("Lade Spielerliste. Bitte warten...");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(true);
				try {pDialog.show();} catch (Exception e) {}
			}

			@Override
			public void onFinish() {
				// onFinish runs after both success and failure, so the buttons come back even
				// though onFailure does nothing.
				pDialog.dismiss();
				bNr.setEnabled(true);
				bKurz.setEnabled(true);
				bVorname.setEnabled(true);
				bNachname.setEnabled(true);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Hier muss eine Liste herauskommen
				try {
					// Erfolg des Aufrufs prüfen
					int success = response.getInt(TAG_OK);
					// If ok is not 1, the list is left as it was, and PostExecute still redisplays
					// the old content. A missing key throws JSONException, which skips PostExecute
					// but not onFinish.
					if (success == 1) {
						// Spielerlist gefunden= holen
						products = response.getJSONArray(TAG_SPIELER);
						// Liste leeren
						spielerListe.clear();
						// Einträge durchlaufen...
						for (int i = 0; i < products.length(); i++) {
							// This local c hides the fragment's field c, which is why the demo
							// check below reaches the field through SpielerlisteFragment.this.c.
							JSONObject c = products.getJSONObject(i);
							// iteriere alle gefundenen und speichere in Variablen
							String Nr = c.getString(TAG_NR);
							String Kurz = c.getString(TAG_KURZ);
							String Name = c.getString(TAG_NAME);
							String Vorname = c.getString(TAG_VORNAME);
							// Demo Version? Dann wird nur der erste Buchstabe übergeben
							if (SpielerlisteFragment.this.c.getPath().contentEquals("Demo")) {
								// In demo mode, a name such as "Meyer" becomes "M*****". Empty
								// names stay empty, so substring never runs on them.
								if (!Name.isEmpty()) Name = Name.substring(0, 1) + "*****";
								if (!Vorname.isEmpty()) Vorname = Vorname.substring(0, 1) + "*****";
							}
							// erzeuge für Liste HashMap...
							HashMap<String, String> map = new HashMap<String, String>();
							// ... und füge alles in Liste ein
							map.put(TAG_NR, Nr);
							map.put(TAG_KURZ, Kurz);
							map.put(TAG_VORNAME, Vorname);
							map.put(TAG_NAME, Name);
							spielerListe.add(map);
						}
					}
					PostExecute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

			}
		});
	}

	/**
	 * The dialog is also dismissed here, ahead of onFinish. If the fragment is no longer attached,
	 * the method stops before touching the view. Otherwise the adapter is built on the UI thread
	 * and maps the four keys, in order, to the four TextViews of the row layout.
	 */
	private void PostExecute() {
		// alles erledigt. Liste wird angzeigt
		pDialog.dismiss();
		// Abstürzen, falls App beendet ...
		if (getActivity() == null) return;
		// Update der Listview
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// Erzeuge Adapter...
				ListAdapter adapter = new MyAdapter(context,
						spielerListe,
						R.layout.fragment_spielerliste_item,
						new String[]{TAG_NR,
								TAG_KURZ,
								TAG_VORNAME,
								TAG_NAME},
						new int[]{R.id.nr,
								R.id.kurz,
								R.id.vorname,
								R.id.name});
				// ... und aktualisiere Listview damit
				setListAdapter(adapter);
			}
		});
	}

	// Selbst erzeugter Adapter zum PArsen der Daten
	private class MyAdapter extends SimpleAdapter {
		MyAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int textHeight;
			float textWidth;
			// super.getView binds the four strings. The rest only resizes the row: height is
			// screen height / 24 and text is screen width in dp / 24.0. For example, 1920 gives 80
			// and 480 dp gives 20.0 dip.
			View vi = super.getView(position, convertView, parent);

			textHeight = c.getScreenHeight() / 24;
			textWidth = c.getScreenWidthDp() / 24.0F;

			TextView tv_nr = (TextView) vi.findViewById(R.id.nr);
			tv_nr.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textWidth);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv_nr.getLayoutParams();
			lp.height = textHeight;
			tv_nr.setLayoutParams(lp);

			TextView tv_kurz = (TextView) vi.findViewById(R.id.kurz);
			tv_kurz.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textWidth);
			lp = (LinearLayout.LayoutParams) tv_kurz.getLayoutParams();
			lp.height = textHeight;
			tv_kurz.setLayoutParams(lp);

			TextView tv_vorname = (TextView) vi.findViewById(R.id.vorname);
			tv_vorname.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textWidth);
			lp = (LinearLayout.LayoutParams) tv_vorname.getLayoutParams();
			lp.height = textHeight;
			tv_vorname.setLayoutParams(lp);

			TextView tv_name = (TextView) vi.findViewById(R.id.name);
			tv_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textWidth);
			lp = (LinearLayout.LayoutParams) tv_name.getLayoutParams();
			lp.height = textHeight;
			tv_name.setLayoutParams(lp);

			//Farben ändern
			if (position % 2 == 0)
				vi.setBackgroundColor(Color.TRANSPARENT);
			else
				vi.setBackgroundColor(c.getResources().getColor(R.color.green_trans));
			return vi;
		}
	}
}

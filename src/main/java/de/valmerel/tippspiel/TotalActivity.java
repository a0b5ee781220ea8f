/*
 * Shows, for one matchday, every player's tips and points next to the fixtures and results, plus a
 * home/draw/away distribution panel. onResume measures the screen, resets the sort order and
 * filter, and takes the matchday from AppTippspiel before calling startListeFromDB.
 * startListeFromDB requests "createUebersicht" through HttpClient.get; onSuccess parses the JSON
 * into the shared fields spieleListe, tippSpieler, tippTendenz, maxPtE and maxPtG, then
 * PostExecute builds the left ListView through MyAdapter and the right-hand columns as nested
 * LinearLayouts. The matchday picker, sort picker and spezi toggle each change state and reload;
 * the three buttons stay disabled until the request's onFinish.
 */
package de.valmerel.tippspiel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity zum Anzeigen der Tipps aller Spieler fuer den gewählten Spieltag
 * die Liste besteht aus 2 Spalten, Spielanstoßzeit & Spielpaarung einerseits
 * und den Tipps vom Spieler uebergreifend
 *
  */
public class TotalActivity extends ListActivity  implements NavigationView.OnNavigationItemSelectedListener, WischenDetektor.SimpleGestureListener
{
	// Klasse fuer die Farbgebung der Zeilenprogression in der Hauptliste
	private class MyAdapter extends SimpleAdapter
	{
		MyAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to)
		{
			super(context, data, resource, from, to);
		}

		/**
		 * Rows alternate by position parity: row 0 is transparent, row 1 green_trans, row 2
		 * transparent again. The sizes come from iZeileH and fTextSize, so setScreenDependings
		 * must run before this adapter is built; onResume calls it before loading. The fixture
		 * text is one pixel smaller than the result text.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = super.getView(position, convertView, parent);
			v.setMinimumHeight(iZeileH);
			TextView txt1 = (TextView) v.findViewById(R.id.spiele);
			txt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSize - 1);
			TextView txt2 = (TextView) v.findViewById(R.id.spiele_erg);
			txt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSize);
			View vM = v.findViewById(R.id.total_links_item);
			// Padding is given in raw pixels, not density-scaled.
			vM.setPadding(10, 0, 10, 0);
			if (position % 2 == 0)
			{
				vM.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			} else
			{
				vM.setBackgroundColor(res.getColor(R.color.green_trans));
			}
			return v;
		}
	}

	// Button und alles was dazu gehört
	private Button bSpieltag, bSort, bSpezi;
	private FloatingActionButton fbFragezeichen;
	/**
	 * iSpieltagAnfang is sent as p2 and is the base for picker indices; iSpieltag is the shown
	 * matchday, sent as p1.
	 */
	private int iSpieltagAnfang, iSpieltag;
	private static final String TAG_ANZ = "AnzSpieler";
	private int anzSpieler;
	/**
	 * Sent as p3; holds one of the four labels from SortAuswahlTotal and is reset to "Punkte" on
	 * every onResume.
	 */
	private String strSort = "Punkte";
	/**
	 * When true, PostExecute adds only the own column and the spezi columns.
	 */
	private Boolean boSpeziOnly = false;

	/**
	 * JSON keys of the createUebersicht response; TAG_SPIELE and TAG_ERG also serve as map keys
	 * for the left list.
	 */
	private static final String TAG_RESULT = "Result";
	private static final String TAG_TIPP = "Tipp";
	private static final String TAG_TENDENZ = "Tendenz";
	private static final String TAG_TIPPS = "Tipps";
	private static final String TAG_SPIELE = "Spiele";
	private static final String TAG_ERG = "Erg";
	private static final String TAG_OK = "ok";

	// JSON-Daten
	private JSONObject result = null;
	/**
	 * Parts of the last successful response; each successful reload overwrites them.
	 */
	private JSONArray spiele = null;
	private JSONArray spiele_erg = null;
	private JSONObject tipps = null;
	private JSONObject tipp = null;
	private JSONArray tipp_tipp = null;
	private JSONArray tipp_erg = null;
	private JSONObject tendenz = null;

	/**
	 * Indexed [player row][0 = tips, 1 = points][slot 0..14]. Slot 0 is the column header, slot 1
	 * is read as the player number, slots 1..13 fill the cells and slot 14 is shown under the
	 * header. Rows whose JSON entry was null stay null-filled.
	 */
	private String[][][] tippSpieler; // Tipps aller Spieler werden darin
										// abgelegt
	private String[][] tippTendenz; // Verteilung der Tipps ueber alle

	/**
	 * Pixel sizes computed in setScreenDependings: iZeile0H is the header height, iZeileH the row
	 * height, iSpalteW the cell width and iSpalteW3 the legend width.
	 */
	private int iZeile0H, iZeileH, iSpalteW, iSpalteW3;

	private AppTippspiel app;
	/**
	 * Parsed from entries 10 and 11 of the Erg array; subtracted from each player's points in
	 * PostExecute.
	 */
	private int maxPtE, maxPtG;

	private ProgressDialog pDialog; // Ladeanzeige
	private ArrayList<HashMap<String, String>> spieleListe;
	private Resources res;
	private float fTextSize;
	private int padding;

	private DrawerLayout mLinearLayout;
	private NavigationView navigationView;
	private WischenDetektor detektor;

	/**
	 * Inflates the drawer layout and wires the navigation header, the three picker buttons and the
	 * help button. The help button is shown unless the preference "sonst_help" is true; the
	 * default is false.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The cast requires the application object to be an AppTippspiel; every later step reads
		// screen data, the club and the player number from it.
		app = ((AppTippspiel) getApplicationContext());
		res = app.getResources();
		LayoutInflater inflater = getLayoutInflater();
		mLinearLayout = (DrawerLayout) inflater.inflate(R.layout.activity_total, null);
		mLinearLayout.setBackgroundColor(res.getColor(R.color.green_background));
		setContentView(mLinearLayout);

		// The detector gets this activity both as context and as listener for onSwipe and
		// onDoubleTap; it is fed from dispatchTouchEvent.
		detektor = new WischenDetektor(this, this);

		navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		View header = navigationView.getHeaderView(0);
		ImageView img = (ImageView) header.findViewById(R.id.img);
		TextView text1 = (TextView) header.findViewById(R.id.text1);
		TextView text2 = (TextView) header.findViewById(R.id.text2);
		img.setImageResource(R.mipmap.ic_launcher);
		text1.setText(app.getClub());
		text2.setText(getString(R.string.header_text2));
		text1.setTextSize(10);

		bSpieltag = (Button) findViewById(R.id.SpieltagAuswahlTotal);
		bSort = (Button) findViewById(R.id.SortAuswahlTotal);
		bSpezi = (Button) findViewById(R.id.SpeziAuswahlTotal);
		fbFragezeichen = (FloatingActionButton) findViewById(R.id.fbFragezeichen);
		fbFragezeichen.setSize(FloatingActionButton.SIZE_MINI);

		// Bei Click Funktion Holen und Anzeigen Webview mit Funktions-Help
		fbFragezeichen.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showHilfe();
			}
		});
		// Einstellungen auslesen, um Fragezeichen bei Bedarf auszublenden
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
		Boolean hidden = settings.getBoolean("sonst_help", false);
		if (!hidden)
		{
			fbFragezeichen.show();
			Log.d("****Start*****", "Show");
		} else
		{
			fbFragezeichen.hide();
			Log.d("****Start*****", "Hide");
		}

	}
	/**
	 * setScreen must run before setScreenDependings, because it stores the metrics that
	 * setScreenDependings reads back from app. The sort order and the spezi filter revert each
	 * time the activity returns, and the matchday jumps back to app.getLastClose(), e.g. 12, which
	 * then appears on the button.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		AppTippspiel.setMenuNr("0303");
		setScreen(app);
		setScreenDependings();
		strSort = "Punkte"; // Sortierart wird wieder auf "Punkte" gesetzt
		bSort.setText(strSort);
		bSpezi.setText("Alle"); // Spezis werden wieder auf alle gesetzt
		boSpeziOnly = false;
		// Daten anfordern
		iSpieltag = app.getLastClose();
		iSpieltagAnfang = app.getSpieltagAnfang();
		bSpieltag.setText(String.valueOf(iSpieltag));
		startListeFromDB();
	}
	/**
	 * Auswertung von Wischgesten, derzeit Wechsel zu Tabelle oder Rangliste
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Every touch goes to the detector before normal dispatch, so swipes are noticed even over
		// the list; the event is still passed on unchanged.
		this.detektor.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Swipe im Hauptbereich (nicht Menu) verarbeiten
	 */
	@Override
	public void onSwipe(int direction)
	{
		// Direction codes come from WischenDetektor. Code 3 acts only while the drawer is closed,
		// code 4 acts always, and any other code is ignored. Both record the target menu id in app
		// and finish this activity.
		switch (direction)
		{
		case 3:
			if (!mLinearLayout.isDrawerOpen(Gravity.START))
			{
				app.setNextFragment(R.id.action_tabelle);
				finish();
			}
			break;
		case 4:
			app.setNextFragment(R.id.action_rangliste);
			finish();
			break;
		}
	}

	/**
	 * Doppeltipp auf Hauptbereich (nicht Menu) verarbeiten
	 */
	@Override
	public void onDoubleTap()
	{
		Toast.makeText(TotalActivity.this, "Double Tap", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Bereich fuer die Erkennung von Wischgesten festlegen
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// The area is set only once the window has focus, so the laid-out list view exists; swipes
		// are limited to R.id.liste_links.
		super.onWindowFocusChanged(hasFocus);
		// lets gesture listener know about the area we want to access
		if (hasFocus)
		{
			this.detektor.setArea(mLinearLayout.findViewById(R.id.liste_links));
		}
	}
	/**
	 * Shown instead of loading when app.getKritisch() is true; pressing "ok" finishes the
	 * activity. The title size is width/30 in sp, e.g. 1080 px gives 36.
	 */
	private void showKeineDaten()
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// Fehlertext mit blauer Schrift in Anzeige
		TextView t = new TextView(getApplicationContext());
		t.setText("Noch keine freigegebenen Daten.");
		t.setTextSize(app.getScreenWidth() / 30);
		t.setTextColor(Color.BLUE);
		t.setGravity(Gravity.CENTER);
		t.setPadding(0, 10, 0, 10);
		dialog.setCustomTitle(t);

		dialog.setNegativeButton("ok", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id)
			{
				finish();
			}
		});
		AlertDialog alert = dialog.create();
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.show();
	}
	/**
	 * Integer division shapes every size. With height 1000: iZeileH = 66, and 66*15 = 990 leaves
	 * 10, so iZeile0H = 76, because the header row absorbs the rounding remainder. With width
	 * 1080: 1080/100 = 10, so iSpalteW = 10*11/2 = 55, iSpalteW3 = 160 and fTextSize = 22.0.
	 */
	private void setScreenDependings()
	{
		// Dimensionen des Bildschirms ermitteln
		int h = app.getScreenHeight();
		int w = app.getScreenWidth();
		Log.i("ScreenHeigh: ", Integer.toString(h));
		Log.i("ScreenWidth: ", Integer.toString(w));
		// Reserve für Buttons
		iZeileH = app.getScreenHeight() / 15; // Hauptliste 15 Zeilen
		iZeile0H = iZeileH + (app.getScreenHeight() - iZeileH * 15);
		iSpalteW = app.getScreenWidth() / 100 * 11 / 2;
		iSpalteW3 = app.getScreenWidth() / 100 * 16;
		fTextSize = (float) (app.getScreenWidth() / 100 * 2.2);
		// Button height is a tenth of the height plus one, e.g. 101 for 1000.
		int hi = app.getScreenHeight() / 10 + 1; // hi=Höhe Button

		View v = mLinearLayout.findViewById(R.id.Total_Buttons);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
		// The button strip is as tall as one header row plus one list row.
		params.height = iZeileH + iZeile0H;
		v.setLayoutParams(params);

		LinearLayout.LayoutParams 	params2;
		// Same truncated width base as above: 10 * 2.3 = 23 px for button text, and later 10 * 1.5
		// = 15 px for the labels.
		float fTextSizeB = (float) (app.getScreenWidth() / 100 * 2.3); // Buttontextgröße
		params2 = (LinearLayout.LayoutParams) bSpieltag.getLayoutParams();
		params2.height = hi;
		bSpieltag.setLayoutParams(params2);
		bSpieltag.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSizeB);
		params2 = (LinearLayout.LayoutParams) bSort.getLayoutParams();
		params2.height = hi;
		bSort.setLayoutParams(params2);
		bSort.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSizeB);
		// Clearing the transformation method shows labels such as "Punkte" exactly as set instead
		// of transformed by the theme.
		bSort.setTransformationMethod(null);
		params2 = (LinearLayout.LayoutParams) bSpezi.getLayoutParams();
		params2.height = hi;
		bSpezi.setLayoutParams(params2);
		bSpezi.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSizeB);
		bSpezi.setTransformationMethod(null);

		fTextSizeB = (float) (app.getScreenWidth() / 100 * 1.5);
		TextView t = (TextView) mLinearLayout.findViewById(R.id.SpieltagLabelTotal);
		t.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSizeB);
		t = (TextView) mLinearLayout.findViewById(R.id.SortLabelTotal);
		t.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSizeB);
		t = (TextView) mLinearLayout.findViewById(R.id.SpeziLabelTotal);
		t.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSizeB);
		getListView().setDivider(null);
		getListView().setDividerHeight(0);
		// padding links und rechts in Abh. der Bildschirmdichte
		padding = (int) (2 * app.getScreenDensity());
		getListView().setPadding(padding, 0, padding, 0);
	}
	/**
	 * Dismissing here keeps a progress dialog from a still-running request from outliving the
	 * activity's window.
	 */
	@Override
	public void onDestroy()
	{
		if (pDialog != null)
		{
			pDialog.dismiss();
		}
		bSpieltag.setEnabled(true);
		bSort.setEnabled(true);
		bSpezi.setEnabled(true);
		super.onDestroy();
	}
	// Onclick Button Spieltag
	public void SpieltagAuswahlTotal(View view)
	{
		// Lists matchdays from the first to the last closed one inclusive, e.g. 1..12 gives 12
		// entries; the list is empty when getLastClose() is below getSpieltagAnfang().
		final ArrayList<String> buttonList = new ArrayList<>();
		int values = app.getSpieltagAnfang();
		while (values <= app.getLastClose())
		{
			buttonList.add(String.valueOf(values));
			values++;
		}

		final StableArrayAdapter adapter = new StableArrayAdapter(TotalActivity.this, R.layout.view_pickup_total_item, buttonList);
		// Anzeige erzeugen
		AlertDialog.Builder picker = new AlertDialog.Builder(TotalActivity.this);

		picker.setAdapter(adapter, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The picked index maps back by adding the first matchday, e.g. which = 4 with
				// start 1 gives matchday 5. The buttons stay disabled until the request's
				// onFinish.
				iSpieltag = app.getSpieltagAnfang() + which;
				bSpieltag.setText(String.valueOf(iSpieltag));
				bSpieltag.setEnabled(false);
				bSort.setEnabled(false);
				bSpezi.setEnabled(false);
				startListeFromDB();
			}
		});
		AlertDialog dialog = picker.create();

		// The window attributes are changed after show(); the picker is pinned top-left, 14% of
		// the width wide, 80% of the height tall and 12% down.
		dialog.show();
		// dazu muss die Anzeige ausgemessen werden
		WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
		wmlp.copyFrom(dialog.getWindow().getAttributes());
		wmlp.gravity = Gravity.TOP | Gravity.START;
		wmlp.width = (int) (app.getScreenWidth() * 0.14);
		wmlp.height = (int) (app.getScreenHeight() * 0.8);
		wmlp.y = (int) (app.getScreenHeight() * 0.12);
		wmlp.x = 0;
		dialog.getWindow().setAttributes(wmlp);
	}

	// Onclick Button Sort
	public void SortAuswahlTotal(View view)
	{
		// The label picked here is sent verbatim as p3 and also becomes the button text.
		final ArrayList<String> buttonList = new ArrayList<>();
		buttonList.add("Punkte");
		buttonList.add("Tagessieg");
		buttonList.add("Nr");
		buttonList.add("Name");
		final StableArrayAdapter2 adapter = new StableArrayAdapter2(TotalActivity.this, R.layout.view_pickup_total_item, buttonList);
		// Anzeige erzeugen
		AlertDialog.Builder picker = new AlertDialog.Builder(TotalActivity.this);

		picker.setAdapter(adapter, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				strSort = buttonList.get(which);
				bSort.setText(strSort);
				bSpieltag.setEnabled(false);
				bSort.setEnabled(false);
				bSpezi.setEnabled(false);
				startListeFromDB();
			}
		});
		AlertDialog dialog = picker.create();

		dialog.show();
		// dazu muss die Anzeige ausgemessen werden
		WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
		wmlp.copyFrom(dialog.getWindow().getAttributes());
		wmlp.gravity = Gravity.TOP | Gravity.START;
		wmlp.width = (int) (app.getScreenWidth() * 0.30);
		wmlp.y = (int) (app.getScreenHeight() * 0.12);
		// The horizontal offset is taken from 18% of the screen height.
		wmlp.x = (int) (app.getScreenHeight() * 0.18);
		dialog.getWindow().setAttributes(wmlp);
	}

	// Onclick Button Spezi
	public void SpeziAuswahlTotal(View view)
	{
		// Each press flips between "Alle" and "Spezis" and reloads; the filter itself is applied
		// only while PostExecute builds the columns.
		if (boSpeziOnly)
		{ // Alle dann Spezi
			boSpeziOnly = false;
			bSpezi.setText("Alle");
		} else
		{
			boSpeziOnly = true;
			bSpezi.setText("Spezis");
		}
		bSpieltag.setEnabled(false);
		bSort.setEnabled(false);
		bSpezi.setEnabled(false);
		startListeFromDB(); // Anzeige neu zeichnen
	}

	/**
	 * Anzeigen der Inhalte (kleine Hilfebox)
	 */
	private void showHilfe()
	{
		// The initial scale is a percentage derived from height in dp / 5 times density. The URL
		// carries func=readHelpApp and the menu number, which onResume sets to "0303".
		WebView myWebView = new WebView(getApplicationContext());
		myWebView.setInitialScale((int) ((app.getScreenHeightDp() / 5) * app.getScreenDensity()));
		// Webview mit Hilfeuebersicht je Funktion via func und Aufrufnr
		// f. Sprache aufbauen
		String str = app.getWebservice()+"?func=readHelpApp";
		str = str + "&p1=" + app.getMenuNr();
		myWebView.loadUrl(str);
		Log.d("showHilfe", myWebView.toString());
		Dialog dialog = new Dialog(this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(myWebView);
		dialog.show();
	}

	/**
	 * JSON aus DB lesen und in Liste ablegen
	 */
	private void startListeFromDB()
	{
		// When app.getKritisch() is true, no request is sent and the no-data dialog closes the
		// activity.
		if (app.getKritisch())
		{
			showKeineDaten();
		} else
		{
			// Example: matchday 12, start 1, sort "Punkte" gives
			// func=createUebersicht&p1=12&p2=1&p3=Punkte.
			String params = "func=createUebersicht&p1=" + String.valueOf(iSpieltag) + "&p2=" + String.valueOf(iSpieltagAnfang) + "&p3=" + strSort;

			HttpClient.get(app, params, null, new JsonHttpResponseHandler()
			{
				// Each request creates a new progress dialog; an exception from show() is ignored,
				// so the request still goes ahead.
				@Override
				public void onStart()
				{
					// Activityanzeige, dass Daten in HG geladen werden
					pDialog = new ProgressDialog(TotalActivity.this);
					pDialog.setMessage("Lade Total. Bitte warten...");
					pDialog.setIndeterminate(false);
					pDialog.setCancelable(true);
					try
					{
						pDialog.show();
					} catch (Exception e)
					{
					}
				}
				// Runs after success or failure and re-enables the three buttons disabled by the
				// pickers and the toggle.
				@Override
				public void onFinish()
				{
					// Ladeanzeige schliessen
					if (pDialog != null)
					{
						pDialog.dismiss();
					}
					bSpieltag.setEnabled(true);
					bSort.setEnabled(true);
					bSpezi.setEnabled(true);
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response)
				{
					// A fresh list per response; the adapter built earlier keeps its own list
					// until PostExecute installs a new one.
					spieleListe = new ArrayList<>();
					try
					{
						// Check for success tag
						int okay = response.getInt(TAG_OK);
						anzSpieler = response.getInt(TAG_ANZ);

						if (okay == 1)
						{
							result = response.getJSONObject(TAG_RESULT);
							tipps = response.getJSONObject(TAG_TIPPS);
							tendenz = response.getJSONObject(TAG_TENDENZ);

							// Alle Download Spiele
							spiele = result.getJSONArray(TAG_SPIELE);
							spiele_erg = result.getJSONArray(TAG_ERG);
							spieleListe.clear(); // erst aufräumen
							// Sonderberechnung der Maxtipps dieses Spieltages
							maxPtE = Integer.parseInt(spiele_erg.getString(10));
							maxPtG = Integer.parseInt(spiele_erg.getString(11));
							// JSON Elemente in Liste einfügen
							for (int i = 0; i < spiele.length(); i++)
							{
								String s = spiele.getString(i);
								String s1 = spiele_erg.getString(i);
								HashMap<String, String> map = new HashMap<>();
								map.put(TAG_SPIELE, s);
								map.put(TAG_ERG, s1);
								spieleListe.add(map);
							}

							String cell;
							// tipps ueber alle Spieler; Tipps aller Spieler fur die Anzeige vorbereiten
							tippSpieler = new String[anzSpieler][2][15];
							for (int i = 0; i < tipps.length(); i++)
							{
								if (!tipps.isNull(String.valueOf(i + 1)))
								{
									tipp = tipps.getJSONObject(String.valueOf(i + 1));
									tipp_tipp = tipp.getJSONArray(TAG_TIPP);
									tipp_erg = tipp.getJSONArray(TAG_ERG);

									for (int j = 0; j < tipp_tipp.length(); j++)
									{
										cell = tipp_tipp.getString(j);
										String cell1 = tipp_erg.getString(j);
										tippSpieler[i][0][j] = cell;
										tippSpieler[i][1][j] = cell1;
									}
								}
							}

							// Row labels sit in column 0; columns 1..9 come from the objects under
							// keys "1".."9", with Winner, Remis and Looser going to the H, U and G
							// rows.
							tippTendenz = new String[3][10];
							tippTendenz[0][0] = "H";
							tippTendenz[1][0] = "U";
							tippTendenz[2][0] = "G";
							for (int i = 1; i < 10; i++)
							{
								JSONObject tendenz1 = tendenz.getJSONObject(String.valueOf(i));
								Log.d("SpielTendenz", tendenz1.toString());
								cell = tendenz1.getString("Winner");
								tippTendenz[0][i] = cell;
								cell = tendenz1.getString("Remis");
								tippTendenz[1][i] = cell;
								cell = tendenz1.getString("Looser");
								tippTendenz[2][i] = cell;
							}
						}

						// Anzeige generieren, nur aus einer Antwort mit ok 1
						if (okay == 1)
							PostExecute();

					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable)
				{

				}
			});
		}
	}

	/**
	 * erst hier gibt es die Anzeige**************************
	 */
	private void PostExecute()
	{
		// All view building is posted to the UI thread, the only thread allowed to touch views.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Farbe f. Zeile aus Einstellungen auslesen
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
				// Own and spezi colors come from preferences and default to yellow; everyone else
				// is black.
				int farbe_selbst = settings.getInt("farbe_selbst", res.getColor(R.color.yellow));
				int farbe_spezi = settings.getInt("farbe_spezi", res.getColor(R.color.yellow));
				int farbe_normal = res.getColor(R.color.black);
				// erst die Spielenamen/Ergebnisse, dann rechte Liste
				// aufbauen
				MyAdapter adapter = new MyAdapter(TotalActivity.this, spieleListe, R.layout.activity_total_item,
						new String[] { TAG_SPIELE, TAG_ERG }, new int[] { R.id.spiele, R.id.spiele_erg });
				setListAdapter(adapter);
				// Liste mit Tipps erzeugen
				LinearLayout tippliste2 = (LinearLayout) findViewById(R.id.list2);
				// Clearing first makes a reload replace the columns instead of appending a second
				// set.
				tippliste2.removeAllViews();
				// Ueberschrift
				LinearLayout ll0 = new LinearLayout(TotalActivity.this);
				ll0.setOrientation(LinearLayout.VERTICAL);
				ll0.setBackgroundResource(R.drawable.total_border_aussen);
				LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				ll0.setLayoutParams(para);
				ll0.setPadding(padding, 0, padding, 0);
				tippliste2.addView(ll0);
				// Ueberschriften
				TextView txt = new TextView(TotalActivity.this);
				txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSize);
				txt.setGravity(Gravity.CENTER);
				txt.setText("Tipp");
				txt.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, iZeile0H));
				txt.setTextColor(farbe_normal);
				ll0.addView(txt);
				txt = new TextView(TotalActivity.this);
				txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSize);
				txt.setGravity(Gravity.CENTER);
				txt.setText("Verteilung");
				txt.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				txt.setTextColor(farbe_normal);
				txt.setBackgroundColor(res.getColor(R.color.green_trans));
				// This second setLayoutParams replaces the one above, so the cell ends up
				// iSpalteW3 wide and iZeileH tall.
				txt.setLayoutParams(new ViewGroup.LayoutParams(iSpalteW3,iZeileH));
				ll0.addView(txt);

				// Anzeige der Tendenzen ueber alle Spieler
				LinearLayout llWindVert = new LinearLayout(TotalActivity.this);
				para = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				llWindVert.setLayoutParams(para);
				ll0.addView(llWindVert);

				// Three vertical columns (H, U, G) of 10 cells: cell 0 is the label and cells 1..9
				// are the values. The G column uses plain colors while the other two use bordered
				// drawables; odd cells are darker, e.g. column 0, cell 3 gets total_border_hell_r.
				for (int i = 0; i < 3; i++)
				{
					LinearLayout llVert = new LinearLayout(TotalActivity.this);
					para = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.FILL_PARENT);
					llVert.setLayoutParams(para);
					llVert.setOrientation(LinearLayout.VERTICAL);
					llWindVert.addView(llVert);
					for (int j = 0; j < 10; j++)
					{
						txt = new TextView(TotalActivity.this);
						txt.setLayoutParams(new ViewGroup.LayoutParams(
								iSpalteW, iZeileH));
						txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSize);
						txt.setTextColor(farbe_normal);
						txt.setGravity(Gravity.CENTER);
						// Farbabhaengig des Spiels hell / duerkel gestalten
						if (j % 2 == 0)
						{
							if (i == 2)
							{
								txt.setBackgroundColor(Color.TRANSPARENT);
							} else
							{
								txt.setBackgroundResource(R.drawable.total_border_trans_r);
							}
						} else
						{
							if (i == 2)
							{
								txt.setBackgroundColor(res.getColor(R.color.green_trans));
							} else
							{
								txt.setBackgroundResource(R.drawable.total_border_hell_r);
							}
						}
						txt.setText(tippTendenz[i][j]);
						llVert.addView(txt);
					}
				}
				// nun noch die Erklaerung unten
				txt = new TextView(TotalActivity.this);
				txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSize);
				txt.setGravity(Gravity.CENTER);
				txt.setText("H=Heim");
				txt.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				txt.setTextColor(farbe_normal);
				txt.setLayoutParams(new ViewGroup.LayoutParams(iSpalteW3,iZeileH));
				ll0.addView(txt);
				txt = new TextView(TotalActivity.this);
				txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSize);
				txt.setGravity(Gravity.CENTER);
				txt.setText("U=Remis");
				txt.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				txt.setTextColor(farbe_normal);
				txt.setLayoutParams(new ViewGroup.LayoutParams(iSpalteW3,iZeileH));
				ll0.addView(txt);
				txt = new TextView(TotalActivity.this);
				txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSize);
				txt.setGravity(Gravity.CENTER);
				txt.setText("G=Gast");
				txt.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				txt.setTextColor(farbe_normal);
				txt.setLayoutParams(new ViewGroup.LayoutParams(iSpalteW3,iZeileH));
				ll0.addView(txt);
				// Spieltipps der Spieler,

				for (int i = 0; i < anzSpieler; i++)
				{
					// a player whose entry in Tipps was null or missing has no column
					if (tippSpieler[i][0][1] == null)
						continue;
					// Each shown player gets one outer column: a header, the slot 14 value, then a
					// tips column and a points column side by side.
					LinearLayout ll0a = new LinearLayout(TotalActivity.this);
					ll0a.setOrientation(LinearLayout.VERTICAL);
					// Spezis hervorheben
					String spezis = app.getSpezis();
					// Zero-padding to two digits makes "3" into "03" before the search in
					// app.getSpezis(); parseInt still yields 3 for the comparison with the own
					// player number.
					String iSpieler = tippSpieler[i][0][1];
					if (iSpieler.length() == 1)
					{
						iSpieler = "0" + iSpieler;
					}
					int color;
					Boolean zeigen = false;
					// The own player always appears, even under the spezi filter; a spezi appears
					// in spezi color; anyone else appears only when the filter is off.
					if (Integer.parseInt(iSpieler) == app.getSpielerNr())
					{
						color = farbe_selbst;
						zeigen = true;
					} else
					{
						if (!spezis.contains(iSpieler))
						{ // nicht drin, Spezialnr?
							color = farbe_normal;
							zeigen = !boSpeziOnly;
						} else
						{ // "39".contains("3") = true wäre hier aber falsch !!
							color = farbe_spezi;
							zeigen = true;
						}
					}
					ll0a.setBackgroundResource(R.drawable.total_border_aussen);
					// A filtered-out player gets no view at all; its outer layout is built but
					// never added.
					if (zeigen)
					{
						para = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.FILL_PARENT);
						para.setMargins(3, 0, 0, 0);
						ll0a.setLayoutParams(para);
						ll0a.setPadding(padding, 0, padding, 0);
						tippliste2.addView(ll0a);
						// Spielernr
						txt = new TextView(TotalActivity.this);
						txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSize);
						txt.setGravity(Gravity.CENTER);
						txt.setText(tippSpieler[i][0][0]);
						txt.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT, iZeile0H));
						txt.setTextColor(color);
						ll0a.addView(txt);
						// Anzeige Summe
						LinearLayout llWindVerta = new LinearLayout(
								TotalActivity.this);
						para = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						llWindVerta.setLayoutParams(para);
						ll0a.addView(llWindVerta);

						txt = new TextView(TotalActivity.this);
						txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTextSize);
						txt.setGravity(Gravity.CENTER);
						txt.setText(tippSpieler[i][0][14]);
						txt.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
						txt.setTextColor(color);
						ll0a.addView(txt);

						// Anzeige der Tipps ueber alle Spieler
						for (int j = 0; j < 2; j++)
						{
							LinearLayout llVerta = new LinearLayout(
									TotalActivity.this);
							para = new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.FILL_PARENT);
							llVerta.setLayoutParams(para);
							llVerta.setOrientation(LinearLayout.VERTICAL);
							llWindVerta.addView(llVerta);
							for (int k = 1; k < 14; k++)
							{
								txt = new TextView(TotalActivity.this);
								txt.setLayoutParams(new ViewGroup.LayoutParams(
										iSpalteW, iZeileH));
								txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
										fTextSize);
								txt.setTextColor(color);
								txt.setGravity(Gravity.CENTER);
								// Farbabhaengig des Spiels hell / duerkel
								// gestalten
								if (k % 2 == 0)
								{
									if (j == 0)
									{
										txt.setBackgroundResource(R.drawable.total_border_trans_r);
									} else
									{
										txt.setBackgroundColor(Color.TRANSPARENT);
									}
								} else
								{
									if (j == 0)
									{
										txt.setBackgroundResource(R.drawable.total_border_hell_r);
									} else
									{
										txt.setBackgroundColor(res.getColor(R.color.green_trans));
									}
								}

								// A "0" cell is shown blank, so empty tips and zero points leave
								// no text.
								if (tippSpieler[i][j][k].equals("0"))
								{
									txt.setText("");
								} else
								{
									txt.setText(tippSpieler[i][j][k]);

								}
								// Trick bei Summen wie Punkte mal woanders
								// angezeigt
								if (j == 0)
								{
									if (k == 12)
									{
										txt.setText(String
												.valueOf(Integer
														.parseInt(tippSpieler[i][1][12])
														- maxPtE));
									}
									if (k == 13)
									{
										txt.setText(String
												.valueOf(Integer
														.parseInt(tippSpieler[i][1][k])
														- maxPtG));
									}
								}
								// Sonderbehandlung maximale Punktzahl
								if (j == 1 && k == 12
										&& Integer.parseInt(tippSpieler[i][1][k]) == maxPtE)
								{
									txt.setTextColor(res.getColor(R.color.yellow));
								}
								llVerta.addView(txt);
							}
						}
					}
				}
			}
		});
		Log.d("Total", "PostExecute Z");
	}

	/**
	 * set screen width etc
	 * 
	 */
	private void setScreen(AppTippspiel tippspiel)
	{
		// The raw height goes to setScreenHeightT. setScreenHeight gets the height minus the
		// status bar when preference "sonst_status" is true, which also leaves fullscreen, e.g.
		// 1920 - 72 = 1848; otherwise the window goes fullscreen and keeps the full height.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		tippspiel.setScreenHeightT(metrics.heightPixels);
		tippspiel.setScreenWidth(metrics.widthPixels);
		int screenh = metrics.heightPixels;
		tippspiel.setScreenDensity(metrics.density);
		tippspiel.setScreenHeight(screenh);
		int statusbarhi = getStatusBarHeight();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(tippspiel);
		Boolean status = settings.getBoolean("sonst_status", false);
		if (status)
		{ // Status eintragen komprimier Schirm
			tippspiel.setScreenHeight(screenh - statusbarhi);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else
		{ // Statusleiste weg,FullScreen
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	/**
	 * Statusleisten hoehe korrekt ermitteln
	 */
	private int getStatusBarHeight()
	{
		// Looks up the system dimension "status_bar_height" and returns 0 when the platform has no
		// such resource.
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			result = getResources().getDimensionPixelSize(resourceId);
		}
		Log.d("*getStatusBarHeight** Height: ", Integer.toString(result));
		return result;
	}

	/**
	 * Settings starts EinstellungenActivity with CLEAR_TOP and finishes; Impressum opens a dialog
	 * and stays; any other item is handed to app.setNextFragment before finishing. The drawer is
	 * closed in every case, and true marks the item as handled.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem item)
	{
		Log.d("Total", "onNavigationItemSelected");
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		if (id == R.id.action_settings)
		{
			// einen Neustart toppen
			Intent intent = new Intent(TotalActivity.this, EinstellungenActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else if (id == R.id.action_impressum)
		{
			showImpressum();
		} else
		{
			app.setNextFragment(id);
			finish();
		}
		DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.closeDrawer(Gravity.START);
		return true;
	}

	/**
	 * Anzeigen des Impressums
	 * 
	 */
	private void showImpressum()
	{
		// The impressum layout is inflated without a parent and shown in a dialog with no title.
		Dialog dialog = new Dialog(TotalActivity.this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = getLayoutInflater();
		dialog.setContentView(inflater.inflate(R.layout.impressum, null));
		dialog.show();
	}

	/**
	 * Adapter for the matchday picker; the constructor maps each label to its position in mIdMap.
	 */
	private class StableArrayAdapter extends ArrayAdapter<String>
	{
		final HashMap<String, Integer> mIdMap = new HashMap<>();

		StableArrayAdapter(Context context, int textViewResourceId, List<String> objects)
		{
			super(context, textViewResourceId, objects);
			for (int i = 0; i < objects.size(); ++i)
			{
				mIdMap.put(objects.get(i), i);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Text size is 3% of the height in dp, in sp. The row's list layout params are widened
			// to 24% of that dp value, used as pixels, and applied to the text view.
			View v = super.getView(position, convertView, parent);
			TextView txt = (TextView) v.findViewById(R.id.pickuptotalitem);
			txt.setTextSize((float) (app.getScreenHeightDp() * 0.03));
			AbsListView.LayoutParams params = (AbsListView.LayoutParams) v.getLayoutParams();
			params.width = (int) (app.getScreenHeightDp() * 0.24);
			txt.setLayoutParams(params);
			return v;
		}

	}

	/**
	 * Adapter for the sort picker; it matches StableArrayAdapter except that getView sets only the
	 * text size and leaves the row width alone.
	 */
	private class StableArrayAdapter2 extends ArrayAdapter<String>
	{
		final HashMap<String, Integer> mIdMap = new HashMap<>();

		StableArrayAdapter2(Context context, int textViewResourceId, List<String> objects)
		{
			super(context, textViewResourceId, objects);
			for (int i = 0; i < objects.size(); ++i)
			{
				mIdMap.put(objects.get(i), i);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = super.getView(position, convertView, parent);
			((TextView) v.findViewById(R.id.pickuptotalitem)).setTextSize(
					(float) (app.getScreenHeightDp() * 0.03));
			return v;
		}

	}
}

/*
 * Shows one matchday's games with the player's tips, lets the player change a tip in a dialog, and
 * keeps the list in step with the server. onCreateView sizes the header from screen metrics and
 * starts a load. startListeFromDB fills spieleListe and calls PostExecute, which sets the date,
 * deadline and traffic light and attaches MyAdapter. A tap opens the dialog in tore, whose button
 * sends the score through UpdateTipp and UpdateTippOnDB, and that request's onFinish reloads the
 * list. Changing the matchday button's text also reloads, and pDialog always holds the latest
 * request's progress dialog.
 */
package de.valmerel.tippspiel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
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

public class TippFragment extends FussballFragment {
    /**
     * Keys read from each game object of the server's JSON and reused as keys of the row maps in
     * spieleListe; in a row, TAG_TIPP1 holds the combined score rather than the first score alone.
     */
    private static final String TAG_POS = "Nr";
    private static final String TAG_DATUM = "Datum";
    private static final String TAG_ZEIT = "Zeit";
    private static final String TAG_TAG = "Tag";
    private static final String TAG_VEREIN1 = "Verein1";
    private static final String TAG_VEREIN2 = "Verein2";
    private static final String TAG_TIPP1 = "Tipp1";
    private static final String TAG_TIPP2 = "Tipp2";

    /**
     * Top-level keys of the load response besides the games array; TAG_DATUM serves both as a
     * per-game key and as a top-level key.
     */
    private static final String TAG_SCHLUSS= "Schluss";
    private static final String TAG_AMPEL = "AMPEL";

    private static final String TAG_OK = "ok";
    private static final String TAG_SPIELE = "spiele";

    // Member-Variable
    private JSONArray  spiele = null;
    private ButtonAuswahl bSpieltag;

    /**
     * Rows behind the list adapter, one map per game; the same list object is cleared and refilled
     * on each load and handed to each new adapter.
     */
    private ArrayList<HashMap<String, String>> spieleListe;
    /**
     * Row height in pixels, set by setScreenDependings; getView unboxes it, so it must be set
     * before any adapter is attached.
     */
    private Integer iZeilenHoehe;

    private Integer iSpielerNr;
    private Integer iSpieltag;
    /**
     * Game number of the tapped row, set in onListItemClick and sent as p5 by UpdateTipp.
     */
    private Integer iSpielNr;
    /**
     * Traffic light state from the last load: 1 shows green, 2 yellow and anything else red;
     * values above 2 block tip entry outside the Demo path.
     */
    private int iAmpel;

    private View vZeile;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These fields are set before super.onCreateView so they are in place whenever that call
        // reads them.
        iFragment = R.layout.fragment_tipp;
        strVorher = "TabelleFragment";
        strNachher = "SpieltagFragment";

		super.onCreateView(inflater, container, savedInstanceState);
		vZeile = inflater.inflate(R.layout.fragment_tipp_item, null);


		// App einstellen
		AppTippspiel.setMenuNr("0201");
		iSpielerNr = c.getSpielerNr();
		iSpieltag = c.getFirstOpen();

        // Spieltag
        int spielTagEnde = c.getAnzSpieltageErfasst();
        // The upper bound is the smaller of the recorded matchdays and getSpieltagEnde; e.g. 20
        // recorded with an end of 34 gives 20, while 40 recorded gives 34.
        if ( spielTagEnde > c.getSpieltagEnde())                            // Limit für Erfasste Spieltage setzen
            spielTagEnde = c.getSpieltagEnde();

        bSpieltag = (ButtonAuswahl) mLinearLayout.findViewById(R.id.Spieltag_Auswahl);
        // The text is set before the listener is attached, so this initial value does not trigger
        // a load; the explicit startListeFromDB at the end of this method starts it.
        bSpieltag.setText(String.valueOf(iSpieltag));
        bSpieltag.setAnfangEnde(c.getSpieltagAnfang(), spielTagEnde);
        bSpieltag.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("TextChanged", "bevor");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("TextChanged", "on");
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d("TextChanged", "after");
                Log.d("TextChanged s", bSpieltag.getText().toString() );
                // Every committed change of the button text becomes the new matchday and reloads
                // the list, so the text has to parse as an integer.
                iSpieltag = Integer.parseInt(bSpieltag.getText().toString());
                startListeFromDB("func=createTipp");
            }
        });


		spieleListe = new ArrayList<HashMap<String, String>>();

        // pDialog stoppen
        if(pDialog != null)
			pDialog.dismiss();


		// App einstellen
		AppTippspiel.setMenuNr("0201");

        // Must run before the first load, since it sets iZeilenHoehe, which the adapter's getView
        // needs.
        setScreenDependings();
		startListeFromDB("func=createTipp");
		return aktView;
	}


    @Override
    public void onDestroy() {
        // Closes any progress dialog still open when the fragment goes away.
        if(pDialog != null)
            pDialog.dismiss();

        bSpieltag.setEnabled(true);

        super.onDestroy();
    }

    private void setScreenDependings() {
        // Höhen und Breiten einstellen
        View v = mLinearLayout.findViewById(R.id.Oben_Tor_Links);
        LinearLayout.LayoutParams LP = (LinearLayout.LayoutParams) v.getLayoutParams();
        // Side columns take getStrafSeitenAbstand minus getPad and the middle takes the rest; e.g.
        // width 1080, value 200 and pad 10 give sides of 190 and a middle of 680.
        LP.width = (int) (c.getStrafSeitenAbstand() - c.getPad());
        v.setLayoutParams(LP);

        v = mLinearLayout.findViewById(R.id.Oben_Tor_Mitte);
        LP = (LinearLayout.LayoutParams) v.getLayoutParams();
        LP.width = (int) (c.getScreenWidth() - 2 * c.getStrafSeitenAbstand());
        v.setLayoutParams(LP);

        v = mLinearLayout.findViewById(R.id.Oben_Tor_Rechts);
        LP = (LinearLayout.LayoutParams) v.getLayoutParams();
        LP.width = (int) (c.getStrafSeitenAbstand() - c.getPad());
        v.setLayoutParams(LP);


        // Spieltag-Label und Button setzen
        LP = (LinearLayout.LayoutParams) bSpieltag.getLayoutParams();
        // Square button with half of getStrafSeitenAbstand per side; 200 gives 100 pixels.
        LP.width = (int) (c.getStrafSeitenAbstand() / 10.0f * 5.0f) ;
        LP.height = (int) (c.getStrafSeitenAbstand() / 10.0f * 5.0f) ;

        bSpieltag.setLayoutParams(LP);
        bSpieltag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp() / 10.0f);
        bSpieltag.setApp(c);

        TextView tv = (TextView) mLinearLayout.findViewById(R.id.SpieltagLabel);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp()/ 25.0f);

        // Datum
        tv = (TextView) mLinearLayout.findViewById(R.id.Tipp_Datum);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp()/ 18.0f);

        // Integer arithmetic divides before multiplying: a height of 1920 gives 19 * 5 = 95
        // pixels.
        tv.setPadding(0, 0, 0, c.getScreenHeight()/100*5);
        // Schluss
        tv = (TextView) mLinearLayout.findViewById(R.id.Tipp_Schluss);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp()/ 18.0f);

        // Roughly 18.5 rows per screen height; 1920 gives 103 after truncation.
        iZeilenHoehe = (int) (c.getScreenHeight() / 18.5);

        v = mLinearLayout.findViewById(R.id.Liste);
        // Bottom padding is half the screen height less six rows and ten density units; height
        // 1920, row 103 and density 3 give 960 - 618 - 30 = 312 pixels.
        v.setPadding(0, 0, 0, (int) (c.getScreenHeight() /2 - 6*iZeilenHoehe - 10*c.getScreenDensity()));
    }

	@Override
	public void onListItemClick(ListView l, View view, int position, long id) {
		// Tips can only be changed when getBezahlt is true; otherwise taps do nothing.
		if (! c.getBezahlt() ) {
			return;
		}
        // Bei roter Ampel nur im Demo-Pfad tippen
        if (( iAmpel > 2 ) && (!c.getPath().contentEquals("Demo"))) {
            return;
        }

        // List positions start at 0 and game numbers at 1, so the third row sends game 3; this
        // assumes the rows arrive in game-number order.
        iSpielNr = position + 1;

        tore(position);
	}
    private void tore(int position) {
        // alten Tipp lesen
        String strTipp = spieleListe.get(position).get(TAG_TIPP1);
        Log.d("StrTipp", strTipp);

        int heim = 0;
        int gast = 0;
        // "2:1" splits into heim 2 and gast 1; an empty tip stored as ":" splits into no parts, so
        // both pickers start at 0.
        String strTore[] = strTipp.split(":");

        if(strTore.length < 2) {
            // Kein Tipp abgegeben
        }
        else {
            heim = Integer.valueOf(strTore[0]);
            gast = Integer.valueOf(strTore[1]);
        }

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.tordialog, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alert = dialogBuilder.create();

        // Titleview
        TextView title = new TextView(c);

        title.setText(spieleListe.get(position).get(TAG_TAG) + " " +
                spieleListe.get(position).get(TAG_DATUM) + " " + spieleListe.get(position).get( TAG_ZEIT));
        title.setTextSize((int) (c.getScreenWidthDp()/20.0f)) ;
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        // A custom title showing the row's weekday word, date and time joined by spaces.
        alert.setCustomTitle(title);

        // Verein 1
        TextView tv = (TextView) dialogView.findViewById(R.id.heim);
        tv.setText( spieleListe.get(position).get(TAG_VEREIN1));
        tv.setTextSize((int) (c.getScreenWidthDp()/18.0f));
        tv.setTextColor(Color.YELLOW);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 10, 0, 10);

        // Verein 2
        tv = (TextView) dialogView.findViewById(R.id.gast);
        tv.setText( spieleListe.get(position).get(TAG_VEREIN2));
        tv.setTextSize((int) (c.getScreenWidthDp()/18.0f));
        tv.setTextColor(Color.YELLOW);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 10, 0, 10);

        // Picker
        final NumberPicker pick1 = (NumberPicker) dialogView.findViewById(R.id.toreheim);
        final NumberPicker pick2 = (NumberPicker) dialogView.findViewById(R.id.toregast);
        // Blocking descendant focus keeps the pickers' text fields from taking keyboard input, so
        // values change only by scrolling.
        pick1.setDescendantFocusability(pick1.FOCUS_BLOCK_DESCENDANTS) ;
        pick2.setDescendantFocusability(pick2.FOCUS_BLOCK_DESCENDANTS) ;

        // Each side accepts 0 to 9 goals.
        pick1.setMinValue(0);
        pick1.setMaxValue(9);

        pick2.setMinValue(0);
        pick2.setMaxValue(9);

        pick1.setGravity(Gravity.CENTER);
        pick2.setGravity(Gravity.CENTER);

        pick1.setValue(heim);
        pick2.setValue(gast);

        // Update Button
        Button bUpdate = (Button) dialogView.findViewById(R.id.Update);
        bUpdate.setText(getString(R.string.tip));
        bUpdate.setTextSize((int) (c.getScreenWidthDp() / 18.0f));
        bUpdate.setTransformationMethod(null);
        bUpdate.setPadding(10, 10, 10, 10);

        bUpdate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sends the picker values as p1 and p2; UpdateTipp adds player, matchday and game,
                // giving e.g. func=updateTippNeu&p1=2&p2=1&p3=…&p4=…&p5=3.
                UpdateTipp("func=updateTippNeu&p1=" + pick1.getValue() + "&p2=" + pick2.getValue());
                // The dialog closes at once; the request runs on its own and reloads the list when
                // it finishes.
                alert.cancel();
            }
        });

        alert.show();
    }

    private void UpdateTipp(String str) {
        // Uses the fields as they are at send time, so iSpieltag is the matchday shown and
        // iSpielNr is the last tapped game.
        str += "&p3=" + iSpielerNr + "&p4=" + iSpieltag + "&p5=" + iSpielNr;
        UpdateTippOnDB(str);

    }

    private void UpdateTippOnDB(String str) {
        Log.d("UpdateTippOnDB", str);

        // The outcome is only reported by toast, and the list is reloaded in onFinish whatever the
        // result.
        HttpClient.get(c, str, null, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {             // Wird aufgerufen, wenn eine Verbindung aufgebaut wird
                // Replaces the shared pDialog, so any earlier dialog reference is lost.
                pDialog = new ProgressDialog(getActivity());
                pDialog.setMessage("Update Tipp. Bitte warten...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(true);

                try {
                    pDialog.show();
                } catch (Exception e) {
                    // Activity nicht offen
                }
            }
            @Override
            public void onFinish() {            // Wird aufgerufen, wenn eine Verbindung geschlossen wird
                pDialog.dismiss();

                // Reloading after every attempt makes the list show what the server stored,
                // including after a failed save.
                startListeFromDB("func=createTipp");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jo) {
                try {
                    // A reply whose ok is not 1 counts as not saved; a missing ok key lands in the
                    // catch and shows no toast.
                    if (jo.getInt(TAG_OK) != 1)
                        Toast.makeText(c, "Fehler: Tipp nicht gespeichert", Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                Toast.makeText(c, "Fehler: Tipp nicht gespeichert", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject jo) {
                Toast.makeText(c, "Fehler: Tipp nicht gespeichert", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void startListeFromDB(final String strAbfrage) {
        // Zu holen sind: saison P1, Spieler P2, Spieltag P3, Gelbphase P4

        String str = strAbfrage + "&p1=" + String.valueOf(c.getSaison()) +
                "&p2=" + iSpielerNr + "&p3=" + iSpieltag + "&p4=" + String.valueOf(c.getGelbphase());

        // The response must carry ok, AMPEL, spiele, Datum and Schluss; any missing key ends
        // processing in the catch.
        HttpClient.get(c, str, null, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {             // Wird aufgerufen, wenn eine Verbindung aufgebaut wird
                pDialog = new ProgressDialog(getActivity());
                pDialog.setMessage("Lade Tipps. Bitte warten...");
                pDialog.setCancelable(true);
                // Cancelling only closes the dialog; the request still completes and fills the
                // list.
                pDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        arg0.dismiss();
                    }
                });
                try {
                    pDialog.show();
                } catch (Exception e) {
                    // Activity nicht offen
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jo) {
                try {
                    int iOK = jo.getInt(TAG_OK);
                    // AMPEL is stored before ok is checked, so it updates even when ok is not 1,
                    // though the image only changes through PostExecute.
                    iAmpel = jo.getInt(TAG_AMPEL);

                    if (iOK == 1) {
                        spiele = jo.getJSONArray(TAG_SPIELE);

                        // spieleListe löschen
                        spieleListe.clear();

                        // Spiele holen
                        String strPos, strTag, strDatum, strZeit,
                                strVerein1, strVerein2,
                                strTipp1, strTipp2, strTipp, strTagwort = "Montag";
                        int iTag;

                        for (int i = 0; i < spiele.length(); i++) {
                            // This local c shadows the outer c for the rest of the loop body.
                            JSONObject c = spiele.getJSONObject(i);

                            // Alles holen:
                            strPos = c.getString(TAG_POS);
                            strDatum = c.getString(TAG_DATUM);
                            strZeit = c.getString(TAG_ZEIT);
                            strTag = c.getString(TAG_TAG);
                            strVerein1 = c.getString(TAG_VEREIN1);
                            strVerein2 = c.getString(TAG_VEREIN2);
                            strTipp1 = c.getString(TAG_TIPP1);
                            strTipp2 = c.getString(TAG_TIPP2);

                            // Both scores are merged into one "h:g" string stored under TAG_TIPP1;
                            // TAG_TIPP2 is not stored in the row.
                            strTipp = strTipp1 + ":" + strTipp2;
                            // Tage umbenennen
                            iTag = Integer.parseInt(strTag);
                            // Day numbers 1 to 7 map to Montag through Sonntag; any other number
                            // keeps the previous row's word, which starts as Montag.
                            switch (iTag) {
                                case 1:
                                    strTagwort = "Montag";
                                    break;
                                case 2:
                                    strTagwort = "Dienstag";
                                    break;
                                case 3:
                                    strTagwort = "Mittwoch";
                                    break;
                                case 4:
                                    strTagwort = "Donnerstag";
                                    break;
                                case 5:
                                    strTagwort = "Freitag";
                                    break;
                                case 6:
                                    strTagwort = "Samstag";
                                    break;
                                case 7:
                                    strTagwort = "Sonntag";
                            }

                            // Temp hashmap
                            HashMap<String, String> spieleliste = new HashMap<String, String>();


                            spieleliste.put(TAG_POS, strPos);
                            spieleliste.put(TAG_DATUM, strDatum);
                            spieleliste.put(TAG_ZEIT, strZeit);
                            spieleliste.put(TAG_TAG, strTagwort);
                            spieleliste.put(TAG_VEREIN1, strVerein1);
                            spieleliste.put(TAG_VEREIN2, strVerein2);
                            spieleliste.put(TAG_TIPP1, strTipp);

                            spieleListe.add(spieleliste);
                        }    // Ende for
                        // Only a response with ok equal to 1 reaches PostExecute.
                        PostExecute(jo.getString(TAG_DATUM), jo.getString(TAG_SCHLUSS));
                    }    //Ende if
                } // Ende try
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {            // Wird aufgerufen, wenn eine Verbindung geschlossen wird
                if(pDialog != null)
                    pDialog.dismiss();

            }

            // Failures are ignored: onFinish closes the dialog and the list keeps its last
            // contents.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {

            }
        });
    }
	
	private void PostExecute(String strDatum, String strSchluss) {
		// The response can arrive after the fragment has left its activity; then nothing is
		// updated.
		if(getActivity() == null)
			return;

		((TextView) getActivity().findViewById(R.id.Tipp_Datum)).setText(strDatum);
		((TextView) getActivity().findViewById(R.id.Tipp_Schluss)).setText(getString(R.string.abgabeschluss) + ": "+ strSchluss);

        Drawable d = null;
        Resources res = getResources();

        // e.g. 1 shows green, 2 yellow, and 0 or 3 red.
        if(iAmpel == 1) {
            d = res.getDrawable(R.drawable.ampel_gruen);
        }
        else if (iAmpel == 2) {
            d = res.getDrawable(R.drawable.ampel_gelb);
        }
        else {
            d = res.getDrawable(R.drawable.ampel_rot);
        }

        ((ImageView) getActivity().findViewById(R.id.Tipp_Ampel)).setImageDrawable(d);

		// The adapter is rebuilt from spieleListe on every load rather than notified of changes.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
			 	// The tipp column shows the combined TAG_TIPP1 string, e.g. "2:1".
			 	MyAdapter adapter = new MyAdapter(context, spieleListe,
	                    R.layout.fragment_tipp_item, 
	                    new String[] { TAG_POS, TAG_VEREIN1, TAG_VEREIN2, TAG_TIPP1},
	                    new int[] { R.id.pos, R.id.verein1, R.id.verein2, R.id.tipp});
	 			setListAdapter(adapter);
			}
		});
	}
	
	/**
	 * SimpleAdapter that adds a screen-based row height, text size and alternating row colours to
	 * the standard key-to-view binding.
	 */
	private class MyAdapter extends SimpleAdapter {
		 
		MyAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = super.getView(position, convertView, parent);
	 
			AbsListView.LayoutParams  params = (AbsListView.LayoutParams) convertView.getLayoutParams();
			params.height = iZeilenHoehe;
			vZeile.setLayoutParams(params);
	 
			TextView tv = (TextView) convertView.findViewById(R.id.pos);
			// All five text columns use screen width in dp divided by 18, e.g. 360 dp gives 20 dp.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp()/ 18.0f);
			tv = (TextView) convertView.findViewById(R.id.verein1);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp()/ 18.0f);	
			tv = (TextView) convertView.findViewById(R.id.strich);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp()/ 18.0f);	
			tv = (TextView) convertView.findViewById(R.id.verein2);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp()/ 18.0f);	
			tv = (TextView) convertView.findViewById(R.id.tipp);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp()/ 18.0f);	
	 
			// Even positions, including the first row, get the green_trans background and odd ones
			// stay transparent; recycled views are repainted here every time.
			if ((position % 2) == 1) {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			} else {
				convertView.setBackgroundColor(c.getResources().getColor(R.color.green_trans));
			}
			return convertView;
		}
	}
}

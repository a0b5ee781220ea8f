/*
 * Loads a per-matchday table of Spiel77 and daily-win results from the server and shows it in a
 * list. onCreateView starts the request with the matchday range. The response handler turns each
 * JSON row into a string map in spiel77Liste, after a fixed header row, and PostExecute binds that
 * list to a MyAdapter on the UI thread. MyAdapter scales every row to the screen, stripes the rows
 * and colours the daily-win sum when the row's kz value is "max". The progress dialog in pDialog
 * is shared by the request callbacks and PostExecute.
 */
package de.valmerel.tippspiel;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

public class Spiel77Fragment extends FussballFragment  {

    /**
     * These keys are used both to read each JSON row and as the adapter's map keys. They must
     * match the server's field names exactly, since getString throws for a missing key.
     */
    private static final String TAG_NR = "Nr";
    private static final String TAG_KURZ = "Kurz";
    private static final String TAG_LOTTO = "Lotto";
    private static final String TAG_KURZ2 = "Kurz2";
    private static final String TAG_SUMME = "Summe";
    private static final String TAG_KZ = "kz";


    private static final String TAG_OK = "ok";
    private static final String TAG_SPIELTAG = "spieltag";

    /**
     * Holds the array from the latest successful response; it is read only inside onSuccess.
     */
    private JSONArray spieltage = null;

    // Hashmap for ListView
    private ArrayList<HashMap<String, String>> spiel77Liste;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        iFragment = R.layout.fragment_spiel77;
        strVorher = "RanglisteFragment";
        strNachher = "TabelleFragment";
        super.onCreateView(inflater, container, savedInstanceState);
        // Closes any dialog still held from a previous load before the new list and request are
        // set up.
        if (pDialog != null) {
            pDialog.dismiss();
        }
        // Hashmap for ListView
        spiel77Liste = new ArrayList<HashMap<String, String>>();
        AppTippspiel.setMenuNr("0305");
        setScreenDependings();
        // The request runs asynchronously, so the view is returned with an empty list that
        // PostExecute fills later.
        startListeFromDB("func=createLottoListe");
        return aktView;
    }

    private void startListeFromDB(String strFunction) {
        String strP1 = String.valueOf(c.getSpieltagAnfang());
        String strP2 = String.valueOf(c.getSpieltagEnde());
        // Builds the query part; for example, matchdays 1 to 34 give
        // "func=createLottoListe&p1=1&p2=34".
        String strUrl = strFunction + "&p1=" + strP1 + "&p2=" + strP2;
        HttpClient.get(c, strUrl, null, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                pDialog = new ProgressDialog(getActivity());
                pDialog.setMessage("Lade Spiel77/Tagesssieg. Bitte warten...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(true);
                // Exceptions from show() are swallowed here, so a dialog that cannot be displayed
                // does not propagate an error out of onStart.
                try {
                    pDialog.show();
                } catch (Exception e) {}
            }

            @Override
            public void onFinish() {
                pDialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Only a value of 1 replaces the list. Any other value leaves spiel77Liste as
                    // it was, and PostExecute still shows it, so the user sees the unchanged list,
                    // or an empty one on the first load.
                    int intOK = response.getInt(TAG_OK);
                    if (intOK == 1) {
                        spieltage = response.getJSONArray(TAG_SPIELTAG);
                        // Alte Liste löschen
                        spiel77Liste.clear();
                        // Kopfzeile
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(TAG_NR, "SpT");
                        map.put(TAG_KURZ, "Spiel77");
                        map.put(TAG_LOTTO, "");
                        map.put(TAG_KURZ2, "Tagessieg");
                        map.put(TAG_SUMME, "");
                        map.put(TAG_KZ, "xx");
                        spiel77Liste.add(map);
                        for (int i = 0; i < spieltage.length(); i++) {
                            // This local c is the JSON row and hides the outer c inside the loop.
                            JSONObject c = spieltage.getJSONObject(i);
                            // Storing each json item in variable
                            String nr = c.getString(TAG_NR);
                            String kurz = c.getString(TAG_KURZ);
                            String lotto = c.getString(TAG_LOTTO);
                            String kurz2 = c.getString(TAG_KURZ2);
                            String summe = c.getString(TAG_SUMME);
                            String kz = c.getString(TAG_KZ);
                            // creating new HashMap
                            HashMap<String, String> map2 = new HashMap<String, String>();
                            // adding each child node to HashMap key => value
                            map2.put(TAG_NR, nr);
                            map2.put(TAG_KURZ, kurz);
                            map2.put(TAG_LOTTO, lotto);
                            map2.put(TAG_KURZ2, kurz2);
                            map2.put(TAG_SUMME, summe);
                            map2.put(TAG_KZ, kz);
                            spiel77Liste.add(map2);
                        }
                    }
                    // Runs outside the ok check, so the adapter is rebuilt after every response
                    // that parses.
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

    private void PostExecute() {
        pDialog.dismiss();
        // The callback can arrive after the fragment has been detached; without an activity there
        // is nothing to bind, so the update is dropped.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Updating parsed JSON data into ListView
                MyAdapter adapter = new MyAdapter(context, spiel77Liste, R.layout.fragment_spiel77_item,
                        new String[]{TAG_NR, TAG_KURZ, TAG_LOTTO, TAG_KURZ2, TAG_SUMME, TAG_KZ}, new int[]{
                        R.id.spieltag_nr, R.id.spiel77_kurz, R.id.spiel77_nr, R.id.tagessieg_kurz, R.id.tagessieg_summe,R.id.kz});

                // updating listview
                setListAdapter(adapter);
            }
        });
    }

    private void setScreenDependings() {
    }

    /**
     * Binds each row through SimpleAdapter, then sizes, stripes and colours it.
     */
    private class MyAdapter extends SimpleAdapter {
        private String strKz;
        /**
         * Read once when the adapter is created. Each load builds a new adapter, so a changed
         * "farbe_tagessieg" preference takes effect on the next load; the default is
         * R.color.yellow.
         */
        private final int colorTagessieg = PreferenceManager.getDefaultSharedPreferences(c).getInt("farbe_tagessieg", c.getResources().getColor(R.color.yellow));

        MyAdapter(Context a_context, List<? extends Map<String, ?>> a_data, int a_resource, String[] a_from, int[] a_to) {
            super(a_context, a_data, a_resource, a_from, a_to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView kz = (TextView)view.findViewById(R.id.kz);
            // Row height is a fixed share of the screen height; for example, 1920 / 26.2 = 73.28,
            // truncated to 73.
            int h = (int) (c.getScreenHeight() / 26.2);
            // Text size in dip is one twenty-sixth of getScreenWidthDp(), applied alike to all
            // five cells below.
            float p = c.getScreenWidthDp() / 26;

            TextView spieltagNr = (TextView) view.findViewById(R.id.spieltag_nr);
            spieltagNr.setTextSize(TypedValue.COMPLEX_UNIT_DIP, p);
            // The cast requires each cell's layout params to be LinearLayout params.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) spieltagNr.getLayoutParams();
            layoutParams.height = h;
            spieltagNr.setLayoutParams(layoutParams);

            TextView spiel77Kurz = (TextView) view.findViewById(R.id.spiel77_kurz);
            spiel77Kurz.setTextSize(TypedValue.COMPLEX_UNIT_DIP, p);
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) spiel77Kurz.getLayoutParams();
            layoutParams2.height = h;
            spiel77Kurz.setLayoutParams(layoutParams2);

            TextView spiel77Nr = (TextView) view.findViewById(R.id.spiel77_nr);
            spiel77Nr.setTextSize(TypedValue.COMPLEX_UNIT_DIP, p);
            LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) spiel77Nr.getLayoutParams();
            layoutParams3.height = h;
            spiel77Nr.setLayoutParams(layoutParams3);

            TextView tagessiegKurz = (TextView) view.findViewById(R.id.tagessieg_kurz);
            tagessiegKurz.setTextSize(TypedValue.COMPLEX_UNIT_DIP, p);
            LinearLayout.LayoutParams layoutParams4 = (LinearLayout.LayoutParams) tagessiegKurz.getLayoutParams();
            layoutParams4.height = h;
            tagessiegKurz.setLayoutParams(layoutParams4);

            TextView tagessiegSumme = (TextView) view.findViewById(R.id.tagessieg_summe);
            tagessiegSumme.setTextSize(TypedValue.COMPLEX_UNIT_DIP, p);
            LinearLayout.LayoutParams layoutParams5 = (LinearLayout.LayoutParams) tagessiegSumme.getLayoutParams();
            layoutParams5.height = h;
            tagessiegSumme.setLayoutParams(layoutParams5);

            // super.getView has already bound TAG_KZ into kz, so its text is this row's kz value
            // here.
            strKz = (String)kz.getText();
            // Even positions, the header included, get the green background, and odd ones are
            // cleared. Both branches are needed because a recycled view keeps the colour of the
            // row it last showed.
            if (position % 2 == 0) {
                view.setBackgroundColor(c.getResources().getColor(R.color.green_trans));
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }
            // The text colour is likewise reset to black for rows that are not "max", so a
            // recycled view does not keep the highlight.
            if (strKz.equals("max")) {
                tagessiegSumme.setTextColor(colorTagessieg);
            } else {
                tagessiegSumme.setTextColor(Color.BLACK);
            }
            return view;
        }
    }

}

/*
 * Shows an admin list of devices fetched from the server, each row holding number, short name,
 * name, OS and app version. onCreateView sets the layout and neighbour names for the base
 * fragment, wires five buttons that each reload the list with a different p1 value, sizes them
 * from the screen and starts a first load. startListeFromDB sends the request, and its handler
 * shows a progress dialog and parses the JSON into geraeteListe. It then calls onPostExecute,
 * which binds a MyAdapter on the UI thread. Buttons are disabled while a button-triggered load
 * runs and are re-enabled in onFinish or onDestroy.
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

public class AdminGeraeteFragment extends FussballFragment{

    /**
     * JSON keys of the response array and of each device entry; TAG_NR through TAG_APP also serve
     * as map keys and as the adapter's from array.
     */
    private static final String TAG_GERAETE = "geraete";
    private static final String TAG_NR = "Nr";
    private static final String TAG_KURZ = "Kurz";
    private static final String TAG_NAME = "Name";
    private static final String TAG_OS = "OS";
    private static final String TAG_APP = "App";

    //Symbolik Settings JSON-Daten
    private static final String TAG_OK = "ok";

    /**
     * Last parsed device array, replaced on each response whose ok value is 1.
     */
    private JSONArray products = null;
    private Button bNr, bKurz, bName, bOS, bApp;
    /**
     * Rows shown by the list, one map per device keyed by the TAG_ constants; cleared and refilled
     * in place on each successful load.
     */
    private ArrayList<HashMap<String, String>> geraeteListe;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        iFragment = R.layout.fragment_geraete_admin;
        // Set before calling super.onCreateView so they are in place when the base method runs;
        // mLinearLayout and aktView are only read after that call.
        strVorher = "GeraeteFragment";
        strNachher = "AdminBrowserFragment";

        super.onCreateView(inflater, container, savedInstanceState);

        geraeteListe = new ArrayList<>();

        // Each button requests the same func with its own p1 value; the Nr button sends Spieler,
        // not Nr.
        bNr = (Button) mLinearLayout.findViewById(R.id.NrAuswahlGerAdmin);
        bNr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AuswahlGeraeteliste("func=createGeraeteAdmin&p1=Spieler");
            }
        });

        bKurz = (Button) mLinearLayout.findViewById(R.id.KurzAuswahlGerAdmin);
        bKurz.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AuswahlGeraeteliste("func=createGeraeteAdmin&p1=Kurz");
            }
        });

        bName = (Button) mLinearLayout.findViewById(R.id.NameAuswahlGerAdmin);
        bName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AuswahlGeraeteliste("func=createGeraeteAdmin&p1=Name");
            }
        });

        bOS = (Button) mLinearLayout.findViewById(R.id.OSAuswahlGerAdmin);
        bOS.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AuswahlGeraeteliste("func=createGeraeteAdmin&p1=OS");
            }
        });

        bApp = (Button) mLinearLayout.findViewById(R.id.AppAuswahlGerAdmin);
        bApp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AuswahlGeraeteliste("func=createGeraeteAdmin&p1=AppVersion");
            }
        });

        AppTippspiel.setMenuNr("0405");
        setScreenDependings();

        // The first load uses the same request as the App button but, unlike the button path, does
        // not disable the buttons first.
        startListeFromDB("func=createGeraeteAdmin&p1=AppVersion");

        return aktView;
    }


    /**
     * Gives each of the five buttons a height of one sixteenth of getScreenHeight() and a text
     * size of the width in dp divided by 25, e.g. 1920 px high and 400 dp wide gives 120 px and 16
     * dp. Clearing the transformation method shows labels as written, without e.g. all-caps.
     */
    private void setScreenDependings() {
        //Button Auswahl
        LinearLayout.LayoutParams lp;
        lp = (LinearLayout.LayoutParams) bNr.getLayoutParams();
        lp.height = c.getScreenHeight() / 16;
        bNr.setLayoutParams(lp);
        bNr.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (c.getScreenWidthDp()) / 25);
        bNr.setTransformationMethod(null);

        lp = (LinearLayout.LayoutParams) bKurz.getLayoutParams();
        lp.height = c.getScreenHeight() / 16;
        bKurz.setLayoutParams(lp);
        bKurz.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (c.getScreenWidthDp()) / 25);
        bKurz.setTransformationMethod(null);

        lp = (LinearLayout.LayoutParams) bName.getLayoutParams();
        lp.height = c.getScreenHeight() / 16;
        bName.setLayoutParams(lp);
        bName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (c.getScreenWidthDp()) / 25);
        bName.setTransformationMethod(null);

        lp = (LinearLayout.LayoutParams) bOS.getLayoutParams();
        lp.height = c.getScreenHeight() / 16;
        bOS.setLayoutParams(lp);
        bOS.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (c.getScreenWidthDp()) / 25);
        bOS.setTransformationMethod(null);

        lp = (LinearLayout.LayoutParams) bApp.getLayoutParams();
        lp.height = c.getScreenHeight() / 16;
        bApp.setLayoutParams(lp);
        bApp.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (c.getScreenWidthDp()) / 25);
        bApp.setTransformationMethod(null);
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps an open progress dialog from outliving the fragment; the buttons
        // are re-enabled in case a load was still running.
        if (pDialog != null) {
            pDialog.dismiss();
        }

        bNr.setEnabled(true);
        bKurz.setEnabled(true);
        bName.setEnabled(true);
        bOS.setEnabled(true);
        bApp.setEnabled(true);

        super.onDestroy();
    }

    /**
     * Disables all five buttons before loading so no second request starts while one is pending;
     * onFinish turns them back on.
     */
    private void AuswahlGeraeteliste(String func){
        //Buttons sperren, bis die Liste geladen ist
        bNr.setEnabled(false);
        bKurz.setEnabled(false);
        bName.setEnabled(false);
        bOS.setEnabled(false);
        bApp.setEnabled(false);

        startListeFromDB(func);
    }

    /**
     * func is the query string passed on unchanged; the handler's callbacks run as start, then
     * success or failure, then finish.
     */
    private void startListeFromDB(String func) {
        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            public void onStart(){
                pDialog = new ProgressDialog(getActivity());
                pDialog.setMessage("Lade Geraeteliste. Bitte warten...");
                pDialog.setIndeterminate(false);
                // Cancelable lets the user close the dialog; the request itself goes on and
                // onFinish still runs.
                pDialog.setCancelable(true);
                // Any exception from show() is ignored, so the load continues without a visible
                // dialog.
                try {
                    pDialog.show();
                } catch (Exception e) {
                }
            }

            @Override
            public void onFinish() {
                // Dismiss the progress dialog
                if (pDialog != null) {
                    pDialog.dismiss();
                }

                // onFinish runs after both success and failure, so a finished request does not
                // leave the buttons disabled.
                bNr.setEnabled(true);
                bKurz.setEnabled(true);
                bName.setEnabled(true);
                bOS.setEnabled(true);
                bApp.setEnabled(true);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                try {
                    // Checking for SUCCESS TAG
                    int ok = jsonObject.getInt(TAG_OK);
                    // Any other ok value leaves geraeteListe and the displayed list unchanged.
                    if (ok == 1) {
                        // products found
                        // Getting Array of Produkte
                        products = jsonObject.getJSONArray(TAG_GERAETE);

                        // Clearing before the loop keeps rows of the previous load from piling up;
                        // a JSONException in a later entry leaves the list partly refilled and
                        // skips onPostExecute.
                        geraeteListe.clear();

                        // Looping through All Products
                        for (int i = 0; i < products.length(); i++) {
                            // This local c shadows the field c inside the loop body; every key
                            // must be present, since getString throws JSONException on a missing
                            // one.
                            JSONObject c = products.getJSONObject(i);

                            // Storing each json item values in variable
                            String nr = c.getString(TAG_NR);
                            String kurz = c.getString(TAG_KURZ);
                            String name = c.getString(TAG_NAME);
                            String os = c.getString(TAG_OS);
                            String app = c.getString(TAG_APP);

                            // creating new HashMap
                            HashMap<String, String> map = new HashMap<>();

                            // adding each child node to HashMap key => value
                            map.put(TAG_NR, nr);
                            map.put(TAG_KURZ, kurz);
                            map.put(TAG_NAME, name);
                            map.put(TAG_OS, os);
                            map.put(TAG_APP, app);

                            // adding HashList to ArrayList
                            geraeteListe.add(map);
                        }

                        onPostExecute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                return;
            }
        };
        HttpClient.get(c,func, null, handler);
    }

    /**
     * Returns early when the fragment has no activity, e.g. after the user left during the
     * request, because runOnUiThread needs one. Otherwise a new MyAdapter over geraeteListe is
     * built on the UI thread, mapping the five keys in order to the five row views.
     */
    private void onPostExecute(){
        // Updating parsed JSON data into ListView

        if (getActivity() == null){
            return;
        }

        // updating UI from Background Thread
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                /**
                 * Updating parsed JSON data into ListView
                 * */
                ListAdapter adapter = new MyAdapter(context, geraeteListe,
                        R.layout.fragment_geraete_admin_item, new String[]{TAG_NR,
                        TAG_KURZ, TAG_NAME, TAG_OS, TAG_APP},
                        new int[]{R.id.nr, R.id.kurz, R.id.name, R.id.os, R.id.app});


                // updating listview
                setListAdapter(adapter);
            }
        });
    }

    /**
     * Sizes the five text views of each row from the screen width and stripes the rows.
     */
    private class MyAdapter extends SimpleAdapter {

        MyAdapter(Context context, List<? extends Map<String, ?>> data,
                  int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            View view = super.getView(position, v, parent);

            // Computed per row as the width in dp divided by 24, e.g. 480 dp gives 20 dp.
            float fFontSize = (c.getScreenWidthDp()) / 24;

            TextView tID = (TextView) view.findViewById(R.id.nr);
            tID.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fFontSize);

            tID = (TextView) view.findViewById(R.id.kurz);
            tID.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fFontSize);

            tID = (TextView) view.findViewById(R.id.name);
            tID.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fFontSize);

            tID = (TextView) view.findViewById(R.id.os);
            tID.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fFontSize);

            tID = (TextView) view.findViewById(R.id.app);
            tID.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fFontSize);

            // Even positions stay transparent and odd ones get green_trans, e.g. rows 0 and 2
            // plain, row 1 tinted.
            if (position % 2 == 0) {
                view.setBackgroundColor(Color.TRANSPARENT);
            } else {
                view.setBackgroundColor(c.getResources().getColor(R.color.green_trans));
            }

            return view;
        }
    }
}

/*
 * Loads a device list from the web service and shows it as a table with a header row. onCreateView
 * sets the layout and neighbour fragment names, then starts one GET request with the query
 * func=createGeraeteliste. The response handler shows a progress dialog, parses the geraete array
 * into geraeteListe and calls onPostExecute, which builds MyAdapter on the UI thread. MyAdapter
 * scales each row's text to the screen width and alternates row backgrounds. geraeteListe is
 * shared between the network callback and the adapter, so it must be filled before onPostExecute
 * runs.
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

public class GeraeteFragment extends FussballFragment {

    // JSON Knoten
    private static final String TAG_GERAETE = "geraete";
    /**
     * Response flag; only the value 1 lets onSuccess replace the list.
     */
    private static final String	TAG_OK		    = "ok";

    /**
     * These four keys serve both as JSON field names in each geraete element and as map keys that
     * MyAdapter binds to row views.
     */
    private static final String TAG_NAME = "Name";
    private static final String TAG_SCREENH = "ScreenH";
    private static final String TAG_SCREENW = "ScreenW";
    private static final String TAG_ZOLL = "Zoll";

    // Arraylist zum Anzeigen
    private ArrayList<HashMap<String, String>> geraeteListe;

    // Daten aus der DB
    private JSONArray            products            = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout and neighbour fragment names are assigned before super.onCreateView, so they
        // are already set when it runs.
        iFragment = R.layout.fragment_geraete;
        strVorher = "InfoFragment";
        strNachher = "AdminGeraeteFragment";
        super.onCreateView(inflater, container, savedInstanceState);

        // Created before the request starts, so the response handler always has a list to clear
        // and fill.
        geraeteListe = new ArrayList<>();

        AppTippspiel.setMenuNr("0000");
        setScreenDependings();
        // Anzeige von Daten aus der DB
        startListeFromDB("func=createGeraeteliste");
        return aktView;
    }

    private void startListeFromDB(final String inParam1) {
        HttpClient.get(c, inParam1, null,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        // A new dialog is made for each request; show() is wrapped so an exception
                        // from showing it does not stop the request.
                        pDialog = new ProgressDialog(getActivity());
                        pDialog.setMessage("Lade Geraeteliste. Bitte warten...");
                        pDialog.setIndeterminate(false);
                        pDialog.setCancelable(true);
                        try {
                            pDialog.show();
                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void onFinish() {
                        pDialog.dismiss();

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // products erhalt ein Array von JsonObjekten
                        try {
                            // getInt throws JSONException when ok is missing; the catch below then
                            // leaves both the list and the adapter unchanged.
                            int success = response.getInt(TAG_OK);

                            if (success == 1) {
                                // products found
                                // Getting Array of Products
                                products = response.getJSONArray(TAG_GERAETE);

                                // Cleared so that a repeated load replaces the rows instead of
                                // appending to them.
                                geraeteListe.clear();

                                // Ueberschriften
                                HashMap<String, String> map = new HashMap<>();
                                // The header is an ordinary row at position 0, so it is drawn with
                                // the same layout and sizing as the data rows; with three devices
                                // the list holds four rows.
                                map.put(TAG_NAME, "Name");
                                map.put(TAG_SCREENH, "H\u00f6he");
                                map.put(TAG_SCREENW, "Breite");
                                map.put(TAG_ZOLL, "Zoll");
                                geraeteListe.add(map);


                                // for products
                                for (int i = 0; i < products.length(); i++) {

                                    // This local JSONObject named c shadows the outer c inside the
                                    // loop, so the outer one cannot be reached under that name
                                    // here.
                                    JSONObject c = products.getJSONObject(i);

                                    // Holt die Knotenwerte
                                    String name = c.getString(TAG_NAME);
                                    String screenH = c.getString(TAG_SCREENH);
                                    String screenW = c.getString(TAG_SCREENW);
                                    String zoll = c.getString(TAG_ZOLL);


                                    // Speichert JSON Werte in eine neue HashMap
                                    map = new HashMap<>();
                                    map.put(TAG_NAME, name);
                                    map.put(TAG_SCREENH, screenH);
                                    map.put(TAG_SCREENW, screenW);
                                    map.put(TAG_ZOLL, zoll);
                                    // hinzufuegen zur ArrayList
                                    geraeteListe.add(map);
                                }
                                // Reached only after every element parsed; a JSONException in any
                                // element skips this call, so a partly filled list is never handed
                                // to an adapter.
                                onPostExecute();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {

                    }

                });

    }


    /**
     * Returns early when the fragment has no activity, for example after it was detached while the
     * request ran; otherwise the adapter is built and set on the UI thread.
     */
    private void onPostExecute() {
        // Updating parsed JSON data into ListView
        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // from and to pair by index: Name to R.id.name, ScreenW to R.id.screenW, ScreenH
                // to R.id.screenH, Zoll to R.id.zoll.
                MyAdapter sadapter = new MyAdapter(
                        context, geraeteListe,
                        R.layout.fragment_geraete_item, new String[]{
                        TAG_NAME, TAG_SCREENW, TAG_SCREENH,
                        TAG_ZOLL}, new int[]{
                        R.id.name, R.id.screenW, R.id.screenH, R.id.zoll});
                // updating listview
                setListAdapter(sadapter);

            }
        });
    }

    /**
     * Extends SimpleAdapter only to resize the text and tint the rows after the default binding.
     */
    private class MyAdapter extends SimpleAdapter
    {

        MyAdapter (Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to )
        {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            // super.getView reuses convertView or inflates a new row and fills the four text views
            // from the map, so the sizing below also applies to recycled rows.
            View view = super.getView(position, convertView, parent);

            TextView textView = (TextView)view.findViewById(R.id.name);
            // Text size is a fixed fraction of the screen width: at 360 dp wide, 360 / 22 gives
            // about 16.4 dip.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp() / 22f);
            textView = (TextView)view.findViewById(R.id.screenW);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp() / 22f);
            textView = (TextView)view.findViewById(R.id.screenH);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp() / 22f);
            textView = (TextView)view.findViewById(R.id.zoll);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp() / 22f);

            // Even positions are transparent and odd ones green_trans; the header at position 0 is
            // therefore transparent and the first device row green.
            if ( position % 2 == 0 )
                view.setBackgroundColor(Color.TRANSPARENT);
            else
                view.setBackgroundColor(c.getResources().getColor(R.color.green_trans));

            return view;
        }
    }

    // ----------------------------------------------- Bildschirmbezogenes Layout
    private void setScreenDependings ()
    {
    }

}

/*
 * Lets the player write a message to another player. On view creation it sizes the buttons and
 * text box to the screen and loads the player list into spielerListe in the background. The
 * recipient button opens a picker built from that list, which stores the chosen number in
 * iEmpfaenger and shows it on the button. The send button posts the text with the sender and
 * recipient numbers, or opens the picker first if no recipient is chosen. The inbox and outbox
 * buttons swap this fragment for MailFragment, and both network calls share the inherited pDialog
 * progress dialog, shown in onStart and dismissed in onFinish.
 */
package de.valmerel.tippspiel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.NameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MailSchreibenFragment extends FussballOhneListeFragment {

    /**
     * Filled by startListeFromDB with one map per player holding TAG_NR and TAG_KURZ strings; it
     * stays empty if loading fails or ok is not 1, and the picker is then empty.
     */
    private ArrayList<HashMap<String, String>> spielerListe;
    List<NameValuePair> nameValuePairs;
    private Button bEingang;
    private Button bAusgang;
    private Button bSpieler;
    private Button bSenden;
    /**
     * Sender number, read once in onCreateView and sent as p1.
     */
    private int iSender;
    /**
     * Stays 0 until a player is picked in Spieler_Auswahl; until then the send button opens the
     * picker instead of sending.
     */
    private int iEmpfaenger;
    /**
     * Holds the last player array received; it is only read inside the loop that copies it into
     * spielerListe.
     */
    private JSONArray products = null;

    // JSON Node Names
    private static final String TAG_SPIELER = "spieler";
    private static final String TAG_OK = "ok";
    private static final String TAG_NR = "Nr";
    private static final String TAG_KURZ = "Kurz";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // These inherited fields are assigned before super.onCreateView runs; mLinearLayout and
        // aktView are used only after that call returns.
        iFragment = R.layout.fragment_mail_schreiben;
        strVorher = "SpielerlisteFragment";
        strNachher = "RegelnFragment";
        super.onCreateView(inflater, container, savedInstanceState);

        // A fresh list on every view creation, so entries from an earlier view are not duplicated
        // when startListeFromDB appends again.
        spielerListe = new ArrayList<HashMap<String, String>>();
        iSender = c.getSpielerNr();

        AppTippspiel.setMenuNr("0603");

        bEingang = (Button) mLinearLayout.findViewById(R.id.ButtonEingang);
        bEingang.setText(R.string.Eingang);
        bEingang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Onclick", "Onclick");
                GetMail(v,"in");
            }
        });

        bAusgang = (Button) mLinearLayout.findViewById(R.id.ButtonAusgang);
        bAusgang.setText(R.string.Ausgang);
        bAusgang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Onclick", "Onclick");
                GetMail(v,"out");
            }
        });

        bSpieler = (Button) mLinearLayout.findViewById(R.id.ButtonTorOben);
        bSpieler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Onclick", "Onclick");
                Spieler_Auswahl();
            }
        });

        bSenden = (Button) mLinearLayout.findViewById(R.id.ButtonTorUnten);
        bSenden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Onclick", "Onclick");
                MailSenden(v);
            }
        });

        setScreenDependings();

        startListeFromDB();


        return aktView;
    }

    /**
     * Replaces whatever is in R.id.fragment_dummy with a new MailFragment whose InOut argument is
     * strParam, which the two buttons pass as "in" or "out".
     */
    private void GetMail(View vView, String strParam) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Bundle args = new Bundle();
        args.putString("InOut", strParam);
        Fragment frag = new MailFragment();
        frag.setArguments(args);
        transaction.replace(R.id.fragment_dummy, frag);
        transaction.commit();
    }


    /**
     * Sizes the views from screen measurements; it must run after the four buttons are looked up
     * in onCreateView, since it reads their layout params directly.
     */
    private void setScreenDependings() {
        // Buttonbereich
        View vView = mLinearLayout.findViewById(R.id.ButtonTorUnten);

        // The casts depend on the parent layouts: the send button and text box sit in
        // LinearLayouts and the other buttons in RelativeLayouts, and a different parent would
        // throw ClassCastException.
        LinearLayout.LayoutParams mLinParamsButton = (LinearLayout.LayoutParams) vView.getLayoutParams();
        mLinParamsButton.width = c.getStrafBreite(); //Breite wie Strafraum
        mLinParamsButton.height = c.getStrafButtonHoehe();
        vView.setLayoutParams(mLinParamsButton);

        bSenden.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp() / 16);
        // Clearing the transformation method shows the label in its own case rather than in the
        // button style's capitals.
        bSenden.setTransformationMethod(null);

        RelativeLayout.LayoutParams mRlParams = (RelativeLayout.LayoutParams) bSpieler.getLayoutParams();
        mRlParams.width = c.getStrafBreite();
        mRlParams.height = c.getStrafButtonHoehe();
        bSpieler.setLayoutParams(mRlParams);
        bSpieler.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp() / 16);
        bSpieler.setTransformationMethod(null);


        mRlParams = (RelativeLayout.LayoutParams) bEingang.getLayoutParams();
        // The inbox and outbox buttons take 80% of the side spacing as width and 30% as height; a
        // spacing of 200 px gives 160 by 60.
        mRlParams.width = (int) (c.getStrafSeitenAbstand() * 0.8);
        mRlParams.height = (int) (c.getStrafSeitenAbstand() / 10F * 3F);

        bEingang.setLayoutParams(mRlParams);
        bEingang.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp() / 24);
        bEingang.setTransformationMethod(null);

        mRlParams = (RelativeLayout.LayoutParams) bAusgang.getLayoutParams();
        mRlParams.width = (int) (c.getStrafSeitenAbstand() * 0.8);
        mRlParams.height = (int) (c.getStrafSeitenAbstand() / 10F * 3F);

        bAusgang.setLayoutParams(mRlParams);
        bAusgang.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp() / 24);
        bAusgang.setTransformationMethod(null);

        EditText myeditText = (EditText) mLinearLayout.findViewById(R.id.Mail_Edit);
        myeditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp() / 30);
        LinearLayout.LayoutParams mLinParams = (LinearLayout.LayoutParams) myeditText.getLayoutParams();
        // A 1080 by 1920 screen gives a text box of 972 by 1152 pixels, nine tenths of the width
        // and six tenths of the height.
        mLinParams.width = c.getScreenWidth() / 10 * 9;
        mLinParams.height = c.getScreenHeight() / 10 * 6;
        myeditText.setLayoutParams(mLinParams);

    }
    /**
     * Builds a new adapter over spielerListe on each call, so players loaded after an earlier
     * opening appear the next time. Picking row which stores that player's number as the recipient
     * and labels bSpieler with the number and short name; a Nr that is not an integer makes
     * parseInt throw NumberFormatException.
     */
    private void Spieler_Auswahl() {
        ListAdapter adapter = new MyAdapter(context, spielerListe, R.layout.view_pickup_spieler_item, new String[]{TAG_NR, TAG_KURZ}, new int[]{R.id.pickup_nr, R.id.pickup_kurz});

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                iEmpfaenger = Integer.parseInt(spielerListe.get(which).get(TAG_NR));
                bSpieler.setText(spielerListe.get(which).get(TAG_NR) + " " + spielerListe.get(which).get(TAG_KURZ));
            }
        });

        AlertDialog dialog = builder.create();

        dialog.show();
        // Starts from the dialog's current attributes so only size and position change: on a 1080
        // by 1920 screen the picker is 475 by 1420 pixels, anchored to the top and shifted down
        // 422 pixels.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());

        layoutParams.width = (int) (c.getScreenWidth() * 0.44);
        layoutParams.height = (int) (c.getScreenHeight() * 0.74);
        layoutParams.gravity = Gravity.TOP;
        layoutParams.y = (int) (c.getScreenHeight() * 0.22);
        dialog.getWindow().setAttributes(layoutParams);
    }


    private void MailSenden(View v) {
        // A recipient of 0 means none is chosen yet, so the picker opens and nothing is sent; the
        // user must press send again after choosing.
        if (iEmpfaenger == 0) {
            Spieler_Auswahl();
            return;
        }
        EditText myText = (EditText) mLinearLayout.findViewById(R.id.Mail_Edit);
        String Mailtext = myText.getText().toString();
        RequestParams mParams = new RequestParams();

        // The text goes into the request parameters under Mail, even when empty, while sender and
        // recipient travel in the parameter string, for example func=sendMail&p1=5&p2=12.
        mParams.add("Mail", Mailtext);
        Senden( "func=sendMail&p1=" + String.valueOf(iSender) + "&p2=" + String.valueOf(iEmpfaenger) , mParams);
    }

    /**
     * Posts the request and reports the outcome: a progress dialog while it runs, a toast on
     * either kind of failure, and the confirmation dialog on a JSON object reply.
     */
    private void Senden(String strParam, RequestParams rParams) {
        Log.d("Senden",strParam);
        Log.d("Senden",rParams.toString());
        HttpClient.post(c, strParam, rParams, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                // pDialog is the same inherited field that startListeFromDB uses, and onFinish
                // dismisses the dialog this field holds.
                pDialog = new ProgressDialog(getActivity());
                pDialog.setMessage("Sende Mail. Bitte warten...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(true);
                try {
                    pDialog.show();
                } catch (Exception e) {
                    // failures while showing the dialog are ignored
                }
            }

            @Override
            public void onFinish() {
                pDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("Senden", "Error xxxxxxxxxxxxxxxxxxxxxxx");
                Toast.makeText(c, "Fehler: Mail nicht versendet", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(c, "Fehler: Mail nicht versendet", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                showVersendet();
            }

        });

    }

    /**
     * Shows a confirmation whose title is a centred blue TextView; setTextSize without a unit uses
     * scaled pixels, so a 1080 px wide screen gives size 36.
     */
    private void showVersendet() {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        TextView myMsg = new TextView(context);
        myMsg.setText(R.string.Versendet);
        myMsg.setTextSize(c.getScreenWidth() / 30);
        myMsg.setTextColor( Color.BLUE);
        myMsg.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        myMsg.setPadding(0, 10, 0, 10);
        adb.setCustomTitle(myMsg);
        // The ok button's listener adds nothing beyond the dialog closing itself.
        adb.setNegativeButton("ok", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        adb.create().show();

    }

    /**
     * Requests the player list with p1=Nr and appends one map per entry to spielerListe when ok is
     * 1; other ok values and failures leave the list unchanged.
     */
    private void startListeFromDB() {
        // Getting JSON from URL
        HttpClient.get(c, "func=createSpielerliste&p1=Nr", null, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                pDialog = new ProgressDialog(getActivity());
                pDialog.setMessage("Lade Spielerliste. Bitte warten...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(true);
                try {
                    pDialog.show();
                } catch (Exception e) {
                    // failures while showing the dialog are ignored
                }
            }

            @Override
            public void onFinish() {
                pDialog.dismiss();
            }

            // Failures are silent here: no toast appears, and spielerListe stays as it was, so the
            // picker shows no players.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // getInt throws JSONException when ok is missing, and the catch below prints
                    // that exception.
                    if (response.getInt(TAG_OK) == 1) {
                        products = response.getJSONArray(TAG_SPIELER);

                        for (int i = 0; i < products.length(); i++) {
                            // This local c shadows the outer field of the same name inside the
                            // loop.
                            JSONObject c = products.getJSONObject(i);

                            // Storing each JSON item in variable
                            String Nr = c.getString(TAG_NR);
                            String Kurz = c.getString(TAG_KURZ);

                            // creating new HashMap
                            HashMap<String, String> map = new HashMap<String, String>();

                            // adding each child node to HashMap key => value
                            map.put(TAG_NR, Nr);
                            map.put(TAG_KURZ, Kurz);
                            Log.d("Liste",map.toString());
                            // Entries are appended one by one, so a JSONException in a later entry
                            // keeps the earlier ones in the list.
                            spielerListe.add(map);
                            }// for

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        });

    }



    /**
     * Shows spielerListe rows with the number and short name, resizing both text views on every
     * row the adapter returns, whether recycled or new.
     */
    private class MyAdapter extends SimpleAdapter {
        MyAdapter(Context context, List<? extends Map<String, ?>> data,
                  int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);

            // Row height is one eighteenth of the screen height and the number column one eighth
            // of the width: 1920 and 1080 give 106 and 135 pixels.
            int hoehe = c.getScreenHeight()/ 18;
            int breite = c.getScreenWidth() / 8;
            float fontsize = c.getScreenWidthDp() / 18F;


            TextView tView = (TextView) v.findViewById(R.id.pickup_nr);
            tView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontsize);
            tView.setTextColor(getResources().getColor(R.color.white));
            LinearLayout.LayoutParams mLinParams = (LinearLayout.LayoutParams) tView.getLayoutParams();
            mLinParams.height = hoehe;
            mLinParams.width = breite;
            tView.setLayoutParams(mLinParams);

            // The short name keeps its layout width and only takes the row height.
            tView = (TextView) v.findViewById(R.id.pickup_kurz);
            tView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontsize);
            tView.setTextColor(getResources().getColor(R.color.white));
            mLinParams = (LinearLayout.LayoutParams) tView.getLayoutParams();
            mLinParams.height = hoehe;
            tView.setLayoutParams(mLinParams);

            return v;
        }
    }

}

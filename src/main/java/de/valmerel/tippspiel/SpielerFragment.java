/*
 * Shows and edits one player's data: first name, last name, e-mail, phone and a free-text field.
 * onCreateView wires the save button, then setScreenDependings sizes the views and binds the five
 * EditText fields. The record is then loaded with a GET to readSpieler. On save, SaveSpieler
 * copies the fields into the str* members and WriteSpieler posts them to writeSpieler; both
 * requests use c.getSpielerNr() as p1. The progress dialog in pDialog is shared by the callbacks
 * of both requests.
 */
package de.valmerel.tippspiel;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class SpielerFragment extends FussballOhneListeFragment {

    private EditText etVorName; // Edit-Text
    private EditText etNachName;
    private EditText etMail;
    private EditText etTel;
    private EditText etSpezi;

    /**
     * Hold the values last loaded from the server or last read from the form before saving.
     */
    private String strVorName;
    private String strNachName;
    private String strMail;
    private String strTel;
    private String strSpezi;

    /**
     * Shown as a toast for every failed save, whether the server answers with ok false or the
     * request itself fails.
     */
    private static final String NICHT_GESPEICHERT = "Fehler: Spieler nicht gespeichert";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        iFragment = R.layout.fragment_spieler;
        super.onCreateView(inflater, container, savedInstanceState);
        strVorher = "TabelleFragment";
        strNachher = "SpielerlisteFragment";
        // The view with id ButtonTorUnten serves as the save button here.
        Button buttonSpeichern = (Button) mLinearLayout.findViewById(R.id.ButtonTorUnten);
        buttonSpeichern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("Onclick", "Onclick");

                // Clicks arrive only after onCreateView has returned, by which time
                // setScreenDependings has bound the EditText fields that SaveSpieler reads.
                SaveSpieler();
            }
        });

        AppTippspiel.setMenuNr("0401");
        // Runs before startListeFromDB so the EditText fields that its response handler writes
        // into are already looked up.
        setScreenDependings();
        startListeFromDB("func=readSpieler");
        return aktView;
    }

    private void setScreenDependings() {
        // Button Neu
        final Button buttonSpeichern = (Button) mLinearLayout.findViewById(R.id.ButtonTorUnten);
        LinearLayout.LayoutParams layoutParamsSpeichern = (LinearLayout.LayoutParams)buttonSpeichern.getLayoutParams();
        layoutParamsSpeichern.width = c.getStrafBreite();
        layoutParamsSpeichern.height = c.getStrafButtonHoehe();
        buttonSpeichern.setLayoutParams(layoutParamsSpeichern);
        // Text sizes are fractions of getScreenWidthDp(): one sixteenth for the button, and one
        // eighteenth for the labels and inputs below.
        buttonSpeichern.setTextSize(TypedValue.COMPLEX_UNIT_DIP, c.getScreenWidthDp() / 16);
        // Without a transformation method, the button text is shown as written instead of being
        // transformed by the theme, for example into all caps.
        buttonSpeichern.setTransformationMethod(null);
        float pTitel = c.getScreenWidthDp() / 18;

        // Titel
        final TextView LText1 = (TextView) mLinearLayout.findViewById(R.id.L_VorName);
        LText1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pTitel);

        final TextView LText2 = (TextView) mLinearLayout.findViewById(R.id.L_NachName);
        LText2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pTitel);

        final TextView LText3 = (TextView) mLinearLayout.findViewById(R.id.L_Mail);
        LText3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pTitel);

        final TextView LText4 = (TextView) mLinearLayout.findViewById(R.id.L_Tel);
        LText4.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pTitel);

        final TextView LText5 = (TextView) mLinearLayout.findViewById(R.id.L_Spezi);
        LText5.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pTitel);

        // Padding is one hundredth of the screen height; for example, 1920 / 100 = 19. The gap
        // between rows 2 and 3 is eight times that on each side, 152 + 152.
        int pPadding = c.getScreenHeight() / 100;
        View zeile1 = mLinearLayout.findViewById(R.id.Zeile1);
        zeile1.setPadding(pPadding, pPadding, pPadding, pPadding);
        View zeile2 = mLinearLayout.findViewById(R.id.Zeile2);
        zeile2.setPadding(pPadding, pPadding, pPadding, pPadding * 8);
        View zeile3 = mLinearLayout.findViewById(R.id.Zeile3);
        zeile3.setPadding(pPadding, pPadding * 8, pPadding, pPadding);
        View zeile4 = mLinearLayout.findViewById(R.id.Zeile4);
        zeile4.setPadding(pPadding, pPadding, pPadding, pPadding);
        View zeile5 = mLinearLayout.findViewById(R.id.Zeile5);
        zeile5.setPadding(pPadding, pPadding, pPadding, pPadding);

        // EditTexte für Spielerdaten
        etVorName  = (EditText) mLinearLayout.findViewById(R.id.E_VorName);
        etVorName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pTitel);
        etNachName  = (EditText) mLinearLayout.findViewById(R.id.E_NachName);
        etNachName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pTitel);
        etMail  = (EditText) mLinearLayout.findViewById(R.id.E_Mail);
        etMail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pTitel);
        etTel  = (EditText) mLinearLayout.findViewById(R.id.E_Tel);
        etTel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pTitel);
        etSpezi  = (EditText) mLinearLayout.findViewById(R.id.E_Spezi);
        etSpezi.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pTitel);

    }

    private void SaveSpieler() {
        // lese alles ein
        strVorName = etVorName.getText().toString();
        strNachName = etNachName.getText().toString();
        strMail = etMail.getText().toString();
        strTel = etTel.getText().toString();
        strSpezi = etSpezi.getText().toString();

        // Each field is sent as a form parameter even when it is empty; an empty EditText gives an
        // empty string, not null.
        RequestParams params = new RequestParams();
        params.add("Vorname", strVorName);
        params.add("Name", strNachName);
        params.add("Email", strMail);
        params.add("Telefon", strTel);
        params.add("Spezis", strSpezi);

        String strP1 = String.valueOf(c.getSpielerNr());
        // For example, player 7 gives "func=writeSpieler&p1=7", with the player data in the POST
        // body rather than the query.
        String strUrl = "func=writeSpieler&p1=" + strP1;
        WriteSpieler(strUrl, params);
    }


    private void startListeFromDB(String strFunction) {
        String strP1 = String.valueOf(c.getSpielerNr());
        String strUrl = strFunction + "&p1=" + strP1;
        HttpClient.get(c, strUrl, null, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                pDialog = new ProgressDialog(getActivity());
                pDialog.setMessage("Lese Spieler. Bitte warten...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(true);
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
                    // Here ok is read as a boolean, unlike the integer ok in Spiel77Fragment. When
                    // it is false, the form keeps whatever it held.
                    boolean booOK = response.getBoolean("ok");
                    if (booOK) {
                        // All five keys must be present. A missing one throws before any field is
                        // filled, because the setText calls follow all the reads.
                        strVorName = response.getString("Vorname");
                        strNachName = response.getString("Name");
                        strMail = response.getString("Email");
                        strTel = response.getString("Telefon");
                        strSpezi = response.getString("Spezis");
                        etVorName.setText(strVorName);
                        etNachName.setText(strNachName);
                        etMail.setText(strMail);
                        etTel.setText(strTel);
                        etSpezi.setText(strSpezi);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            }
        });
    }

    private void WriteSpieler(String strUrl, RequestParams params) {

        // Uses the same dialog handling as the load. The server's ok flag decides whether a save
        // counts as successful, and success shows no message.
        HttpClient.post(c, strUrl, params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                pDialog = new ProgressDialog(getActivity());
                pDialog.setMessage("Update Spieler. Bitte warten...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(true);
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
                    // A response without a boolean ok throws JSONException and is only logged, so
                    // no toast appears in that case.
                    if (!response.getBoolean("ok"))
                        Toast.makeText(c, NICHT_GESPEICHERT, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // This overload handles failures with a plain-text body and the next one failures with
            // a JSON error body; both show the same message.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(c, NICHT_GESPEICHERT, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(c, NICHT_GESPEICHERT, Toast.LENGTH_LONG).show();
            }
        });
    }
}

/*
 * Shows a player's inbox or outbox of mails loaded as JSON from the server, and lets the user
 * switch folders, open the compose screen or delete a mail. onCreateView sizes the buttons, picks
 * the folder from the arguments and calls startListeFromDB, whose response handler refills
 * mailListe and then calls PostExecute to bind it to the list through MyAdapter on the UI thread.
 * Deleting reads the stamp shown in the tapped row, sends a delete request and, once the response
 * is parsed, reloads the folder held in strInOut.
 */
package de.valmerel.tippspiel;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class MailFragment extends FussballFragment {

	private Button bEingang;
	private Button bSchreiben; 
	private Button bAusgang;

	// JSON Node names
	private static final String TAG_OK = "ok";
	private static final String TAG_MSG = "msg";
	private static final String TAG_MAILS = "mails";
	private static final String TAG_VONAN = "VonAn";
	private static final String TAG_DATUM = "Datum";
	private static final String TAG_STAMP = "Stamp";
	private static final String TAG_INHALT = "Inhalt";
	private static final String TAG_ZEILEN = "Zeilen";

	// Mails JSONArray
	private JSONArray mails = null;
	/**
	 * Rows for the adapter, one map per mail keyed by the TAG_ names; the same list object is
	 * cleared and refilled on each load.
	 */
	private ArrayList<HashMap<String, String>> mailListe;
	/**
	 * Folder currently shown, "in" or "out"; a delete reloads this folder, so the folder buttons
	 * must keep it current.
	 */
	private String strInOut;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Assigned before the super call so that call already sees this fragment's layout and
		// neighbours.
		iFragment = R.layout.fragment_mail;
		strVorher = "SpielerlisteFragment";
		strNachher = "RegelnFragment";

		super.onCreateView(inflater, container, savedInstanceState);

		// Button Eingang
		bEingang = (Button) mLinearLayout.findViewById(R.id.ButtonEingang);
		bEingang.setText(R.string.Eingang);
		bEingang.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.e("Onclick", "Onclick");
				GetEingang();
			}
		});

		// Button Schreiben
		bSchreiben = (Button) mLinearLayout.findViewById(R.id.ButtonSchreiben);
		bSchreiben.setText(R.string.Schreiben);
		bSchreiben.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.e("Onclick", "Onclick");
				GetSchreiben();
			}
		});

		// Button Ausgang
		bAusgang = (Button) mLinearLayout.findViewById(R.id.ButtonAusgang);
		bAusgang.setText(R.string.Ausgang);
		bAusgang.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.e("Onclick", "Onclick");
				GetAusgang();
			}
		});

		View v = inflater.inflate(R.layout.fragment_mail_item, container, false);
		Button mailLoeschenButton = (Button) v.findViewById(R.id.mailLoeschenButton);
		mailLoeschenButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.e("Onclick", "Onclick");
				MailDelete(v);
			}
		});

		mailListe = new ArrayList<HashMap<String, String>>();
		
		AppTippspiel.setMenuNr("0601");

		setScreenDependings();

		// Without arguments the inbox is shown; otherwise the "InOut" argument chooses the folder.
		if (getArguments() == null) {
			strInOut = "in";
		} else {
			strInOut = getArguments().getString("InOut");
		}
		Log.d("InOut",strInOut);
		
		// initialisiere Liste
		startListeFromDB("func=readMail", strInOut);

		return aktView;

	}

	// Anpassung an die Screengröße
	private void setScreenDependings() {
		// Button Eingang
		RelativeLayout.LayoutParams params1;
		params1 = (RelativeLayout.LayoutParams) bEingang.getLayoutParams();
		// Widths and heights follow getStrafSeitenAbstand: with a value of 200, the side buttons
		// get width 160, Schreiben 220, and all three height 60.
		double newWidth = c.getStrafSeitenAbstand()*0.8;
		params1.width = (int) newWidth;
		params1.height = (int) (c.getStrafSeitenAbstand() / 10.0f * 3.0f);
		bEingang.setLayoutParams(params1);
		// Text size is screen width in dp divided by 24, for example 360 dp gives 15 dp.
		bEingang.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (c.getScreenWidthDp() / 24.0f));
		// Removing the transformation method shows the label as written, without a theme's
		// all-caps style.
		bEingang.setTransformationMethod(null);
		// Button Schreiben
		RelativeLayout.LayoutParams params2;
		params2 = (RelativeLayout.LayoutParams) bSchreiben.getLayoutParams();
		newWidth = c.getStrafSeitenAbstand()*1.1;
		params2.width = (int) newWidth;
		params2.height = (int) (c.getStrafSeitenAbstand() / 10.0f * 3.0f);
		bSchreiben.setLayoutParams(params2);
		bSchreiben.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (c.getScreenWidthDp() / 24.0f));
		bSchreiben.setTransformationMethod(null);
		// Button Ausgang
		RelativeLayout.LayoutParams params3;
		params3 = (RelativeLayout.LayoutParams) bAusgang.getLayoutParams();
		newWidth = c.getStrafSeitenAbstand()*0.8;
		params3.width = (int) newWidth;
		params3.height = (int) (c.getStrafSeitenAbstand() / 10.0f * 3.0f);
		bAusgang.setLayoutParams(params3);
		bAusgang.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (c.getScreenWidthDp() / 24.0f));
		bAusgang.setTransformationMethod(null);
	}

	private void GetEingang() {
		// Stored before loading so a later delete reloads the inbox.
		strInOut = "in";
		startListeFromDB("func=readMail", "in");
	}

	private void GetSchreiben() {
		// Replaces the content of fragment_dummy with the compose screen; nothing is added to the
		// back stack.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.fragment_dummy, new MailSchreibenFragment());
		ft.commit();
	}

	private void GetAusgang() {
		strInOut = "out";
		startListeFromDB("func=readMail","out");
	}

	private void MailDelete(View v) {
		// The stamp is found by walking two levels up from the button, so the item layout must
		// keep the button exactly two levels below a view that holds R.id.stamp.
		View parentRow = (View) v.getParent();
		View parentParentRow = (View) parentRow.getParent();
		TextView tvStamp = (TextView) parentParentRow.findViewById(R.id.stamp);
		
		// Spaces in the stamp become '+' so the query string carries them form-encoded, for
		// example "12 34" becomes "12+34".
		deleteMailfromDB("func=deleteMail&p1="+String.valueOf(c.getSpielerNr())+"&p2="+tvStamp.getText().toString().replace(' ','+'));
	}

	private void deleteMailfromDB(String strPHP){
		HttpClient.get(c, strPHP, null, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				// Showing progress dialog before sending http request
				pDialog = new ProgressDialog(getActivity());
				pDialog.setMessage("Lösche Mail. Bitte warten...");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(true);
				// Any exception from show is swallowed, so the request continues without a visible
				// dialog.
				try {
					pDialog.show();
				} catch(Exception e) {}
			}

			@Override
			public void onFinish() {
				// Dismiss the progress dialog
				pDialog.dismiss();
			}

			// A failed request shows nothing and does not reload; onFinish still dismisses the
			// dialog.
			@Override
			public void onFailure(int statusCode, Header[] headers,String res, Throwable t) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// A missing ok or msg key throws and is caught below, which also skips the
					// reload; otherwise the current folder is reloaded whether or not ok was 1.
					int ok = response.getInt(TAG_OK);
					String msg = response.getString(TAG_MSG);
					// erfolgreich?
					if (ok == 1) {
						Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
					} else {
						msg = "Fehler: " + msg;
						Toast.makeText(c, msg,Toast.LENGTH_SHORT).show();
					}
					// neu laden
					startListeFromDB("func=readMail", strInOut);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void startListeFromDB(String strPHP, String in_out) {
		// For player 7 and the outbox the query becomes "func=readMail&p1=7&p2=out".
		strPHP += "&p1="+String.valueOf(c.getSpielerNr())+"&p2="+in_out;
		HttpClient.get(c, strPHP, null, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				// Showing progress dialog before sending http request
				pDialog = new ProgressDialog(getActivity());
				pDialog.setMessage("Lade Mails. Bitte warten...");
				pDialog.setIndeterminate(false);
				pDialog.setCancelable(true);
				try {
					pDialog.show();
				} catch(Exception e) {}
			}

			@Override
			public void onFinish() {
				// Dismiss the progress dialog
				pDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,String res, Throwable t) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					int ok = response.getInt(TAG_OK);
					// erfolgreich?
					if (ok == 1) {
						// When ok is not 1 the old rows are kept, yet PostExecute below still
						// rebinds them.
						mails = response.getJSONArray(TAG_MAILS);

						// erst vorhandene Liste löschen
						mailListe.clear();
						// Mailliste füllen
						if (mails != null) {
							// looping through all mails
							for (int i = 0; i < mails.length(); i++) {
								// Inside the loop this local c hides the field c and refers to the
								// mail object.
								JSONObject c = mails.getJSONObject(i);

								// Storing each json item in variable
								String vonan = c.getString(TAG_VONAN);
								String datum = c.getString(TAG_DATUM);
								String stamp = c.getString(TAG_STAMP);
								// A missing or non-numeric field throws here, ending the parse
								// with mailListe only partly filled and PostExecute not called.
								int 	anzZeilen = c.getInt(TAG_ZEILEN);
								String inhalt = c.getString(TAG_INHALT);

								// creating new HashMap
								HashMap<String, String> map = new HashMap<String, String>();
								map.put(TAG_VONAN, vonan);
								map.put(TAG_DATUM, datum);
								map.put(TAG_STAMP, stamp);
								// Zeilen is stored but is not among the keys the adapter binds.
								map.put(TAG_ZEILEN, String.valueOf(anzZeilen));
								map.put(TAG_INHALT, inhalt);

								// adding HashList to ArrayList
								mailListe.add(map);
							}
						}
					}
					// Danach auf alle Fälle
					PostExecute();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void PostExecute() {
		// Once the fragment is detached there is no activity to run on, so the list is left
		// unbound.
		if(getActivity()==null)
			return;
		
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The from and to arrays pair by position: VonAn goes to vonan, Datum to datum,
				// Stamp to stamp, Inhalt to inhalt; the stamp must be bound for MailDelete to read
				// it.
				MyAdapter adapter = new MyAdapter(context, mailListe,
						R.layout.fragment_mail_item,
						new String[] { TAG_VONAN, TAG_DATUM, TAG_STAMP, TAG_INHALT },
						new int[] { R.id.vonan, R.id.datum, R.id.stamp, R.id.inhalt } );
				setListAdapter(adapter);
			}
		});

	}

	// Adapter mit angepassten Textgrößen und Löschen-Button
	private class MyAdapter extends SimpleAdapter {
		MyAdapter(Context context, List<? extends Map<String, ?>> data, int resource,String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// SimpleAdapter fills the texts first; only the sizes are adjusted here.
			View v = super.getView(position, convertView, parent);

			TextView tv = (TextView) v.findViewById(R.id.vonan);
			// Sender uses width divided by 20, date by 24 and content by 30, so 360 dp gives 18,
			// 15 and 12 dp.
			float newSize = c.getScreenWidthDp() / 20.0f;
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newSize);

			tv = (TextView) v.findViewById(R.id.datum);
			newSize = c.getScreenWidthDp() / 24.0f;
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newSize);

			tv = (TextView) v.findViewById(R.id.inhalt);
			newSize = c.getScreenWidthDp() / 30.0f;
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newSize);

			// Button Löschen setzen
			View mailLoeschenLayout = v.findViewById(R.id.mailLoeschenLayout);
			LinearLayout.LayoutParams params;
			params = (LinearLayout.LayoutParams) mailLoeschenLayout.getLayoutParams();
			// The delete area is a square one sixteenth of the screen height, for example 120 px
			// on a 1920 px screen.
			params.height = c.getScreenHeight() / 16;
			params.width = c.getScreenHeight() / 16;
			mailLoeschenLayout.setLayoutParams(params);

			View mailLoeschenButton = v.findViewById(R.id.mailLoeschenButton);
			// Set on every call because rows are recycled; the clicked button passes itself so
			// MailDelete can find its row.
			mailLoeschenButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Log.e("Onclick", "Onclick");
					MailDelete(v);
				}
			});

			return v;

		};

	};

}

/*
 * Shows the player's greeting lines, rank and points, and a list of mails that can be marked as
 * read. onCreateView fills the text views from getter calls and starts startListeFromDB. That
 * method sends a GET for func=readMail with the player number and rebuilds mailListe before
 * PostExecute sets MyAdapter on the UI thread. Each row's button calls mail_gelesen, which sends
 * func=gelesenMail for that row's stamp through gelesenMailToDB; its response shows the server
 * message and reloads the list. mailListe is replaced on each load, and the adapter always wraps
 * the list that is current when PostExecute runs.
 */
package de.valmerel.tippspiel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class HomeFragment extends FussballFragment
{
	// JSON Knoten
	private static final String	TAG_MAILS	= "mails";
	/**
	 * Only ok == 1 counts as success in both response handlers.
	 */
	private static final String	TAG_OK		= "ok";
	private static final String	TAG_MSG		= "msg";
	/**
	 * Keys read from each mail object and reused as map keys for MyAdapter; Zeilen is stored as a
	 * string but bound to no view.
	 */
	private static final String	TAG_VONAN	= "VonAn";
	private static final String	TAG_DATUM	= "Datum";
	private static final String	TAG_STAMP	= "Stamp";
	private static final String	TAG_ZEILEN	= "Zeilen";
	private static final String	TAG_INHALT	= "Inhalt";

	// Arraylist zum Anzeigen
	private ArrayList<HashMap<String, String>> mailListe;

	// Daten aus der DB
	private JSONArray mails = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		iFragment = R.layout.fragment_home;
		// No previous fragment name is set here, only a following one; both are assigned before
		// super.onCreateView runs.
		strVorher = null;
		strNachher = "TippFragment";
		super.onCreateView(inflater, container, savedInstanceState);

		AppTippspiel.setMenuNr("0101");
		// Sizes the text views found in mLinearLayout, which is only used after super.onCreateView
		// has returned.
		setScreenDependings();

		TextView beg1View = (TextView)mLinearLayout.findViewById(R.id.Home_Beg1);
		TextView beg2View = (TextView)mLinearLayout.findViewById(R.id.Home_Beg2);
		TextView beg3View = (TextView)mLinearLayout.findViewById(R.id.Home_Beg3);
		TextView beg4View = (TextView)mLinearLayout.findViewById(R.id.Home_Beg4);
		TextView beg5View = (TextView)mLinearLayout.findViewById(R.id.Home_Beg5);
		TextView rangPunkteView = (TextView)mLinearLayout.findViewById(R.id.Home_RangPunkte_txt);

		// The #Vorname# placeholder in the first line is replaced by the first name; the null
		// check keeps replace from running on a missing line.
		String beg1Str = c.getBeg1();
		if (beg1Str != null) beg1Str = beg1Str.replace("#Vorname#", c.getVorname());
		beg1View.setText(beg1Str);
		beg2View.setText(c.getBeg2());
		beg3View.setText(c.getBeg3());
		beg4View.setText(c.getBeg4());
		beg5View.setText(c.getBeg5());
		// Rank and points are joined into one text, so rank 3 with 42 points shows as "3 / 42".
		rangPunkteView.setText(c.getRang() + " / " + c.getPunkte());

		// Anzeige von Daten aus der DB
		startListeFromDB("func=readMail");


		return aktView;
	}

	// ----------------------------------------------- Bildschirmbezogenes Layout
	private void setScreenDependings ()
	{
		// Greeting lines use width / 24 and the rank and points labels width / 25: at 360 dp that
		// gives 15 and 14.4 dip.
		float scrWid = c.getScreenWidthDp();

		TextView tv = (TextView)mLinearLayout.findViewById(R.id.Home_Beg1);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scrWid / 24f);
		tv = (TextView)mLinearLayout.findViewById(R.id.Home_Beg2);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scrWid / 24f);
		tv = (TextView)mLinearLayout.findViewById(R.id.Home_Beg3);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scrWid / 24f);
		tv = (TextView)mLinearLayout.findViewById(R.id.Home_Beg4);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scrWid / 24f);
		tv = (TextView)mLinearLayout.findViewById(R.id.Home_Beg5);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scrWid / 24f);

		tv = (TextView)mLinearLayout.findViewById(R.id.Home_Rang_txt);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scrWid / 25f);
		tv = (TextView)mLinearLayout.findViewById(R.id.Home_Punkte_txt);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scrWid / 25f);
		tv = (TextView)mLinearLayout.findViewById(R.id.Home_RangPunkte_txt);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scrWid / 25f);
	}

	// per onClick im ListViewItem gesetzt
	private void mail_gelesen (View view)
	{
		// The clicked view is the row's button; two getParent steps reach the view that contains
		// the stamp field of the same row, so changing how deep the button sits in the row layout
		// breaks this lookup.
		View v = (View)view.getParent();
		v = (View)v.getParent();
		TextView stampTextView = (TextView)v.findViewById(R.id.stamp);
		// Each space becomes '+', which form decoding of the query reads back as a space; "12 34"
		// is sent as "12+34".
		String stamp = stampTextView.getText().toString().replace(' ', '+');

		String par1 = String.valueOf(c.getSpielerNr());
		String parm;
		// p1 carries the player number and p2 the stamp of the mail to mark as read.
		parm = "func=gelesenMail&p1=" + par1 + "&p2=" + stamp;

		gelesenMailToDB(parm);
	}

	private void gelesenMailToDB (final String inParam1)
	{
		HttpClient.get(c, inParam1, null,
				new JsonHttpResponseHandler()
				{
					@Override
					public void onStart ()
					{
						
					}

					@Override
					public void onFinish ()
					{

					}

					@Override
					public void onSuccess (int statusCode, Header[] headers, JSONObject response)
					{
						String msgStr;
						
						try
						{
							// On ok == 1 the server message is shown as a short toast; otherwise
							// nothing is shown.
							int success = response.getInt(TAG_OK);

							if ( success == 1 )
							{
								// Toast
								msgStr = response.getString(TAG_MSG);
								Toast.makeText(c, msgStr, Toast.LENGTH_SHORT).show();
							}
						}
						catch ( JSONException e )
						{
							e.printStackTrace();
						}

						// Reloads the list after every successful HTTP response, even when ok is
						// not 1 or the JSON could not be read, because this call sits after the
						// try block.
						startListeFromDB("func=readMail");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) 
					{

					}

				});
	}
	
	private void startListeFromDB (final String inParam1)
	{
		// A fresh list on each load, so the adapter set by the previous load keeps its own list
		// until PostExecute replaces the adapter.
		mailListe = new ArrayList<>();
		String par1 = String.valueOf(c.getSpielerNr());
        String par2 = "innichtgelesen";
        // With player number 7 the query becomes func=readMail&p1=7&p2=innichtgelesen.
        String parm = inParam1 + "&p1=" + par1 + "&p2=" + par2;

		HttpClient.get(c, parm, null,
			new JsonHttpResponseHandler()
			{

				@Override
				public void onStart ()
				{
					pDialog = new ProgressDialog(getActivity());
					pDialog.setMessage("Lade Mailliste. Bitte warten...");
					pDialog.setCancelable(true);
					// Cancelling only dismisses the dialog; the request keeps running and still
					// updates the list.
					pDialog.setOnCancelListener(
							new DialogInterface.OnCancelListener()
							{
								@Override
								public void onCancel(DialogInterface arg0)
								{
									arg0.dismiss();
								}
							});
					try
					{
						pDialog.show();
					}
					catch (Exception ignored) {}
				}

				@Override
				public void onFinish()
				{
					// dismiss is wrapped so an exception from dismissing the dialog does not break
					// the handler.
					try
					{
						pDialog.dismiss();
					}
					catch (Exception ignored) {}
				}

				@Override
				public void onFailure(int i, Header[] headers, String s, Throwable throwable)
				{
					Log.d("Home", "onFailure");
				}

				@Override
				public void onSuccess (int statusCode, Header[] headers, JSONObject response)
				{
					// mails erhalt ein Array von JsonObjekten

					Log.d("Home", "onSuccess " + response.toString());

					try
					{
						int success = response.getInt(TAG_OK);

						// PostExecute runs whenever ok could be read, so a value other than 1
						// shows an empty list; a JSONException skips it and leaves the previous
						// adapter in place.
						if ( success == 1 )
						{
							// mail holen
                            mails = response.getJSONArray(TAG_MAILS);

                            mailListe.clear();

                            if (mails != null)
                            {
                                // for mails
                                for (int i = 0; i < mails.length(); i++)
                                {
                                    JSONObject c = mails.getJSONObject(i);

                                    // Holt die Knotenwerte
                                    String vonAn = c.getString(TAG_VONAN);
                                    String datum = c.getString(TAG_DATUM);
                                    String stamp = c.getString(TAG_STAMP);
                                    // getInt throws when Zeilen is not numeric, which aborts the
                                    // whole load before PostExecute.
                                    int zeilen = c.getInt(TAG_ZEILEN);
                                    String inhalt = c.getString(TAG_INHALT);

                                    // Speichert JSON Werte in eine neue HashMap
                                    HashMap<String, String> map = new HashMap<>();

                                    map.put(TAG_VONAN, vonAn);
                                    map.put(TAG_DATUM, datum);
                                    map.put(TAG_STAMP, stamp);
                                    map.put(TAG_ZEILEN, String.valueOf(zeilen));
                                    map.put(TAG_INHALT, inhalt);

                                    // hinzufuegen zur ArrayList
                                    mailListe.add(map);
                                }
                            }
						}
						// erst hier die Listparameter hinzufuegen
						PostExecute();
					}
					catch ( JSONException e )
					{
						e.printStackTrace();
					}

				}

			});

	}

	/**
	 * Skips the update when no activity is attached; otherwise builds the adapter on the UI thread
	 * with the four bound keys paired by index to vonan, datum, stamp and inhalt.
	 */
	private void PostExecute()
	{
		// Updating parsed JSON data into ListView
		if (getActivity() == null)
			return;
		
		getActivity().runOnUiThread(new Runnable()
		{
            @Override
			public void run()
			{
                MyAdapter sadapter = new MyAdapter(
					context, mailListe,
					R.layout.fragment_home_item, new String[]
					{ TAG_VONAN, TAG_DATUM, TAG_STAMP, TAG_INHALT}, new int[]
					{ R.id.vonan, R.id.datum, R.id.stamp, R.id.inhalt});
					// updating listview
				setListAdapter(sadapter);

			}
		});
	}

	private class MyAdapter extends SimpleAdapter
	{

		MyAdapter (Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to )
		{
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			float scrWid;
			// super.getView binds the map values, including the stamp text that mail_gelesen later
			// reads back from the row.
			View view = super.getView(position, convertView, parent);

			if (view == null)
				return view;

			// Sender text uses width / 20, date / 24 and content / 30: at 360 dp that gives 18, 15
			// and 12 dip.
			scrWid = c.getScreenWidthDp();
			TextView tv = (TextView)view.findViewById(R.id.vonan);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scrWid / 20f);
			tv = (TextView)view.findViewById(R.id.datum);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scrWid / 24f);
			tv = (TextView)view.findViewById(R.id.inhalt);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, scrWid / 30f);

			View layout = view.findViewById(R.id.mailGelesenLayout);
			LinearLayout.LayoutParams params;
			params = (LinearLayout.LayoutParams)layout.getLayoutParams();
			// als Quadrat definieren
			params.height = c.getScreenHeight() / 16;
			params.width = c.getScreenHeight() / 16;
			layout.setLayoutParams(params);

			View button = view.findViewById(R.id.gelesenSpeichern);
			Log.d("getView", "vor null");
			// Button Click Event
			if (button == null)
				return view;
			// The listener is set on every getView call, and it finds its row through the view
			// hierarchy rather than a stored position, so a recycled row's button always acts on
			// the row it now shows.
			button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					Log.e("Onclick", "Onclick");
					mail_gelesen(view);
				}
			});

			Log.d("getView", "nach null");
            return view;
		}
	}
}
